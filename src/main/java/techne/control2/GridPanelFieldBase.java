/*
 * Shared base for grid panel columns: it owns a ValueControl and resolves the column's caption and
 * data type. It does this by looking up its field property in the dataTable named on its
 * container, through the application description. getColumnDescription is the common lookup behind
 * both getCaption and inherentDataType.
 */
package techne.control2;

import techne.StrLib;
import techne.control.base.Componente;
import techne.control.base.Controle;
import techne.control.description.Descriptor;
import techne.control.impl.IInherentDataType;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;
import techne.data.description.ApplicationDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.data.description.ITypeDescription;
import techne.layout.ComponenteTree;

public class GridPanelFieldBase extends Controle implements IInherentDataType, IValueControl {

	public GridPanelFieldBase(String nome) {
		super(nome);
	}

	private ValueControl valueControl = new ValueControl(this);

	@Override
	public ValueControl getValueControl() {
		return valueControl;
	}

	/**
	 * Returns null when the component has no field property or its container has no dataTable.
	 * Throws when the named table, or the column within it, is absent from the application
	 * description.
	 */
	private IColumnDescription getColumnDescription(Descriptor descriptor) {
		String field = getPropriedade("field");
		if (field == null) {
			return null;
		}
		ComponenteTree componentes = descriptor.getComponentes();
		Componente container = componentes.getContainer(this);
		String gridPanelDataTable = container.getPropriedade("dataTable");
		if (gridPanelDataTable == null) {
			return null;
		}
		ApplicationDescription applicationDescription = ApplicationDescription.getApplication(getApplication(descriptor));
		ITableDescription tableDescription = applicationDescription.getTable(gridPanelDataTable);

		if (tableDescription == null) {
			throw new IllegalStateException(String.format(
					"O datatable '%s' não foi encontrado na descrição da aplicação.", gridPanelDataTable));
		} else {
			IColumnDescription columnDescription = tableDescription.getColumn(field);
			if (columnDescription == null) {
				throw new IllegalStateException(String.format("A coluna '%s' não existe no datatable '%s'", field,
						gridPanelDataTable));
			}

			return columnDescription;
		}
	}

	@Override
	public String getCaption(Descriptor descriptor) {
		// A missing caption yields an empty string, and any literal other than "?" is used as is.
		// "?" asks for the column caption, falling back to the proper-cased field name, or to the
		// component name when there is no field.
		String caption = getPropriedade("caption");
		if (caption == null) {
			return "";
		}
		if (!caption.equals("?")) {
			return caption;
		}
		String field = getPropriedade("field");
		if (field == null) {
			return getNome();
		}
		IColumnDescription columnDescription = getColumnDescription(descriptor);
		if (columnDescription == null) {
			return StrLib.toProperCase(field);
		}
		String columnCaption = columnDescription.getColumnCaption();
		if (columnCaption == null) {
			return StrLib.toProperCase(field);
		}
		return columnCaption;
	}

	// IInherentDataType
	@Override
	public ITypeDescription inherentDataType(Descriptor descriptor) {
		// Requires both 'field' and a container dataTable. Otherwise getColumnDescription returns
		// null and this call returns null.
		IColumnDescription columnDescription = getColumnDescription(descriptor);
		return columnDescription == null ? null : columnDescription.getType();
	}
}
