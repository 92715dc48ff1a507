/*
 * Models a named foreign key that links a referencing column to a primary key, written to XML by
 * JAXB field access with the name as an attribute.
 */
package techne.rest.model.db;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ForeignKey {

	private PrimaryKey pk;
	private Column fk;

	@XmlAttribute
	private String name;

	public PrimaryKey getPk() {
		return pk;
	}

	public void setPk(PrimaryKey pk) {
		this.pk = pk;
	}

	public Column getFk() {
		return fk;
	}

	public void setFk(Column fk) {
		this.fk = fk;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		// Equal when the names match and both referencing columns sit in tables of the same name;
		// the primary key is not compared.
		if (o instanceof ForeignKey) {
			ForeignKey fk = (ForeignKey) o;
			Table t = fk.getFk().getTable();
			return (fk.getName().equals(name) && (t.getName().equals(this.fk.getTable().getName())));
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Combines the same two values that equals compares, so equal keys hash alike.
		return 31 * name.hashCode() + fk.getTable().getName().hashCode();
	}

	/**
	 * Orders keys by name alone, case-insensitively and ascending; the table is not considered.
	 */
	public static Comparator<ForeignKey> ForeignKeyNameComparator = new Comparator<ForeignKey>() {

		@Override
		public int compare(ForeignKey t1, ForeignKey t2) {

			String TName1 = t1.getName().toUpperCase();
			String TName2 = t2.getName().toUpperCase();
			//ascending order
			return TName1.compareToIgnoreCase(TName2);
		}

	};

}
