/*
 * Maps a CheckBoxField in an editor grid to a check-column config whose xtype is tcheckcolumn.
 * createPOJO builds a CheckBoxFieldConfig and hands it to setupPOJO. setupPOJO first fills the
 * inherited grid-column settings, then overwrites xtype and sets isValueProvider by asking the
 * enclosing EditorGrid for its value-provider field names. getDataType is a static helper that
 * turns a grid field's column type into the data type enum.
 */
package techne.format.ext.componente.grid.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import techne.control.base.Componente;
import techne.control2.EditorGrid;
import techne.control2.editorGridField.CheckBoxField;
import techne.control2.editorGridField.EditorGridField;
import techne.data.description.IColumnDescription;
import techne.data.description.ITypeDescription;
import techne.format.ext.IExtAttributes;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.AbstractAttributes;
import techne.format.ext.componente.grid.GridPanelFieldAttributes;
import techne.format.ext.pojo.ExtConfig;
import techne.layout.ComponenteTree;

public class CheckBoxFieldAttributes extends GridPanelFieldAttributes
{
	@ExtRequire(classes = "Techne.grid.column.editor.CheckColumn")
	public static class CheckBoxFieldConfig extends GridPanelFieldAttributes.GridPanelFieldConfig
	{
		public AbstractAttributes.ComponenteConfig field;
		/**
		 * True when the component's field or fieldTarget property is one of the grid's
		 * value-provider fields; it stays null until setupValueProvider runs.
		 */
		public Boolean isValueProvider;
		
		public CheckBoxFieldConfig()
		{
			super();
		}
	}

	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		return (componente instanceof CheckBoxField);
	}
	
	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
		CheckBoxFieldConfig cfg = new CheckBoxFieldConfig();
		
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}
	
	@Override
	public void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
		super.setupPOJO(extAttributes, componente, cfg);	
		cfg.xtype = "tcheckcolumn";
		// The cast relies on cfg being a CheckBoxFieldConfig, as createPOJO supplies. The
		// component's container must be an EditorGrid, or the cast in setupValueProvider fails.
		this.setupValueProvider(extAttributes, componente, (CheckBoxFieldConfig) cfg);
	}

	protected void setupValueProvider(IExtAttributes extAttributes,
			Componente componente, CheckBoxFieldConfig cfg) {
		ComponenteTree componentes = extAttributes.getDescriptor().getComponentes();
		List<String> valueProviderFields = new ArrayList<String>();
		valueProviderFields = Arrays.asList(
				((EditorGrid) componentes.getContainer(componente)).getValueProviderFields(componentes));
		String field = componente.getPropriedade("field");
		String fieldTarget = componente.getPropriedade("fieldTarget");
		// Either name matching is enough: with provider fields [a, b], field b and fieldTarget c
		// give true.
		cfg.isValueProvider = valueProviderFields.contains(fieldTarget) || valueProviderFields.contains(field);
	}

	protected static IExtAttributes.DataTypeEnum getDataType(
			IExtAttributes extAttributes, EditorGridField componente) {
		IColumnDescription columnDescription =	componente.getValueControl().getColumnDescription((extAttributes.getDescriptor()));
		
		// Returns null when the descriptor has no column description for the field's value
		// control, so callers must handle a missing type.
		if(columnDescription != null)
		{
			ITypeDescription ctype = columnDescription.getType();
			return extAttributes.toDataType(ctype);
		}
		return null;
	}
}
