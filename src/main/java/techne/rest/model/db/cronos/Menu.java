/*
 * Describes a menu entry as XML: id, name, description and type are attributes, and its Module is
 * nested as an element. It also gives a case-insensitive comparator by name.
 */
package techne.rest.model.db.cronos;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Menu {

	@XmlAttribute
	private String id;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String description;

	@XmlAttribute
	private String type;

	/**
	 * Nested as an element, so each menu's XML carries its own copy of the module.
	 */
	@XmlElement
	private Module module;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Module getModule() {
		return module;
	}

	public void setModule(Module module) {
		this.module = module;
	}

	/**
	 * Ascending by uppercased name; every compared menu needs a name.
	 */
	public static Comparator<Menu> NameComparator = new Comparator<Menu>() {

		@Override
		public int compare(Menu t1, Menu t2) {

			// A menu with a null name makes compare throw a NullPointerException. Names that
			// differ only in case, such as "Sales" and "SALES", compare as equal (0).
			String TName1 = t1.getName().toUpperCase();
			String TName2 = t2.getName().toUpperCase();

			return TName1.compareTo(TName2);
		}

	};

}
