/*
 * Names a transaction by id and name and nests its Module as an XML element. It also gives a
 * case-insensitive comparator by name.
 */
package techne.rest.model.db.cronos;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A page (cr_transacao) of a module.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Transaction {

	@XmlAttribute
	private String id;

	@XmlAttribute
	private String name;

	/**
	 * Each transaction's XML repeats the whole module element.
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

	public Module getModule() {
		return module;
	}

	public void setModule(Module module) {
		this.module = module;
	}

	/**
	 * Ascending by uppercased name; every compared transaction needs a name.
	 */
	public static Comparator<Transaction> NameComparator = new Comparator<Transaction>() {

		@Override
		public int compare(Transaction t1, Transaction t2) {

			// For example, "report" and "Report" compare as 0, so a sort keeps them in their
			// existing relative order.
			String TName1 = t1.getName().toUpperCase();
			String TName2 = t2.getName().toUpperCase();

			return TName1.compareTo(TName2);
		}

	};

}
