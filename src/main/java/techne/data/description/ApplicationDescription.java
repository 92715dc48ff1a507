/*
 * Keeps a registry of application descriptions, keyed by name and shared across the process, and
 * answers per-application configuration, URL path, formatters, and table and procedure metadata.
 * Instances come from an application's XML file or from rows of the layout database. Every
 * insertion goes through register. When the id is known, register reads the path and initialises
 * SystemProperties, then fixes the page wrapper class and puts the instance in the map, replacing
 * any entry of the same name. Properties come first from the elements of the application's
 * config.xml and then from SystemProperties. Table descriptions are cached on first use; procedure
 * descriptions exist only once added.
 */
package techne.data.description;

import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import techne.ClassLib;
import techne.DataLib;
import techne.Globals;
import techne.IBeanContainer;
import techne.IProperties;
import techne.StrLib;
import techne.SystemProperties;
import techne.XmlLib;
import techne.config.ExtJSConfig;
import techne.control.base.Classes;
import techne.control.base.ClassesTrees;
import techne.control.description.Descriptor;
import techne.cronos.impexp.Paths;
import techne.cronos.impexp.entities.Aplicacao;
import techne.cronos.impexp.entities.Modulo;
import techne.cronos.impexp.process.TechneConfigurationLoader;
import techne.data.ArgumentMetaData;
import techne.data.ConnectionBase;
import techne.data.DatabaseException;
import techne.data.IApplicationAttributes;
import techne.data.db.DatabaseMetadata;
import techne.data.db.IDatabaseMetadata;
import techne.format.Formatter;
import techne.format.IPaginaWrapper;
import techne.format.ext.Ext4Attributes;
import techne.format.ext.ExtAttributes;
import techne.format.ext.ExtFormatter;
import techne.format.ext.IExtAttributes;
import techne.format.ext.LayoutFormatter;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.security.TechnePrincipal;
import techne.wrapper.UserInfoIdentifierWrapper;

/**
 * Registro das aplicações carregadas (pelo nome) e descrição de cada uma: identificação na base de
 * layout, aplicação de fábrica (customização), configurações e caches de tabelas e procedures.
 */
public class ApplicationDescription implements IApplication	{

	/**
	 * Page wrapper class that createFormatter instantiates when the application resolved no
	 * paginaWrapperClass property at registration.
	 */
	public static final String PAGINA_WRAPPER_CLASS_DEF = "techne.format.ext.PaginaWrapper";

	/**
	 * Unchecked exception thrown by the throwing lookups, getApplication(name) and
	 * getFactoryApplicationDescription, and by createFromDb when the home package has no database
	 * row.
	 */
	public static class ApplicationNotFoundException extends RuntimeException	{
		private static final long serialVersionUID = -2207652417795370475L;

		public ApplicationNotFoundException(String name)	{
			super(String.format("Aplicação não encontrada: %s", name));
		}
	}

	/**
	 * Nome e versão da aplicação lidos do seu XML (&lt;aplicacao nome versao&gt;).
	 */
	public static class ApplicationInfoXml	{
		public String aplicacao;
		public String versao;

		/**
		 * Devolve null quando a aplicação não possui XML.
		 */
		public static ApplicationInfoXml read(String homePackage, String basePath)	{
			// getApplicationXml yields null when the application has no XML, and then this returns
			// null. Otherwise only the root attributes are read, and a missing attribute gives the
			// DOM's empty string.
			Document doc = Aplicacao.getApplicationXml(basePath, homePackage);
			if( doc == null )
				return null;
			Element elemAplicacao = doc.getDocumentElement();
			ApplicationInfoXml info = new ApplicationInfoXml();
			info.aplicacao = elemAplicacao.getAttribute("nome");
			info.versao = elemAplicacao.getAttribute("versao");
			return info;
		}
	}

	/**
	 * Nome e versão da aplicação gravados em cr_aplicacao.
	 */
	public static class ApplicationInfoDb	{
		public String aplicacao;
		public String versao;

		/**
		 * Devolve null quando a aplicação não está no banco.
		 */
		public static ApplicationInfoDb query(String homePackage) throws SQLException	{
			// Only the second and third columns of the row are used, as name and version,
			// converted to String by fixType.
			Object[] rec = LayoutConnection.get().queryAplicacao(homePackage);
			if( rec == null )
				return null;
			ApplicationInfoDb info = new ApplicationInfoDb();
			info.aplicacao = DataLib.fixType(rec[1], String.class);
			info.versao = DataLib.fixType(rec[2], String.class);
			return info;
		}
	}

