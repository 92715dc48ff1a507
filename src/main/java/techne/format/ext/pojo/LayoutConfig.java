/*
 * Container config built from a Layout. setupFromLayout creates a fresh layout-type config, reads
 * the activeTab, title and frame properties, then applies the common ExtConfig setup. fromLayout
 * wraps this step and can override the xtype and the layout type.
 */
package techne.format.ext.pojo;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import techne.StrLib;
import techne.format.ext.Mapper;
import techne.format.ext.pojo.layout.LayoutTypeConfig;
import techne.layout.Layout;

public class LayoutConfig extends ExtConfig implements IExtContainer {

	public LayoutTypeConfig layout;
	public Integer activeTab;

	public Boolean frame;
	
	
	private transient List<ExtConfig> items = new LinkedList<ExtConfig>();

	public String title;

	public void addItem(ExtConfig child) {
		// Null children are ignored.
		if (child != null) {
			items.add(child);
		}
	}


	@XmlElement
	public List<ExtConfig> getItems() {
		return items;
	}

	public void setItems(List<ExtConfig> items) {
		this.items = items;
	}
	

	public static LayoutConfig fromLayout(Layout layout, String forceXtype, LayoutTypeConfig.LayoutTypeEnum forceLayout) {
		LayoutConfig cfg = new LayoutConfig();
		cfg.setupFromLayout(layout);

		// A null or empty forceXtype keeps the xtype produced by setup, which here is null.
		if (!StrLib.isEmpty(forceXtype)) {
			cfg.xtype = forceXtype;
		}
		
		if (forceLayout != null) {
			// Relies on setupFromLayout having just assigned a new LayoutTypeConfig to
			// this.layout.
			cfg.layout.type = forceLayout;
		}

		return cfg;
	}
	
	public void setupFromLayout(Layout layout) {
		Mapper m = new Mapper(layout.getProperties());
		this.layout = new LayoutTypeConfig();
		LayoutTypeConfig.setupLayoutType(layout, this.layout);
		activeTab = m.getInteger("activeTab");
		title = m.getString("title");
		//"itens" não devem ser adicionados dentro do metodo setupFromLayout.
		frame = m.getBoolean("frame");
		super.setupFromLayout(layout);
	}

	

}
