/*
 * Layout container config preset with the viewport xtype.
 */
package techne.format.ext.pojo;

public class ViewPortConfig extends LayoutConfig {

	public ViewPortConfig() {
		this.xtype = "viewport";
	}

}
