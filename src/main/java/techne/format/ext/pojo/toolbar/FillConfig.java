/*
 * Toolbar fill item configuration whose constructor only sets xtype to "tbfill" after ExtConfig's
 * constructor.
 */
package techne.format.ext.pojo.toolbar;

import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

@ExtRequire(classes = "Ext.toolbar.Fill")
public class FillConfig extends ExtConfig
{
	public FillConfig()
	{
		super();
		this.xtype = "tbfill";
	}
}
