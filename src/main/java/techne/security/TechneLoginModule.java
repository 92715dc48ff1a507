/*
 * JAAS login module. login gets a user name and password through the callback handler and resolves
 * them with userLogin. userLogin tries the security class from the "class" option first, then the
 * Cronos user table, and fills the principal and roles fields. commit copies those into the
 * Subject, and abort and logout take them out again. login never throws: failures are logged,
 * stored in SecurityThreadLocal and reported by returning false. Per-thread security and layout
 * connections are closed at the end of every attempt.
 */
package techne.security;

import java.security.Principal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.cronos.PadTela;
import techne.cronos.Usuario;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class TechneLoginModule implements LoginModule {

	private static Logger log = LoggerFactory.getLogger(TechneLoginModule.class.getName());
	
	private Object monitorInitialize = new Object();
	private String securityClass;
	
	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
		synchronized (monitorInitialize) {
			this.securityClass = (String)options.get("class");
		}
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		
		log.info(String.format("securityClass: %s", securityClass));
	}

	@Override
	public boolean login() throws LoginException {
		try {
			// Drops any principal and roles left on this instance by an earlier attempt, and the
			// thread's previous exception, so a retry starts clean.
			remove();
			SecurityThreadLocal.clear();
			callbackHandler.handle(new Callback[] { nameCallback, passwordCallback });
			String user = nameCallback.getName();
			String password = new String(passwordCallback.getPassword());
			// The roles field is passed in and filled by userLogin as a side effect.
			principal = userLogin(user, password, securityClass, roles);
			if(principal != null)
				log.info(String.format("usuário autenticado: %s (%s, %s)", principal.getName(), principal.getClass().getName(),
						principal.isPrivilegiado() ? "privilegiado" : "não privilegiado"));
			else
				log.info("usuário não identificado");
			
			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			SecurityThreadLocal.setException(e);
			return false;
		} finally {
			try {
				// Runs on success and on failure, releasing per-thread connections that
				// authentication code may have opened through ContextSecurityConnection or
				// LayoutConnection.
				ContextSecurityConnection.close();
				LayoutConnection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Two stages. The external security class, if named, authenticates first, and any failure
	 * there is logged and leaves principal null. Then Cronos runs: without an external principal
	 * it checks the password itself; with one, it only looks up the user record to add roles.
	 */
	public static TechnePrincipal userLogin(String user, String password, String securityClass, List<Principal> roles) throws LoginException {
		TechnePrincipal principal = null;
		
		if(securityClass != null) {
			try {
				ISecurityConnection cn = SecurityConnection.open(securityClass);
				try {
					principal = cn.authenticate(user, password);
					// Commits only after authenticate returns normally; the finally block closes
					// the connection either way.
					cn.commit();
				} catch(AccountNotFoundException e) {
					log.info(e.getMessage());
				} catch(ApplicationDescription.ApplicationNotFoundException e) {
					log.warn(e.getMessage());
				} finally {
					cn.close();
				}
			} catch(Exception e) {
				log.warn(e.getMessage(), e);
			}
		}
		
		Usuario cronosUser;
		try {
			if(principal == null) {
				log.info("Tentando autenticação interna do Cronos...");
				cronosUser = Usuario.authenticate(user, password);
			} else {
				ILayoutConnection cnLayout = LayoutConnection.get();
				cronosUser = cnLayout.queryUsuario(securityClass, user);
			}
		} catch (SQLException e) {
			cronosUser = null;
			log.warn(e.getMessage(), e);
		}

		// Outcomes: an external principal gets ROLE_DEFAULT; neither source matching throws
		// AccountNotFoundException; a Cronos match alone builds a TechnePrincipal with "S" and
		// PadTela.FABRICA.
		if(principal != null) {
			roles.add(new TechneRole(ROLE_DEFAULT));
		} else if(cronosUser == null) {
				throw new AccountNotFoundException("usuário ou senha incorretos.");
			} else {
			principal = new TechnePrincipal(cronosUser.getUsuario(), "S", PadTela.FABRICA);
		}

		// Added whenever a Cronos record exists, whichever stage produced the principal.
		if(cronosUser != null)
			roles.add(new TechneRole(ROLE_CRONOS));
		
		// Layout editing follows only the Cronos editor flag. For example, an external user whose
		// Cronos record is an editor ends with ROLE_DEFAULT, ROLE_CRONOS and ROLE_EDITOR.
		principal.setAlteraLayout(cronosUser != null && cronosUser.isEditor());
		if(principal != null && principal.getAlteraLayout())
			roles.add(new TechneRole(ROLE_EDITOR));
		
		log.info(String.format("principal: %s (%s)", principal.getName(), principal == null ? "null" : principal.getClass().getName()));
		return principal;
	}

	@Override
	public boolean commit() throws LoginException {
		// A login that failed leaves principal null, so nothing is added to the Subject and commit
		// reports false.
		if(principal == null || roles.size() == 0)
			return false;
		Set<Principal> principals = subject.getPrincipals();
		// The contains checks keep a repeated commit from adding duplicates.
		if (!principals.contains(principal)) {
			principals.add(principal);
		}
		for (Principal role : roles) {
			if (!principals.contains(role)) {
				principals.add(role);
			}
		}
		return true;
	}

	@Override
	public boolean abort() throws LoginException {
		remove();
		return true;
	}

	@Override
	public boolean logout() throws LoginException {
		remove();
		return true;
	}

	/**
	 * Removes from the Subject only what this instance added, then resets the fields so the module
	 * can be reused.
	 */
	private void remove() {
		Set<Principal> principals = subject.getPrincipals();
		if (principal != null) {
			if (principals.contains(principal))
				principals.remove(principal);
			principal = null;
		}
		for (Principal role : roles) {
			if (principals.contains(role)) {
				principals.remove(role);
			}
		}
		roles.clear();
	}

	/**
	 * The callbacks are created once and reused by every login call on this instance.
	 */
	private final NameCallback nameCallback = new NameCallback("Usuário");
	private final PasswordCallback passwordCallback = new PasswordCallback("Senha", false);

	private TechnePrincipal principal = null;

	private List<Principal> roles = new ArrayList<Principal>();

	private Subject subject;
	private CallbackHandler callbackHandler;

	public static final String ROLE_DEFAULT = "ROLE_DEFAULT";
	public static final String ROLE_CRONOS = "ROLE_CRONOS";
	public static final String ROLE_EDITOR = "ROLE_EDITOR";
}
