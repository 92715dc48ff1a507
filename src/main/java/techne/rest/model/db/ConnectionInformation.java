/*
 * Describes a database connection as flat XML attributes: the user, the database product and the
 * driver. Each of the last two is given both as a full version text and as separate major and
 * minor numbers.
 */
package techne.rest.model.db;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ConnectionInformation {

	/**
	 * String attributes left null are omitted from the XML.
	 */
	@XmlAttribute
	private String username;

	@XmlAttribute
	private String dataBaseProductName;

	@XmlAttribute
	private String dataBaseProductVersion;

	/**
	 * Major and minor numbers are stored apart from the version text. Nothing here keeps them
	 * consistent, so whoever fills this object must set both forms.
	 */
	@XmlAttribute
	private int dataBaseMajorVersion;

	@XmlAttribute
	private int dataBaseMinorVersion;

	@XmlAttribute
	private String driverName;

	@XmlAttribute
	private String driverVersion;

	/**
	 * Unset int fields are still written, as 0, so a missing driver version reads as 0.0 rather
	 * than being absent.
	 */
	@XmlAttribute
	private int driverMajorVersion;

	@XmlAttribute
	private int driverMinorVersion;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDataBaseProductName() {
		return dataBaseProductName;
	}

	public void setDataBaseProductName(String dataBaseProductName) {
		this.dataBaseProductName = dataBaseProductName;
	}

	public String getDataBaseProductVersion() {
		return dataBaseProductVersion;
	}

	public void setDataBaseProductVersion(String dataBaseProductVersion) {
		this.dataBaseProductVersion = dataBaseProductVersion;
	}

	public int getDataBaseMajorVersion() {
		return dataBaseMajorVersion;
	}

	public void setDataBaseMajorVersion(int dataBaseMajorVersion) {
		this.dataBaseMajorVersion = dataBaseMajorVersion;
	}

	public int getDataBaseMinorVersion() {
		return dataBaseMinorVersion;
	}

	public void setDataBaseMinorVersion(int dataBaseMinorVersion) {
		this.dataBaseMinorVersion = dataBaseMinorVersion;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	public void setDriverVersion(String driverVersion) {
		this.driverVersion = driverVersion;
	}

	public int getDriverMajorVersion() {
		return driverMajorVersion;
	}

	public void setDriverMajorVersion(int driverMajorVersion) {
		this.driverMajorVersion = driverMajorVersion;
	}

	public int getDriverMinorVersion() {
		return driverMinorVersion;
	}

	public void setDriverMinorVersion(int driverMinorVersion) {
		this.driverMinorVersion = driverMinorVersion;
	}

}
