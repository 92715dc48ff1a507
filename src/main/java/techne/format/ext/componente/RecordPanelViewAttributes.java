/*
 * Maps a RecordPanelView component to a RecordPanelViewConfig whose only setting of its own is the
 * xtype "recordpanelview". Every other field comes from the inherited setupPOJO, which runs first.
 * Child configs are gathered in the items list through addItem, and getItems returns that same
 * list.
 */
package techne.format.ext.componente;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import techne.control.base.Componente;
import techne.control2.RecordPanelView;
import techne.format.ext.IExtAttributes;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.IExtContainer;

public class RecordPanelViewAttributes extends AbstractAttributes
{
	@ExtRequire(classes = "Techne.record.RecordPanelView")
	public static class RecordPanelViewConfig extends ComponenteConfig
		implements IExtContainer
	{
		private List<ExtConfig> items = new LinkedList<ExtConfig>();
		
		@Override
		public void addItem(ExtConfig child)
		{
			this.items.add(child);			
		}
		@Override
		@XmlElement
		public List<ExtConfig> getItems()
		{
			return this.items;
		}
	}
	
	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente)
	{
		return componente instanceof RecordPanelView;
	}
	@Override
	public techne.format.ext.pojo.ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
	{
		RecordPanelViewConfig cfg = new RecordPanelViewConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}
	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg)
	{
		super.setupPOJO(extAttributes, componente, cfg);
		// Only the config is cast here; the component is passed as is because the view step reads
		// no component property.
		setupRecordPanelViewPOJO(extAttributes, componente, (RecordPanelViewConfig) cfg);
	}
	protected void setupRecordPanelViewPOJO(IExtAttributes extAttributes, Componente componente, RecordPanelViewConfig cfg)
	{		
		// Set after the inherited setup, so this value replaces any xtype assigned there.
		cfg.xtype = "recordpanelview";
	}
}
