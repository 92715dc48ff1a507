/*
 * Holds a schema's name and catalog as two XML attributes. Table nests it as an element, and
 * Function copies its fields out as attributes.
 */
package techne.rest.model.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Schema {

	@XmlAttribute
	private String name;

	/**
	 * The JDBC catalog; on Oracle it holds the package of a procedure.
	 */
	@XmlAttribute
	private String catalog;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

}
