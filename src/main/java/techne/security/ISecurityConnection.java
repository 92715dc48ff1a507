/*
 * Contract for a security back end that is held open as a connection. It exposes transaction
 * control (commit, close, isOpen) and authentication and user management. It also answers
 * authorization questions keyed by sistema, modulo and transacao, and looks up the method file,
 * report file, report type and report parameters for a transaction. SecurityConnection.open
 * creates implementations by class name and asks each one for its own JNDI name. Callers must
 * commit, because the base class opens its JDBC connection with auto-commit off.
 */
package techne.security;

import java.security.Principal;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

import techne.control.description.QueryAttributes;
import techne.cronos.Rotina;
import techne.data.ReportParameterData;

public interface ISecurityConnection {
	void close() throws SQLException;
	void commit() throws SQLException;
	boolean isOpen() throws SQLException;
	String getJndiName();
	DatabaseMetaData getMeta() throws SQLException;
	JAASCredentials getUserCredentials(Map<String, Object> sharedState, String methodFile) throws Exception;
	ModifyPermissions getPermissions(String sistema, String modulo, String transacao) throws SQLException;
	boolean isAuthorized(String sistema, String modulo, String transacao) throws SQLException;
	/**
	 * Batch form: takes a list of string-array requests and answers with a boolean array.
	 */
	boolean[] isAuthorized(List<String[]> requests) throws SQLException;
	/**
	 * Returns nothing; the results are written into the caller's root list and the two maps, so
	 * the caller must create them before the call.
	 */
	void queryUserMenu(String sistema, int idUsuario, List<MenuItem> root, Map<MenuItem, Integer> menuDict, Map<MenuItem, Integer> pathDict) throws SQLException;
	boolean isAuthorizedMethod(String sistema, String modulo, String transacao, String method) throws SQLException;
	boolean isAuthorizedReport(String sistema, String modulo, String transacao, String report) throws SQLException;
	String queryMethodFile(String sistema, String modulo, String transacao) throws SQLException;
	String queryReportFile(String sistema, String modulo, String transacao) throws SQLException;
	String queryReportType(String sistema, String modulo, String transacao) throws SQLException;
	List<ReportParameterData> queryReportParams(String sistema, String modulo, String transacao) throws SQLException;
	/**
	 * Throws LoginException subtypes to report refusal; TechneLoginModule treats
	 * AccountNotFoundException as "try the Cronos user table next".
	 */
	TechnePrincipal authenticate(String login, String senha) throws LoginException, SQLException;
	void changePassword(String login, String senhaAntiga, String senhaNova) throws LoginException, SQLException;
	void createUser(String login, String senha, String nome, String departamento, boolean isAdmin, boolean isJAAS) throws SQLException;
	ITransacao queryTransacao(String sistema, String transacao) throws SQLException;
	String queryApplicationTitle() throws SQLException;
	List<Object[]> queryUsuarios(QueryAttributes attributes) throws SQLException;
	String queryMenuName(Principal userPrincipal, String sistema) throws SQLException;
	String queryLoginMessage() throws SQLException;
	/**
	 * SecurityConnection gives this and queryRoutines default empty results, so only subclasses
	 * with real data need to override them.
	 */
	String[] getPadAces(String pad) throws SQLException;
	List<Rotina> queryRoutines(String sistema, String grupo) throws SQLException;
}
