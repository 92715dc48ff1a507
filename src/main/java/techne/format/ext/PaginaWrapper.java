/*
 * Produces the HTML and JavaScript shell of an ExtJS application page, written as text into a
 * TextOutputStream. renderStart writes the head, the stylesheet and script tags and a script that
 * opens Ext.onReady, an ensure(...) callback, an Ext.Viewport and its items array, and leaves all
 * of them open. renderEnd closes the same structures in reverse order and then writes the body, so
 * page content written between the two calls becomes further viewport items. renderNoncached
 * writes a separate script block that declares the per-user globals (alteraLayout, permissions,
 * unauthorized link lists, CSS pads, preferences). The viewport and cleanup code from the other
 * two methods read those globals. The context path, render-info flag and menu-border switch are
 * instance state that must be set before rendering.
 */
package techne.format.ext;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import techne.DataLib;
import techne.Globals;
import techne.JsonLib;
import techne.StrLib;
import techne.TextOutputStream;
import techne.config.ExtJSConfig;
import techne.config.WebSocketConfig;
import techne.control.base.Pagina;
import techne.control.base.Parametro;
import techne.control.base.Root;
import techne.control.description.Descriptor;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.format.IPaginaWrapper;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.security.ModifyPermissions;
import techne.security.TechnePrincipal;

public class PaginaWrapper implements IPaginaWrapper {

  /**
   * Defaults to false and nothing in this class sets it, so only a subclass can turn on the extra
   * center panel with a menu tree; see hasMenuBorder.
   */
  protected boolean menuBorder = false;
  