	//
	// REGISTRO DAS APLICAÇÕES
	//

	private static LinkedHashMap<String, ApplicationDescription> applications = new LinkedHashMap<String, ApplicationDescription>();

	/**
	 * Throwing form of the lookup; use findApplication when a missing name is a normal case.
	 */
	public static ApplicationDescription getApplication(String name)	{
		return getApplication(name, true);
	}

	/**
	 * Synchronized on the class, like register's insertion and the other static readers, so
	 * lookups never see the map mid-update.
	 */
	public static synchronized ApplicationDescription getApplication(String name, boolean throwIfMissing)	{
		ApplicationDescription application = applications.get(name);
		if( application == null && throwIfMissing )
			throw new ApplicationNotFoundException(name);
		return application;
	}

	public static ApplicationDescription findApplication(String name)	{
		return getApplication(name, false);
	}

	/**
	 * Linear scan in registration order. A null id never matches, and applications registered
	 * without an id are never found here.
	 */
	public static synchronized ApplicationDescription getApplicationById(Integer id)	{
		for( ApplicationDescription application : applications.values() )
			if( id != null && id.equals(application.getId()) )
				return application;
		return null;
	}

	/**
	 * O segmento da URL é o path da aplicação; as abas de módulo usam o nome.
	 */
	public static synchronized ApplicationDescription getApplicationByPath(String urlSegment)	{
		// Matches either getPath(), which has no leading '/' and falls back to the name, or the
		// name itself. For example, an application with path "/erp" is found by "erp". The first
		// match in registration order wins.
		for( ApplicationDescription application : applications.values() )
			if( application.getPath().equals(urlSegment) || application.getName().equals(urlSegment) )
				return application;
		return null;
	}

	public static synchronized ApplicationDescription[] getApplications()	{
		// Returns a snapshot, so registrations made after the call do not change the returned
		// array.
		return applications.values().toArray(new ApplicationDescription[applications.size()]);
	}

	public static synchronized List<ApplicationDescription> findApplications()	{
		return new ArrayList<ApplicationDescription>(applications.values());
	}

	public static synchronized HashMap<String, ApplicationDescription> getApplicationMap()	{
		// Copies into a LinkedHashMap, so the result keeps registration order even though the
		// declared type is HashMap.
		return new LinkedHashMap<String, ApplicationDescription>(applications);
	}

	/**
	 * Only empties the in-memory registry; database rows and SystemProperties are untouched.
	 */
	public static synchronized void clearApplications()	{
		applications.clear();
	}

	public static synchronized void clearApplication(String name)	{
		applications.remove(name);
	}

	/**
	 * Registra a aplicação descrita em &lt;homePackage&gt;.xml; o id vem de cr_aplicacao (null se
	 * ainda não carregada no banco).
	 */
	public static ApplicationDescription createFromXml(String homePackage, String basePath, PrintStream log)	{
		// A missing XML is fatal here and is reported with the expected file path.
		Document doc = Aplicacao.getApplicationXml(basePath, homePackage);
		if( doc == null )
			throw new IllegalStateException(String.format("XML da aplicação não encontrado: %s", 
					Paths.getApplicationXmlFilePath(homePackage, basePath)));
		Element elemAplicacao = doc.getDocumentElement();
		// The f_nome attribute becomes techneSystemName, the factory application this one
		// customizes; an empty attribute becomes null in the constructor.
		ApplicationDescription application = new ApplicationDescription(elemAplicacao.getAttribute("nome"), 
				elemAplicacao.getAttribute("versao"), homePackage, elemAplicacao.getAttribute("f_nome"));
		try	{
			// The id is looked up by name and stays null when the application is not yet in
			// cr_aplicacao; SQLException is wrapped unchecked.
			application.setId(LayoutConnection.get().queryAplicacaoId(application.getName()));
		} catch (SQLException e)	{
			throw new RuntimeException(e);
		}
		// A non-null basePath makes readConfiguration read config.xml from the file system.
		application.readConfiguration(basePath, log);
		log.printf("Aplicação '%s' (%s) registrada [%s]%n", application.getName(), application.getVersion(), homePackage);
		return register(application);
	}

