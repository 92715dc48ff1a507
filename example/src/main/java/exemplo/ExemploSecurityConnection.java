/*
 * Implements the framework's security connection on the EX_* tables of the example database,
 * running every query through helpers inherited from SecurityConnection (queryFirstRow,
 * execScalar, query, prepareStatement). Logins are checked by recomputing a salted PBKDF2 hash and
 * comparing it with the stored "sal:hash" text, and that same hash format is written when users
 * are created or passwords changed. A user whose ADMIN column is "S" passes every authorization
 * check, and the menu code reuses this rule. Other users need a matching EX_PERMISSAO or
 * EX_PERMISSAO_ROTINA row. The remaining methods read routine files, report data, menus,
 * transaction settings and text parameters.
 */
package exemplo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import techne.DataLib;
import techne.Globals;
import techne.control.description.QueryAttributes;
import techne.cronos.PadTela;
import techne.cronos.Rotina;
import techne.data.ReportParameterData;
import techne.security.ISecurityConnection;
import techne.security.ITransacao;
import techne.security.JAASCredentials;
import techne.security.MenuItem;
import techne.security.ModifyPermissions;
import techne.security.SecurityConnection;
import techne.security.TechnePrincipal;

/**
 * Conexão de segurança da aplicação de exemplo (parâmetro de contexto securityConnectionClass):
 * usuários, permissões de transação, rotinas, relatórios e menus nas tabelas EX_* do banco do
 * exemplo (sql/exemplo/org/h2/Driver/1_exemplo.sql).
 */
public class ExemploSecurityConnection extends SecurityConnection {

	/**
	 * Application name shared with Banco, which opens the request connection under it, and with
	 * getJndiName.
	 */
	public static final String APLICACAO = "exemplo";

	/**
	 * O mesmo DataSource da aplicação (ApplicationDescription.getJndiName()).
	 */
	@Override
	public String getJndiName() {
		// The JNDI name is the two Globals prefixes followed by "exemplo", so this class uses the
		// same DataSource as the pages.
		return Globals.DATASOURCE_PREFIX + Globals.JDBC_PREFIX + APLICACAO;
	}

	@Override
	public JAASCredentials getUserCredentials(Map<String, Object> sharedState, String methodFile) throws Exception {
		// O exemplo não delega o login a outro módulo JAAS.
		return null;
	}

	@Override
	public TechnePrincipal authenticate(String login, String senha) throws LoginException, SQLException {
		// rec[0] is the stored "sal:hash" text and rec[1] is the ADMIN flag that is passed on to
		// the principal.
		Object[] rec = queryFirstRow("SELECT SENHA, ADMIN FROM EX_USUARIO WHERE LOGIN = ?", login);
		if (rec == null) {
			throw new AccountNotFoundException(String.format("Usuário não cadastrado: %s", login));
		}
		String guardada = (String)rec[0];
		// The salt is the Base64 text before the first colon. Hashing the given password with that
		// salt gives back the whole stored string only when the password matches. A stored value
		// without a colon makes substring(0, -1) throw.
		byte[] sal = Base64.getDecoder().decode(guardada.substring(0, guardada.indexOf(':')));
		if (!MessageDigest.isEqual(guardada.getBytes(StandardCharsets.US_ASCII), hash(senha, sal).getBytes(StandardCharsets.US_ASCII))) {
			throw new FailedLoginException("Senha inválida");
		}
		// The principal carries the ADMIN value exactly as stored, not converted to a boolean.
		return new TechnePrincipal(login, (String)rec[1], PadTela.FABRICA);
	}

	@Override
	public void changePassword(String login, String senhaAntiga, String senhaNova) throws LoginException, SQLException {
		// authenticate throws on a wrong old password, so the update only runs after the old
		// password is confirmed. The new hash gets a fresh salt.
		authenticate(login, senhaAntiga);
		execUpdate("UPDATE EX_USUARIO SET SENHA = ? WHERE LOGIN = ?", hash(senhaNova), login);
	}

	@Override
	public void createUser(String login, String senha, String nome, String departamento, boolean isAdmin, boolean isJAAS) throws SQLException {
		// The boolean flags are stored as "S" or "N", the letters that isAdmin and the permission
		// checks compare against.
		execUpdate("INSERT INTO EX_USUARIO (LOGIN, SENHA, NOME, DEPARTAMENTO, ADMIN, JAAS) VALUES (?, ?, ?, ?, ?, ?)",
				login, hash(senha), nome, departamento, isAdmin ? "S" : "N", isJAAS ? "S" : "N");
	}

	/**
	 * O que SENHA guarda: "sal:hash" em Base64, o hash PBKDF2 (HMAC-SHA256, 10000 iterações, 256 bits)
	 * da senha com um sal aleatório de 16 bytes.
	 */
	private static String hash(String senha) {
		// A new random salt on each call means two users with the same password store different
		// strings.
		byte[] sal = new byte[16];
		new SecureRandom().nextBytes(sal);
		return hash(senha, sal);
	}

