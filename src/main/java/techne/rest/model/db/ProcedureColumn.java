package techne.rest.model.db;

import java.sql.DatabaseMetaData;
import java.sql.JDBCType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A parameter (or result column) of a procedure, as DatabaseMetaData.getProcedureColumns gives it.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ProcedureColumn {

	/**
	 * Kept out of the XML: the procedure lists its columns.
	 */
	@XmlTransient
	private Procedure procedure;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String typeName;

	/**
	 * A java.sql.Types value.
	 */
	@XmlAttribute
	private int type;

	/**
	 * One of the DatabaseMetaData.procedureColumn* values.
	 */
	@XmlAttribute
	private int colType;

	@XmlAttribute
	private boolean nullable;

	@XmlAttribute
	private String defaultValue;

	@XmlAttribute
	private int ordinalPosition;

	@XmlAttribute
	private String comment;

	@XmlAttribute
	private int byteLength;

	@XmlAttribute
	private int precision;

	@XmlAttribute
	private int scale;

	@XmlAttribute
	private int radix;

	public Procedure getProcedure() {
		return procedure;
	}

	public void setProcedure(Procedure procedure) {
		this.procedure = procedure;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getColType() {
		return colType;
	}

	public void setColType(int colType) {
		this.colType = colType;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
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

	public int getByteLength() {
		return byteLength;
	}

	public void setByteLength(int byteLength) {
		this.byteLength = byteLength;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getRadix() {
		return radix;
	}

	public void setRadix(int radix) {
		this.radix = radix;
	}

	/**
	 * The parameter mode of colType, in the words of Oracle's ALL_ARGUMENTS.IN_OUT ("IN", "OUT",
	 * "IN/OUT"); a result column, return value or unknown mode gives "RESULT", "RETURN" or
	 * "UNKNOWN".
	 */
	@XmlAttribute(name = "colTypeInOut")
	public String getColTypeInOut() {
		switch (getColType()) {
		case DatabaseMetaData.procedureColumnIn:
			return "IN";
		case DatabaseMetaData.procedureColumnOut:
			return "OUT";
		case DatabaseMetaData.procedureColumnInOut:
			return "IN/OUT";
		case DatabaseMetaData.procedureColumnResult:
			return "RESULT";
		case DatabaseMetaData.procedureColumnReturn:
			return "RETURN";
		default:
			return "UNKNOWN";
		}
	}

	/**
	 * The JDBC name of type, e.g. "VARCHAR" or "NUMERIC"; a vendor type that JDBC does not name
	 * gives the database's type name.
	 */
	@XmlAttribute(name = "colTypeName")
	public String getColTypeName() {
		try {
			return JDBCType.valueOf(getType()).getName();
		} catch (IllegalArgumentException e) {
			return getTypeName();
		}
	}

}
