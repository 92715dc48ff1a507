/*
 * Models a product version as major.minor.patch with an optional hotfix, parses it from strings
 * and orders versions. Static helpers read the current version, build timestamp and commit hash
 * from cronos.properties through ParameterHolder. fromString is the parse path used by
 * getCurrentVersion and by equals when given a String, and compareTo drives between.
 */
package techne;

import java.text.SimpleDateFormat;
import java.util.Date;

import techne.config.ParameterHolder;
import techne.config.source.OverrideablePropertiesFile;

public class CronosVersion {
	
	private static OverrideablePropertiesFile cronosProperties = new OverrideablePropertiesFile("cronos.properties");
	
	protected static ParameterHolder currentVersionParameterHolder = 
		new ParameterHolder("cronos.version", cronosProperties);
	
	private static ParameterHolder buildTimestampParameterHolder =
		new ParameterHolder("cronos.build.timestamp", cronosProperties);
	
	private static ParameterHolder gitHashParameterHolder =
		new ParameterHolder("cronos.build.git-hash", cronosProperties);
	

	public static CronosVersion getCurrentVersion() {
		String currentVersionString = currentVersionParameterHolder.getStringValue();
		//Check for hotfix tag in cronos version and remove it to correctly instantiate CronosVersion
		if (currentVersionString.contains("_@_HOTFIX_@")) {
			currentVersionString = currentVersionString.replace("_@_HOTFIX_@", "");
		}
		return CronosVersion.fromString(currentVersionString);
	}

	public static String getBuiltTimestamp() {
			String builtIn = buildTimestampParameterHolder.getStringValue();
			
			// returns system date if user did not compile from scratch...
			if (builtIn == null || builtIn.equals("${buildTimestamp}")) {
				Date today = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				builtIn = sdf.format(today);
			}
			
			return builtIn;
	}
	
	public static String getBuiltGitHash() {
			String gitHash = gitHashParameterHolder.getStringValue();
			
			// returns a placeholder hash if user did not compile from scratch...
			if (gitHash == null || gitHash.equals("${buildNumber}")) {
				gitHash = "UNKNOWN_HASH";
			}
			
			return gitHash;
	}
	
	private int major, minor, revision, patch, hotfix;
	
	@Deprecated
	public CronosVersion(int major, int minor, int revision) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
	}
	
	public CronosVersion(int major, int minor, int patch, int hotfix) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.hotfix = hotfix;
	}
	
	@Override
	public String toString() {
		// A hotfix of 0 is omitted: 1.2.3 with hotfix 4 prints 1.2.3_4, and with hotfix 0 prints
		// 1.2.3.
		if (this.hotfix != 0) {
			return String.format("%d.%d.%d_%d", this.major, this.minor, this.patch, this.hotfix);			
		} else {
			return String.format("%d.%d.%d", this.major, this.minor, this.patch);
		}
	}
	
	/**
	 * Parses, for example, 1.2.3_4-SNAPSHOT: the suffix is cut, the dots give [1, 2, 3_4], and the
	 * underscore splits patch 3 from hotfix 4. Null, empty or the unreplaced placeholder yield
	 * 0.0.0. A fourth dot-separated part passes the count check but is not read, and non-numeric
	 * parts throw NumberFormatException.
	 */
	public static CronosVersion fromString(String version) {
		if (version == null || "".equals(version) || "${project.version}".equals(version)) {
			return new CronosVersion(0, 0, 0,0);
		}
		if ( version.endsWith("-SNAPSHOT")) {
			
			version = version.substring(0,version.lastIndexOf("-SNAPSHOT"));
		}
		String[] parts = version.split("\\.");
		if (parts.length < 3 || parts.length > 4) {
			throw new IllegalArgumentException("A versão '" + version + "' é inválida; não há quantidade correta de pontos (esperado 2 ou 3).");
		}
		int major = Integer.valueOf(parts[0]);
		int minor = Integer.valueOf(parts[1]);
		String[] aux = parts[2].split("_");
		int patch = Integer.valueOf(aux[0]);
		int hotfix;
		if(aux.length == 2) {
			if("".equals(aux[1]) && aux[1] == null) {
				hotfix = 0;
			}else {
				hotfix = Integer.valueOf(aux[1]);
			}
		}else {
			hotfix = 0;
		}
		
		CronosVersion cronosVersion = new CronosVersion(major,minor,patch,hotfix);
		return cronosVersion;
	}
	
	/**
	 * True only when this version is strictly above fromVersion and at most toVersion, since
	 * compareTo(to) < 1 means not greater.
	 */
	public boolean between(CronosVersion fromVersion, CronosVersion toVersion) {
		boolean gt = this.compareTo(fromVersion) > 0;
		boolean lt = this.compareTo(toVersion) < 1;
		return gt && lt;
	}
	
	@Override
	public boolean equals(Object obj) {
		CronosVersion version;
		if (obj instanceof CronosVersion) {
			version = (CronosVersion)obj;
		} else if (obj instanceof String) {
			version = CronosVersion.fromString((String)obj);
		} else {
			return false;
		}
		return version != null && this.getMajor() == version.getMajor() && this.getMinor() == version.getMinor() && this.getPatch() == version.getPatch() && this.getHotfix() == version.getHotfix();
	}
	
	@Override
	public int hashCode() {
		int result = 31 * this.getMajor() + this.getMinor();
		result = 31 * result + this.getPatch();
		return 31 * result + this.getHotfix();
	}
	
	/**
	 * Returns a signed weight rather than just the sign: 4 when major differs, 3 for minor, 2 for
	 * patch, 1 for hotfix, 0 if equal, and 100 against null. For 2.1.0 versus 2.0.5 the majors tie
	 * and minor 1 > 0 gives 3.
	 */
	public int compareTo(CronosVersion cronosVersion) {
		if (cronosVersion == null) {
			return 100;
		}
		int r = compareInts(this.getMajor(),  cronosVersion.getMajor(),  4);
		if(r == 0) {
			r = compareInts(this.getMinor(),  cronosVersion.getMinor(),  3);
			if(r == 0) {
				r = compareInts(this.getPatch(),  cronosVersion.getPatch(),  2); 
				if(r == 0) {
					r = compareInts(this.getHotfix(),  cronosVersion.getHotfix(),  1); 
				}
			}
		}
		return r;
	}
	
	private static int compareInts(int a, int b, int peso) {
		if (a > b) {
			return peso;
		} else if (a < b) {
			return -1 * peso;
		} else {
			return 0;
		}
	}
	
	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRevision() {
		return revision;
	}
	
	public int getPatch() {
		return patch;
	}
	
	public int getHotfix() {
		return hotfix;
	}
	
	/**
	 * Splits a two-digit minor into minor and patch: 3.15 becomes 3.1.5, while a minor of 10 or
	 * less gives 3.10.0, with patch and hotfix dropped.
	 */
	public static CronosVersion convert(CronosVersion fromVersion) {
		if (fromVersion.getMinor() > 10) {
			return new CronosVersion(fromVersion.getMajor(), fromVersion.getMinor()/10, fromVersion.getMinor()%10, 0);
		} else {
			return new CronosVersion(fromVersion.getMajor(), fromVersion.getMinor(), 0, 0);
		}
	}
}
