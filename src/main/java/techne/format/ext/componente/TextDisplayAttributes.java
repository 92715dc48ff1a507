/*
 * Maps a TextField component to a read-only display config with xtype "textdisplay". setupPOJO
 * runs the inherited value-control setup first and then this step. The display step reads each
 * display option through a Mapper. Where the Mapper is given a default, it matches the field's
 * initial value.
 */
package techne.format.ext.componente;

import techne.control.base.Componente;
import techne.control2.TextField;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class TextDisplayAttributes
	extends AbstractValueControlAttributes
{
	@ExtRequire(classes = "Techne.field.Display")
	public static class TextDisplayConfig
		extends ValueControlConfig
	{
		/**
		 * These initial values match the Mapper defaults used in setupTextDisplayPOJO, so a
		 * component that sets nothing ends up with the same values either way.
		 */
		public boolean allowHtml = false;
		public String format;
		public boolean hideDay = false;
		public boolean isImageURL = false;
		/**
		 * Define se será trocada a quebra de linha pela tag "<br>"
		 */
		public String textMode = "singleLine";
		public boolean visible = true;
	}

	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente)
	{
		return componente instanceof TextField;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
	{
		TextDisplayConfig cfg = new TextDisplayConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}
	
	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg)
	{
		super.setupPOJO(extAttributes, componente, cfg);
		setupTextDisplayPOJO(extAttributes, componente, (TextDisplayConfig) cfg);
	}
	protected void setupTextDisplayPOJO(IExtAttributes extAttributes, Componente componente, TextDisplayConfig cfg)
	{
		Mapper m = new Mapper(componente);
		
		cfg.xtype = "textdisplay";
		
		// The config name is taken from the component's "field" property.
		cfg.name = m.getString("field");
		
		cfg.allowHtml = m.getBoolean("allowHtml", false);
		
		cfg.format = m.getString("format");
		
		// Read without a default, so height is null when not set on the component; width below
		// behaves the same.
		cfg.height = m.getInteger("height");

		cfg.hideDay = m.getBoolean("hideDay", false);

		cfg.isImageURL = m.getBoolean("isImageURL", false);

		cfg.onChanged = m.getString("onChanged");
		
		// Falls back to "singleLine" when the component gives no textMode.
		cfg.textMode = m.getString("textMode", "singleLine");
		cfg.visible = m.getBoolean("visible", true);
		
		cfg.width = m.getInteger("width");
	}
}
