/*
 * Layout container config preset as a borderless panel under the given id.
 */
package techne.format.ext.config;

import techne.format.ext.pojo.LayoutConfig;

public class BlockConfig extends LayoutConfig {

	
	public BlockConfig(String id) {
		this.id = id; 
		this.border = false;
		this.xtype = "panel";
	}
}
