/*
 * Models a named block that belongs to an application and may nest under a parent block, written
 * to XML by JAXB field access with id, name and padraoAcesso as attributes.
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
public class Block {

	@XmlAttribute
	private String id;

	@XmlAttribute
	private String name;

	/**
	 * Written as a nested element, so each ancestor appears inside its child's XML; a null parent
	 * is left out.
	 */
	@XmlElement
	private Block parent;

	@XmlElement
	private Application application;

	@XmlAttribute
	private String padraoAcesso;

	public Block() {
	}

	/**
	 * Sets only the application; id, name, parent and padraoAcesso stay null until their setters
	 * run.
	 */
	public Block(Application app) {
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

	public Block getParent() {
		return parent;
	}

	public void setParent(Block parent) {
		this.parent = parent;
	}

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public String getPadraoAcesso() {
		return padraoAcesso;
	}

	public void setPadraoAcesso(String padrao) {
		this.padraoAcesso = padrao;
	}

	@Override
	public String toString() {
		// Includes the application's own toString and ends with a newline, so several blocks print
		// one per line.
		return String.format("id:%s, name:%s, padrao:%s, app:%s\n", id, name,
				padraoAcesso, application);
	}

	public static Comparator<Block> NameComparator = new Comparator<Block>() {

		@Override
		public int compare(Block t1, Block t2) {

			// Both names must be set; uppercasing first makes compareTo case-insensitive.
			String TName1 = t1.getName().toUpperCase();
			String TName2 = t2.getName().toUpperCase();

			return TName1.compareTo(TName2);
		}

	};

}
