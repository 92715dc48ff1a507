package techne.data.db;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

import techne.data.ConnectionBase;

/**
 * Picks the metadata implementation per connection: H2 gets the generic SQL ANSI one, any other
 * database the Oracle one. The class names are public and non-final, so they can be reassigned
 * before open is called.
 */
public final class DatabaseMetadata {

	// gerenciador de metadados, dependente do banco de dados
	public static String DATABASE_METADATA_CLASSNAME = "techne.data.db.OracleDatabaseMetadata";
	
	// gerenciador genérico (SQL ANSI), usado para o banco H2
	public static String DATABASE_METADATA_CLASSNAME_GENERIC = "techne.data.db.SqlAnsiDatabaseMetadata";

	public static IDatabaseMetadata open(final Connection cn) throws SQLException {

		// lê o nome da classe que contém os metadados
		Class<?> databaseMetadata;
		try {
			if (ConnectionBase.isH2(cn))
				databaseMetadata = Class.forName(DATABASE_METADATA_CLASSNAME_GENERIC);
			else 
				databaseMetadata = Class.forName(DATABASE_METADATA_CLASSNAME);
		} catch (ClassNotFoundException e) {
			// Reflection failures become unchecked; only a SQLException from the H2 check leaves
			// as SQLException.
			throw new RuntimeException(e);
		}

		// obtem o construtor
		Constructor<?> ctor;
		try {
			// The implementation must declare a public constructor taking a Connection.
			ctor = databaseMetadata.getConstructor(Connection.class);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}

		// obtem acesso aos metadados dos bancos de dados
		try {
			return (IDatabaseMetadata) ctor.newInstance(cn);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}

	}

	private DatabaseMetadata() {
		super();
	}

}
