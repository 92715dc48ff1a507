/*
 * Adds a user label to the blue page header: forceUserInfo requests the usuario and padrao
 * attributes, renderHeaderInfo writes an empty span, and renderUserInfo emits script that fills
 * that span from Techne.UserAttrs.
 */
package techne.cronos.format.ext;

import techne.TextOutputStream;
import techne.control.base.Pagina;
import techne.control.base.Root;
import techne.control.description.Descriptor;

public class PaginaWrapperBlue extends techne.format.ext.PaginaWrapperBlue {

	protected void forceUserInfo(Pagina pagina, Descriptor descriptor) {
		pagina.forceUserInfo("usuario", descriptor);
		pagina.forceUserInfo("padrao", descriptor);
	}

	protected void renderUserInfo(TextOutputStream out) {
		// The generated script updates only when an element with id _header_usuario is found, so a
		// page without that span renders without a script error.
		out.println("var usuario = Ext.get('_header_usuario'); if(usuario) usuario.update(Techne.UserAttrs['usuario']);");
	}
	
	protected void renderHeaderInfo(Root pagina, TextOutputStream out) {
		out.println("Usu&aacute;rio:&nbsp;<span id='_header_usuario'></span>&nbsp;");
	}
	
}
