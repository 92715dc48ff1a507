/*
 * Menu tree configuration with xtype fixed to "menutree", the menu set by the constructor, and
 * optional root visibility and root label.
 */
package techne.format.ext.pojo.menu;

import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

@ExtRequire(classes = "Techne.menu.MenuTree")
public class MenuTreeConfig extends ExtConfig
{
	public MenuTreeConfig(String menu)
	{
		this.xtype = "menutree";
		this.menu = menu;
	}

	public String menu = "";
	public Boolean rootVisible;
	public String rootLabel;
}
