/*
 * Toolbar configuration that reuses LayoutConfig's fields and fixes xtype to "toolbar" after the
 * LayoutConfig constructor.
 */
package techne.format.ext.pojo.toolbar;

import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.LayoutConfig;

@ExtRequire(classes = "Ext.toolbar.Toolbar")
public class ToolbarConfig extends LayoutConfig
{
	public ToolbarConfig()
	{
		super();
		this.xtype = "toolbar";
	}
}