	/**
	 * Registra a aplicação a partir da sua linha em cr_aplicacao.
	 */
	public static ApplicationDescription createFromDb(String homePackage) throws SQLException	{
		ILayoutConnection cn = LayoutConnection.get();
		Object[] rec = cn.queryAplicacao(homePackage);
		if( rec == null )
			throw new ApplicationNotFoundException(homePackage);
		// The row's first, second, third and fifth columns feed id, name, version and
		// customization id; the home package comes from the argument.
		return register(createFromRecord(cn, rec[0], rec[1], rec[2], homePackage, rec[4]));
	}

	/**
	 * Registra as aplicações de cr_aplicacao ainda não registradas.
	 */
	public static ApplicationDescription[] getApplicationsFromDatabase() throws SQLException	{
		ILayoutConnection cn = LayoutConnection.get();
		// Rows whose name is already registered are skipped, so existing instances are kept. Here
		// the fifth column is the home package and the sixth is the customization id.
		for( Object[] rec : cn.queryAplicacoes() )
			if( findApplication(DataLib.fixType(rec[1], String.class)) == null )
				register(createFromRecord(cn, rec[0], rec[1], rec[2], DataLib.fixType(rec[4], String.class), rec[5]));
		return getApplications();
	}

	private static ApplicationDescription createFromRecord(ILayoutConnection cn, Object id, Object aplicacao, 
			Object versao, String homePackage, Object customiza) throws SQLException	{
		// When a customization id is present, it is resolved to the factory application's name,
		// which becomes techneSystemName.
		Integer customizaId = DataLib.fixType(customiza, Integer.class);
		ApplicationDescription application = new ApplicationDescription(DataLib.fixType(aplicacao, String.class), 
				DataLib.fixType(versao, String.class), homePackage, customizaId != null ? cn.queryAplicacao(customizaId) : null);
		application.setId(DataLib.fixType(id, Integer.class));
		// A null basePath makes readConfiguration load config.xml through the class loader and log
		// nothing.
		application.readConfiguration(null, null);
		return application;
	}

	private static ApplicationDescription register(ApplicationDescription application)	{
		// Path and SystemProperties are set only with a known id. An application from XML without
		// a database row keeps path null, so getPath falls back to its name.
		if( application.getId() != null )	{
			try	{
				application.path = LayoutConnection.get().queryAplicacaoPath(application.getId());
			} catch (SQLException e)	{
				throw new RuntimeException(e);
			}
			SystemProperties.init(application.getId());
		}
		// Resolved once per registration, after SystemProperties.init, so the fallback in
		// getProperty is initialised before it is consulted.
		application.paginaWrapperClass = application.getProperty(IProperties.PAGINAWRAPPERCLASS);
		// register itself is not synchronized, so the database calls above run outside the lock
		// and only the map insertion is guarded.
		synchronized (ApplicationDescription.class)	{
			applications.put(application.getName(), application);
		}
		return application;
	}

	/**
	 * Primeira carga da aplicação no banco de layout: cr_aplicacao, configuração, módulos, tabelas
	 * e referências, classes, blocos, páginas e menus.
	 */
	public static ApplicationDescription load(String basePath, String homePackage, PrintStream log)	{
		// createFromXml already registers the instance. The register call at the end runs again
		// after the database load so path, SystemProperties and page wrapper are resolved once
		// more.
		ApplicationDescription application = createFromXml(homePackage, basePath, log);
		TechneConfigurationLoader loader = new TechneConfigurationLoader(Collections.singletonList(application), basePath, log);
		try	{
			// The order matters: the application row, configuration and datatables go in first.
			// Then the classes, whose trees, queried afterwards, feed both page and menu loading.
			Aplicacao.loadAplicacao(application.getName());
			SystemProperties.loadConfiguration(basePath, log, application);
			loader.loadDataTablesXml();
			// as classes básicas já estão no banco: as da aplicação e os blocos entram pelo ClassesUpdater
			Classes.initFromXml(basePath, application, log);
			ClassesTrees classest = Classes.query(basePath);
			int errorCount = loader.loadAllPages(classest);
			// Page errors are only counted and logged; the load goes on with modules and menus.
			if( errorCount > 0 )
				log.printf("Aplicação '%s': %d erro(s) na carga das páginas%n", application.getName(), errorCount);
			// Modules are read from the same application XML that createFromXml parsed.
			new Modulo(Aplicacao.getApplicationXml(basePath, homePackage), application.getName()).update();
			loader.loadAllMenus(classest);
		} catch (SQLException e)	{
			throw new RuntimeException(e);
		}
		return register(application);
	}

