/*
 * Builds the client-side configuration for a RecordPanel component. canMap accepts only
 * RecordPanel instances, and createPOJO makes an empty RecordPanelConfig and fills it through
 * setupPOJO. setupPOJO runs the inherited setup first and then the record-panel step, which reads
 * component properties through a Mapper, each with its own default. When the component has a
 * master, that step also links the panel to it with a follow reference. Child configs are gathered
 * in the config's items list through addItem.
 */
package techne.format.ext.componente;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import techne.control.base.Componente;
import techne.control2.RecordPanel;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.config.common.FollowConfig;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.IExtContainer;

public class RecordPanelAttributes extends AbstractAttributes
{
	@ExtRequire(classes = "Techne.record.RecordPanel")
	public static class RecordPanelConfig extends ComponenteConfig
		implements IExtContainer, IClientReferenceableConfig
	{
		public String title;
		public Boolean collapsed;
		public Boolean collapsible;
		public String master;
		public String onCommit;
		public String onDelete;
		public Boolean showButtonBottom;
		public Boolean showButtonTop;
		
		/**
		 * Created with the config so addItem always has a list to append to; getItems returns this
		 * same list, so later additions show through it.
		 */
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
		return componente instanceof RecordPanel;
	}
	@Override
	public techne.format.ext.pojo.ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
	{
		RecordPanelConfig cfg = new RecordPanelConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}
	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg)
	{
		super.setupPOJO(extAttributes, componente, cfg);
		// The casts hold when called from createPOJO after canMap has accepted the component.
		setupRecordPanelPOJO(extAttributes, (RecordPanel) componente, (RecordPanelConfig) cfg);
	}
	protected void setupRecordPanelPOJO(IExtAttributes extAttributes, RecordPanel componente, RecordPanelConfig cfg)
	{
		Mapper m = new Mapper(componente);

		cfg.xtype = "recordpanel";

		cfg.title = componente.getCaption(extAttributes.getDescriptor());
		
		cfg.collapsible = m.getBoolean("collapsible", false);
		// collapsed can be true only when collapsible is true; for example collapsible false with
		// collapsed true yields false.
		cfg.collapsed = cfg.collapsible && m.getBoolean("collapsed", false);
		
		cfg.master = componente.getMasterName(extAttributes.getDescriptor().getComponentes());
		// A follow is added only when a master name was found; for a master named "orders" the
		// reference becomes "#orders#".
		if(cfg.master != null)
		{
			FollowConfig follow = new FollowConfig();
			follow.setReference('#' + cfg.master + '#');
			cfg.addFollow(follow);
		}
		
		cfg.onCommit = m.getString("onCommit", "proceed();");
		cfg.onDelete = m.getString("onDelete", "proceed();");
		
		cfg.showButtonBottom = m.getBoolean("showButtonBottom", true);
		cfg.showButtonTop = m.getBoolean("showButtonTop", false);
		
		// Read without a default, so width and height stay null when the component does not set
		// them.
		cfg.width = m.getInteger("width");
		cfg.height = m.getInteger("height");
	}
}
