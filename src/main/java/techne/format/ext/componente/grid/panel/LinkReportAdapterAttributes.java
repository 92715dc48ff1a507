/*
 * Maps a GridPanelField flagged as a link report to an lreportadapter column config, using a
 * nested config class named LinkMethodAdapterConfig. createPOJO creates that config and runs
 * setupPOJO. setupPOJO applies the inherited link-report setup first, then
 * setupLinkMethodAdapterPOJO sets the text, turns the parameters from the parent setup into follow
 * entries, and clears id, labelWidth and toolTip.
 */
package techne.format.ext.componente.grid.panel;

import techne.control.base.Componente;
import techne.control2.GridPanelField;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.LinkReportAttributes;
import techne.format.ext.config.util.FollowConfigUtil;
import techne.format.ext.pojo.ExtConfig;

public class LinkReportAdapterAttributes extends LinkReportAttributes
{
	@ExtRequire(classes = "Techne.grid.column.panel.LinkReportAdapter")
	public static class LinkMethodAdapterConfig extends LinkReportAttributes.LinkReportConfig
	{
		public LinkMethodAdapterConfig()
		{
			super();
		}
	}

	public LinkReportAdapterAttributes()
	{
		super();
	}
	
	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		// Only GridPanelField instances are considered; any other component returns false.
		if (componente instanceof GridPanelField) {
			GridPanelField c = (GridPanelField) componente;
			return c.isLinkReport();
		}  
		return false;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
	{
		LinkMethodAdapterConfig cfg = new LinkMethodAdapterConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes,
			Componente componente, ExtConfig cfg)
	{
		super.setupPOJO(extAttributes, componente, cfg);
		this.setupLinkMethodAdapterPOJO(extAttributes, (GridPanelField)componente, (LinkMethodAdapterConfig)cfg);
	}
	
	public void setupLinkMethodAdapterPOJO(IExtAttributes extAttributes,
			GridPanelField componente, LinkMethodAdapterConfig cfg)
	{

		Mapper m = new Mapper(componente);
		cfg.text = m.getString("text");
		cfg.xtype= "lreportadapter"; 
		
		// Unlike the link method adapter, this passes the whole fromArrays result to a single
		// addFollow call rather than adding the entries one by one.
		cfg.addFollow(FollowConfigUtil.fromArrays( cfg.parameters ) );

		cfg.id = null;	// desativa o id	
		// Label width and tooltip are cleared after the parent setup, so the values it assigned do
		// not reach the grid adapter.
		cfg.labelWidth = null;
		cfg.toolTip = null;

	}

}
