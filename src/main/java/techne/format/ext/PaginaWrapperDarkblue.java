/*
 * Writes the HTML page shell for the darkblue theme on top of PaginaWrapper: doctype, stylesheets,
 * startup scripts, a header with logo, titles, module tabs and toolbar icons, and a footer with
 * user details. The header is written in two halves. renderHeaderBegin leaves three div elements
 * open and renderHeaderEnd closes them, so tab markup written between the two calls lands inside
 * the tabs div. The header and footer only hold empty placeholders for the user's login and name.
 * The script from renderUserInfo fills them in the browser from Techne.UserAttrs, using the same
 * keys that forceUserInfo asks the page to supply.
 */
package techne.format.ext;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import techne.Globals;
import techne.TextOutputStream;
import techne.control.base.Pagina;
import techne.control.base.Root;
import techne.control.description.Descriptor;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;

public class PaginaWrapperDarkblue extends PaginaWrapper {
	
	@Override
	public void renderStart(Descriptor descriptor, TextOutputStream out) {
		// Only a Pagina root gets user info forced; any other Root goes straight to the base
		// rendering.
		Root pagina = (Root)descriptor.getRoot();
		
		// The doctype is printed before super.renderStart, so it comes ahead of everything the
		// base class writes.
		out.println("<!DOCTYPE HTML PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>");
		
		if(pagina instanceof Pagina) forceUserInfo((Pagina)pagina, descriptor);
		
		super.renderStart(descriptor, out);
	}
	
	/**
	 * These two keys are the ones the renderUserInfo script reads from Techne.UserAttrs; with a
	 * different key here, the header name and footer login stay empty.
	 */
	protected void forceUserInfo(Pagina pagina, Descriptor descriptor) {
		pagina.forceUserInfo("usuario", descriptor);
		pagina.forceUserInfo("nomeUsuario", descriptor);
	}
	
	/**
	 * These override the base sizes for this theme's header and footer.
	 */
	@Override
	protected int getHeaderHeight() { return 90; }
	@Override
	protected int getFooterHeight() { return 45; }
	
	@Override
	protected void printStyleSheets(Descriptor descriptor, TextOutputStream out) {
		// This needs the root to be a Pagina, unlike renderStart, which checks first; any other
		// Root fails this cast with a ClassCastException.
		Pagina pagina = (Pagina)descriptor.getRoot();
		
		// The base sheets are linked first and the theme sheets after them, so on equal selector
		// specificity the theme rules win.
		super.printStyleSheets(descriptor, out);
		
		String resourcesSubpath = pagina.getApplicationDescription(descriptor).getResourcesSubpath();
		// For example, context path "/app" and subpath "blue" give "/app/style/blue", so the first
		// sheet is "/app/style/blue/techne.css".
		String stylepath = getContextPath() + "/style/" + resourcesSubpath;
		
		printStyleSheet(stylepath + "/techne.css", out);
		printStyleSheet(stylepath + "/page.css", out);
		printStyleSheet(stylepath + "/label.css", out);
		printStyleSheet(stylepath + "/linklist.css", out);
		printStyleSheet(stylepath + "/searchbox.css", out);
		printStyleSheet(stylepath + "/lmethod.css", out);
		printStyleSheet(stylepath + "/grid.css", out);
		printStyleSheet(stylepath + "/layout.css", out);
		printStyleSheet(stylepath + "/header.css", out);
		printStyleSheet(stylepath + "/fileup.css", out);
	}
	
	@Override
	protected void printStartupScripts(TextOutputStream out) {
		super.printStartupScripts(out);
		
		out.println();
		// Removes from the DOM each element whose id is listed in the __unauthorizedModules array;
		// the $(um) check skips ids that have no element in the page.
		out.println("__unauthorizedModules.each(function(um) { if($(um)) $(um).remove(); })");
		out.println();
		// Renders the transaction search widget into the header-transsrc div, which
		// renderHeaderEnd always writes.
		out.println("var transsrc = new Techne.TransacaoSearch({ url: document.ajaxUrl, renderTo: 'header-transsrc' });");
		// Ctrl+Shift+M moves focus to that search widget.
		out.println("new Ext.KeyMap(Ext.getDoc().dom, { key: 'm', ctrl: true, shift: true, fn: function() { transsrc.focus(); } })");
		out.println();
	}
	
	@Override
	protected void renderUserInfo(TextOutputStream out) {
		// Puts the login into the .text div of the footer's _header_usuario block, and only when
		// the element exists and Techne.UserAttrs is defined.
		out.println("var usuario = Ext.select('#_header_usuario .text'); if(usuario.getCount() > 0 && Techne.UserAttrs) usuario.first().update(Techne.UserAttrs['usuario']);");
		out.println("var nomeUsuario = Ext.get('_header_nomeusuario'); if(nomeUsuario) nomeUsuario.update(Techne.UserAttrs['nomeUsuario']);");
	}
	
	@Override
	protected void renderHeaderBegin(Descriptor descriptor, TextOutputStream out) {
		Pagina pagina = (Pagina)descriptor.getRoot();
		
		// The _header, head-2 and tabs divs are left open here; renderHeaderEnd closes them.
		out.printin("<div id='_header' class='head'>");
		out.printin("<div class='head-2'>");
		out.println("<div><img class='head-logo' src='" + getContextPath() + pagina.getApplicationDescription(descriptor).getLogoUrl() + "'></div>");
		out.println("<h1>" + getApplicationTitle() + "</h1>");
		out.println("<h2>" + pagina.getTitle(descriptor) + "</h2> ");
		out.println("<div class='user_saud'>Bom dia, <span id='_header_nomeusuario'></span></div>");
		out.printin("<div class='tabs'>");
	}
	
