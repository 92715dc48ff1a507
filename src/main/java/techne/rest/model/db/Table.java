/*
 * Describes a table as XML. Its schema is nested as an element, and its name, type and comment are
 * attributes. It also offers a case-insensitive name comparator for sorting and searching table
 * lists.
 */
package techne.rest.model.db;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Table {

	/**
	 * Nested whole, so every table repeats its schema's name and catalog.
	 */
	@XmlElement
	private Schema schema;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String type;

	@XmlAttribute
	private String comment;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Ascending by uppercased name, so case is ignored; lists sorted with it are searched with it
	 * (DatabaseMetadataMiner.existsTable).
	 */
	public static Comparator<Table> TableNameComparator = new Comparator<Table>() {

		@Override
		public int compare(Table t1, Table t2) {

			// A table with a null name makes compare throw a NullPointerException. For example,
			// "apple" sorts before "Banana" here, although plain String order would put "Banana"
			// first because 'B' < 'a'.
			String TName1 = t1.getName().toUpperCase();
			String TName2 = t2.getName().toUpperCase();

			return TName1.compareTo(TName2);
		}

	};

}