  /**
   * Leaves the onReady function, the ensure callback, the Viewport object and its items array
   * unclosed; renderEnd must be called afterwards with the same descriptor so the closing brackets
   * match.
   */
  @Override
  public void renderStart(Descriptor descriptor, TextOutputStream out) {

    // The root is cast to Root without a check, so every descriptor passed here must have a Root
    // as its root.
    Root pagina = (Root)descriptor.getRoot();

    out.println("<html>");
    out.printin("<head>");

    out.println("<meta http-equiv='Content-Type' content='text/html;charset=UTF-8'>");
    out.println("<meta http-equiv='X-UA-Compatible' content='IE=edge' />");

    out.println("<title>" + pagina.getTitle(descriptor) + "</title>");



    out.println();
    // Stylesheets come before the script tags, and the script tags before the inline script,
    // because the inline code below calls Ext and ensure, which those tags load.
    printStyleSheets(descriptor, out);
    out.println();
    printExternalScripts(out);
    out.println();
    out.println("<script language='javascript'>");

    out.println("Ext.Ajax.disableCaching = false;");


    // The context path is prefixed to every URL below; if setContextPath was never called it is
    // null and the text "null" ends up in the URLs.
    String contextPath = getContextPath();
    String appPath = pagina.getApplicationDescription(descriptor).getPath();
    out.println("var IMAGES = '/image/rainyblue/';");

    if (ExtJSConfig.DEBUG_MODE.getBooleanValue())
      out.println("Techne.DEBUG_MODE = true;");

    // The ping check is only wired up for a positive limit; with a limit of 3 the line reads
    // Ext.onReady(function(){_pingServerTask.startVerification(3);});.
    if (Globals.PING_ERROR_LIMIT > 0)
      out.println(String.format("Ext.onReady(function(){_pingServerTask.startVerification(%d);});",
        Globals.PING_ERROR_LIMIT));


    // The path is the context path followed by the configured ExtJS folder, e.g. "/app" and "/ext"
    // give '/app/ext/resources/images/default/s.gif'.
    out.println(String.format("Ext.BLANK_IMAGE_URL = '%s%s/resources/images/default/s.gif';", contextPath, ExtJSConfig.PATH_EXT.getValue()));
    // A zero or negative configured timeout emits nothing and leaves Ext's own default in place.
    if (ExtJSConfig.EXT_REQUEST_TIMEOUT.getIntegerValue() > 0)
      out.println(String.format("Ext.Ajax.timeout = %d;", ExtJSConfig.EXT_REQUEST_TIMEOUT.getIntegerValue()));
    out.println(String.format("document.contextRoot = '%s';", contextPath));
    out.println(String.format("document.appPath = '%s';", appPath));
    out.println(String.format("document.ajaxUrl = document.contextRoot + '/%s';", pagina.getAjaxUrl(descriptor)));
    out.println(String.format("document.helpUrl = '%s';", Globals.getHelpUrl()));

    out.println();
    out.print("document.parameters = { ");
    // The firstp flag puts ", " before every entry except the first, so two parameters a and b
    // give { a: '<type>', b: '<type>' } and an empty list gives {  }.
    boolean firstp = true;
    for (Parametro p : pagina.getParametros()) {
      if (firstp)
        firstp = false; else
        out.print(", ");
      out.print(p.getNome() + ": '" + DataLib.fromSqlType(p.getTipo()) + "'");
    }
    out.println(" };");

    out.println();
    // Opened here and closed by the "});" that renderEnd writes after the ensure closer.
    out.printin("Ext.onReady(function() {");

    out.println("Ext.QuickTips.init();");
    // Both script URLs carry the uid query string built from Globals.STARTUP_TIME, so a different
    // value makes the browser request them again. The callback opened here is closed by renderEnd.
    out.printin(String.format("ensure({js:['%s/script/ext/core.js?%s','%s/script/ext/dep.js?%s']}, function() {", contextPath, uid, contextPath, uid));

    if (Globals.ENABLE_BROWSER_ALERTS)
      out.println("Techne.ENABLE_BROWSER_ALERTS = true;");

// icones input checkbox
    String chkBoxOnURL = pagina.getApplicationDescription(descriptor).getChkBoxOnURL();
    String chkBoxOffURL = pagina.getApplicationDescription(descriptor).getChkBoxOffURL();
    // The configured icon paths are relative and get the context root prepended in the browser, so
    // they must start with a slash to form a valid URL.
    out.println("Techne.chkBoxOnURL = document.contextRoot + '" + chkBoxOnURL + "';");
    out.println("Techne.chkBoxOffURL = document.contextRoot + '" + chkBoxOffURL + "';");
    out.println("document.initPageParameters();");
    out.println();

    // All three hooks are empty in this class; whatever a subclass writes lands inside the ensure
    // callback, before the Viewport is created.
    renderUserInfo(out);
    printStartupScripts(out);

    printMenuScripts(pagina, out);
    // The id '_masterViewPort' and the border layout are fixed; the regions below are placed by
    // their region names.
    out.printin("new Ext.Viewport({");
    out.println("id:'_masterViewPort',");
    out.println("layout:'border',");

    // The items array is left open and every entry written here ends with "},", so later entries,
    // including those from page content, can follow directly.
    out.printin("items:[");
    String htmlHeader = pagina.getHtmlHeader();
    // A null or empty header adds no north region. "?" uses the '_header' div that renderEnd
    // writes into the body, and any other text becomes the region's html, encoded through JsonLib.
    if (htmlHeader != null && !"".equals(htmlHeader)) {
      out.printin("{");
      out.println("region:'north',");
      out.println("border:false,");
      if ("?".equals(htmlHeader)) {
        out.println("height:" + getHeaderHeight() + ",");
        out.println("contentEl:'_header'");
      }
      else {
        out.println(String.format("html:%s", JsonLib.toJson(htmlHeader)));
      }
      out.printun("},");
    }

    String htmlFooter = pagina.getHtmlFooter();
    if (htmlFooter != null && !"".equals(htmlFooter)) {
      // In this class getFooterHeight returns 0, so the south region is written only by subclasses
      // that return a positive height, even when a footer is configured.
      int footerHeight = getFooterHeight();
      if (footerHeight > 0) {
        out.printin("{");
        out.println("region:'south',");
        out.println("border:false,");
        if ("?".equals(htmlFooter)) {
          out.println("height:" + footerHeight + ",");
          out.println("contentEl:'_footer'");
        }
        else {
          out.println(String.format("html:%s", JsonLib.toJson(htmlFooter)));
        }
        out.printun("},");
      }
    }

		// layout TechnePanel
    out.printin("{");
    // hidden reads the global alteraLayout declared by the renderNoncached script, so users
    // without layout rights never see this panel.
    out.println("region:'west',");
    out.println("id:'_layoutpanel',");
    out.println("xtype:'layoutpanel',");
    out.println("split:true,");
    out.println("collapsible:true,");
    out.println("collapseMode:'mini',");
    out.println("collapsed:true,");
    out.println("hidden:!alteraLayout");
    out.printun("},");
		  // painel de propriedades
    out.printin("{");
    // Like the west panel, this property grid starts collapsed and is hidden unless alteraLayout
    // is true.
    out.println("id:'_propgrid',");
    out.println("xtype: 'propertygridpanel',");
    out.println("layout:'accordion',");
    out.println("region:'east',");
    out.println("split:true,");
    out.println("collapsible:true,");
    out.println("collapseMode:'mini',");
    out.println("collapsed:true,");
    out.println("hidden:!alteraLayout,");
    out.printin("layoutConfig:{");
    out.println("hideCollapseTool:true,");
    out.println("animate:true");
    out.printun("}");
    out.printun("},");

    // hasMenuBorder returns true only for a Pagina, so the cast is reached only when it is valid;
    // renderEnd repeats this exact condition to close what printMenuBorder opens.
    if (hasMenuBorder(pagina) && ((Pagina)pagina).showMenu())
      this.printMenuBorder((Pagina)pagina, out);

  }


  /**
   * Opens a center panel with its own border layout and writes its first item, a collapsible west
   * menu tree 200 pixels wide. Both the inner items array and the panel stay open for renderEnd.
   */
  protected void printMenuBorder(Pagina pagina, TextOutputStream out) {
    out.printin("{");
    out.println("xtype: 'panel',");
    out.println("region: 'center',");
    out.println("layout: 'border',");
    out.printin("items: [");

    out.printin("{");
    out.println("id:'_borderMenu',");
    out.println("region:'west',");
    out.println("animCollapse:false,");
    out.println("animate:false,");
    out.println("floating:false,");
    out.println("collapsible:true,");
    out.println("collapsed:true,");
    out.println("collapseMode:'mini',");
    out.println("split:true,");
    out.println("title:'Menu',");
    out.println("width:200,");
    // menuBorderName returns an empty string here, giving menu:'' unless a subclass overrides it.
    out.println("menu:'" + this.menuBorderName() + "',");
    out.println("xtype:'tmenuTree'");
    out.printun("},");

  }


