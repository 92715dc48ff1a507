/*
 * Holds a synonym's name as an XML attribute and offers a name order for sorting.
 */
package techne.rest.model.db;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Synonym {
	/**
	 * Defaults to an empty string so the comparator does not uppercase null when no name was set.
	 */
	@XmlAttribute
	private String name = new String();

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static Comparator<Synonym> NameComparator = new Comparator<Synonym>() {

		@Override
		public int compare(Synonym v1, Synonym v2) {

			// Uppercasing both names before compareTo makes the order case-insensitive.
			String SName1 = v1.getName().toUpperCase();
			String SName2 = v2.getName().toUpperCase();
			
			return SName1.compareTo(SName2);
		}

	};
}
