/*
 * Wraps a SQLException so that getMessage returns user-facing text instead of the driver message.
 * The constructor passes the error code and text to warnProc, which maps the code to a symbolic
 * name through a bundled properties file, then looks up a per-application message for that name,
 * falling back to a bundled default file. For constraint-related names the message is filled with
 * a table name found in all_constraints for the constraint named in the error text; otherwise
 * Oracle error prefixes and package error lines are stripped from the raw text. Each lookup also
 * stores its name and message in two public static fields.
 */
package techne.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import techne.Globals;
import techne.data.description.ApplicationDescription;
import techne.data.description.ITableDescription;

public class DatabaseException extends SQLException {
	public static final String CODIGO_NOME_FILE = "codigoNome.properties";
	public static final String MESSAGES_FILE = "messages.properties";
	/**
	 * Overwritten by each warnProc call, so it holds whichever lookup ran last.
	 */
	public static String nomeCodigo = null;
	public static String msgCustomizada = null;
	private String message;
	
	private static final long serialVersionUID = 5696034026938661246L;
	
	public static String warnProc(Connection cn, SQLException originalException){
		return warnProc(cn, originalException.getErrorCode(), originalException.getMessage());
	}
	
	/**
	 * Loads the whole file as UTF-8 and scans the entries for a key equal to codigo, returning its
	 * value or null. A null stream fails in the reader constructor.
	 */
	private static String read(InputStream stream, String codigo) throws IOException {
		Properties properties = new Properties();
		Reader reader = new InputStreamReader(stream, "UTF-8");
		try {
			properties.load(reader);
		} finally {
			reader.close();
		}
		Set<Map.Entry<Object, Object>> s = properties.entrySet();
		String resultado = null;
		for (Map.Entry<Object, Object> e : s) {
			String propertyName = (String)e.getKey();
			String propertyValue = (String)e.getValue();
			if (propertyName.equals(String.valueOf(codigo))) {
				resultado = propertyValue;
				break;
			}
		}
		return resultado;
	}
	