  /**
   * Closing order mirrors renderStart: optional menu-border panel, viewport items, viewport,
   * ensure callback, onReady, script, head. The body comes last.
   */
  @Override
  public void renderEnd(Descriptor descriptor, TextOutputStream out) {
    Root root = (Root) descriptor.getRoot();
    // This must evaluate exactly like the check in renderStart, or the emitted brackets no longer
    // balance.
    if (hasMenuBorder(root) && ((Pagina)root).showMenu()) {
      out.printun("]");
      out.printun("}");
    }
    out.printun("]");
    out.printun("});"); // final de viewport
    // The call is added only when the WebSocket switch is on, the same switch that makes
    // printExternalScripts include websocket.js.
    if (WebSocketConfig.IS_ACTIVE.getBooleanValue())
      out.println("initWebSocket();");
    if (root instanceof Pagina) {
      Pagina pagina = (Pagina) root;
      // Each removal call is guarded by the same has... test that makes renderNoncached fill the
      // matching __unauthorized... array, so only filled arrays are passed.
      if (pagina.hasHyperLinks(descriptor))
        out.println("document.removeUnauthorizedLinks(__unauthorizedLinks);");
      if (pagina.hasHyperLinkColumns(descriptor))
        out.println("document.removeUnauthorizedLinks(__unauthorizedLinkColumns);");
      if (pagina.hasLinkMethods(descriptor))
        out.println("document.removeUnauthorizedLinks(__unauthorizedLinkMethods);");
      if (pagina.hasLinkMethodColumns(descriptor))
        out.println("document.removeUnauthorizedLinks(__unauthorizedLinkMethodColumns);");
      if (pagina.hasLinkReports(descriptor))
        out.println("document.removeUnauthorizedLinks(__unauthorizedLinkReports);");
      if (pagina.hasLinkReportColumns(descriptor))
        out.println("document.removeUnauthorizedLinks(__unauthorizedLinkReportColumns);");
      out.println("document.updateCssPads();");
      // These run inside the ensure callback after the Viewport is built, so the components they
      // refer to already exist.
      out.println("document.invalidateAll({callback: document.afterInvalidateAll});");
    }

    out.printun("});"); // ensure
    out.printun("});"); // onReady
    out.println("</script>");
    out.printun("</head>");
    // Dragging and dropping onto the page is cancelled by returning false from these three
    // handlers.
    out.printin("<body ondragstart=\"return false\" ondragover=\"return false\" ondrop=\"return false\">");

    // For the "?" header mode the north region uses contentEl '_header', so the div with that id
    // is written here in the body.
    if ("?".equals(root.getHtmlHeader()))
      renderHeader(descriptor, out);

    // For the "?" footer mode renderFooter writes the '_footer' div only when the root is not a
    // Pagina; for a Pagina it writes render info instead.
    if ("?".equals(root.getHtmlFooter()))
      renderFooter(descriptor, out);

    out.printun("</body>");
    out.println("</html>");

  }

