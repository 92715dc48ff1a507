/*
 * Renders the page header and its assets: renderStart writes an HTML 4.01 doctype, forces user
 * info on Pagina roots, then hands off to the parent renderer. The header comes from three
 * overridden steps: renderHeaderBegin opens the header, menu and tab-list divs,
 * renderHeaderModuloTab writes one self-contained tab per module, and renderHeaderEnd closes what
 * begin left open, so these must run in that order for the markup to balance. Style sheets and
 * images resolve under the context path plus the application's resources subpath. Startup scripts
 * attach behaviour to element ids written by the header methods.
 */
package techne.format.ext;

import java.text.SimpleDateFormat;
import java.util.Date;

import techne.Globals;
import techne.SystemProperties;
import techne.TextOutputStream;
import techne.control.base.Pagina;
import techne.control.base.Root;
import techne.control.description.Descriptor;
import techne.control.description.TransacaoDescription;

public class PaginaWrapperBlue extends PaginaWrapper {

  @Override
  public void renderStart(Descriptor descriptor, TextOutputStream out) {
    Root pagina = (Root)descriptor.getRoot();
    
    out.println("<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN' 'http://www.w3c.org/TR/html4/loose.dtd'>");
    
    // Other Root types skip this and still get the doctype and parent rendering.
    if (pagina instanceof Pagina) forceUserInfo((Pagina)pagina, descriptor);

    super.renderStart(descriptor, out);
  }
  
  protected void forceUserInfo(Pagina pagina, Descriptor descriptor) {
    // Uses the same "usuario" key that the script in renderUserInfo reads from Techne.UserAttrs.
    pagina.forceUserInfo("usuario", descriptor);
  }

  @Override
  protected int getHeaderHeight() {
    return 90;
  }
  
  @Override
  protected void printStyleSheets(Descriptor descriptor, TextOutputStream out) {
    // The root must be a Pagina here, or the cast throws ClassCastException.
    Pagina pagina = (Pagina)descriptor.getRoot();
    super.printStyleSheets(descriptor, out);
    String resourcesSubpath = pagina.getApplicationDescription(descriptor).getResourcesSubpath();
    // With context path "/app" and subpath "res", this gives "/app/style/res", so the first sheet
    // is "/app/style/res/techne.css".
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
    // Removes from the page each element whose id is listed in __unauthorizedModules and that is
    // actually present.
    out.println("Ext.each(__unauthorizedModules, function(um) { if(Ext.get(um)) Ext.get(um).remove(); });");
    out.println();
    // Renders into the empty header_transsrc div written by renderHeaderBegin, so that div must
    // exist before this script runs.
    out.println("var transsrc = new Techne.TransacaoSearch({ url: document.ajaxUrl, renderTo: 'header_transsrc' });");
    out.println("new Ext.KeyMap(Ext.getDoc().dom, { key: 'm', ctrl: true, shift: true, fn: function() { transsrc.focus(); } })");
    out.println();
  }

