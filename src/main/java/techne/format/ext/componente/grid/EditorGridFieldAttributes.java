/*
 * Base for editable grid column mappers: it builds on the read-only column setup and leaves the
 * editor field itself to subclasses. setupPOJO runs GridPanelFieldAttributes' setup and forces the
 * xtype to editorgridcolumn. It then marks whether the column feeds a value provider of its
 * enclosing EditorGrid. Last, it calls the abstract setupFieldPOJO with the component cast to
 * EditorGridField. The static getDataType derives a data type from the column description of the
 * component's value control.
 */
package techne.format.ext.componente.grid;

import java.util.Arrays;
import java.util.List;

import techne.control.base.Componente;
import techne.control2.EditorGrid;
import techne.control2.editorGridField.EditorGridField;
import techne.data.description.IColumnDescription;
import techne.data.description.ITypeDescription;
import techne.format.ext.IExtAttributes;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.AbstractAttributes;
import techne.format.ext.pojo.ExtConfig;
import techne.layout.ComponenteTree;

public abstract class EditorGridFieldAttributes extends GridPanelFieldAttributes {

	@ExtRequire(classes="Techne.grid.column.EditorGridColumn")
	public static class EditorGridFieldConfig extends GridPanelFieldConfig {
		/**
		 * Holds the editor component configuration; no code in this class fills it, so subclasses
		 * must.
		 */
		public AbstractAttributes.ComponenteConfig field;
		public Boolean isValueProvider;		
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
		EditorGridFieldConfig cfg = new EditorGridFieldConfig();
		setupPOJO(extAttributes, componente, cfg);		
		return cfg;			
	}

	
	@Override
	public void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
		super.setupPOJO(extAttributes, componente, cfg);
		// Assigned after the super call, so it replaces the textcolumn, imagecolumn or
		// componentcolumn xtype chosen by the parent setup.
		cfg.xtype = "editorgridcolumn";		
		setupValueProvider(extAttributes, componente, (EditorGridFieldConfig)cfg);
		setupFieldPOJO(extAttributes, (EditorGridField)componente, (EditorGridFieldConfig)cfg);
	}
	
	protected abstract void setupFieldPOJO(IExtAttributes extAttributes, EditorGridField componente, EditorGridFieldConfig cfg);

	//----------------------------------------------------------------------------------------------
	// ValueProvider de Colunas de EditorGridField
	//----------------------------------------------------------------------------------------------
	/*
	 * Marca a coluna como ValueProvider quando o field ou o fieldTarget
	 * estiver entre os campos ValueProvider do EditorGrid que a contém.
	 */
	protected void setupValueProvider(IExtAttributes extAttributes, Componente componente, EditorGridFieldConfig cfg) {
		ComponenteTree componentes = extAttributes.getDescriptor().getComponentes();
		// The component's container in the component tree must be an EditorGrid, or the cast
		// throws. Its value provider field names are wrapped as a list so contains can be used.
		List<String> valueProviderFields = Arrays.asList(((EditorGrid)componentes.getContainer(componente)).getValueProviderFields(componentes));			
		
		String field = componente.getPropriedade("field");
		String fieldTarget = componente.getPropriedade("fieldTarget");
		// Either property may be null, in which case contains looks for a null entry. For example,
		// provider fields [a, b] with field b and no fieldTarget give true.
		cfg.isValueProvider = valueProviderFields.contains(fieldTarget) || valueProviderFields.contains(field);
	}
	
	//----------------------------------------------------------------------------------------------
	// Tipo de dado do Campo
	//----------------------------------------------------------------------------------------------
	/*
	 * Carrega DataType do campo.
	 */
	protected static IExtAttributes.DataTypeEnum getDataType(IExtAttributes extAttributes, EditorGridField componente) {
		IColumnDescription columnDescription = componente.getValueControl().getColumnDescription(extAttributes.getDescriptor());
		if (columnDescription != null) {
			ITypeDescription ctype = columnDescription.getType();
			return extAttributes.toDataType(ctype);
		}
		// Null means the value control has no column description in the descriptor.
		return null;
	}

}
