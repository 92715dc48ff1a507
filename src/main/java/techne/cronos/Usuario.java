/*
 * Manages Cronos user accounts stored through the layout connection. Records map to users,
 * passwords are hashed with a fixed key before authenticating or inserting, and users can be bound
 * to other classes without a password. A command-line entry point registers a connection, runs
 * create, bind or defaults, then commits.
 */
package techne.cronos;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.ConnectionInfo;
import techne.JavaAppLib;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class Usuario {

	private String usuario;
	private String classe;
	private boolean editor;

	public final static String CRONOS_CLASS = "[CRONOS]";
	public final static String CRONOS_USER = "cronos";
	public final static String CRONOS_PASSWORD = "<CRONOS_PASSWORD>";
	private final static String HASH_KEY = "<HASH_KEY>";

	/**
	 * Expects at least three positions: user name, class, and an editor marker that counts only
	 * when it equals "S".
	 */
	public Usuario(Object[] rec) {
		this.usuario = (String) rec[0];
		this.classe = (String) rec[1];
		this.editor = "S".equals(rec[2]);
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getClasse() {
		return classe;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}

	public boolean isEditor() {
		return editor;
	}

	public void setEditor(boolean editor) {
		this.editor = editor;
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(Usuario.class
			.getName());

	/**
	 * Passes the password through the same hash as create, so a password stored by create is
	 * presented in matching form, always under CRONOS_CLASS.
	 */
	public static Usuario authenticate(String username, String password)
			throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		return cn.authenticate(CRONOS_CLASS, username,
				hash(password, HASH_KEY));
	}

	public static void create(String username, String password, boolean editor)
			throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		cn.insertUsuario(username, CRONOS_CLASS, editor,
				hash(password, HASH_KEY));
		LOGGER.info(String.format(
				"CREATE> username: %1$-30s, editor: %2$-5s", username,
				Boolean.toString(editor)));
	}

	/**
	 * Creates the default cronos user in CRONOS_CLASS as a non-editor, then binds the names techne
	 * and zeus to className as editors.
	 */
	public static void createDefaults(String className) throws SQLException {
		create(CRONOS_USER, CRONOS_PASSWORD, false);
		bind("techne", className, true);
		bind("zeus", className, true);
	}

	public static void createIfNotExists(String username, String password,
			boolean editor) throws SQLException {
		if (!existsUsuario(username, CRONOS_CLASS)) {
			create(username, password, editor);
		}
	}

	public static boolean existsUsuario(String userName, String className)
			throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		return cn.existsUsuario(className, userName);
	}

	// Binds an existing user to another class, without a password hash
	public static void bind(String username, String className, boolean editor)
			throws SQLException {
		String hash = null;
		ILayoutConnection cn = LayoutConnection.get();
		cn.insertUsuario(username, className, editor, hash);
		LOGGER.info(String.format(
				"BIND  > username: %1$-30s, editor: %2$-5s, class: %3$s",
				username, Boolean.toString(editor), className));
	}

	/**
	 * Digests the bytes of str followed by the key bytes in one MD5 pass (update, then digest).
	 * Both are encoded with Java's "Unicode" charset (UTF-16 with a byte-order mark), and the
	 * 16-byte result is returned as Base64. Changing the encoding or the order would stop every
	 * stored hash from matching. Both checked exceptions are wrapped as unchecked.
	 */
	private static String hash(String str, String key) {
		try {
			String encoding = "Unicode";
			MessageDigest MD5 = MessageDigest.getInstance("MD5");
			byte[] bbuffer = str.getBytes(encoding);
			byte[] bkey = key.getBytes(encoding);
			MD5.update(bbuffer);
			byte[] keyedDigest = MD5.digest(bkey);
			return Base64.encodeBase64String(keyedDigest);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * With no arguments, prints the usage resource. Otherwise t picks the command, n the user, s
	 * the password (empty if absent), c the class and e the editor flag, which is true only for
	 * the exact text "true".
	 */
	public static void main(String[] sargs) throws SQLException {
		if (sargs.length == 0) {
			JavaAppLib.printResource(System.out,
					"techne/cronos/Usuario.md");
			return;
		}
		Map<String, String> args = JavaAppLib.getArgumentsMap(sargs);
		String command = args.get("t");
		ConnectionInfo connectionInfo = ConnectionInfo.get(args);
		connectionInfo.register("jdbc/Cronos");
		if ("create".equals(command)) {
			if (!args.containsKey("n")) {
				System.out.println("Argumento 'n' inexistente.");
				return;
			}
			String username = args.get("n");
			String password = "";
			if (args.containsKey("s")) {
				password = args.get("s");
			}
			boolean editor = "true".equals(args.get("e"));
			create(username, password, editor);
		} else if ("bind".equals(command)) {
			if (!args.containsKey("n")) {
				System.out.println("Argumento 'n' inexistente.");
				return;
			}
			String username = args.get("n");
			if (!args.containsKey("c")) {
				System.out.println("Argumento 'c' inexistente.");
				return;
			}
			String className = args.get("c");
			boolean editor = "true".equals(args.get("e"));
			bind(username, className, editor);
		} else if ("defaults".equals(command)) {
			if (!args.containsKey("c")) {
				System.out.println("Argumento 'c' inexistente.");
				return;
			}
			String className = args.get("c");
			createDefaults(className);
		} else {
			System.out.printf("Comando '%s' inválido.%n", command);
			return;
		}
		// Reached only after a recognized command completes; missing arguments or an unknown
		// command return before this, so nothing is committed.
		LayoutConnection.get().commit();
	}

}