	public static IExtAttributes staticCreateExtAttributes(Descriptor descriptor)	{
		// Picks the ExtJS 4 attribute set or the older one from the global ExtJS version and binds
		// it to the descriptor.
		IExtAttributes extAttributes = ExtJSConfig.isVersion4() ? new Ext4Attributes() : new ExtAttributes();
		extAttributes.setDescriptor(descriptor);
		return extAttributes;
	}

	/**
	 * Valor de um atributo de usuário, resolvido pela classe de atributos da aplicação
	 * (applicationAttributeClass).
	 */
	public static Object getUserAttribute(String application, String attribute) throws SQLException	{
		// Throws ApplicationNotFoundException for an unknown application and
		// IllegalArgumentException for an undefined attribute. The value is queried with the
		// current request's connection and principal.
		ApplicationDescription applicationDescription = getApplication(application);
		IApplicationAttributes attributes = applicationDescription.getApplicationAttributes();
		if( ! attributes.isDefined(attribute) )
			throw new IllegalArgumentException(String.format("Atributo '%s' não definido na aplicação '%s'", attribute, application));
		return attributes.queryValue(Globals.getRequestConnection(application), Globals.getRequestPrincipal(), attribute);
	}

	//
	// INSTÂNCIA
	//

	private Integer id;
	/**
	 * Name from the XML or database; it is also the registry key, and a later registration with
	 * the same name replaces this one.
	 */
	private String name;
	private String version;
	private String homePackage;
	private String techneSystemName;
	/**
	 * Raw path from the layout database, possibly with a leading '/'; getPath normalizes it.
	 */
	private String path;
	/**
	 * Fixed by register; clearPaginaWrapperClass resets it so createFormatter uses the default
	 * class.
	 */
	private String paginaWrapperClass;
	/**
	 * Element name to trimmed text from config.xml; it takes precedence over SystemProperties in
	 * getProperty.
	 */
	private Map<String, String> properties = new HashMap<String, String>();
	/**
	 * Created lazily by getApplicationAttributes.
	 */
	private IApplicationAttributes applicationAttributes;
	private IBeanContainer beanContainer = new ClassLib.BeanContainer();
	/**
	 * Cache of table descriptions keyed by the exact name passed to getTable, qualified or not.
	 */
	private Map<String, ITableDescription> tables = new HashMap<String, ITableDescription>();
	/**
	 * LinkedHashMap so getDatabaseProcedureDescriptions lists names in the order they were added.
	 */
	private Map<String, IDatabaseProcedureDescription> procedures = new LinkedHashMap<String, IDatabaseProcedureDescription>();

	private ApplicationDescription(String name, String version, String homePackage, String techneSystemName)	{
		this.name = name;
		// Empty version or factory name is stored as null, so isCustom is true only for a
		// non-empty f_nome or a resolved factory name.
		this.version = StrLib.isEmpty(version) ? null : version;
		this.homePackage = homePackage;
		this.techneSystemName = StrLib.isEmpty(techneSystemName) ? null : techneSystemName;
	}

	/**
	 * Lê os elementos de /application do &lt;homePackage&gt;.config.xml, quando existe.
	 */
	private void readConfiguration(String basePath, PrintStream log)	{
		String configName = Paths.getConfigXmlPath(basePath, homePackage);
		// An empty basePath reads the config as a class-path resource; otherwise it is read as a
		// file. A missing document leaves properties empty.
		Document doc = StrLib.isEmpty(basePath) ? XmlLib.parseXml(configName, Globals.classLoader) : XmlLib.parseXml(configName);
		if( doc == null )
			return;
		Element elemApplication = (Element) XmlLib.selectSingleNode(doc, "/application");
		if( elemApplication == null )
			return;
		// Only direct element children of /application are read, and text and comment nodes are
		// skipped. A repeated element name keeps its last value.
		for( Node node = elemApplication.getFirstChild(); node != null; node = node.getNextSibling() )
			if( node instanceof Element )
				properties.put(node.getNodeName(), node.getTextContent().trim());
		if( log != null )
			log.printf("Lida a configuração de '%s' (%s)%n", name, configName);
	}

