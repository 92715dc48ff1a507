/*
 * Maps a GridPanelField flagged as a hyperlink to a grid link adapter config. createPOJO creates a
 * HyperLinkAdapterConfig and runs setupPOJO. setupPOJO applies the inherited hyperlink setup and
 * then setupHyperLinkAdapterPOJO, which takes the text from the component, picks a popup or plain
 * adapter xtype, and clears id, labelWidth and toolTip.
 */
package techne.format.ext.componente.grid.panel;

import techne.control.base.Componente;
import techne.control2.GridPanelField;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.HyperLinkAttributes;
import techne.format.ext.pojo.ExtConfig;

public class HyperLinkAdapterAttributes extends HyperLinkAttributes
{
	@ExtRequire(classes =
	{"Techne.grid.column.panel.HyperLinkAdapter","Techne.grid.column.panel.LinkWindowAdapter"})
	public static class HyperLinkAdapterConfig extends HyperLinkAttributes.HyperLinkConfig
	{
		public HyperLinkAdapterConfig()
		{
			super();
		}	
	}
	
	public HyperLinkAdapterAttributes()
	{
		super();
	}	
	
	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		// Only GridPanelField instances are considered; any other component returns false.
		if (componente instanceof GridPanelField) {
			GridPanelField c = (GridPanelField) componente;
			return c.isHyperLink();
		}  
		return false;
	}
	
	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
	{
		HyperLinkAdapterConfig cfg = new HyperLinkAdapterConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes,
			Componente componente, ExtConfig cfg)
	{
		super.setupPOJO(extAttributes, componente, cfg);
		setupHyperLinkAdapterPOJO(extAttributes, (GridPanelField)componente,
				(HyperLinkAdapterConfig)cfg);
	}
	
	public void setupHyperLinkAdapterPOJO(IExtAttributes extAttributes,
			GridPanelField componente, HyperLinkAdapterConfig cfg)
	{
		
		Mapper m = new Mapper(componente);
		
		cfg.text= m.getString("text");
		// Uses the popup value from the parent setup as the fallback for the linkPopup property.
		// The result picks the xtype below: linkwadapter for a popup, linkadapter otherwise.
		cfg.popup = m.getBoolean("linkPopup",cfg.popup);
		
		if(cfg.popup)
			cfg.xtype= "linkwadapter";
		else
			cfg.xtype= "linkadapter";
			
		// Cleared after the parent setup has run, so the grid adapter carries no id, label width
		// or tooltip.
		cfg.id = null;	
		cfg.labelWidth = null;
		cfg.toolTip = null;
	}
}
