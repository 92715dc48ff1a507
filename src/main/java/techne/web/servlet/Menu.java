package techne.web.servlet;

import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;

public class Menu extends Page {

    public final static String EXTENSION = "tm";
    protected String naoCadastrada = "Menu não cadastrado";
    protected String erroGet = "Não foi possível obter o menu solicitado";
    protected String removeError = "Não é permitido remover menus de fábrica.";
    
    protected void cadastraTransacao( DescriptionOutput out, DescriptionInput request ) {
        out.sendRedirect( request.getContextPath() + "/cadastraMenu.jsp?url=" + request.getRequestURI() );
    }
}
