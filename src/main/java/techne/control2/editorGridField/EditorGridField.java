/*
 * Base for editor grid fields: a control that takes its caption and data type from a table column.
 * The column is the one named by its field property, looked up in the dataTable of the component
 * that contains it. Controller and event lookups go to the inherited underscore helpers, and value
 * handling goes to a ValueControl owned by each instance. Navigation info is built from the
 * linkTransacao and linkParametros properties.
 */
package techne.control2.editorGridField;

import techne.StrLib;
import techne.control.base.Componente;
import techne.control.base.Controle;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasController;
import techne.control.description.IHasEvent;
import techne.control.impl.IInherentDataType;
import techne.control.impl.IValueControl;
import techne.control.impl.NavigationInfo;
import techne.control.impl.ValueControl;
import techne.data.description.ApplicationDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.data.description.ITypeDescription;

public class EditorGridField extends Controle implements IInherentDataType, IHasController, IValueControl, IHasEvent {
	/**
	 * Cached only by getCaption; inherentDataType looks the column up again on every call.
	 */
	private IColumnDescription columnDescription=null;
	private final ValueControl valueControl = new ValueControl(this);
	public EditorGridField() {
		this(null);
	}
	public EditorGridField(String nome) {
		super(nome);
	}
	/**
	 * No caption property gives an empty string, and any value other than "?" is returned
	 * unchanged. For "?" the caption is derived: nome when field is unset, otherwise the column
	 * caption, falling back to field in proper case. For example, caption "?" with field "price"
	 * and no dataTable on the container returns StrLib.toProperCase("price").
	 */
	@Override
	public String getCaption(Descriptor descriptor) {
		String caption = getPropriedade("caption");
		if (caption == null) 
			return "";
		if (!caption.equals("?")) 
			return caption;
		String field = getPropriedade("field");
		if (field == null) 
			return getNome();
		if (columnDescription == null) {
			columnDescription = initColumnDescription(descriptor);
			if (columnDescription == null)
				return StrLib.toProperCase(field);
		}
		String columnCaption = columnDescription.getColumnCaption();
		return columnCaption == null ? StrLib.toProperCase(field) : columnCaption;
	}
	/**
	 * Returns null when field or the container's dataTable is unset. It throws
	 * IllegalStateException when the named table or column is absent from the application
	 * description.
	 */
	private IColumnDescription initColumnDescription(Descriptor descriptor) {
		String field = getPropriedade("field");
		// The container is read before the null checks, so the descriptor must resolve a container
		// even when field is unset.
		Componente container = descriptor.getComponentes().getContainer(this);
		String gridPanelDataTable = container.getPropriedade("dataTable");
		if (field == null) return null;
		if (gridPanelDataTable == null) return null;
		ITableDescription tableDescription = ApplicationDescription
				.getApplication(getApplication(descriptor))
				.getTable(gridPanelDataTable);
		if (tableDescription == null)
			throw new IllegalStateException(String.format("O datatable '%s' não foi encontrado na descrição da aplicação.",gridPanelDataTable));
		IColumnDescription columnDescription = tableDescription.getColumn(field);
		if (columnDescription == null)
			throw new IllegalStateException(String.format("A coluna '%s' não existe no datatable '%s'",field,gridPanelDataTable));
		return columnDescription;
	}
	@Override
	public ITypeDescription inherentDataType(Descriptor descriptor) {
		IColumnDescription columnDescription = initColumnDescription(descriptor);
		return columnDescription == null ? null : columnDescription.getType();
	}
	/**
	 * If init throws, the error is stored with setInternalError rather than rethrown, and the
	 * NavigationInfo is still returned.
	 */
	public NavigationInfo getNavigationInfo(Descriptor descriptor) {
		NavigationInfo navigationInfo = new NavigationInfo(this, "linkTransacao", "linkParametros", "");
		try {
			navigationInfo.init(descriptor);
		} catch(Exception e) {
			setInternalError(e);
		}
		return navigationInfo;
	}
	@Override
	public Controller getControllerBefore(Descriptor descriptor) {
		return _getControllerBefore(descriptor);
	}
	@Override
	public Controller getControllerAfter(Descriptor descriptor) {
		return _getControllerAfter(descriptor);
	}
	@Override
	public Controller getEventHandler(Descriptor descriptor) {
		return _getEventHandler(descriptor);
	}
	@Override
	public ValueControl getValueControl() {
		return valueControl;
	}
}
