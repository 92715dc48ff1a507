/*
 * Describes one column: its identifier, type, key, read-only and text-index flags, plus a settable
 * name and caption.
 */
package techne.data.description;

public interface IColumnDescription {

	String getId();
	void setId(String id);
	ITypeDescription getType();
	boolean isPrimaryKey();
	boolean isReadOnly();
	boolean indexaTexto();
	String getName();
	void setName(String name);
	String getColumnCaption();
	void setColumnCaption(String columnCaption);
}
