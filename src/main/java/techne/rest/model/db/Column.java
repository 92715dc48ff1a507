/*
 * Holds the description of one table column for XML binding. Because access is by field, JAXB
 * reads and writes the private fields directly: the owning Table becomes a nested element and
 * every other field becomes an attribute. The getters and setters only pass values through.
 */
package techne.rest.model.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Column {

	/**
	 * This is a nested element, so each column's XML repeats its whole table, including the
	 * table's own nested schema.
	 */
	@XmlElement
	private Table table;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String label;

	/**
	 * A java.sql.Types value.
	 */
	@XmlAttribute
	private int type;

	@XmlAttribute
	private String typeName;

	/**
	 * This is a plain boolean, so a column never set reads as not nullable, and there is no
	 * separate "unknown" value.
	 */
	@XmlAttribute
	private boolean nullable;

	/**
	 * Primitive attributes are always written. An unset size, digit count, radix or ordinal
	 * position appears as 0 rather than being left out.
	 */
	@XmlAttribute
	private int columnSize;

	@XmlAttribute
	private int decimalDigits;

	@XmlAttribute
	private int numericPrecisionRadix;

	@XmlAttribute
	private int ordinalPosition;

	@XmlAttribute
	private String comment;

	/**
	 * Like nullable, this is false unless it is set explicitly.
	 */
	@XmlAttribute
	private boolean autoIncrement;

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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public int getNumericPrecisionRadix() {
		return numericPrecisionRadix;
	}

	public void setNumericPrecisionRadix(int numericPrecisionRadix) {
		this.numericPrecisionRadix = numericPrecisionRadix;
	}

	public int getOrdinalPosition() {
		return ordinalPosition;
	}

	public void setOrdinalPosition(int ordinalPosition) {
		this.ordinalPosition = ordinalPosition;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

}