	/**
	 * Configuração da aplicação: o config.xml, senão CR_APP_PROPERTIES (SystemProperties).
	 */
	private String getProperty(String key)	{
		// An element present but empty in config.xml maps to "", which is not null, so
		// SystemProperties is not consulted for that key.
		String value = properties.get(key);
		return value != null ? value : SystemProperties.get(key);
	}

	private String getProperty(String key, String defaultValue)	{
		String value = getProperty(key);
		// Empty values fall back to the default. For example, an empty securityName element makes
		// getSecurityName return the application name.
		return StrLib.isEmpty(value) ? defaultValue : value;
	}

	@Override
	public Integer getId()	{
		return id;
	}

	@Override
	public void setId(Integer id)	{
		this.id = id;
	}

	@Override
	public String getName()	{
		return name;
	}

	@Override
	public String getVersion()	{
		return version;
	}

	@Override
	public String getHomePackage()	{
		return homePackage;
	}

	public String getDisplayVersion()	{
		return getProperty(IProperties.DISPLAYAPPLICATIONVERSION);
	}

	public boolean isCustom()	{
		// Custom means this application names a factory application it customizes.
		return techneSystemName != null;
	}

	/**
	 * Nome da aplicação de fábrica que esta customiza, ou null.
	 */
	public String getTechneSystemName()	{
		return techneSystemName;
	}

	@Override
	public ApplicationDescription getFactoryApplicationDescription()	{
		// Throws ApplicationNotFoundException when the factory application is not registered.
		return techneSystemName != null ? getApplication(techneSystemName) : null;
	}

	/**
	 * Nome da aplicação registrada que customiza esta, ou null.
	 */
	public String getCustomSystemName()	{
		ApplicationDescription custom = getCustomApplicationDescription();
		return custom != null ? custom.getName() : null;
	}

	/**
	 * Reverse of techneSystemName: scans the registry for the first application naming this one as
	 * its factory, or returns null.
	 */
	public ApplicationDescription getCustomApplicationDescription()	{
		for( ApplicationDescription application : getApplications() )
			if( name.equals(application.getTechneSystemName()) )
				return application;
		return null;
	}

	/**
	 * Segmento da URL da aplicação, sem '/' inicial.
	 */
	public String getPath()	{
		// The name is used when no path was read. For example, path "/erp" gives "erp", and a null
		// path with name "Vendas" gives "Vendas".
		String p = StrLib.isEmpty(path) ? name : path;
		return p.startsWith("/") ? p.substring(1) : p;
	}

	public String getSecurityName()	{
		return getProperty("securityName", name);
	}

	public String getJndiName()	{
		// JNDI name of the application's data source; queryTable opens its connections through it.
		return Globals.DATASOURCE_PREFIX + Globals.JDBC_PREFIX + name;
	}

	public void initDatabaseSession(Connection cn) throws SQLException	{
		// No-op when no customizer class is configured; otherwise the customizer sets its
		// variables on the given connection.
		String connectionCustomizerClass = getProperty(IProperties.CONNECTIONCUSTOMIZERCLASS);
		if( ! StrLib.isEmpty(connectionCustomizerClass) )
			DataLib.createConnectionCustomizer(connectionCustomizerClass).setVariables(cn);
	}

	/**
	 * Synchronized lazy creation. Without the class property it throws IllegalStateException and
	 * leaves the field null, so each later call checks again.
	 */
	private synchronized IApplicationAttributes getApplicationAttributes()	{
		if( applicationAttributes == null )	{
			String applicationAttributeClass = getProperty(IProperties.APPLICATIONATTRIBUTECLASS);
			if( StrLib.isEmpty(applicationAttributeClass) )
				throw new IllegalStateException(String.format("A aplicação '%s' não possui a propriedade '%s'", 
						name, IProperties.APPLICATIONATTRIBUTECLASS));
			applicationAttributes = UserInfoIdentifierWrapper.createApplicationAttribute(name, applicationAttributeClass);
		}
		return applicationAttributes;
	}

	public IBeanContainer getBeanContainer()	{
		return beanContainer;
	}

	//
	// FORMATAÇÃO
	//

