package techne.format.ext;

import java.util.Calendar;

import techne.Globals;
import techne.TextOutputStream;
import techne.control.base.Pagina;
import techne.control.base.Root;
import techne.control.description.Descriptor;
import techne.data.description.ApplicationDescription;
import techne.security.TechnePrincipal;

public class PaginaWrapperRainyblue extends PaginaWrapper {
	
	@Override
	public void renderStart(Descriptor descriptor, TextOutputStream out) {
		Root pagina = (Root)descriptor.getRoot();
		
		// The doctype is printed before super.renderStart, so it precedes all base output.
		out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
		
		if(pagina instanceof Pagina) forceUserInfo((Pagina)pagina, descriptor);
		
		super.renderStart(descriptor, out);
	}
	
	/**
	 * Asks the page for the usuario and padrao attributes before the base rendering runs.
	 */
	protected void forceUserInfo(Pagina pagina, Descriptor descriptor) {
		pagina.forceUserInfo("usuario", descriptor);
		pagina.forceUserInfo("padrao", descriptor);
	}
	
	@Override
	protected void printStyleSheets(Descriptor descriptor, TextOutputStream out) {
		Root pagina = (Root)descriptor.getRoot();
		
		// The base sheets come first and the theme sheets follow, so the theme rules win on equal
		// specificity; favicon links are written after the last sheet.
		super.printStyleSheets(descriptor, out);
		
		String resourcesSubpath = pagina.getApplicationDescription(descriptor).getResourcesSubpath();
		String stylepath = getContextPath() + "/style/" + resourcesSubpath;
		
		printStyleSheet(stylepath + "/techne.css", out);
		printStyleSheet(stylepath + "/header.css", out);
		printStyleSheet(stylepath + "/page.css", out);
		printStyleSheet(stylepath + "/label.css", out);
		printStyleSheet(stylepath + "/linklist.css", out);
		printStyleSheet(stylepath + "/searchbox.css", out);
		printStyleSheet(stylepath + "/lmethod.css", out);
		printStyleSheet(stylepath + "/filedown.css", out);
		printStyleSheet(stylepath + "/grid.css", out);
		printStyleSheet(stylepath + "/recp.css", out);
		printStyleSheet(stylepath + "/datap.css", out);
		printStyleSheet(stylepath + "/layout.css", out);
		printStyleSheet(stylepath + "/fileup.css", out);
		printStyleSheet(stylepath + "/textp.css", out);
		printStyleSheet(stylepath + "/wizard.css", out);
		printStyleSheet(stylepath + "/finder.css", out);
		printStyleSheet(stylepath + "/calendar.css", out);
		printFavIcons(out);
	}
	
	@Override
	protected int getHeaderHeight() { return 98; }
	@Override
	protected int getFooterHeight() { return 30; }
	
	@Override
	protected void printStartupScripts(TextOutputStream out) {
		super.printStartupScripts(out);
		
		out.println();
		// The search widget and its Ctrl+Shift+M shortcut are set up only when the header-transsrc
		// div exists and the page is not inside an iframe.
		out.printin("if(Ext.get('header-transsrc') && Techne.inIframe() == false) {");
		out.println("var transsrc = new Techne.TransacaoSearch({ url: document.ajaxUrl, renderTo: 'header-transsrc' });");
		out.println("new Ext.KeyMap(Ext.getDoc().dom, { key: 'm', ctrl: true, shift: true, fn: function() { transsrc.focus(); } })");
		out.printun("}");
	}
	
	@Override
	protected void renderHeaderBegin(Descriptor descriptor, TextOutputStream out) {
		Root pagina = (Root)descriptor.getRoot();
		ApplicationDescription appDesc = pagina.getApplicationDescription(descriptor);
		
		out.printin("<div id='_header'>");
		out.println("<div><img class='logo' src='" + getContextPath() + appDesc.getLogoUrl() + "'></div>");
		out.printin("<div class='appName'  id='_applicationId' align='center'>Aplicação: " + appDesc.getName() + "</div>");
		// With no principal on the request, the user label is written with an empty name.
		TechnePrincipal principal = Globals.getRequestPrincipal();
		out.println("<div class='userName' id='_username'  align='center'>Usuário: " + (principal != null ? principal.getName() : "") + "</div>");
		// The menu div and its ul stay open so that renderHeaderModuloTab can add li items, and
		// renderHeaderEnd closes both.
		out.printin("<div class='menu' id='__menu'>");
		out.printin("<ul>");
	}
	
	@Override
	protected void renderHeaderEnd(Descriptor descriptor, TextOutputStream out) {
		out.printun("</ul>");
		out.println("<div class='logoff' title='Encerra a sess&atilde;o' onclick='document.location = \"\\" + Globals.getUrlLogoff() + "\"'></div>");
		
		TechnePrincipal principal = Globals.getRequestPrincipal();
		// The design-mode button is written only when a principal exists and allows layout
		// changes.
		boolean alteraLayout = (principal != null && principal.getAlteraLayout());
		if(alteraLayout) out.println("<div class='editor' title='Abrir p&aacute;gina em modo de design' onClick='Techne.editor.Editor.Util.openPage(document.location.pathname);'></div>");
		
		out.println("<div class='reset_prefs' title='Reset das prefer&ecirc;ncias do usu&aacute;rio' onClick='Techne.resetUserPreferences();'></div>");
		out.println("<div class='save_prefs' title='Salva prefer&ecirc;ncias do usu&aacute;rio' onClick='Techne.saveUserPreferences();'></div>");
		out.println("<div class='suporte' title='Informa&ccedil;&otilde;es sobre o sistema' onClick='Techne.mostrarInformacoes()'></div>");
		out.println("<div class='help' title='Ajuda da p&aacute;gina' onclick='Techne.showNGHelp()'></div>");
		
		out.printun("</div>");
		out.printun("</div>");
		// The search container is written after _header is closed; the startup script renders into
		// it only if it is present.
		out.println("<div id='header-transsrc' align='right'></div>");
	}
	
	@Override
	protected void renderHeaderModuloTab(Descriptor descriptor, Object[] recModulo, int position, int total, TextOutputStream out) {
		// Only Root is needed here, so this works for any root type, not just Pagina.
		Root pagina = (Root)descriptor.getRoot();
		String sistema = pagina.getApplicationDescription(descriptor).getName();
		String modulo = recModulo[0].toString();
		String descricao = recModulo[1] != null ? recModulo[1].toString() : modulo;
		String transacao = (String)recModulo[2];
		String contextPath = getContextPath();
		// Same link rule as the darkblue theme: a null transaction leaves only context path and
		// system name.
		String href = contextPath + "/" + sistema + (transacao != null ? "/" + modulo + "/" + transacao + ".tp" : "");
		
		out.println(String.format("<li><a href='%s'>%s</a></li>", href, descricao));
	}
	
	@Override
	protected void renderFooter(Descriptor descriptor, TextOutputStream out) {
		// This does not call super.renderFooter, so the base footer is not written by this method;
		// the second year in the line is the current year from the default Calendar.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		out.println(String.format("<div id='_footer'>Copyright 2010 - %d &copy; Techne</div>", year));
	}
	
}
