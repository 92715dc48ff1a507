/*
 * Describes an application as flat XML attributes: id, name, version, home package and database
 * user. It also gives a short text form and a case-insensitive comparator by name.
 */
package techne.rest.model.db.cronos;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Application {

	@XmlAttribute
	private String id;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String version;

	/**
	 * Like every String attribute here, a null value is simply omitted from the XML.
	 */
	@XmlAttribute
	private String homePackage;

	/**
	 * The database user of the application's connection.
	 */
	@XmlAttribute
	private String userName;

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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getHomePackage() {
		return homePackage;
	}

	public void setHomePackage(String homePackage) {
		this.homePackage = homePackage;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Null fields print as the word "null"; for example, an application with id "7" and no name
	 * prints "id:7, name:null".
	 */
	@Override
	public String toString() {
		// No trailing newline: Block.toString prints it inside its own line.
		return String.format("id:%s, name:%s", id, name);
	}

	/**
	 * Ascending by uppercased name; every compared application needs a name.
	 */
	public static Comparator<Application> NameComparator = new Comparator<Application>() {

		@Override
		public int compare(Application t1, Application t2) {

			// The comparison uppercases both names first. For example, "app" and "Base" become
			// "APP" and "BASE", so "app" sorts first, whereas a plain compareTo would put "Base"
			// first.
			String TName1 = t1.getName().toUpperCase();
			String TName2 = t2.getName().toUpperCase();

			return TName1.compareTo(TName2);
		}

	};

}