	/**
	 * The file is resolved relative to this class's package; codes are keys in decimal text, so
	 * error code 2292 is looked up as key "2292".
	 */
	public static String buscaNomeCodigo(int codigo) {
		try (InputStream stream = DatabaseException.class.getResourceAsStream(DatabaseException.CODIGO_NOME_FILE)) {
			return read(stream, String.valueOf(codigo));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The application's own messages stream wins; only when it is null is the bundled default file
	 * read. A null application name means the default application.
	 */
	public static String buscarMensagemCustomizada(String application, String nome){
		ApplicationDescription applicationDescription; 
		
		if (application == null){
			application = Globals.DEFAULT_APPLICATION;
		}
			
		applicationDescription = ApplicationDescription.getApplication(application);
		
		try (InputStream stream = applicationDescription.openMessagesStream()) {
			if (stream != null) {
				return read(stream, nome);
			} else {
				try (InputStream defaultStream = DatabaseException.class.getResourceAsStream(DatabaseException.MESSAGES_FILE)) {						
					return read(defaultStream, nome);
				}					
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}		
	}

	
	/**
	 * A custom message for a constraint name is formatted with a table name, and a SQLException
	 * during that lookup returns the raw text instead. Other non-empty custom messages are
	 * returned as they are. No code name, no message or an empty message ends in trataErroBanco.
	 */
	private static String warnProc(Connection cn, int v_code, String v_text) {  
		String nomeCodigo = buscaNomeCodigo(v_code);
		DatabaseException.nomeCodigo = nomeCodigo;
		
		String application = Globals.getApplication(cn);
		
		if (nomeCodigo != null) {
			String msgCustomizada = buscarMensagemCustomizada(application, nomeCodigo);
			DatabaseException.msgCustomizada = msgCustomizada;
			if (msgCustomizada != null) {
				if (nomeCodigo.equals("REGISTROS_DEPENDENTES")	
					|| nomeCodigo.equals("IDENTIFICACAO_DUPLICADA")) {
					try {
						if (application == null){
							// With no application there is no table description to consult, so the
							// dictionary table name goes straight into the message.
							return String.format(msgCustomizada, tableFromConstraint(cn, pegaTexto(v_text)));
						} else {							
							ApplicationDescription app = ApplicationDescription.getApplication(application);
							// pegaTexto yields an owner.constraint string such as APP.UK_X, from
							// which the owner and the table are read separately.
							String owner = getOwner(cn, pegaTexto(v_text));
							String tableName = tableFromConstraint(cn, pegaTexto(v_text));
							// With an application set, an unknown table name returns the raw error
							// text.
							if (tableName == null) {
								return v_text;
							}
							ITableDescription table = app.getTable(tableName, owner);
							// The description's table name is preferred; otherwise the dictionary
							// name is queried again.
							if (table.getTableName() != null){
								return String.format(msgCustomizada, table.getTableName());
							} else {
								return String.format(msgCustomizada, tableFromConstraint(cn, pegaTexto(v_text)));	
							}
							 
						}
					} catch (SQLException exc){				
						return v_text;
					}
				} else if (nomeCodigo.equals("REGISTRO_SEM_REFERENCIA")){
					try {
						if (application == null){
							// Here the constraint is a foreign key, so the message names the table
							// holding the referenced primary or unique key.
							return String.format(msgCustomizada, parentTableFromFK(cn, pegaTexto(v_text)));
						} else {							
							ApplicationDescription app = ApplicationDescription.getApplication(application);
							String owner = getOwner(cn, pegaTexto(v_text));
							String tableName = parentTableFromFK(cn, pegaTexto(v_text));
							if (tableName == null) {
								return v_text;
							}
							ITableDescription table = app.getTable(tableName, owner);
							if (table.getTableName() != null){
								return String.format(msgCustomizada, table.getTableName());
							} else {
								return String.format(msgCustomizada, parentTableFromFK(cn, pegaTexto(v_text)));							
								}
						}
					} catch (SQLException exc){				
						return v_text;
					}					 
				} else if (!msgCustomizada.equals("")){
					return msgCustomizada; 					
				}
			}
		}   
		return trataErroBanco(v_text);
	}
	
	/**
	 * Repeatedly cuts from the first "ORA-" through the first code-10 character after a later
	 * "_ERRO_PACK", stopping once the first "ORA-" has no such marker after it. Trailing code-10
	 * characters are then trimmed.
	 */
	private static String removeTrataErro(String p_txt) {   
		String v_txt = p_txt + '\n';  

		while (true) { 
			int p1 = v_txt.indexOf("ORA-");  
			if (p1 < 0) { 
				break;
			}

			int p2 = v_txt.indexOf("_ERRO_PACK", p1); 
			if (p2 < 0) {
				break; 
			}	

			int p3 = v_txt.indexOf(10, p2);  
			// When that character is the last one, only the text before p1 is kept.
			if (p3 < v_txt.length() - 1) { 
				v_txt = v_txt.substring(0, p1) + v_txt.substring(p3 + 1);  
			} else {
				v_txt = v_txt.substring(0, p1);  
			}
		}  

		while (!v_txt.isEmpty() && v_txt.charAt(v_txt.length() - 1) == 10) {
			v_txt = v_txt.substring(0, v_txt.length() - 1);  
		}

		return v_txt;
	}  

	/**
	 * If another "ORA-" starts at index 12 or later, keeps index 11 up to the character before it:
	 * "ORA-20001: Falha" followed by one character and "ORA-06512" becomes "Falha", since the
	 * second marker is at 17.
	 */
	private static String trataErroBanco(String v_txt) {  
		int i = v_txt.indexOf("ORA-", 12);  
		if (i > 0) { 
			v_txt = v_txt.substring(11, i - 1);  
		}

		v_txt = removeTrataErro(v_txt);  

		return v_txt;
	}

	/**
	 * Returns the uppercased text after the first code-40 character, up to the next code-41
	 * character or the end, with double quotes removed; empty when there is no code-40 character.
	 */
	private static String pegaTexto(String my_texto) {
		int ini = my_texto.indexOf(40);
		if(ini < 0)
		{
		return "";
		}

		int fim = my_texto.indexOf(41, ini); 
		String texto;
		if(fim >= 0)
		{
			texto = my_texto.substring(ini + 1, fim);
		}
		else
		{
			texto = my_texto.substring(ini + 1);
			}
		return texto.replace("\"", "").toUpperCase();
	}


	/**
	 * Matches the concatenated owner.constraint name, so the argument needs its owner prefix;
	 * returns null when nothing matches.
	 */
	private static String tableFromConstraint(Connection cn, String my_cons) throws SQLException {
		return (String)ConnectionBase.execScalar(cn, "SELECT table_name FROM all_constraints WHERE owner || '.' || constraint_name = UPPER(?)", new Object[]{my_cons});
	}

	private static String getOwner(Connection cn, String my_cons) throws SQLException {
		return (String)ConnectionBase.execScalar(cn, "SELECT owner FROM all_constraints WHERE owner || '.' || constraint_name = UPPER(?)", new Object[]{my_cons});
	}
	
	/**
	 * Splits at the first dot into owner and constraint and returns the table owning the key that
	 * constraint references. Text without a dot, such as the empty string pegaTexto returns,
	 * throws IllegalArgumentException, which warnProc does not catch.
	 */
	private static String parentTableFromFK(Connection cn, String constraint) throws SQLException {
		int dot = constraint.indexOf('.');
		if (dot < 0)
			throw new IllegalArgumentException("A constraint deve estar no formato <owner>.<constraint_name>");
		
		return (String)ConnectionBase.execScalar(cn,	
				"SELECT table_name FROM all_constraints WHERE constraint_type IN ('P', 'U') AND (owner, constraint_name) IN "
				+ "(SELECT r_owner, r_constraint_name FROM all_constraints WHERE owner = ? AND constraint_name = ?)",
				new Object[] { constraint.substring(0, dot), constraint.substring(dot + 1) });
	}	
	
/**
 * Cause, SQL state and code come from the original exception; only getMessage changes, returning
 * the translated text.
 */
public DatabaseException(Connection cn, SQLException originalException) {
	super(originalException.getMessage(), originalException.getSQLState(), originalException.getErrorCode(), originalException);
	message = warnProc(cn, originalException);
}
	
	@Override
	public String getMessage(){
		return this.message;
	}
	
}