  /**
   * Writes one script block of per-request data that is kept apart from the page shell. It
   * declares the globals that code from renderStart and renderEnd reads at onReady time.
   */
  @Override
  public void renderNoncached(Descriptor descriptor, TextOutputStream out) {

    out.printin("<script language='javascript'>");

    // The declarations come first so every name exists even if the rest of the block returns early
    // or throws. userPreferences starts as an empty object.
    out.println(
            "var cssPadAces,"
            + " cssPadTela,"
            + " hasXml,"
            + " userPreferences = {},"
            + " __pagePermissions,"
            + " __unauthorizedModules,"
            + " __unauthorizedLinks,"
            + " __unauthorizedLinkColumns,"
            + " __unauthorizedLinkMethods,"
            + " __unauthorizedLinkMethodColumns,"
            + " __unauthorizedLinkReports,"
            + " __unauthorizedLinkReportColumns;");

    // Propriedade que permite alterar layout/propriedades dos controles ou não
    TechnePrincipal principal = Globals.getRequestPrincipal();
    // A missing principal means no layout editing, which keeps the west and east editor panels
    // hidden.
    boolean alteraLayout = principal != null && principal.getAlteraLayout();
    out.println(String.format("var alteraLayout = %s;", alteraLayout));

    // The %014d conversion requires an integral attribute value and pads it with zeros to 14
    // digits, e.g. 42 becomes '00000000000042'.
    if (principal != null)
      out.println(String.format("var __timestamp = '%014d';", principal.getAttribute("timestamp")));


    // Transaction descriptors also report module, XML flag and factory-document flag; other
    // descriptors report only application and name.
    if (descriptor!=null) {
      if (descriptor instanceof TransacaoDescription){
        TransacaoDescription td =(TransacaoDescription)descriptor;
        out.println(
                String.format("Techne.PageInfo = {aplicacao: '%s', modulo: '%s', transacao:'%s', hasXml: '%s' , existsDocFabrica: '%s'};",
                td.getAplicacao(),
                td.getModulo(),
                td.getNome(),
                td.getHasXml(),
                td.existsDocFabrica()));
      }
      else {
        out.println(String.format("Techne.PageInfo = {aplicacao: '%s', transacao: '%s'};",
                descriptor.getAplicacao(),
                descriptor.getNome()));
      }
    }


    // The finally block closes the script tag on every exit, including the early return for a
    // missing principal and the wrapped SQL exceptions.
    try {

      Object root = descriptor.getRoot();
      if (root instanceof Pagina){

      Pagina pagina = (Pagina)root;
      
        // userInfo is read only when present. A missing idProvider becomes the quoted string
        // "null" through String.valueOf.
        if (principal != null && principal.getAttribute("userInfo") != null) {
          out.println(String.format("var __idProvider = %s;", JSONObject.quote(String.valueOf((String) principal.getAttribute("idProvider")))));
          // The attribute is cast unchecked to a map; Techne.UserInfo is written only when that
          // map has entries.
          Map<String, Object> userInfo = (Map<String, Object>) principal.getAttribute("userInfo");
          if (userInfo.size() > 0)
            out.println("Techne.UserInfo = " + toJsObject(userInfo) + ";");
        }

        Map<String, String> mapUserInfo = pagina.createUserInfoMap(descriptor);
        // The principal's PadTela fills in "padrao" only when the page map did not already provide
        // one.
        if ( !mapUserInfo.containsKey("padrao")  && principal != null && principal.getPadTela() != null )
          mapUserInfo.put("padrao",principal.getPadTela().toString());

        if (mapUserInfo.size() > 0)
          out.println("Techne.UserAttrs = " + toJsObject(mapUserInfo) + ";");

        Map<String, Object> sessionReferences = pagina.getSessionReferences();
        if (sessionReferences.size() > 0)
          out.println("Techne.SessionAttrs = " + toJsObject(sessionReferences) + ";");

        try {

          ApplicationDescription applicationDescription = pagina.getApplicationDescription(descriptor);
          // Module names are replaced in place with element ids, so the returned list must be
          // mutable; see moduloToId.
          List<String> unauthorizedModules = applicationDescription.queryUnauthorizedModules();
          for (int i = 0; i < unauthorizedModules.size(); i++) {
            String m = unauthorizedModules.get(i);
            unauthorizedModules.set(i, moduloToId(m));
          }
          // The list is always assigned here for a Pagina, even when empty.
          out.println("__unauthorizedModules = [ " + StrLib.listToStr(unauthorizedModules, ", ", "'", "'") + " ];");

          // The false and true arguments pick the plain links and the grid-column links, which go
          // into separate arrays.
          if (pagina.hasHyperLinks(descriptor))
            out.println("__unauthorizedLinks = [ " + StrLib.listToStr(pagina.getUnauthorizedLinks(false, descriptor), ", ", "'", "'") + " ];");
          if (pagina.hasHyperLinkColumns(descriptor))
            out.println("__unauthorizedLinkColumns = [ " + StrLib.listToStr(pagina.getUnauthorizedLinks(true, descriptor), ", ", "'", "'") + " ];");

          if (pagina.hasLinkMethods(descriptor))
            out.println("__unauthorizedLinkMethods = [ " + StrLib.listToStr(pagina.getUnauthorizedMethods(false, descriptor), ", ", "'", "'") + " ];");
          if (pagina.hasLinkMethodColumns(descriptor))
            out.println("__unauthorizedLinkMethodColumns = [ " + StrLib.listToStr(pagina.getUnauthorizedMethods(true, descriptor), ", ", "'", "'") + " ];");

          if (pagina.hasLinkReports(descriptor))
            out.println("__unauthorizedLinkReports = [ " + StrLib.listToStr(pagina.getUnauthorizedReports(false, descriptor), ", ", "'", "'") + " ];");
          if (pagina.hasLinkReportColumns(descriptor))
            out.println("__unauthorizedLinkReportColumns = [ " + StrLib.listToStr(pagina.getUnauthorizedReports(true, descriptor), ", ", "'", "'") + " ];");



        }
        catch (SQLException e) {
          // SQL failures are rethrown unchecked; the finally below still closes the script tag.
          throw new RuntimeException(e);
        }
      }
      // Without a principal, cssPadAces, cssPadTela and __pagePermissions stay undefined and
      // userPreferences stays {}.
      if (principal == null)
        return;
      PadTela padTela = principal.getPadTela();
      String padAces[];

      try {
        padAces = principal.getPadAces();
      }
      catch (SQLException e) {
        throw new RuntimeException(e);
      }

      // Each access code becomes a lowercased CSS class, e.g. {"ADM","Fin"} gives cssPadAces =
      // ['t-padaces-adm', 't-padaces-fin'];. The last element is written apart so no trailing
      // comma is left.
      if (padAces != null && padAces.length > 0) {
        StringBuffer cssPadAces = new StringBuffer();

        cssPadAces.append("cssPadAces = [");
        // A single code skips the loop, since the loop stops before the last index and the final
        // append already covers it.
        if (padAces.length == 1)
          cssPadAces.append("'t-padaces-" + padAces[0].toLowerCase() + "'");
        else {
          for (int i = 0; i < padAces.length - 1; i++)
            cssPadAces.append("'t-padaces-" + padAces[i].toLowerCase() + "', ");
          cssPadAces.append("'t-padaces-" + padAces[padAces.length - 1].toLowerCase() + "'");
        }
        cssPadAces.append("];");
        out.println(cssPadAces.toString());
      }
      else
        out.println("cssPadAces = null;");


      // FABRICA and a missing PadTela yield null. Any other value becomes 't-padtela-' plus its
      // lowercased name.
      if (padTela != null && padTela != PadTela.FABRICA)
        out.println("cssPadTela = 't-padtela-" + padTela.getNome().toLowerCase() + "';");
      else
      	out.println("cssPadTela = null;");

      // A Pagina gets its real permissions for this descriptor name and application. Any other
      // root gets insert, update and remove all true, plus a Techne.UserAttrs object holding the
      // user name and the principal's PadTela.
      if (root instanceof Pagina) {
		Pagina pagina = (Pagina)root;

		try {

		  ModifyPermissions permissions = principal.getPermissions(descriptor.getNome(), pagina.getApplication(descriptor));
		  // %b prints the booleans as true or false, which are valid JavaScript literals.
		  out.println(String.format("__pagePermissions = {insert: %b, update: %b, remove: %b};",
			permissions.canInsert(),
			permissions.canUpdate(),
			permissions.canDelete()));

		}
		catch (SQLException e) {
		  throw new RuntimeException(e);
		}

      } else {
	// garantir as permissoes para descriptors que nao sao pagina
	out.println("__pagePermissions = {insert: true, update: true, remove: true};");
	// garantir padrao tela vindo da sessao
	  out.println(String.format("Techne.UserAttrs = {usuario:%s,padrao:%s};",
		JSONObject.quote(String.valueOf(principal.getName())),
		JSONObject.quote(principal.getPadTela().toString())));
      }

      // Reached only with a non-null principal, which retrieveUserPreferences relies on when it
      // asks for the user name.
      retrieveUserPreferences(descriptor, out);

    } finally {
      out.printun("</script>");
    }
  }

