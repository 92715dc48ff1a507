/*
 * Toolbar text item configuration holding the text given to the constructor, with xtype fixed to
 * "tbtext".
 */
package techne.format.ext.pojo.toolbar;

import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

@ExtRequire(classes = "Ext.toolbar.TextItem")
public class TextItemConfig extends ExtConfig
{
	public String text;
	
	public TextItemConfig(String text)
	{
		this.text = text;
		this.xtype = "tbtext";
	}
}