	/**
	 * Novo formatador a cada chamada, com o wrapper de página da aplicação.
	 */
	public Formatter createFormatter()	{
		// Creates a fresh formatter and page wrapper on each call, so callers never share one. The
		// global application title falls back to the default title when unset.
		ExtFormatter formatter = new ExtFormatter();
		IPaginaWrapper paginaWrapper = (IPaginaWrapper) ClassLib.newInstance(
				StrLib.isEmpty(paginaWrapperClass) ? PAGINA_WRAPPER_CLASS_DEF : paginaWrapperClass);
		String applicationTitle = Globals.getApplicationTitle();
		paginaWrapper.setApplicationTitle(applicationTitle != null ? applicationTitle : Globals.APPLICATION_TITLE_DEF);
		formatter.setPaginaWrapper(paginaWrapper);
		return formatter;
	}

	/**
	 * Takes effect on the next createFormatter, until a new register call resolves the property
	 * again.
	 */
	public void clearPaginaWrapperClass()	{
		paginaWrapperClass = null;
	}

	public Formatter createLayoutFormatter()	{
		return new LayoutFormatter();
	}

	//
	// TABELAS
	//

	public ITableDescription getTable(String table, String owner)	{
		// Qualified key is owner.table. For example, ("CLIENTE", "VENDAS") becomes
		// "VENDAS.CLIENTE", and an empty owner keeps "CLIENTE".
		return getTable(StrLib.isEmpty(owner) ? table : owner + "." + table);
	}

	/**
	 * Descrição de uma classe (POJO), de um datatable de cr_datatable ou de uma tabela do banco da
	 * aplicação, guardada pelo nome.
	 */
	public synchronized ITableDescription getTable(String table)	{
		// Resolution order: a name loadable as a class becomes a ClassDescription, and anything
		// else is queried from the databases. The result is cached under the exact name. The
		// database query runs while this instance's lock is held.
		ITableDescription tableDescription = tables.get(table);
		if( tableDescription == null )	{
			try	{
				Globals.classLoader.loadClass(table);
				tableDescription = new ClassDescription(table, false);
			} catch (ClassNotFoundException e)	{
				try	{
					tableDescription = queryTable(table);
				} catch (SQLException ex)	{
					throw new RuntimeException(ex);
				}
			}
			tables.put(table, tableDescription);
		}
		return tableDescription;
	}

	private ITableDescription queryTable(String table) throws SQLException	{
		ILayoutConnection cnLayout = LayoutConnection.get();
		Object[] recDataTable = null;
		// Scans this application's datatables by case-insensitive name; when several rows match,
		// the later one wins. The row's second column is the main table and the third a select
		// text.
		for( Object[] rec : cnLayout.queryDataTables(id) )
			if( table.equalsIgnoreCase((String) rec[0]) )
				recDataTable = rec;
		Connection cn = ConnectionBase.openAnonymousConnection(getJndiName());
		try	{
			IDatabaseMetadata metadata = DatabaseMetadata.open(cn);
			ITableDescription tableDescription;
			String mainTable;
			// With a select text, the metadata comes from that select over the main table.
			// Otherwise it comes from the main table, or from the requested name itself when no
			// datatable row or main table exists.
			if( recDataTable != null && ! StrLib.isEmpty((String) recDataTable[2]) )	{
				mainTable = (String) recDataTable[1];
				tableDescription = metadata.getSelectMetadata(table, (String) recDataTable[2], mainTable);
			} else	{
				mainTable = recDataTable != null && recDataTable[1] != null ? (String) recDataTable[1] : table;
				tableDescription = metadata.getTableMetadata(mainTable);
			}
			// Skipped when a datatable has a select but no main table; table name and captions
			// then stay as the metadata gave them.
			if( mainTable != null )	{
				tableDescription.setTableName(cnLayout.queryTabelaNome(id, mainTable));
				Map<String, String> captions = cnLayout.queryColunaCaption(id, mainTable);
				for( String columnName : tableDescription.getColumnNames() )	{
					// Captions are keyed by lower-case column name, so a column "CODIGO" takes the
					// caption stored for "codigo".
					String caption = captions.get(columnName.toLowerCase());
					if( caption != null )
						tableDescription.getColumn(columnName).setColumnCaption(caption);
				}
			}
			return tableDescription;
		} finally	{
			// The anonymous connection is released even when metadata reading fails.
			ConnectionBase.finalizeConnection(cn);
		}
	}

	//
	// PROCEDURES
	//

	public synchronized IDatabaseProcedureDescription getDatabaseProcedureDescription(String procedure)	{
		// Null when the procedure was never added.
		return procedures.get(procedure);
	}