  /**
   * Every value becomes a string through String.valueOf before JSON encoding, so {id: 5, x: null}
   * arrives in the browser as {"id":"5","x":"null"}.
   */
  private static String toJsObject(Map<String, ?> map) {
    Map<String, String> values = new LinkedHashMap<String, String>();
    for (Map.Entry<String, ?> entry : map.entrySet())
      values.put(entry.getKey(), String.valueOf(entry.getValue()));
    return new JSONObject(values).toString();
  }

  /**
   * Only transaction descriptors have stored preferences. For other descriptors nothing is written
   * and userPreferences keeps the {} from the declarations.
   */
  private void retrieveUserPreferences(Descriptor descriptor, TextOutputStream out) {
    if (descriptor instanceof TransacaoDescription) {
      ILayoutConnection cn;
      try {
        // A failure to get the layout connection is rethrown, unlike query failures below, which
        // are swallowed.
        cn = LayoutConnection.get();
      }
      catch (SQLException e) {
        throw new RuntimeException(e);
      }
      String userId = Globals.getRequestPrincipal().getName();
      JSONObject json = new JSONObject();
      try {
        // Each row is read as name at index 0, JSON text at index 1 and control class at index 2.
        List<Object[]> prefs = cn.loadUserPreferences(userId, ((TransacaoDescription) descriptor).getId());
        if (prefs.size() > 0) {
          JSONObject controles = new JSONObject();
          JSONObject blocos = new JSONObject();

          for (int i = 0; i < prefs.size(); i++) {
            // Rows whose class is techne.control.Block go under "blocos", all others under
            // "controles"; a repeated name overwrites the earlier entry.
            if ("techne.control.Block".equals((String) prefs.get(i)[2]))
              blocos.put((String) prefs.get(i)[0], new JSONObject((String) prefs.get(i)[1]));
            else
              controles.put((String) prefs.get(i)[0], new JSONObject((String) prefs.get(i)[1]));
          }
          json.put("controles", controles);
          json.put("blocos", blocos);
        }

      }
      catch (Exception e) {
        // Any failure, including malformed JSON text in a row, discards all partial results and
        // sends an empty object.
        e.printStackTrace();
        json = new JSONObject();
      }
      // With no rows the result is {}, without the two keys.
      out.println(String.format("userPreferences = %s;", json.toString()));
    }
  }

  /**
   * Builds the element id of a module, e.g. "Contas a Pagar" becomes "_m_Contas_a_Pagar"; only
   * spaces are replaced.
   */
  protected String moduloToId(String modulo) {
    return "_m_" + (modulo.replace(' ', '_'));
  }

  /**
   * Height in pixels of the north region in the "?" header mode.
   */
  protected int getHeaderHeight() {
    return 60;
  }

  /**
   * Returning 0 disables the south region in renderStart.
   */
  protected int getFooterHeight() {
    return 0;
  }

  /**
   * Exibe as folhas de estilo do ExtJS e das notificacoes.
   */
  protected void printStyleSheets(Descriptor descriptor, TextOutputStream out) {

    // Reads the contextPath field directly rather than getContextPath(), so it must be set before
    // rendering.
    String extPath = contextPath + ExtJSConfig.PATH_EXT.getValue();

    printStyleSheet(extPath + "/resources/css/ext-all.css", out);
    printStyleSheet(extPath + "/resources/css/visual/core.css", out);

    printStyleSheet(contextPath + "/script/ext/notification/notification.css", out);
  }

  /**
   * Writes one link tag; the path is inserted as given, so it should already include the context
   * path.
   */
  protected final void printStyleSheet(String styleSheet, TextOutputStream out) {
    out.println("<link href='" + styleSheet + "' type='text/css' rel='stylesheet'>");
  }

