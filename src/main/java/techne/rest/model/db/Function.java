/*
 * Describes a database function as XML attributes. Its schema is flattened into two derived
 * attributes instead of being nested as an element.
 */
package techne.rest.model.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Function {

	/**
	 * Kept out of the XML; only the schema's name and catalog appear, through the two getters
	 * below.
	 */
	@XmlTransient
	private Schema schema;

	@XmlAttribute
	private String comment;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String specificName;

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

	/**
	 * Both derived attributes return null when no schema is set, and JAXB then leaves them out.
	 */
	@XmlAttribute(name = "schema")
	public String getSchemaName() {
		return ((schema != null) ? schema.getName() : null);
	}

	/**
	 * Writes the schema's catalog under the attribute name "package".
	 */
	@XmlAttribute(name = "package")
	public String getPackageName() {
		return ((schema != null) ? schema.getCatalog() : null);
	}

}
