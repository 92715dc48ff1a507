/*
 * Keeps a process-wide cache of application properties from the CR_APP_PROPERTIES table, opened
 * through a JNDI data source. The cache holds a flag that says whether the HAD_GET_PAGINACAO
 * function exists. init or reload fills the cache and get, isEqual and isTrue read it. add and
 * updateProperty write rows straight to the table. loadConfiguration reads defaultPage and
 * logoffPage from the application's config.xml and inserts them as rows.
 */
package techne;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import techne.cronos.impexp.Paths;
import techne.data.ConnectionBase;
import techne.data.description.ApplicationDescription;

/** 
 * SystemProperties assume configurações especiais de acordo com valores de propriedades de sistema 
 * */
public final class SystemProperties{

	private static Logger log = LoggerFactory.getLogger("SystemProperties");
	
	/**
	 * The map is static and concurrent, so reads through get never wait for a load that is
	 * running.
	 */
	private static Map<String,String> sysProperties = new ConcurrentHashMap<String, String>();
	
	private static final String JNDI_NAME = Globals.DATASOURCE_PREFIX+"jdbc/Cronos";
	
	private SystemProperties(){};
	
	/**
	 * The application id is placed into the SQL text with %s.
	 */
	private static final String SELECT_PROPERTIES = "SELECT CHAVE, VALOR FROM CR_APP_PROPERTIES WHERE APLICACAOID = %s";
	
	/**
	 * Classe de atribuição tardia para inicialização de instância do SystemProperties
	 */
	private static class SystemPropertiesHolder {
		/**
		 * The holder class is initialised on the first getInstance call, which is when the single
		 * instance is created.
		 */
		private static SystemProperties instance = new SystemProperties();
	}
	
	private static SystemProperties getInstance() {
		return SystemPropertiesHolder.instance;
	}
	
	/** 
	 * Carrega as configurações de sistema da aplicação (conectado direto o banco) 
	 * */
	private synchronized void loadProperties(final Integer id) {
		Connection cn = null;
		try {
			// Loads run under the instance lock, so init and reload calls are handled one at a
			// time.
			cn = ConnectionBase.openAnonymousConnection(JNDI_NAME);
			// Rows are only put into the map and old entries are never cleared, so a key deleted
			// from the table keeps its last loaded value in the map.
			for (final Object[] rec : ConnectionBase.query(cn, String.format(SELECT_PROPERTIES, id))) 
				sysProperties.put((String)rec[0], (String)rec[1]);

			// ! CHECAR SE FUNÇÕES DO HADES ESTÃO COMPILADAS
			// se não estiver este indicador de que o Hades está instalado
			// então dizemos que o Hades não está acessível para este pool.
			
			sysProperties.put("existsHadesPagingProcedure", Boolean.toString(existsHadesPagingProcedure(cn)));
			
			log.info("(re)carregadas as propriedades de sistema.");
			
		} catch (SQLException e) {
			// Only the message is kept; the original SQLException is not attached as the cause.
			throw new RuntimeException("Erro ao ler propriedades do sistema: " + e.getMessage());
		} finally {
			// The connection is finalised on success and on failure alike.
			ConnectionBase.finalizeConnection(cn);
		}
	}

	/**
	 * Inicializa as propriedades de acordo com a ID 
	 * @param id
	 */
	public static void init(final Integer id) {
		getInstance().loadProperties(id);
	}
	
	
	/**
	 * Does the same as init.
	 */
	public static void reload(final Integer id) {
		getInstance().loadProperties(id);
	}

	public static String get(String key) {
		return sysProperties.get(key);
	}

	/**
	 * Parses the stored text into the type of o and compares them; an o of any other type, or a
	 * null o, gives false.
	 */
	public static boolean isEqual(String key, Object o) {
		if (o instanceof Boolean) 
			return Boolean.valueOf(get(key)).equals((Boolean)o);
		if (o instanceof String) 
			return get(key).equals(o);
		if (o instanceof Integer) 
			return Integer.valueOf(get(key)).equals((Integer)o);
		if (o instanceof Float) 
			return Float.valueOf(get(key)).equals((Float)o);
		if (o instanceof Double) 
			return Double.valueOf(get(key)).equals((Double)o);
		
		return false;
	}
	