  protected void printExternalScripts(TextOutputStream out) {

    String contextPath = getContextPath();

    // The Ensure loader is written first because the inline script calls ensure(...) once the page
    // is ready.
    printExternalScript(out, contextPath + "/script/lib/ensure" + "/Ensure.js");

    String extPath = ExtJSConfig.PATH_EXT.getValue();
    // Script tags run in document order, so the ExtJS base adapter, jQuery and ext-all come before
    // the locale and custom files; debug mode swaps in the -debug builds.
    if (ExtJSConfig.DEBUG_MODE.getBooleanValue()) {
      printExternalScript(out, contextPath + extPath + "/adapter/ext/ext-base-debug.js");
      printExternalScript(out, contextPath + "/script/lib/jquery" + "/jquery-debug.js");
      printExternalScript(out, contextPath + extPath + "/ext-all-debug.js");
      // The sandbox build is added only when the configured ExtJS is version 4.
      if (ExtJSConfig.isVersion4())
        printExternalScript(out, contextPath + extPath + "/builds/ext-all-sandbox-debug.js");
    }
    else {
      printExternalScript(out, contextPath + extPath + "/adapter/ext/ext-base.js");
      printExternalScript(out, contextPath + "/script/lib/jquery" + "/jquery.js");
      printExternalScript(out, contextPath + extPath + "/ext-all.js");
      if (ExtJSConfig.isVersion4())
        printExternalScript(out, contextPath + extPath + "/builds/ext-all-sandbox.js");
    }

    // The locale file is loaded after ext-all so it can override the texts ext-all has defined.
    printExternalScript(out, contextPath + extPath + "/src/locale/ext-lang-pt_BR.js");

    out.println();

    // Unlike the ExtJS library files, every custom script carries the uid query string.
    String extCustomPath = contextPath + ExtJSConfig.PATH_EXT_CUSTOM.getValue();
    printExternalScript(out, extCustomPath + "/md5.js", uid);
    printExternalScript(out, extCustomPath + "/b64.js", uid);
    printExternalScript(out, extCustomPath + "/xml.js", uid);
    printExternalScript(out, extCustomPath + "/notification/notification.js", uid);
    printExternalScript(out, extCustomPath + "/core.js", uid);
    printExternalScript(out, extCustomPath + "/mask.js", uid);
    printExternalScript(out, extCustomPath + "/linklist.js", uid);
    printExternalScript(out, extCustomPath + "/dep.js", uid);
    printExternalScript(out, extCustomPath + "/txt.js", uid);
    printExternalScript(out, extCustomPath + "/date.js", uid);
    printExternalScript(out, extCustomPath + "/checkbox.js", uid);
    printExternalScript(out, extCustomPath + "/drop.js", uid);
    printExternalScript(out, extCustomPath + "/link.js", uid);
    printExternalScript(out, extCustomPath + "/linkw.js", uid);
    printExternalScript(out, extCustomPath + "/linkm.js", uid);
    printExternalScript(out, extCustomPath + "/linkr.js", uid);
    printExternalScript(out, extCustomPath + "/searchbox.js", uid);
    printExternalScript(out, extCustomPath + "/tfields.js", uid);
    printExternalScript(out, extCustomPath + "/grid.js", uid);
    printExternalScript(out, extCustomPath + "/gridp.js", uid);
    printExternalScript(out, extCustomPath + "/recp.js", uid);
    printExternalScript(out, extCustomPath + "/datap.js", uid);
    printExternalScript(out, extCustomPath + "/fileup.js", uid);
    printExternalScript(out, extCustomPath + "/filedown.js", uid);
    printExternalScript(out, extCustomPath + "/imagebox.js", uid);
    printExternalScript(out, extCustomPath + "/tabpanel.js", uid);
    printExternalScript(out, extCustomPath + "/htmlControl.js", uid);
    printExternalScript(out, extCustomPath + "/htmleditor.js", uid);
    printExternalScript(out, extCustomPath + "/container.js", uid);
    printExternalScript(out, extCustomPath + "/label.js", uid);
    printExternalScript(out, extCustomPath + "/formp.js", uid);
    printExternalScript(out, extCustomPath + "/actionbtn.js", uid);
    printExternalScript(out, extCustomPath + "/layout.js", uid);
    printExternalScript(out, extCustomPath + "/textPanel.js", uid);
    printExternalScript(out, extCustomPath + "/filter.js", uid);
    printExternalScript(out, extCustomPath + "/gauge.js", uid);

    printExternalScript(out, extCustomPath + "/commands.js", uid);
    printExternalScript(out, extCustomPath + "/menu.js", uid);
    printExternalScript(out, extCustomPath + "/calendario.js", uid);
    printExternalScript(out, extCustomPath + "/treeview.js", uid);

    printExternalScript(out, extCustomPath + "/rest/db/Meta.js", uid);
    printExternalScript(out, extCustomPath + "/rest/java/Reflection.js", uid);
    printExternalScript(out, extCustomPath + "/rest/db/Cronos.js", uid);

    printExternalScript(out, extCustomPath + "/editor/wizard/Util.js", uid);
    printExternalScript(out, extCustomPath + "/editor/wizard/Wizard.js", uid);
    printExternalScript(out, extCustomPath + "/editor/wizard/gridWizard/IdPage.js", uid);
    printExternalScript(out, extCustomPath + "/editor/wizard/gridWizard/DatasourcePage.js", uid);
    printExternalScript(out, extCustomPath + "/editor/wizard/gridWizard/RecordPanelPage.js", uid);
    printExternalScript(out, extCustomPath + "/editor/wizard/gridWizard/ColumnsPage.js", uid);
    printExternalScript(out, extCustomPath + "/editor/wizard/gridWizard/GridWizard.js", uid);
    printExternalScript(out, extCustomPath + "/editor/wizard/fieldWizard/FieldWizard.js", uid);
    printExternalScript(out, extCustomPath + "/editor/Editor.js", uid);
    printExternalScript(out, extCustomPath + "/editor/Finder.js", uid);

    printExternalScript(out, extCustomPath + "/editor/wizard/transformer/EquivalencePropertyPage.js", uid);
    printExternalScript(out, extCustomPath + "/editor/wizard/transformer/Transformer.js", uid);
    printExternalScript(out, extCustomPath + "/editor/wizard/transformer/TransformerWizard.js", uid);

    // Loaded only with WebSockets active, matching the initWebSocket() call in renderEnd.
    if (WebSocketConfig.IS_ACTIVE.getBooleanValue()) {
      printExternalScript(out, extCustomPath + "/websocket.js", uid);
    }
  }

