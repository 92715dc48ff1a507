package techne.wrapper;

import java.sql.SQLException;

import techne.ClassLib;
import techne.Globals;
import techne.data.IApplicationAttributes;
import techne.data.description.ApplicationDescription;
import techne.library.sql.structure.UserInfoIdentifier;
import techne.security.TechnePrincipal;

public class UserInfoIdentifierWrapper implements IServerReference {

	private String userInfo;
	
	@Override
	public Object getValue() {
		TechnePrincipal tprincipal = Globals.getRequestPrincipal();
		String aplicacao = Globals.getRequestTransacao().getSistema();
		String id = getId();
		
		// The attribute is cached on the request principal, so only the first lookup for an id in
		// this request reaches the application description.
		if (tprincipal.contains(id))
			return tprincipal.getAttribute(id);
		Object attributeValue;
		try {
			attributeValue = ApplicationDescription.getUserAttribute(aplicacao, id);
		} catch (SQLException e) {
			// getValue cannot declare SQLException, so it is rethrown unchecked.
			throw new RuntimeException(e);
		}
		tprincipal.setAttribute(id, attributeValue);
		return attributeValue;
	}
	
	/**
	 * Cria a árvore de parametros e valores associados a uma classe fornecida.
	 * @param applicationName nome da aplicação atual.
	 * @param applicationAttributeClass nome da classe que implementa parametros desta app.
	 * @return a arvore instanciada pela classe.
	 */
	public static IApplicationAttributes createApplicationAttribute(String applicationName, String applicationAttributeClass) {
		Class<?> c;
		try {
			// The class must be visible to Globals.classLoader and implement
			// IApplicationAttributes, or the cast below throws ClassCastException.
			c = Globals.classLoader.loadClass(applicationAttributeClass);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Classe de atributos da aplicação não encontrada", e);
		}
		return (IApplicationAttributes) ClassLib.newInstance(c);
	}
	
	public static UserInfoIdentifierWrapper wrap(UserInfoIdentifier userInfoIdentifier) {
		return new UserInfoIdentifierWrapper(userInfoIdentifier.getId());
	}

	public String getId() {
		return userInfo;
	}
	
	/**
	 * Instances are created only through wrap.
	 */
	private UserInfoIdentifierWrapper(String userInfo) {
		this.userInfo = userInfo;
	}
}
