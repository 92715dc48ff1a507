/*
 * Maps a TextBoxField in an editor grid to a column whose embedded editor is a text box.
 * setupFieldPOJO creates that editor through an anonymous TextBoxAttributes subclass, which fills
 * dataType from the field's column type before the usual setup. It then clears the editor's id and
 * label.
 */
package techne.format.ext.componente.grid.editor;

import techne.control.base.Componente;
import techne.control2.editorGridField.EditorGridField;
import techne.control2.editorGridField.TextBoxField;
import techne.format.ext.IExtAttributes;
import techne.format.ext.IExtComponentAttributes;
import techne.format.ext.componente.AbstractAttributes;
import techne.format.ext.componente.TextBoxAttributes;
import techne.format.ext.componente.grid.EditorGridFieldAttributes;
import techne.format.ext.pojo.ExtConfig;

public class TextBoxFieldAttributes extends EditorGridFieldAttributes
{
	/**
	 * Overrides createPOJO only so that dataType is set before setupPOJO runs. getDataType is the
	 * static helper reached through TextBoxFieldAttributes's class hierarchy.
	 */
	private IExtComponentAttributes _textBoxAttributes = new TextBoxAttributes()
	{
		@Override
		public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
		{
			TextBoxConfig cfg = new TextBoxConfig();
			cfg.dataType = TextBoxFieldAttributes.getDataType(extAttributes, (EditorGridField) componente);
			setupPOJO(extAttributes, componente, cfg);
			return cfg;
		}
	};
	

	
	@Override
	public boolean canMap(IExtAttributes extAtributes, Componente componente)
	{
		return (componente instanceof TextBoxField);
	}
	
	@Override
	protected void setupFieldPOJO(IExtAttributes extAttributes,
			EditorGridField componente, EditorGridFieldConfig cfg)
	{
		cfg.field = (AbstractAttributes.ComponenteConfig) _textBoxAttributes.createPOJO(extAttributes, componente);
		this.setupTextBoxAdaptedPOJO(extAttributes, componente, (TextBoxAttributes.TextBoxConfig) cfg.field);
		
	}
	protected void setupTextBoxAdaptedPOJO(IExtAttributes extAttributes,
			EditorGridField componente, TextBoxAttributes.TextBoxConfig cfg)
	{
		// Clearing id and label here runs after the text box setup, so any values it assigned are
		// dropped.
		cfg.id = null;
		cfg.fieldLabel = null;
	}
	
}
