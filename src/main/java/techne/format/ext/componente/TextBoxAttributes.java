/*
 * Maps TextBox components from either control package to a TextBoxConfig. That config extends the
 * date-box config, so the same object can be handed to DateBoxAttributes. Date-typed values whose
 * mask is not "time" get the date-box setup. Every other value gets the text setup, where textMode
 * picks the xtype. Horizontal alignment and the password flag are then applied on both paths.
 */
package techne.format.ext.componente;

import techne.control.TextBox;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class TextBoxAttributes extends AbstractValueControlAttributes
{
	@ExtRequire(
			classes = {
				"Techne.field.DateBox",
				"Techne.field.MonthBox",
				"Techne.field.TextAreaBox",
				"Techne.field.TextBox",
				"Techne.field.PopUpBox"})
	public static class TextBoxConfig extends DateBoxAttributes.DateBoxConfig
	{
		public String mask;
		
		public String inputType; 
	}
	/**
	 * Delegate used to fill the config when the value is a date.
	 */
	private DateBoxAttributes dateBoxAttributes = new DateBoxAttributes();
	
	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente)
	{
		return componente instanceof TextBox || componente instanceof techne.control2.TextBox;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
	{
		TextBoxConfig cfg = new TextBoxConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}
	
	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg)
	{
		super.setupPOJO(extAttributes, componente, cfg);
		setupTextBoxPOJO(extAttributes, componente, (TextBoxConfig) cfg);
	}
	protected void setupTextBoxPOJO(IExtAttributes extAttributes, Componente componente, TextBoxConfig cfg)
	{
		Mapper m = new Mapper(componente);
		
		// Keeps a dataType already set by the inherited setup and reads the "dataType" property
		// only when it is still null.
		if(cfg.dataType == null)
			cfg.dataType = m.getDataType("dataType");
		cfg.mask = m.getString("mask");
		
		// A date type with mask "time" skips the date setup and is treated as a plain text box.
		if(IExtAttributes.DataTypeEnum.date.equals(cfg.dataType) && ! "time".equals(cfg.mask))
		{
			dateBoxAttributes.setupPOJO(extAttributes, componente, cfg);
			cfg.mask = null; 
		}
		else
		{
			super.setupPOJO(extAttributes, componente, cfg);
			
			cfg.xtype = "textbox";
		
			String textMode = m.getString("textMode");
			// Case is ignored: "multiLine" gives textareabox and "popup" gives popupbox, both with
			// a height; any other or null textMode stays textbox.
			if("multiLine".equalsIgnoreCase(textMode))
			{
				cfg.xtype = "textareabox";
				cfg.height = m.getInteger("height");
			}
			else if("popup".equalsIgnoreCase(textMode))
			{
				cfg.xtype = "popupbox";
				cfg.height = m.getInteger("height");
			}
		}
		
		String horizontalAlign = m.getString("horizontalAlign");
		if(horizontalAlign != null)
		{
			if(cfg.fieldStyle == null)
				cfg.fieldStyle = "";
			// Adds a separator when earlier styles lack one; "color: red" with align "right"
			// becomes "color: red;text-align: right;".
			if(cfg.fieldStyle.trim().length() > 0 && !cfg.fieldStyle.trim().endsWith(";"))
				cfg.fieldStyle += ";";
			cfg.fieldStyle += "text-align: " + horizontalAlign + ";";
		}
		
		// Comparing through Boolean.equals avoids unboxing a null result, so only an explicit true
		// sets the password input type.
		if(Boolean.valueOf(true).equals(m.getBoolean("password")))
			cfg.inputType = "password";
	}
}
