/*
 * Maps a GridPanelField flagged as an external link to a linkadapter column config. createPOJO
 * creates an ExternalLinkAdapterConfig and runs setupPOJO. setupPOJO applies the inherited
 * external-link setup, then setupExternalLinkAdapterPOJO replaces text, href and the follow
 * parameters and clears id, labelWidth, toolTip and popup.
 */
package techne.format.ext.componente.grid.panel;

import techne.StrLib;
import techne.control.ExternalLink;
import techne.control.base.Componente;
import techne.control2.GridPanelField;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.ExternalLinkAttributes;
import techne.format.ext.config.util.FollowConfigUtil;
import techne.format.ext.pojo.ExtConfig;

public class ExternalLinkAdapterAttributes extends ExternalLinkAttributes
{
	@ExtRequire(classes = "Techne.grid.column.panel.HyperLinkAdapter")
	public static class ExternalLinkAdapterConfig extends ExternalLinkAttributes.ExternalLinkConfig
	{
		public ExternalLinkAdapterConfig()
		{
			super();
		}	
	}

	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		// Only GridPanelField instances are considered; any other component returns false.
		if (componente instanceof GridPanelField) {
			GridPanelField c = (GridPanelField) componente;
			return c.isExternalLink();
		}  
		return false;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
	{
		ExternalLinkAdapterConfig cfg = new ExternalLinkAdapterConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes,
			Componente componente, ExtConfig cfg)
	{
		super.setupPOJO(extAttributes, componente, cfg);
		setupExternalLinkAdapterPOJO(extAttributes, ((GridPanelField)componente),
				(ExternalLinkAdapterConfig)cfg);
	}
	
	public void setupExternalLinkAdapterPOJO(IExtAttributes extAttributes,
			GridPanelField componente, ExternalLinkAdapterConfig cfg)
	{

		Mapper m = new Mapper(componente);
		cfg.text= m.getString("text");
		// Passes the href set by the parent setup as the fallback for the url property.
		cfg.href = m.getString("url",cfg.href);
		ExternalLink.ParsedURL parsed = componente.getParsedUrl();
		String[] refs = StrLib.convertToStringArray(parsed.references.toArray());

		// Builds follow entries from the parsed URL. Generated keys, one per reference, are paired
		// by position with the references and their formats, so two references yield two keys.
		cfg.follow = FollowConfigUtil.fromArrays(
				FollowConfigUtil.createKeys(refs.length),
				refs,
				StrLib.convertToStringArray(parsed.formats.toArray()));
		
		cfg.id = null;// desativa o id
		cfg.labelWidth = null;
		cfg.toolTip = null;
		cfg.popup = null;
		// Set last, so it replaces any xtype the parent setup assigned.
		cfg.xtype = "linkadapter";
		
	}
}