  /**
   * The first parameter is joined with "?" and any later ones with "&", e.g. ("/a/core.js",
   * "uid=7") gives src='/a/core.js?uid=7'; with no parameters the URL is written unchanged.
   */
  protected final void printExternalScript(TextOutputStream out, String externalScript, String... parameters) {
    out.print("<script language='javascript' src='");
    out.print(externalScript);
    for (int i = 0; i < parameters.length; i++) {
      out.print(i == 0 ? "?" : "&");
      out.print(parameters[i]);
    }
    out.println("'></script>");
  }

  protected void printStartupScripts(TextOutputStream out) {
  }

  protected void printMenuScripts(Root root, TextOutputStream out) {}

  protected void renderUserInfo(TextOutputStream out) {}

  /**
   * Writes the '_header' div used by the "?" header mode: the application title row and then one
   * link per module from queryModulos, in the order returned.
   */
  protected void renderHeader(Descriptor descriptor, TextOutputStream out) {

    Root pagina = (Root)descriptor.getRoot();

    StringBuffer writer = new StringBuffer();

    renderHeaderBegin(descriptor, out);

    // The position and the total are passed so each tab can tell whether it needs a leading
    // separator.
    List<Object[]> modulos = pagina.getApplicationDescription(descriptor).queryModulos();
    int i = 0;
    int count = modulos.size();
    for (Object[] recModulo : modulos)
      renderHeaderModuloTab(descriptor, recModulo, i++, count, out);

    renderHeaderEnd(descriptor, out);

    out.println(writer.toString());

  }

  /**
   * Opens three panel divs, a table, a row and a cell; renderHeaderEnd closes the cell, table and
   * divs.
   */
  protected void renderHeaderBegin(Descriptor descriptor, TextOutputStream out) {

    Root pagina = (Root)descriptor.getRoot();

    out.printin("<div id='_header' class='x-panel'>");
    out.printin("<div class='x-panel-body'>");
    out.printin("<div class='x-panel-bwrap'>");
    out.println("<table width='100%' style='margin-bottom: 10px; font-size: 8pt; padding: 5px; border-bottom: 1px solid black;'>");
    out.println("<tr><td style='font-size: 12px; font-weight: bold;' colSpan='2'>" + pagina.getApplicationDescription(descriptor).getName() + "</td></tr>");
    out.println("<tr><td>");

  }

  /**
   * Expects each module record to hold the module name at index 0, an optional description at 1
   * and an optional transaction at 2.
   */
  protected void renderHeaderModuloTab(Descriptor descriptor, Object[] recModulo, int position, int total, TextOutputStream out) {

    Root pagina = (Root)descriptor.getRoot();

    String aplicacao = pagina.getApplicationDescription(descriptor).getName();
    String modulo = recModulo[0].toString();
    // Without a description the module name is shown as the link text.
    String descricao = recModulo[1] != null ? recModulo[1].toString() : modulo;
    String transacao = (String)recModulo[2];

    // E.g. context "/ctx", application "Vendas", module "CAD" and transaction "clientes" give
    // "/ctx/Vendas/CAD/clientes.tp"; with no transaction the link is just "/ctx/Vendas".
    String href = getContextPath() + "/" + aplicacao + (transacao != null ? "/" + modulo + "/" + transacao + ".tp" : "");

    // A " | " separator goes before every tab except the first.
    if (position > 0)
      out.print("&nbsp;|&nbsp;");
    out.print("<a href='" + href + "' tabIndex='-1'>" + descricao + "</a>");

  }

  protected void renderHeaderEnd(Descriptor descriptor, TextOutputStream out) {
    out.println("</td>");
    out.println("</table>");
    out.printun("</div>");
    out.printun("</div>");
    out.printun("</div>");
  }

  /**
   * SimpleDateFormat keeps mutable state, so the shared instance is used under a lock; month names
   * follow the JVM's default locale.
   */
  protected static final DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

  private static String formatDate(Date date) {
    // Synchronizing on the formatter serializes concurrent renders; subclasses that use dateFormat
    // directly must lock on it too.
    synchronized (dateFormat) {
      return dateFormat.format(date);
    }
  }

  /**
   * For a Pagina, writes only the render time and the descriptor's stamp, and only when renderInfo
   * is set. Other roots get the '_footer' div with the logo and an empty user-info block.
   */
  protected void renderFooter(Descriptor descriptor, TextOutputStream out) {
    if (descriptor.getRoot() instanceof Pagina) {
      if (renderInfo) {

        String strdate = formatDate(new Date());

        Date transLastChange = descriptor.getStamp();
        // A null stamp skips the last-change line.
        String strchange = (transLastChange != null) ? formatDate(transLastChange) : null;

        out.printin("<div class='renderinfo'>");
        out.println("<div>Renderizado: " + strdate + "</div>");
        if (strchange != null)
          out.println("<div>&Uacute;ltima altera&ccedil;&atilde;o: " + strchange + "</div>");
        out.printun("</div>");

      }
    }
    else {
      out.printin("<div id='_footer' class='foot'>");
      out.println("<div class='logo'></div>");
      out.printin("<div class='info_user'>");
      out.printun("</div>");
      out.printun("</div>");
    }
  }

  //<editor-fold defaultstate="collapsed" desc="--Propriedades--">
  private String uid = "uid=" + Globals.STARTUP_TIME;

  /**
   * The uid field is initialized before this body runs, so getUid returns it from construction on.
   */
  public PaginaWrapper() {
  }

