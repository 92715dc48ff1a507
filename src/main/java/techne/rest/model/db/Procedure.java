/*
 * Describes a stored procedure and its parameter columns for XML output by JAXB. Plain fields
 * become attributes, while the owning schema and the column list are hidden and reach the XML only
 * through computed getters: schema name and catalog, a type label, a signature string, and the
 * columns when showCols is set.
 */
package techne.rest.model.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Procedure {

	@XmlAttribute
	private String catalog;

	@XmlTransient
	private Schema schema;

	@XmlAttribute
	private String comment;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String specificName;
	
	@XmlAttribute
	private int type;

	@XmlAttribute
	private boolean showCols = false;

	/**
	 * Kept out of direct field mapping; getColumns decides whether the list is written.
	 */
	@XmlTransient
	private List<ProcedureColumn> columns = new ArrayList<ProcedureColumn>(); 

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getSpecificName() {
		return specificName;
	}

	public void setSpecificName(String specificName) {
		this.specificName = specificName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@XmlAttribute(name = "typeName")
	public String getTypeName() {
		// Value 1 gives procedureNoResult, 2 gives procedureReturnsResult, and any other value,
		// including the default 0, gives procedureResultUnknown.
		switch(getType()){
		case 1:
			return "procedureNoResult";
		case 2:
			return "procedureReturnsResult";
		default:
			return "procedureResultUnknown";
		}
	}
	
	@XmlAttribute(name = "schema")
	public String getSchemaName() {
		return ((schema != null) ? schema.getName() : null);
	}
	
	@XmlAttribute(name="package")
	public String getPackageName() {
		// The package attribute comes from the schema's catalog, not from this object's own
		// catalog field.
		return ((schema != null) ? schema.getCatalog() : null);
	}
	
	@XmlElement
	public List<ProcedureColumn> getColumns() {
	
		// With showCols false an empty list is returned, so the XML carries no column elements
		// while the stored list stays intact.
		if(showCols){
			return columns;
		} else {
			return Collections.<ProcedureColumn>emptyList();
		}
		  
	}

	public void setColumns(List<ProcedureColumn> columns) {
		this.columns = columns;
	}
	
	@XmlAttribute
	public String getSignature() {
		
		String colsSignature = new String();

		// Reads the stored list directly, so the signature lists columns even when showCols is
		// false.
		for (ProcedureColumn pc: columns) {
			
			// A column at ordinal position 0 replaces everything built so far; others are appended
			// after a comma. For columns a at position 1 and b at position 2 the result is name (a
			// <inout> <type>, b <inout> <type>).
			if (pc.getOrdinalPosition() == 0) {
				colsSignature = pc.getName() + " " + pc.getColTypeInOut() + " " + pc.getTypeName();
			} else {				
				colsSignature = colsSignature + (colsSignature.isEmpty() ? "" : ", ") + pc.getName() + " "+ pc.getColTypeInOut() + " " + pc.getTypeName();
			}
			
		}		

		return getName()+ " (" + colsSignature + ")";		
	}

	public boolean isShowCols() {
		return showCols;
	}

	public void setShowCols(boolean showCols) {
		this.showCols = showCols;
	}
	
	@Override
	public String toString() {
		return String.format("catalog:%s, name:%s", catalog, name);
	}

}
