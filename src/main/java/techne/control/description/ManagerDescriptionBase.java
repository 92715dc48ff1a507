/*
 * Provides the request entry point shared by manager descriptions. handleRequest requires an
 * authenticated principal, reads the operation code from the parameters and calls insert, update
 * or delete. It does so only for "I", "U" or "D" when the principal's permissions for the current
 * request transaction and system allow that action. Any other code, or a denied one, throws.
 */
package techne.control.description;

import java.sql.SQLException;

import techne.Globals;
import techne.control.description.parameter.IManagerDescriptionParameters;
import techne.control.description.response.IManagerDescriptionResponse;
import techne.security.ModifyPermissions;
import techne.security.TechnePrincipal;

public abstract class ManagerDescriptionBase<P extends IManagerDescriptionParameters> extends ControlJsonDescription<P> implements IManagerDescription<P> {
	public ManagerDescriptionBase() {
		super();
	}

	@Override
	protected IManagerDescriptionResponse handleRequest(P parameters) {	
		TechnePrincipal requestPrincipal = Globals.getRequestPrincipal();
		if(requestPrincipal == null) {
			throw new RuntimeException("Usuário não autenticado");
		}

		// Recupera modalidade de operação...
		String operation = parameters.getOp();
		
		try {
			// Permissions are looked up per request from the principal, keyed by the request's
			// transacao and sistema.
			ModifyPermissions permissions = requestPrincipal.getPermissions(Globals.getRequestTransacao().getTransacao(), Globals.getRequestTransacao().getSistema());
			// Dispatching...
			IManagerDescriptionResponse response;
			if("I".equals(operation) && permissions.canInsert()) {
				response = this.insert(parameters);
			} else if("U".equals(operation) && permissions.canUpdate()) {
				response = this.update(parameters);
			} else if("D".equals(operation) && permissions.canDelete()) {
				response = this.delete(parameters);
			} else {
				// An unknown operation and a missing permission both end here, with the same
				// message.
				throw new RuntimeException("Operação não suportada ou não autorizada. Verifique as permissões do usuário para esta transação.");
			}
			return response;
		} catch(SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
