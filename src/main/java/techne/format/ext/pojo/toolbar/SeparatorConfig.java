/*
 * Toolbar separator configuration whose constructor only sets xtype to "tbseparator" after
 * ExtConfig's constructor runs.
 */
package techne.format.ext.pojo.toolbar;

import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

@ExtRequire(classes = "Ext.toolbar.Separator")
public class SeparatorConfig extends ExtConfig
{
	public SeparatorConfig()
	{
		super();
		this.xtype = "tbseparator";
	}
}