  @Override
  protected void renderHeaderBegin(Descriptor descriptor, TextOutputStream out) {
    Pagina pagina = (Pagina)descriptor.getRoot();

    String imgpath = getImagePath(descriptor);
    String version = pagina.getDisplayVersion(descriptor);
    // A null or empty version gives an empty label, and "3.1" gives "ver 3.1".
    version = version != null && version.length() > 0? "ver " + version: "";
    String date = "";
    if (Globals.RENDER_DATES) {
      date = "<div class='date'>" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "</div>";
    }

    // Main
    out.printin("<div id='_header' class='head'>");
    out.printin("<div class='head-2'>");

    // Logo
    out.printin("<div class='head-logo'></div>");

    // Informacoes de header
    out.printin("<div id='header_info'>");
    renderHeaderInfo(pagina, out);
    out.printun("</div>");
    out.println();

    // Logo ergon
    out.printin("<div id='header_ergon_ver'>");
    out.println("<div class='logo'></div>");
    out.println("<div class='ver'>" + version + "</div>");
    // The date div is written only when Globals.RENDER_DATES produced one.
    if (date.length() > 0) {
      out.println(date);
    }
    out.printun("</div>");
    out.println();

    // Icones de acoes
    out.printin("<div id='header_shortcut'>");
    out.println("<img src='" + imgpath + "/header_buttons.gif' border='0' usemap='#buttonMap'>");
    out.printin("<map id='buttonMap' name='buttonMap'>");
    // The four areas split the button image into 20-pixel-wide hotspots at x 0, 21, 42 and 63.
    out.println("<area shape='rect' coords='0,0,19,19' href='#' alt='Abre Favoritos' tabIndex='-1'>");
    out.println("<area shape='rect' coords='21,0,40,19' href='javascript:Techne.showHelp()' alt='Abre a ajuda' tabIndex='-1'>");
    out.println("<area shape='rect' coords='42,0,61,19'href='#' alt='Abre site do suporte' tabIndex='-1'>");
    // The logoff link is built from the logoffPage system property with a leading slash.
    out.println("<area shape='rect' coords='63,0,82,19' href='/" + SystemProperties.get("logoffPage") + "' alt='Faz logoff do sistema' tabIndex='-1'>");
    out.printun("</map>");
    out.printun("</div>");
    out.println();

    // Transacao Search
    out.println("<div id='header_transsrc'></div>");
    out.println();

    // Abas
    out.printin("<div class='menu'>");
    out.printin("<div class='tablist'>");
    out.println("<div class='tabspacer' style='width: 7px;'></div>");
  }

  @Override
  protected void renderHeaderModuloTab(Descriptor descriptor, Object[] recModulo, int position, int total, TextOutputStream out) {
    Pagina pagina = (Pagina)descriptor.getRoot();
    String sistema = pagina.getApplicationDescription(descriptor).getName();
    String modulo = recModulo[0].toString();
    // A null description falls back to the module code.
    String descricao = recModulo[1] != null? recModulo[1].toString(): modulo;
    String transacao = (String)recModulo[2];
    String contextPath = getContextPath();
    // The descriptor must be a TransacaoDescription, and only the tab for its own module gets the
    // selected class.
    boolean currentModulo = modulo.equals(((TransacaoDescription)descriptor).getModulo());
    // With context "/app", system "s", module "m" and transaction "t", the link is
    // "/app/s/m/t.tp", and with no transaction it is just "/app/s".
    String href = contextPath + "/" + sistema + (transacao != null? "/" + modulo + "/" + transacao + ".tp": "");
    out.print("<div class='tab" + (currentModulo? " selected": "") + "' id='" + moduloToId(modulo) + "'>");
    out.print("<div class='tabl'></div>");
    out.print("<div class='tabm'><a href='" + href + "'>" + descricao + "</a></div>");
    out.print("<div class='tabr'></div>");
    out.print("<div class='tabspacer'></div>");
    out.println("</div>");
  }

  @Override
  protected void renderHeaderEnd(Descriptor descriptor, TextOutputStream out) {
    String path = "";

    // Fecha aba
    out.printun("</div>");
    out.println("<div class='headerpath'>" + path + "</div>");

    // Fecha main
    out.printun("</div>");
    out.printun("</div>");
    out.printun("</div>");
  }
  
  protected String getImagePath(Descriptor descriptor) {
    Pagina pagina = (Pagina)descriptor.getRoot();
    String resourcesSubpath = pagina.getApplicationDescription(descriptor).getResourcesSubpath();
    // Uses the same resources subpath as the style sheets.
    return String.format("%s/image/%s", getContextPath(), resourcesSubpath);
  }

  @Override
  protected void renderUserInfo(TextOutputStream out) {
    //  Atualiza informacoes do usuario
    out.println("var usuario = Ext.get('_header_usuario'); if(usuario) usuario.update(Techne.UserAttrs['usuario']);");
  }
  
  protected void renderHeaderInfo(Root pagina, TextOutputStream out) {
    out.println("Usu&aacute;rio:&nbsp;<span id='_header_usuario'></span>");
  }

}
