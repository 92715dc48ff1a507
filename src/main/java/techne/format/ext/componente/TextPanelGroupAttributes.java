/*
 * Maps a TextPanelGroup component to a TextPanelGroupConfig built with the component's name. After
 * the inherited setup, it reads height, caption and the collapse flags through a Mapper.
 */
package techne.format.ext.componente;

import techne.control.TextPanelGroup;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.config.TextPanelGroupConfig;
import techne.format.ext.pojo.ExtConfig;

public class TextPanelGroupAttributes extends AbstractAttributes
{
	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente)
	{
		return componente instanceof TextPanelGroup;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
	{
		// The config takes the component's name at construction, before setupPOJO fills the
		// remaining fields.
		TextPanelGroupConfig config = new TextPanelGroupConfig(componente.getNome());
		setupPOJO(extAttributes, componente, config);
		return config;
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig config)
	{
		super.setupPOJO(extAttributes, componente, config);
		setupTextPanelGroupPOJO(extAttributes, componente, (TextPanelGroupConfig) config);
	}

	private void setupTextPanelGroupPOJO(IExtAttributes extAttributes, Componente componente, TextPanelGroupConfig config)
	{
		Mapper fieldValueExtractor = new Mapper(componente);
		
		// No default is given, so height stays null when the component does not set it.
		config.height = fieldValueExtractor.getInteger("height");
		
		// The caption is read from the "title" property.
		config.caption = fieldValueExtractor.getString("title");
		
		// collapsible defaults to true and collapsed to false, and the two are read independently:
		// collapsed is not forced off when collapsible is false.
		config.collapsible = fieldValueExtractor.getBoolean("collapsible", true);
		
		config.collapsed = fieldValueExtractor.getBoolean("collapsed", false);
	}
}