	public static boolean isTrue(String key) {
		// Boolean.valueOf is true only for the text "true", ignoring case, so a missing key gives
		// false.
		return Boolean.valueOf(get(key));
	}
	
	/**
	 * Inserts the row only; the cached map does not change until the next reload, and an
	 * SQLException is printed rather than thrown.
	 */
	public static void add(int aplicacaoId, String chave, String valor, boolean isMutavel) {
		String mutavel = (isMutavel ? "S" : "N");
		Connection cn = null;
		try {
			cn = ConnectionBase.openAnonymousConnection(JNDI_NAME);
			ConnectionBase.exec(cn, "INSERT INTO CR_APP_PROPERTIES(aplicacaoId, chave, valor, mutavel) VALUES(?, ?, ?, ?)", new Object[] {aplicacaoId, chave, valor, mutavel});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionBase.finalizeConnection(cn);
		}
	}
	
	public static void updateProperty(int aplicacaoId, String chave, String valor, boolean isMutavel) {
		Connection cn = null;
		try {
			cn = ConnectionBase.openAnonymousConnection(JNDI_NAME);
			// Only VALOR is updated, and the cache likewise shows the change only after reload.
			ConnectionBase.exec(cn,"UPDATE CR_APP_PROPERTIES SET VALOR = ? WHERE APLICACAOID = ? AND CHAVE = ? ", new Object[]{valor,aplicacaoId,chave});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionBase.finalizeConnection(cn);
		}
		
	}
	
	private static boolean existsHadesPagingProcedure(Connection cn) {
		String sqlExistsHadesProc = "SELECT 1 FROM ALL_OBJECTS WHERE OBJECT_TYPE = 'FUNCTION' AND OBJECT_NAME = 'HAD_GET_PAGINACAO'";
		int count =0;
		try {
			final Object recCount = ConnectionBase.execScalar(cn, sqlExistsHadesProc);
			count = DataLib.fixType(recCount, Integer.class).intValue();
		} catch (Exception e) {
			// falha na consulta: considera a função inexistente
		}
		// Any failure in the query or the conversion leaves count at 0, so the function is then
		// treated as missing.
		return (0 < count);		
	}
	
	public static void loadConfiguration(final String basePath,final PrintStream log, final ApplicationDescription appDesc){
		final String configName = Paths.getConfigXmlPath(basePath,appDesc.getHomePackage());
        final Document doc;
        // With no base path, config.xml is read through Globals.classLoader; otherwise it is read
        // as a file.
        if (StrLib.isEmpty(basePath)) {
			doc = XmlLib.parseXml(configName,Globals.classLoader);            	
        } else {
			doc = XmlLib.parseXml(configName);
        }
        
        // A missing or unreadable file is logged and ends the method without writing anything.
        if(doc == null){
            log.printf("Arquivo de configuração não encontrado: %1$s%n",configName);
            return;
        }
        log.printf("Lendo [config.xml] de '%s' (%s)...%n",appDesc.getHomePackage(),configName);
        final Element elemApplication = (Element)XmlLib.selectSingleNode(doc, "/application");
        if(elemApplication==null){
            log.printf("O arquivo de configuração '%1$s' não contém informações de aplicação%n",configName);
            return;
        }
        try{
            Node nodeDefaultPage = XmlLib.selectSingleNode(elemApplication, "./defaultPage");
            // Each call inserts new rows, so loading the same configuration again adds the
            // properties again.
            if(nodeDefaultPage!=null)
            	SystemProperties.add(appDesc.getId(),"defaultPage",nodeDefaultPage.getTextContent(),true);
            
            Node nodeLogoffPage = XmlLib.selectSingleNode(elemApplication, "./logoffPage");
            if(nodeLogoffPage!=null)
            	SystemProperties.add(appDesc.getId(),"logoffPage",nodeLogoffPage.getTextContent(),true);
            else
            	SystemProperties.add(appDesc.getId(),"logoffPage",Globals.URL_LOGOFF,true);
            
        }catch(DOMException e){
            throw new RuntimeException(e);
        }
        log.printf("Carregada a configuração de %1$s (%2$s)%n",appDesc.getName(),appDesc.getVersion());
    }
}
