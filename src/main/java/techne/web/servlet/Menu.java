/*
 * Menu version of Page that reuses its whole GET flow. It changes only the not-found and removal
 * messages, and sends users creating an unregistered menu to cadastraMenu.jsp with the requested
 * URI.
 */
package techne.web.servlet;

import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;

public class Menu extends Page {

    public final static String EXTENSION = "tm";
    protected String erroGet = "Não foi possível obter o menu solicitado";

    public Menu() {
        naoCadastrada = "Menu não cadastrado";
        removeError = "Não é permitido remover menus de fábrica.";
    }
    
    protected void cadastraTransacao( DescriptionOutput out, DescriptionInput request ) {
        out.sendRedirect( request.getContextPath() + "/cadastraMenu.jsp?url=" + request.getRequestURI() );
    }
}
