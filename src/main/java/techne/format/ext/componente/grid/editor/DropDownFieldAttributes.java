/*
 * Builds the grid column config for a DropDownField or DropDownSelectField by delegating the
 * embedded editor to a DropDownAttributes instance. setupFieldPOJO stores that drop-down config as
 * cfg.field, removes its label for use inside the grid, and adds a suffix to the column id.
 */
package techne.format.ext.componente.grid.editor;

import techne.control.base.Componente;
import techne.control2.editorGridField.DropDownField;
import techne.control2.editorGridField.DropDownSelectField;
import techne.control2.editorGridField.EditorGridField;
import techne.format.ext.IExtAttributes;
import techne.format.ext.IExtComponentAttributes;
import techne.format.ext.componente.AbstractAttributes;
import techne.format.ext.componente.DropDownAttributes;
import techne.format.ext.componente.grid.EditorGridFieldAttributes;

public class DropDownFieldAttributes extends EditorGridFieldAttributes
{
	/**
	 * A single instance is shared by every column this mapper configures, and its createPOJO is
	 * called once per component.
	 */
	private IExtComponentAttributes _dropDownAttributes = new DropDownAttributes();

	public DropDownFieldAttributes()
	{
		super();
	}
	
	@Override
	public boolean canMap(IExtAttributes extAtributes, Componente componente) {
		return (componente instanceof DropDownField) 
				|| (componente instanceof DropDownSelectField);
	}
	
	protected void setupDropDownAdaptedPOJO(IExtAttributes extAttributes,
			EditorGridField componente, DropDownAttributes.DropDownConfig cfg) {
		// impede a geracao da label para o campo
		cfg.fieldLabel = null;
	}
	
	@Override
	protected void setupFieldPOJO(IExtAttributes extAttributes,
			EditorGridField componente, EditorGridFieldConfig cfg) {
		cfg.field = (AbstractAttributes.ComponenteConfig) _dropDownAttributes.createPOJO(extAttributes, componente);
		this.setupDropDownAdaptedPOJO(extAttributes, componente, (DropDownAttributes.DropDownConfig)cfg.field);
		// Appends _column to the id already on the column config, so an id of city becomes
		// city_column.
		cfg.id = cfg.id + "_column";
	}
}