	@Override
	protected void renderHeaderModuloTab(Descriptor descriptor, Object[] recModulo, int position, int total, TextOutputStream out) {
		Pagina pagina = (Pagina)descriptor.getRoot();
		String sistema = pagina.getApplicationDescription(descriptor).getName();
		String modulo = recModulo[0].toString();
		// recModulo holds the module id at 0, an optional label at 1 and an optional transaction
		// name at 2; with a null label the module id is shown.
		String descricao = recModulo[1] != null ? recModulo[1].toString() : modulo;
		String transacao = (String)recModulo[2];
		String contextPath = getContextPath();
		// The descriptor must be a TransacaoDescription; the tab whose module matches the current
		// one gets the extra "selected" class.
		boolean currentModulo = modulo.equals(((TransacaoDescription)descriptor).getModulo());
		// For example, context "/app", system "sis", module "fin" and transaction "lanc" give
		// "/app/sis/fin/lanc.tp"; with a null transaction the link is just "/app/sis".
		String href = contextPath + "/" + sistema + (transacao != null ? "/" + modulo + "/" + transacao + ".tp" : "");
		
		out.print(String.format("<div class='tab%s' id='%s'>", currentModulo ? " selected" : "", moduloToId(modulo)));
		out.print(String.format("<a href='%s'>", href));
		out.print("<div class='tabl'></div>");
		out.print(String.format("<div class='tabc'>%s</div>", descricao));
		out.print("<div class='tabr'></div>");
		out.print("</a>");
		out.println("</div>");
	}
	
	@Override
	protected void renderHeaderEnd(Descriptor descriptor, TextOutputStream out) {
		String contextPath = getContextPath();
		Pagina pagina = (Pagina)descriptor.getRoot();
		ApplicationDescription applicationDescription = pagina.getApplicationDescription(descriptor);
		
		String date = "";
		// The date stays empty unless Globals.RENDER_DATES is set, and is then the long pt-BR form
		// of today's date.
		if(Globals.RENDER_DATES) {
			date = DateFormat.getDateInstance(DateFormat.LONG, new Locale("pt", "BR")).format(new Date());
		}
		
		// This closes the tabs div from renderHeaderBegin, then opens the right-hand block.
		out.printun("</div>");
		out.printin("<div class='head-right'>");
		out.printin("<div class='head-line1'>");
		// With dates off there is no head-date element at all, rather than an empty one.
		if(date.length() > 0) out.println("<div class='head-date'>" + date + "</div>");
		out.println("<div id='header-transsrc'></div>");
		out.printun("</div>");
		out.printin("<div class='tit_pag'>");
		out.println("<div class='logoff' title='Encerra a sess&atilde;o' onclick='document.location = \"\\" + Globals.getUrlLogoff() + "\"'></div>");
		out.println(String.format("<a href='%s' title='Informações sobre o sistema'><div class='head-ico head-ico-info'></div></a>", "javascript:Techne.mostrarInformacoes()"));
		out.println(String.format("<a href='%s' title='Suporte'><div class='head-ico head-ico-suporte'></div></a>", "#"));
		out.println(String.format("<a href='%s' title='Ajuda'><div class='head-ico head-ico-help'></div></a>", "javascript:Techne.showHelp()"));
		out.println(String.format("<a href='%s' title='Imprimir'><div class='head-ico head-ico-print'></div></a>", "javascript:Techne.montaPaginaImpressao()"));
		out.println(String.format("<a href='%s' title='Voltar'><div class='head-ico head-ico-voltar'></div></a>", "javascript:back(-1)"));
		// The home icon links to context path, application path and default page, for example
		// "/app/sis/inicio".
		out.println(String.format("<a href='%s/%s/%s' title='Página inicial'><div class='head-ico head-ico-inicio'></div></a>", contextPath, applicationDescription.getPath(), applicationDescription.getDefaultPage()));
		// These four closes end tit_pag and head-right, then head-2 and _header from
		// renderHeaderBegin.
		out.printun("</div>");
		out.printun("</div>");
		out.printun("</div>");
		out.printun("</div>");
	}
	
	@Override
	protected void renderFooter(Descriptor descriptor, TextOutputStream out) {
		// The theme footer is written first and super.renderFooter appends the base footer output
		// after it.
		out.printin("<div id='_footer' class='foot'>");
		out.println("<div class='logo'></div>");
		out.printin("<div class='info_user'>");
		renderFooterInfo(descriptor, out);
		out.printun("</div>");
		out.printun("</div>");
		
		super.renderFooter(descriptor, out);
	}
	
	protected void renderFooterInfo(Descriptor descriptor, TextOutputStream out) {
		PadTela padTela = descriptor.getPadrao();
		String contextPath = getContextPath();
		
		out.printin("<div class='coluna esquerda'>");
		
		// Clicking the user block goes to passwordchg.jsp under the context path; its empty .text
		// div is filled later by the renderUserInfo script.
		out.printin(String.format("<div id='_header_usuario' class='clickable' title='Clique para alterar a senha' onclick='document.location=\"%s/passwordchg.jsp\"'>", contextPath));
		out.println("<div class='caption'>Usuário: </div><div class='text'></div><div class='img'></div>");
		out.printun("</div>");
		
		// The screen pattern line is shown only when the pattern is not PadTela.FABRICA.
		if(padTela != PadTela.FABRICA) {
			out.println("<div class='caption'>Padrão de Tela: </div><div class='text'>" + padTela.getNome() + "</div>");
		}
		
		out.printun("</div>");
		// The right column is written empty.
		out.printin("<div class='coluna direita'>");
		out.printun("</div>");
	}
	
}
