/*
 * Menu toolbar configuration whose constructor fixes xtype to "menutoolbar" and stores the given
 * menu name.
 */
package techne.format.ext.pojo.menu;

import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

@ExtRequire(classes = "Techne.menu.MenuToolbar")
public class MenuToolbarConfig extends ExtConfig
{

	public MenuToolbarConfig(String menu)
	{
		this.xtype = "menutoolbar";
		this.menu = menu;
	}

	public String menu = "";
	
}
