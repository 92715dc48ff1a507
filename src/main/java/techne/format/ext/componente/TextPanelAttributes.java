/*
 * Maps a TextPanel component to a TextPanelConfig. The inherited setup runs first. The text-panel
 * step then requires a non-empty "text" property and fills actionEvent and iconCss, each with a
 * default.
 */
package techne.format.ext.componente;

import techne.StrLib;
import techne.control.TextPanel;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.config.TextPanelConfig;
import techne.format.ext.pojo.ExtConfig;

public class TextPanelAttributes extends AbstractAttributes
{
	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente)
	{
		return componente instanceof TextPanel;
	}
	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
	{
		TextPanelConfig config = new TextPanelConfig();
		setupPOJO(extAttributes, componente, config);
		return config;
	}
	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig config)
	{
		super.setupPOJO(extAttributes, componente, config);
		setupTextPanelPOJO(extAttributes, componente, (TextPanelConfig) config);
	}

	private void setupTextPanelPOJO(IExtAttributes extAttributes, Componente componente, TextPanelConfig config)
	{
		Mapper fieldValueExtractor = new Mapper(componente);
		
		String text = fieldValueExtractor.getString("text");
		// A missing or empty text aborts the whole mapping with IllegalStateException; the text
		// itself is only checked here, not copied into the config.
		if (StrLib.isEmpty(text))
			throw new IllegalStateException("Propriedade 'text' não informada");
		
		config.actionEvent = fieldValueExtractor.getString("actionEvent", "click");
		
		// iconCss is read from the "cssClass" property and defaults to "toggle".
		config.iconCss = fieldValueExtractor.getString("cssClass", "toggle");
	}
}
