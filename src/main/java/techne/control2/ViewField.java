/*
 * Base for display-only fields: it owns a ValueControl created in the constructor and resolves the
 * caption. A null caption gives "", and any caption other than "?" is returned as-is. With "?",
 * the caption is taken from the bound field's column in the dataTable of the enclosing data
 * container, with a proper-cased field name as fallback.
 */
package techne.control2;

import techne.StrLib;
import techne.control.Panel;
import techne.control.base.Componente;
import techne.control.base.Controle;
import techne.control.description.Descriptor;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;
import techne.data.description.ApplicationDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.layout.ComponenteTree;

public abstract class ViewField extends Controle implements IValueControl {

	private ValueControl valueControl;

	protected ViewField(String nome) {
		super(nome);
		// One ValueControl per field, bound to this instance and returned by getValueControl.
		valueControl = new ValueControl(this);
	}

	@Override
	public String getCaption(Descriptor descriptor) {

		String caption = this.getPropriedade("caption"); 

		if (caption == null) {
			return "";
		} else if (!caption.equals("?")) {
			return caption;
		}

		String field = this.getPropriedade("field");

		// With "?" but no field, the component name serves as the caption.
		if (field == null) {
			return this.getNome();
		}

		Componente containerField = null;

		ComponenteTree componentes = descriptor.getComponentes();

		Componente container = componentes.getContainer(this);

		// A DataPanel or Panel container supplies dataTable directly; any other container must
		// itself sit inside a RecordPanel, or the cast below fails.
		if (container instanceof DataPanel
				|| container instanceof Panel ) {

			containerField = container;

		} else {

			// A field without a container gets a bracketed caption, e.g. "[nome]".
			if (container == null) {
				return String.format("[%s]", field);
			}

			RecordPanel recordPanel = 
					(RecordPanel)componentes.getContainer(container);

			String master = recordPanel.getMasterName(componentes);

			// The RecordPanel's master component, when one is named, supplies dataTable instead of
			// the RecordPanel itself.
			containerField = master != null ? 
					componentes.find(master) : recordPanel;
		}

		String containerDataTable =	
				containerField.getPropriedade("dataTable");

		if (containerDataTable == null) {
			// sem dataTable na pojo/estrutura, usar o nome do field de forma amigável 
			return StrLib.toProperCase(field);
		} else {

			ITableDescription tableDescription = ApplicationDescription.getApplication(getApplication(descriptor))
					.getTable(containerDataTable);

			// A named table or column that is missing is treated as a configuration error, not a
			// reason to fall back.
			if (tableDescription == null) {
				throw new IllegalStateException(
						String.format(
								"O datatable '%s' não foi encontrado na descrição da aplicação."
								, containerDataTable));
			}

			IColumnDescription columnDescription =
					tableDescription.getColumn(field);

			if (columnDescription == null) {
				throw new IllegalStateException(
						String.format(
								"O field '%s' não foi encontrado na descrição da tabela."
								, field));
			}

			// usar o caption da coluna na pojo/estrutura
			String columnCaption = columnDescription.getColumnCaption();

			// A column without a caption falls back to the proper-cased field name, as when there
			// is no dataTable.
			if (columnCaption == null) {
				return StrLib.toProperCase(field);
			} else {
				return columnCaption;
			}
		}

	}

	//IValueControl
	@Override
	public ValueControl getValueControl() {
		return valueControl;
	}
}
