/*
 * Models a named module of an application with an ordemTab value and an initial page, written to
 * XML by JAXB field access. The pairs getApplication/setApplication and
 * getAplication/setAplication read and write the same application field.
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
public class Module {

	@XmlAttribute
	private String id;

	@XmlElement
	private Application application;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String description;

	/**
	 * Boxed so an unset value stays null and is left out of the XML.
	 */
	@XmlAttribute
	private Integer ordemTab;

	/**
	 * Serialized as a nested element holding the whole Transaction.
	 */
	@XmlElement
	private Transaction initialPage;

	public Module() {
	};

	/**
	 * Sets only the application; all other fields start null.
	 */
	public Module(Application app) {
		this.application = app;
	}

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

	public Integer getOrdemTab() {
		return ordemTab;
	}

	public void setOrdemTab(Integer ordemTab) {
		this.ordemTab = ordemTab;
	}

	public Transaction getInitialPage() {
		return initialPage;
	}

	public void setInitialPage(Transaction initialPage) {
		this.initialPage = initialPage;
	}

	@Override
	public String toString() {
		// Ends with a newline so several modules print one per line; application and initial page
		// are not included.
		return String.format("id:%s, name:%s, ordemTab:%s\n", id, name,
				ordemTab);
	}

	public Application getAplication() {
		return application;
	}

	public void setAplication(Application aplication) {
		this.application = aplication;
	}

	public static Comparator<Module> NameComparator = new Comparator<Module>() {

		@Override
		public int compare(Module t1, Module t2) {

			// Both names must be set; uppercasing before compareTo makes sorting by name ignore
			// case.
			String TName1 = t1.getName().toUpperCase();
			String TName2 = t2.getName().toUpperCase();

			return TName1.compareTo(TName2);
		}

	};

}