  /**
   * Returns "uid=" followed by Globals.STARTUP_TIME, the same value appended to the custom script
   * URLs.
   */
  protected String getUid() {
    return uid;
  }

  /**
   * Set through setContextPath and read by every URL builder in this class.
   */
  private String contextPath;

  @Override
  public String getContextPath() {
    return contextPath;
  }

  @Override
  public void setContextPath(String contextPath) {
    this.contextPath = contextPath;
  }
  private String applicationTitle;

  public String getApplicationTitle() {
    return applicationTitle;
  }

  @Override
  public void setApplicationTitle(String applicationTitle) {
    this.applicationTitle = applicationTitle;
  }
  /**
   * Read only by renderFooter for Pagina roots; false by default.
   */
  private boolean renderInfo;

  @Override
  public void setRenderInfo(boolean renderInfo) {
    this.renderInfo = renderInfo;
  }

  public boolean getRenderInfo() {
    return renderInfo;
  }

  /**
   * Requires a Pagina root, the menuBorder flag on, and a page that is not itself the menu.
   */
  protected boolean hasMenuBorder(Root pagina) {
    return (pagina instanceof Pagina) && menuBorder && !((Pagina)pagina).isMenu();
  }

  protected String menuBorderName() {
    return "";
  }
  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc="--Renderizacoes externas --">

  protected void printExternalFile(String file, TextOutputStream out) {
    // Copies the file line by line into the output. The reader uses the platform default charset
    // and is closed by try-with-resources.
    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
      String line;
      while ((line = reader.readLine()) != null)
        out.println(line);
    }
    catch (FileNotFoundException e) {
      // A missing file is logged, and its exception text is also written into the page output.
      e.printStackTrace();
      out.print(e);
    }
    catch (IOException e) {
      // Other read errors are only logged, so the output may hold part of the file.
      e.printStackTrace();
    }
  }

  protected void printRemoteFile(String url, TextOutputStream out) {
    try {
      URL urlCn = new URL(url);
      // Fetches the URL and copies the response line by line, decoded with the platform default
      // charset.
      URLConnection dataSource = urlCn.openConnection();
      try (InputStreamReader isr = new InputStreamReader(dataSource.getInputStream());
              BufferedReader br = new BufferedReader(isr)) {
        String line;
        while ((line = br.readLine()) != null)
          out.println(line);
      }
      catch (IOException e) {
        // A read failure after the connection opens leaves any lines already copied in the output.
        e.printStackTrace();
      }
    }
    catch (MalformedURLException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc="--Favicon--">

  /**
   * Defines all of the common ( up to ) favicon types.
   */
  enum FAVICON {

    // Address bar (16x16)
    ADDRESS_BAR_16x16("icon", "16x16"),
    // Bookmark toolbar (24×24)
    TOOLBAR_24x24("icon", "24x24"),
    // Windows site pin (32×32)
    ADDRESS_BAR_32x32("icon", "32x32"),
    // Tab + Windows task bar (48×48)
    TAB_AND_TASKBAR_48x48("icon", "48x48"),
    // Tab + Windows task bar (64×64)
    TAB_AND_TASKBAR_64x64("icon", "64x64"),
    // iPad Home Screen (72×72)
    IPAD_72x72("icon", "72x72"),
    // iPhone retina touch icon (72×72)
    IPHONE_RETINA_72x72("apple-touch-icon", "72x72"),
    // Google TV Home screen (96×96)
    GOOGLETV_96x96("icon", "96x96"),
    // Chrome web store icon (128×128)
    CHROME_WEBSTOTE_128x128("icon", "128x128"),
    // iPhone touch icon (retina) (114×114)
    IPHONE_TOUCH_RETINA_114x114("apple-touch-icon", "114x114"),
    // Apple touch icon retina (144×144)
    APPLE_TOUCH_RETINA_144x144("apple-touch-icon", "144x144"),
    // WIN8 tile icons (144×144)
    WIN8_TILES_144x144("icon", "144x144"),
    // Opera speed dial (256×160)
    OPERA_SPEED_DIAL_256x160("icon", "256x160");
    /**
     * The type for the particular favicon.
     */
    String type;
    /**
     * The dimension for the particular favicon.
     */
    String dimension;

    /**
     * type becomes the rel attribute and dimension the sizes attribute in printFavIcon.
     */
    private FAVICON(final String type, final String dimension) {
      this.type = type;
      this.dimension = dimension;
    }
  }

  /**
   * Prints the Favicons into the index.
   */
  public void printFavIcons(TextOutputStream out) {
    out.printin("<!-- favicon -->");

    // The .ico link sits inside an IE conditional comment, so only Internet Explorer reads it;
    // other browsers use the PNG below.
    out.printin("<!--[if IE]><link rel='shortcut icon' href='/image/icon/favicon.ico'  type='image/x-icon'><![endif]-->");

    // Only the 32x32 entry is used here; the other enum sizes need their own printFavIcon calls.
    printFavIcon("/image/icon/favicon-32.png", FAVICON.ADDRESS_BAR_32x32, out);
    out.printin("<!-- favicon -->");
  }

  /**
   * Prints the favicon into the current document.
   *
   * @param href
   * @param favicon
   * @param out
   */
  public void printFavIcon(final String href,
          final FAVICON favicon,
          TextOutputStream out) {
    // The href is inserted unchanged, e.g. rel='icon' href='/image/icon/favicon-32.png'
    // sizes='32x32'.
    out.printin(String.format("<link rel='%s' href='%s'  sizes='%s'>",
            favicon.type, href, favicon.dimension));
  }
//</editor-fold>
}