	public IDatabaseProcedureDescription getDatabaseProcedureDescription(String packageName, String procedure)	{
		// Key form is package.procedure, the same as the three-argument add.
		return getDatabaseProcedureDescription(packageName + "." + procedure);
	}

	public synchronized void addDatabaseProcedureDescription(String procedure, final List<ArgumentMetaData> parameters)	{
		// The description returns the very list it was given, and an earlier entry under the same
		// key is replaced.
		procedures.put(procedure, new IDatabaseProcedureDescription()	{
			@Override
			public List<ArgumentMetaData> getParameters()	{
				return parameters;
			}
		});
	}

	public void addDatabaseProcedureDescription(String packageName, String procedure, List<ArgumentMetaData> parameters)	{
		addDatabaseProcedureDescription(packageName + "." + procedure, parameters);
	}

	public synchronized Collection<String> getDatabaseProcedureDescriptions()	{
		// Copy of the names, so callers can iterate while others add or remove.
		return new ArrayList<String>(procedures.keySet());
	}

	public synchronized void removeDatabaseProcedureDescription(String procedure)	{
		procedures.remove(procedure);
	}

	/**
	 * &lt;homePackage&gt;/messages.properties no class path, ou null.
	 */
	public InputStream openMessagesStream()	{
		// Home package "a.b" gives the resource "a/b/" plus the messages file name; the stream is
		// null when the resource is absent.
		return Globals.classLoader.getResourceAsStream(homePackage.replace('.', '/') + "/" + DatabaseException.MESSAGES_FILE);
	}

	//
	// CONFIGURAÇÕES DE PÁGINA
	//

	public String getResourcesSubpath()	{
		// Defaults to the URL path segment when no resourcesSubpath is configured.
		return getProperty("resourcesSubpath", getPath());
	}

	public String getLogoUrl()	{
		return getProperty(IProperties.LOGO_URL, Globals.LOGO_URL);
	}

	public String getChkBoxOnURL()	{
		return getProperty("chkBoxOnURL", "/image/icon/chkbox_on.gif");
	}

	public String getChkBoxOffURL()	{
		return getProperty("chkBoxOffURL", "/image/icon/chkbox_off.gif");
	}

	public String getDefaultPage()	{
		// Empty-string default, so callers get "" rather than null when no default page is set.
		return getProperty(IProperties.DEFAULTPAGE, "");
	}

	public String getDefaultMenu()	{
		// No default: null when neither config.xml nor SystemProperties has it.
		return getProperty("defaultMenu");
	}

	public String getExecReportFilterClass()	{
		return getProperty("execReportFilterClass", null);
	}

	public String getDbaccess()	{
		return getProperty(IProperties.DBACCESS);
	}

	//
	// MÓDULOS E REFERÊNCIAS
	//

	public List<Object[]> queryModulos()	{
		try	{
			// SQLException is wrapped unchecked, unlike queryUnauthorizedModules, which declares
			// it.
			return LayoutConnection.get().queryModulos(id);
		} catch (SQLException e)	{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Módulos cuja página o usuário da requisição não pode acessar (lista alterável).
	 */
	public List<String> queryUnauthorizedModules() throws SQLException	{
		List<String> list = new ArrayList<String>();
		TechnePrincipal principal = Globals.getRequestPrincipal();
		// The third column of each module row is its transaction and the first its name. Modules
		// without a transaction are never listed, and authorization is checked under
		// getSecurityName. A request principal must be present.
		for( Object[] recModulo : LayoutConnection.get().queryModulos(id) )	{
			String transacao = (String) recModulo[2];
			if( transacao != null && ! principal.hasAuthorization(transacao, getSecurityName()) )
				list.add((String) recModulo[0]);
		}
		return list;
	}

	/**
	 * Nomes das aplicações referenciadas pela aplicação informada (cr_aplicacao_referencia).
	 */
	public List<String> getReferences(String name)	{
		// Uses the name argument, not this instance's name. The second column of each reference
		// row is an application id, resolved to its name.
		try	{
			ILayoutConnection cn = LayoutConnection.get();
			List<String> list = new ArrayList<String>();
			for( Object[] rec : cn.queryReferences(name) )
				list.add(cn.queryAplicacao(DataLib.fixType(rec[1], Integer.class)));
			return list;
		} catch (SQLException e)	{
			throw new RuntimeException(e);
		}
	}

}
