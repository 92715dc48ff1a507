/*
 * Three named singletons labelling target languages, each printing its label. The private
 * constructor keeps the set closed, so instances can be compared by reference.
 */
package techne.library.sql.structure;

public class Language {

	private static String CSHARP = "CSharp";
	public static final Language CSharp = new Language(CSHARP);

	private static String ORACLE = "Oracle";
	public static final Language Oracle = new Language(ORACLE);

	private static String MSSQL = "MsSql";
	public static final Language MsSql = new Language(MSSQL);

	private String language;

	private Language(String language) {

		this.language = language;

	}

	public String toString() {

		return this.language;

	}

}