	private static String hash(String senha, byte[] sal) {
		try {
			// Size example: a 16-byte salt encodes to 24 Base64 characters and the 32-byte hash to
			// 44, so the stored value is 24 + 1 + 44 = 69 characters.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(senha.toCharArray(), sal, 10000, 256)).getEncoded();
			return Base64.getEncoder().encodeToString(sal) + ":" + Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public List<Object[]> queryUsuarios(QueryAttributes attributes) throws SQLException {
		String sql = "SELECT LOGIN, NOME, DEPARTAMENTO, ADMIN FROM EX_USUARIO ORDER BY LOGIN";
		if (attributes == null) {
			return query(sql, new Object[0]);
		}
		// The query helper is given getStart() plus one as its starting row, so start 0 becomes 1,
		// together with getCount().
		return query(sql, new Object[0], attributes.getStart() + 1, attributes.getCount());
	}

	private boolean isAdmin(String login) throws SQLException {
		// When the login has no row, execScalar gives no value and "S".equals returns false
		// instead of throwing.
		return "S".equals(execScalar("SELECT ADMIN FROM EX_USUARIO WHERE LOGIN = ?", login));
	}

	@Override
	public boolean isAuthorized(String login, String sistema, String transacao) throws SQLException {
		if (isAdmin(login)) {
			return true;
		}
		// A non-null scalar means some row matched, and one row is enough to grant access.
		return execScalar("SELECT 1 FROM EX_PERMISSAO WHERE LOGIN = ? AND SISTEMA = ? AND TRANSACAO = ?", login, sistema, transacao) != null;
	}

	/**
	 * Cada pedido é {login, sistema, transação}.
	 */
	@Override
	public boolean[] isAuthorized(List<String[]> requests) throws SQLException {
		// Results keep the order of the requests. Each entry runs the admin query and, for
		// non-admins, the permission query as well.
		boolean[] result = new boolean[requests.size()];
		for (int i = 0; i < result.length; i++) {
			String[] r = requests.get(i);
			result[i] = isAuthorized(r[0], r[1], r[2]);
		}
		return result;
	}

	@Override
	public ModifyPermissions getPermissions(String login, String sistema, String transacao) throws SQLException {
		if (isAdmin(login)) {
			return new ModifyPermissions(true, true, true);
		}
		Object[] rec = queryFirstRow("SELECT INSERE, ALTERA, EXCLUI FROM EX_PERMISSAO WHERE LOGIN = ? AND SISTEMA = ? AND TRANSACAO = ?",
				login, sistema, transacao);
		if (rec == null) {
			// null means no permission row. This is different from a row whose flags are all "N".
			return null;
		}
		// Each flag is true only for the exact value "S".
		return new ModifyPermissions("S".equals(rec[0]), "S".equals(rec[1]), "S".equals(rec[2]));
	}

	@Override
	public boolean isAuthorizedMethod(String login, String sistema, String grupo, String rotina) throws SQLException {
		if (isAdmin(login)) {
			return true;
		}
		return execScalar("SELECT 1 FROM EX_PERMISSAO_ROTINA WHERE LOGIN = ? AND SISTEMA = ? AND GRUPO = ? AND ROTINA = ?",
				login, sistema, grupo, rotina) != null;
	}

	@Override
	public boolean isAuthorizedReport(String login, String sistema, String grupo, String relatorio) throws SQLException {
		if (isAdmin(login)) {
			return true;
		}
		// For non-admins there is no per-user row here: any report registered for the system,
		// group and name is authorized.
		return execScalar("SELECT 1 FROM EX_RELATORIO WHERE SISTEMA = ? AND GRUPO = ? AND RELATORIO = ?", sistema, grupo, relatorio) != null;
	}

	@Override
	public String queryMethodFile(String sistema, String grupo, String rotina) throws SQLException {
		// An unknown routine throws instead of returning null.
		Object arquivo = execScalar("SELECT ARQUIVO FROM EX_ROTINA WHERE SISTEMA = ? AND GRUPO = ? AND ROTINA = ?", sistema, grupo, rotina);
		if (arquivo == null) {
			throw new IllegalStateException(String.format("Rotina não cadastrada: %s.%s.%s", sistema, grupo, rotina));
		}
		return (String)arquivo;
	}

	@Override
	public List<Rotina> queryRoutines(String sistema, String grupo) throws SQLException {
		List<Rotina> rotinas = new ArrayList<>();
		// A null group lists the routines of every group in the system, ordered by group and then
		// routine.
		List<Object[]> recs = grupo == null
				? query("SELECT GRUPO, ROTINA, ARQUIVO FROM EX_ROTINA WHERE SISTEMA = ? ORDER BY GRUPO, ROTINA", new Object[] { sistema })
				: query("SELECT GRUPO, ROTINA, ARQUIVO FROM EX_ROTINA WHERE SISTEMA = ? AND GRUPO = ? ORDER BY ROTINA", new Object[] { sistema, grupo });
		for (Object[] rec : recs) {
			rotinas.add(new Rotina(sistema, (String)rec[0], (String)rec[1], (String)rec[2]));
		}
		return rotinas;
	}

	/**
	 * queryReportFile and queryReportType both use this lookup, so each runs its own query and
	 * each throws for an unregistered report.
	 */
	private Object[] queryRelatorio(String sistema, String grupo, String relatorio) throws SQLException {
		Object[] rec = queryFirstRow("SELECT ARQUIVO, TIPO FROM EX_RELATORIO WHERE SISTEMA = ? AND GRUPO = ? AND RELATORIO = ?", sistema, grupo, relatorio);
		if (rec == null) {
			throw new IllegalStateException(String.format("Relatório não cadastrado: %s.%s.%s", sistema, grupo, relatorio));
		}
		return rec;
	}

	@Override
	public String queryReportFile(String sistema, String grupo, String relatorio) throws SQLException {
		return (String)queryRelatorio(sistema, grupo, relatorio)[0];
	}

	@Override
	public String queryReportType(String sistema, String grupo, String relatorio) throws SQLException {
		return (String)queryRelatorio(sistema, grupo, relatorio)[1];
	}

	@Override
	public List<ReportParameterData> queryReportParams(String sistema, String grupo, String relatorio) throws SQLException {
		List<ReportParameterData> params = new ArrayList<>();
		for (Object[] rec : query("SELECT NOME, TIPO FROM EX_RELATORIO_PARAM WHERE SISTEMA = ? AND GRUPO = ? AND RELATORIO = ? ORDER BY ORDEM",
				new Object[] { sistema, grupo, relatorio })) {
			// TIPO must equal the name of a Types constant, or valueOf throws
			// IllegalArgumentException.
			params.add(new ReportParameterData((String)rec[0], ReportParameterData.Types.valueOf((String)rec[1])));
		}
		return params;
	}

	/**
	 * Os itens do menu do usuário: cada MenuItem com o seu pai e a sua ordem.
	 */
	@Override
	public void queryUserMenu(String login, int menuId, List<MenuItem> root, Map<MenuItem, Integer> menuDict, Map<MenuItem, Integer> pathDict) throws SQLException {
		// Computed once so admins skip the per-item permission query. For non-admins, isAuthorized
		// still runs the admin query again for each item.
		boolean admin = isAdmin(login);
		for (Object[] rec : query("SELECT ID, PAI_ID, ORDEM, SISTEMA, TRANSACAO, TEXTO FROM EX_MENU_ITEM WHERE MENU_ID = ? ORDER BY ORDEM",
				new Object[] { menuId })) {
			String sistema = (String)rec[3];
			String transacao = (String)rec[4];
			// Items with no transaction are always kept. Items tied to a transaction the user
			// lacks are left out of all three collections.
			if (transacao != null && !admin && !isAuthorized(login, sistema, transacao)) {
				continue;
			}
			MenuItem item = new MenuItem(DataLib.fixType(rec[0], Integer.class), sistema, transacao, (String)rec[5]);
			root.add(item);
			// menuDict maps each item to its PAI_ID and pathDict maps it to its ORDEM, both
			// converted to Integer.
			menuDict.put(item, DataLib.fixType(rec[1], Integer.class));
			pathDict.put(item, DataLib.fixType(rec[2], Integer.class));
		}
	}

	@Override
	public String queryMenuName(Principal userPrincipal, String sistema) throws SQLException {
		if (userPrincipal == null) {
			return null;
		}
		Object menu = execScalar("SELECT MENU FROM EX_USUARIO WHERE LOGIN = ?", userPrincipal.getName());
		// Any value that is not a String, including a missing user or a null MENU, gives null.
		return menu instanceof String ? (String)menu : null;
	}

	@Override
	public ITransacao queryTransacao(String sistema, String transacao) throws SQLException {
		Object[] rec = queryFirstRow("SELECT MODULO, LOGGING, PUBLICA FROM EX_TRANSACAO WHERE SISTEMA = ? AND TRANSACAO = ?", sistema, transacao);
		if (rec == null) {
			// sem cadastro: nem registrada nem pública, como a Page faz sem classe de segurança
			return new SecurityConnection.Transacao(sistema, transacao, false, false);
		}
		// Unlike the fallback above, this passes the MODULO column, and logging and public are
		// true only for "S".
		return new SecurityConnection.Transacao(sistema, (String)rec[0], transacao, "S".equals(rec[1]), "S".equals(rec[2]));
	}

	@Override
	public String queryApplicationTitle() throws SQLException {
		return queryParametro("TITULO");
	}

	@Override
	public String queryLoginMessage() throws SQLException {
		return queryParametro("MENSAGEM_LOGIN");
	}

	private String queryParametro(String nome) throws SQLException {
		Object valor = execScalar("SELECT VALOR FROM EX_PARAMETRO WHERE NOME = ?", nome);
		// Like queryMenuName, a missing or non-String value becomes null.
		return valor instanceof String ? (String)valor : null;
	}

	private void execUpdate(String sql, Object... parameters) throws SQLException {
		// Parameters are bound in order from index 1, and the statement is closed when the block
		// ends.
		try (PreparedStatement st = prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				st.setObject(i + 1, parameters[i]);
			}
			st.executeUpdate();
		}
	}
}
