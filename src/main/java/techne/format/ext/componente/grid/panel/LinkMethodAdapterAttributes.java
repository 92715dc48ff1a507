/*
 * Maps a GridPanelField flagged as a link method to an lmethodadapter column config. createPOJO
 * creates a LinkMethodAdapterConfig and runs setupPOJO. setupPOJO applies the inherited
 * link-method setup first, because the parameters it leaves on cfg are what
 * setupLinkMethodAdapterPOJO turns into follow entries. It then sets the text and clears id,
 * labelWidth and toolTip.
 */
package techne.format.ext.componente.grid.panel;

import techne.control.base.Componente;
import techne.control2.GridPanelField;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.LinkMethodAttributes;
import techne.format.ext.config.common.FollowConfig;
import techne.format.ext.config.util.FollowConfigUtil;
import techne.format.ext.pojo.ExtConfig;

public class LinkMethodAdapterAttributes extends LinkMethodAttributes
{
	@ExtRequire(classes = "Techne.grid.column.panel.LinkMethodAdapter")
	public static class LinkMethodAdapterConfig extends LinkMethodAttributes.LinkMethodConfig
	{
		public LinkMethodAdapterConfig()
		{
			super();
		}
	}

	public LinkMethodAdapterAttributes()
	{
		super();
	}
	
	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		// Only GridPanelField instances are considered; any other component returns false.
		if (componente instanceof GridPanelField) {
			GridPanelField c = (GridPanelField) componente;
			return c.isLinkMethod();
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
		cfg.xtype= "lmethodadapter"; 

		// Converts the parameters set by the parent setup into follow entries and adds them to the
		// config one at a time.
		for (FollowConfig aConfig : FollowConfigUtil.fromArrays( cfg.parameters ) )
			cfg.addFollow(aConfig);
		
		cfg.id = null;	// desativa o id	
		// Label width and tooltip are cleared after the parent setup as well, so only the values
		// set here remain.
		cfg.labelWidth = null;
		cfg.toolTip = null;

	}

}
