package techne.rest.model.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One column of a primary key; a key over several columns gives one PrimaryKey per column.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PrimaryKey {

	@XmlElement
	private Table table;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String columnName;

	/**
	 * The column's position in the key, as the driver's KEY_SEQ text.
	 */
	@XmlAttribute
	private String keySequence;

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getKeySequence() {
		return keySequence;
	}

	public void setKeySequence(String keySequence) {
		this.keySequence = keySequence;
	}

}
