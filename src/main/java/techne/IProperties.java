/*
 * Constant key names for configuration settings, in three groups: general application settings,
 * database access, and report-server settings prefixed per backend.
 */
package techne;

public interface IProperties {
	/**
	 * Each constant holds only the setting name as a string. Changing the text changes which
	 * setting is named; renaming the constant does not.
	 */
	String DEFAULT_APPLICATION = "defaultApplication";
	String APPLICATIONS_PACKAGES = "applicationsPackages";
	String IGNORE_CACHE = "ignorePageCaching";
	String DEBUG_MODE = "debugMode";
	String MAX_CAUSES = "maxCauses";
	String EXT_REQUEST_TIMEOUT = "extRequestTimeout";
	String SHOW_EXCEPTIONS = "enableShowExceptions";
	String QUERY_LIMIT = "queryLimit";
	String SECURITY_CONNECTION_CLASS = "securityConnectionClass";
	String ENABLE_BROWSER_ALERTS = "enableBrowserAlerts";
	String LOGIN_RESOURCES_SUBPATH = "loginResourcesSubpath";
	String RESET_PASSWORD_URL = "resetPasswordUrl";
	String LOGO_URL = "logoUrl";
	String HELP_URL = "helpUrl";
	String TEMPDIR = "tempDir";
	String DISPLAYAPPLICATIONVERSION = "displayApplicationVersion";
	String PAGINAWRAPPERCLASS = "paginaWrapperClass";
	String CONNECTIONCUSTOMIZERCLASS = "connectionCustomizerClass";
	String APPLICATIONATTRIBUTECLASS = "applicationAttributeClass";
	String DEFAULTPAGE = "defaultPage";
	String URL_LOGOFF = "logoffPage";

	String DBACCESS = "dbaccess";

	/**
	 * Report-server keys share a dotted prefix naming their backend, and each backend has server,
	 * URL and user id keys. Oracle adds encoding and command key, SQL Server adds a password, and
	 * Jasper adds nothing.
	 */
	String ORACLE_REPORTSERVER = "oracle.reportServer";
	String ORACLE_REPORTURL = "oracle.reportUrl";
	String ORACLE_REPORTUSERID = "oracle.reportUserId";
	String ORACLE_REPORTENCODING = "oracle.reportEncoding";
	String ORACLE_REPORTCMDKEY = "oracle.reportCmdKey";

	String SQLSERVER_REPORTSERVER = "sqlserver.reportServer";
	String SQLSERVER_REPORTURL = "sqlserver.reportUrl";
	String SQLSERVER_REPORTUSERID = "sqlserver.reportUserId";
	String SQLSERVER_REPORTPASSWORD = "sqlserver.reportPassword";

	String JASPER_REPORTSERVER = "jasper.reportServer";
	String JASPER_REPORTURL = "jasper.reportUrl";
	String JASPER_REPORTUSERID = "jasper.reportUserId";

	String EXISTS_HADES_PAGING_PROC = "existsHadesPagingProcedure";
}
