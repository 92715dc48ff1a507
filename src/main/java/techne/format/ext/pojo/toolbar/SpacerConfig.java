/*
 * Toolbar spacer configuration whose constructor only sets xtype to "tbspacer" after ExtConfig's
 * constructor.
 */
package techne.format.ext.pojo.toolbar;

import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

@ExtRequire(classes = "Ext.toolbar.Spacer")
public class SpacerConfig extends ExtConfig
{
	public SpacerConfig()
	{
		super();
		this.xtype = "tbspacer";
	}
}
