/*
 * Builds the HTML shell of an ExtJS page. renderStart opens `<html>` and writes the head: meta
 * tags, favicon, style sheets, external scripts and a `_techneConfig` JavaScript variable.
 * renderEnd writes the body, which loads the ExtJS classes the viewport needs and creates it when
 * Ext is ready. Paths such as "{EXT}/..." are rewritten through a token map that setContextPath
 * fills. The shared techneConfig field and the items detached by setMainLayoutBlock feed both the
 * head and the body, so setMainLayoutBlock must run before renderStart, and renderStart before
 * renderEnd. renderNoncached separately merges per-user data such as permissions, preferences and
 * CSS classes into `_techneConfig`, serialised by toJson through a JAXB marshaller.
 */
package techne.format;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import techne.Globals;
import techne.TextOutputStream;
import techne.config.ExtJSConfig;
import techne.config.WebSocketConfig;
import techne.control.base.Componente;
import techne.control.base.Pagina;
import techne.control.base.Root;
import techne.control.description.Descriptor;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.format.ext.ExtUtil;
import techne.format.ext.TechneConfig;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.annotations.IncludeExternalScripts;
import techne.format.ext.annotations.IncludeStyleSheets;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.IExtContainer;
import techne.format.ext.pojo.LayoutConfig;
import techne.format.ext.pojo.PagePermissionsConfig;
import techne.format.ext.pojo.SessionReferencesConfig;
import techne.format.ext.pojo.UserInfoConfig;
import techne.format.ext.pojo.UserPreferencesConfig;
import techne.format.ext.pojo.ViewPortConfig;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.security.ModifyPermissions;
import techne.security.TechnePrincipal;

/**
 * Classe de <i>template</i> para formatação de páginas Web.
 */
public abstract class BasePageWrapper implements IPageWrapper
{
    public BasePageWrapper()
    {
        // printExternalScripts appends the uid as the only query parameter of each external script
        // URL. It is built from Globals.STARTUP_TIME, so those URLs change only when that value
        // changes.
        this.uid = "uid=" + Globals.STARTUP_TIME;
    }

    // region Propriedades

    private String contextPath;

    public void setContextPath(String contextPath)
    {
        // A null context path becomes "" so the tokens never expand to "null". Each call
        // overwrites the same five tokens. For example, with "/app", "{JQUERY}/x.js" normalises to
        // "/app/script/lib/jquery/x.js".
        this.contextPath = (contextPath != null ? contextPath : "");
        this.addPathTranslation("CTX", this.contextPath);
        this.addPathTranslation("EXT", this.contextPath + ExtJSConfig.PATH_EXT.getValue());
        this.addPathTranslation("EXT_CUSTOM", this.contextPath + ExtJSConfig.PATH_EXT_CUSTOM.getValue());
        this.addPathTranslation("ENSURE", this.contextPath + "/script/lib/ensure");
        this.addPathTranslation("JQUERY", this.contextPath + "/script/lib/jquery");
    }

    public String getContextPath()
    {
        return this.contextPath;
    }

    protected String getUid()
    {
        return uid;
    }

    private String uid;


    private String applicationTitle;

    public String getApplicationTitle()
    {
        return applicationTitle;
    }

    public void setApplicationTitle(String applicationTitle)
    {
        this.applicationTitle = applicationTitle;
    }

    private boolean renderInfo;

    public void setRenderInfo(boolean renderInfo)
    {
        this.renderInfo = renderInfo;
    }

    public boolean getRenderInfo()
    {
        return this.renderInfo;
    }

    private void setDescriptor(Descriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    private Descriptor descriptor;

    protected Descriptor getDescriptor()
    {
        return this.descriptor;
    }

    /**
     * The descriptor stays null until renderStart stores it, so this and the header/footer
     * builders only work after that call. A root that is not a Root throws ClassCastException.
     */
    protected Root getPage()
    {
        return (Root) this.getDescriptor().getRoot();
    }

    //endregion Propriedades

    // region Renderização da página - partes

    public void renderStart(Descriptor descriptor, TextOutputStream out)
    {
        // The descriptor is stored before anything is written, so subclass code reached from
        // renderHead (getViewPortConfig, getPage) can already read it.
        this.setDescriptor(descriptor);

        out.printin("<html>");

        this.renderHead(descriptor, out);
    }

    public void renderEnd(Descriptor descriptor, TextOutputStream out)
    {
        // renderBody reads techneConfig.viewPort and viewPortItems, which renderTechneConfig
        // filled during renderStart; calling renderEnd first would build the class list from empty
        // values.
        this.renderBody(descriptor, out);

        out.printun("</html>");
    }

    public TechneConfig getNoncachedConfig(Descriptor descriptor)
    {
        // Builds a fresh per-request config. Parts tied to a page (user info, session references,
        // unauthorized links, permissions) are filled only when the root is a Pagina. Each
        // SQLException is rethrown unchecked, which aborts the whole config.
        TechneConfig nonCached = new TechneConfig();
        Componente root = descriptor.getRoot();
        if (root instanceof Pagina)
        {
            Pagina pagina = (Pagina) root;

            nonCached.userInfo = this.createUserInfo();
            // forceUserInfo runs before createUserInfoMap, so whatever it sets for "usuario" is in
            // place when the map is built.
            pagina.forceUserInfo("usuario", descriptor);
            nonCached.userInfo.setValues(pagina.createUserInfoMap(descriptor));

            nonCached.sessionReferences = createSessionReferences();
            nonCached.sessionReferences.setValues(pagina.getSessionReferences());

            try
            {
                // Each kind of link is queried only when the page declares it; otherwise that
                // field keeps its TechneConfig default. The false/true argument selects plain
                // links versus links inside grid columns.
                nonCached.unauthorizedModules = pagina.getApplicationDescription(descriptor).queryUnauthorizedModules();

                if (pagina.hasHyperLinks(descriptor))
                    nonCached.unauthorizedLinks = pagina.getUnauthorizedLinks(false, descriptor);

                if (pagina.hasHyperLinkColumns(descriptor))
                    nonCached.unauthorizedLinkColumns = pagina.getUnauthorizedLinks(true, descriptor);

                if (pagina.hasLinkMethods(descriptor))
                    nonCached.unauthorizedLinkMethods = pagina.getUnauthorizedMethods(false, descriptor);

                if (pagina.hasLinkMethodColumns(descriptor))
                    nonCached.unauthorizedLinkMethodColumns = pagina.getUnauthorizedMethods(true, descriptor);

                if (pagina.hasLinkReports(descriptor))
                    nonCached.unauthorizedLinkReports = pagina.getUnauthorizedReports(false, descriptor);

                if (pagina.hasLinkReportColumns(descriptor))
                    nonCached.unauthorizedLinkReportColumns = pagina.getUnauthorizedReports(true, descriptor);
            }
            catch (SQLException e)
            {
                throw new RuntimeException(e);
            }
        }

        TechnePrincipal principal = Globals.getRequestPrincipal();

        // Without a principal, layout editing is reported as not allowed.
        nonCached.alteraLayout = (principal != null && principal.getAlteraLayout());

        final PadTela padTela = principal.getPadTela();
        try
        {
            nonCached.cssPadAces = this.createCssPadAces(principal.getPadAces());
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }

        // The FABRICA pattern adds no class. Any other pattern becomes a lower-case CSS class; a
        // pattern named "X" yields "t-padtela-x".
        if (padTela != PadTela.FABRICA)
            nonCached.cssPadTela = "t-padtela-" + padTela.getNome().toLowerCase();

        if (root instanceof Pagina)
        {
            Pagina pagina = (Pagina) root;
            try
            {
                // Permissions are looked up by descriptor name and application. Roots that are not
                // a Pagina get insert, update and delete all allowed.
                ModifyPermissions permissions = principal.getPermissions(descriptor.getNome(), pagina.getApplication(descriptor));
                nonCached.pagePermissions = new PagePermissionsConfig(permissions.canInsert(), permissions.canUpdate(), permissions.canDelete());
            }
            catch (SQLException e)
            {
                throw new RuntimeException(e);
            }
        }
        else
            nonCached.pagePermissions = new PagePermissionsConfig(true, true, true);

        // The attribute must be a Long or absent; any other type throws ClassCastException here.
        nonCached.timestamp = (Long) principal.getAttribute("timestamp");

        // Preferences are loaded only for transaction descriptors and are keyed by the principal's
        // name and the transaction id.
        if (descriptor instanceof TransacaoDescription)
        {
            ILayoutConnection cn;
            try
            {
                cn = LayoutConnection.get();
            }
            catch (SQLException e)
            {
                throw new RuntimeException(e);
            }
            final String userId = Globals.getRequestPrincipal().getName();

            nonCached.userPreferences = this.createUserPreferences();

            try
            {
                // Each row supplies two strings, at index 0 and 1, which are passed to addControle
                // in row order.
                List<Object[]> prefs = cn.loadUserPreferences(userId, ((TransacaoDescription) descriptor).getId());

                if (prefs.size() > 0)
                {
                    for (int i = 0; i < prefs.size(); i++)
                        nonCached.userPreferences.addControle((String) prefs.get(i)[0], (String) prefs.get(i)[1]);
                }
            }
            catch (Exception e)
            {
                // Any failure while loading leaves an empty preferences object instead of a
                // partial one, so the page still renders.
                e.printStackTrace();

                nonCached.userPreferences = this.createUserPreferences();
            }
        }

        return nonCached;
    }

    public void renderNoncached(Descriptor descriptor, TextOutputStream out)
    {
        // The emitted script merges into the `_techneConfig` variable that renderHead declares, so
        // this block must come after the head in the page. Ext.apply copies each non-cached
        // property over the cached one.
        out.printin("<script language='javascript'>");

        TechneConfig nonCached = this.getNoncachedConfig(descriptor);

        out.print("Ext.apply(_techneConfig, ");

        try
        {
            // Any failure in serialisation, checked or not, is rethrown unchecked, leaving the
            // script block unterminated in the output.
            this.toJson(nonCached, out);
        }
        catch (Throwable throwable)
        {
            throw new RuntimeException(throwable);
        }

        out.println(");");

        out.printun("</script>");
    }

    /**
     * Writes the head in a fixed order: charset and compatibility meta tags, title, favicon, style
     * sheets, external scripts, then the inline config script. Each printin is matched by a
     * printun so indentation returns to its starting depth.
     */
    protected void renderHead(Descriptor descriptor, TextOutputStream out)
    {
        Root pagina = (Root) descriptor.getRoot();

        out.printin("<head>");

        out.println("<meta http-equiv='Content-Type' content='text/html;charset=UTF-8'>");
        out.println("<meta http-equiv='X-UA-Compatible' content='IE=edge' />");

        out.println("<title>" + pagina.getTitle(descriptor) + "</title>");

        this.printFavicon(out);
        out.println();

        this.printStyleSheets(descriptor, out);
        out.println();

        this.printExternalScripts(descriptor, out);

        out.printin("<script type=\"text/javascript\">");

        this.renderTechneConfig(descriptor, out, pagina);

        out.printun("</script>");
        out.printun("</head>");
    }

    protected void printFavicon(TextOutputStream out)
    {
        // If only one location is set, it serves both browsers. If neither is set, no favicon
        // markup is written.
        String faviconIE = this.getFaviconLocation(true);
        String favicon = this.getFaviconLocation(false);
        if (faviconIE == null && favicon == null)//Caso nao exista favicon.
            return;

        if (faviconIE == null)
            faviconIE = favicon;
        else
        if(favicon == null)
            favicon = faviconIE;

        out.printin("<!-- favicon -->");
        // The conditional comment is read only by legacy Internet Explorer, which receives the
        // `.ico` variant.
        out.println("<!--[if IE]><link rel='shortcut icon' href='" + faviconIE + "'  type='image/x-icon'/><![endif]-->");
        out.println("<link rel='icon' href='" + favicon + "'  sizes='32x32' type='image/x-icon'/>");
        out.printun("<!-- favicon -->");
    }

    /**
     * Deve Renderizar as folhas de estilo usadas pela página.
     */
    protected void printStyleSheets(Descriptor descriptor, TextOutputStream out)
    {
        // Style sheets are normalised here, while scripts are normalised inside
        // printExternalScript.
        for (String style : getStyleSheets(descriptor))
            this.printStyleSheet(out, this.normalizePath(style));
    }

    /**
     * Renderiza os scripts externos a serem incluídos na página.
     */
    protected void printExternalScripts(Descriptor descriptor, TextOutputStream out)
    {
        for (String externalScript : getExternalScripts(descriptor))
            this.printExternalScript(out, externalScript, uid);
    }

    /**
     * Obtém a lista de folhas de estilo a serem incluídas na página.
     *
     * @param descriptor Descritor da página.
     * @return Lista de folhas de estilo a serem incluídas.
     */
    public List<String> getStyleSheets(Descriptor descriptor)
    {
        // ext-all.css always comes first. Entries from an @IncludeStyleSheets annotation on the
        // runtime class are appended after it in their declared order.
        List<String> styleSheets = new LinkedList<String>(Arrays.asList("{EXT}/resources/css/ext-all.css" //
        ));

        IncludeStyleSheets styleSheetsAnnotation = this.getClass().getAnnotation(IncludeStyleSheets.class);
        if (styleSheetsAnnotation != null)
            styleSheets.addAll(Arrays.asList(styleSheetsAnnotation.styleSheets()));

        return styleSheets;
    }

    /**
     * Obtém a lista de scripts externos a serem incluídos na página.
     *
     * @param descriptor Descritor da página.
     * @return Lista de scripts externos a serem incluídos.
     */
    public List<String> getExternalScripts(Descriptor descriptor)
    {
        // The Ext core script and its pt_BR locale come first, so any scripts added by
        // @IncludeExternalScripts load after Ext.
        List<String> scripts = new LinkedList<String>(Arrays.asList(//
                "{EXT}/ext-all-debug.js" //
                ,"{EXT}/locale/ext-lang-pt_BR.js" //
        ));

        IncludeExternalScripts scriptsAnnotation = this.getClass().getAnnotation(IncludeExternalScripts.class);
        if (scriptsAnnotation != null)
            scripts.addAll(Arrays.asList(scriptsAnnotation.externalScripts()));

        return scripts;
    }

    // endregion Renderização da página

    // region Facilitadores para conversão de paths

    private Map<String, String> pathTranslator = new HashMap<String, String>();

    /**
     * A null replacement becomes "". Adding the same key again replaces the earlier value.
     */
    public void addPathTranslation(String match, String replacement)
    {
        this.pathTranslator.put(match, (replacement != null ? replacement : ""));
    }

    /**
     * Null or empty paths are returned unchanged. For each entry, "{KEY}" is replaced through
     * String.replaceAll: the key sits inside a regular expression and the value is a replacement
     * string, so characters special to either are interpreted, not copied. Entries are applied in
     * HashMap order. For example, with CTX = "/app", "{CTX}/a.css" becomes "/app/a.css".
     */
    public String normalizePath(String path)
    {
        if (path == null || path.length() == 0)
            return path;

        String thePath = path;

        for (Map.Entry<String, String> entry : this.pathTranslator.entrySet())
            thePath = thePath.replaceAll("\\{" + entry.getKey() + "\\}", entry.getValue());

        return thePath;
    }

    // endregion Facilitadores para conversão de paths

    // region Controle de estilos e scripts

    protected final void printStyleSheet(TextOutputStream out, String styleSheet)
    {
        out.println("<link href='" + styleSheet + "' type='text/css' rel='stylesheet'>");
    }

    /**
     * The first parameter is joined with "?" and later ones with "&". For example, ("a.js",
     * "uid=1", "x=2") gives src='a.js?uid=1&x=2'; with no parameters the URL is left as
     * normalised.
     */
    protected final void printExternalScript(TextOutputStream out, String externalScript, String... parameters)
    {
        out.print("<script language='javascript' src='");
        out.print(this.normalizePath(externalScript));
        for (int i = 0; i < parameters.length; i++)
        {
            out.print(i == 0 ? "?" : "&");
            out.print(parameters[i]);
        }
        out.println("'></script>");
    }

    // endregion Controle de estilos e scripts

    // ------------------------------------------------------------------------------------------------------------------------------------------

    // region Renderização do cabalho da página

    protected void renderTechneConfig(Descriptor descriptor, TextOutputStream out, Root pagina)
    {
        // Fills the shared techneConfig from configuration and the page, then writes it as the
        // `_techneConfig` variable.
        this.techneConfig.debugMode = ExtJSConfig.DEBUG_MODE.getBooleanValue();
        this.techneConfig.ajaxTimeout = ExtJSConfig.EXT_REQUEST_TIMEOUT.getIntegerValue();

        final String contextPath = this.getContextPath();
        final String appPath = pagina.getApplicationDescription(descriptor).getPath();

        this.techneConfig.contextRoot = contextPath;
        this.techneConfig.appPath = appPath;
        // With context "/app" and an Ajax URL of "ajax", this gives "/app/ajax".
        this.techneConfig.ajaxUrl = contextPath + '/' + pagina.getAjaxUrl(descriptor);
        this.techneConfig.helpUrl = Globals.getHelpUrl();

        // Both viewport variants are built now. The body chooses between them in the browser,
        // depending on whether the page is inside a frame.
        this.techneConfig.viewPortItems = this.mainLayoutItems;

        this.techneConfig.viewPort = this.getViewPortConfig(false);

        this.techneConfig.viewPortForFrame = this.getViewPortConfig(true);

        out.print("var _techneConfig = ");

        try
        {
            this.toJson(this.techneConfig, out);

            out.println(";");
        }
        catch (JAXBException e)
        {
            // On failure, "{}" still defines the variable so later scripts can reference it. The
            // script tag is closed early and an error heading is written; the stack trace is shown
            // only in debug mode.
            e.printStackTrace();

            out.print("{};");
            out.printun("</script>");
            out.println("<h1>Erro interno da aplicação.</h1>");
            if (ExtJSConfig.DEBUG_MODE.getBooleanValue())
            {
                out.printin("<pre>");
                e.printStackTrace(out.getPrintStream());
                out.printun("</pre>");
            }
        }
    }

    private void buildRequiredExtClasses(ExtConfig cfg, List<String> required)
    {
        // Inclui as dependências de todos os filhos, se for container
        if (cfg instanceof IExtContainer)
            this.buildRequiredExtClasses(((IExtContainer) cfg).getItems(), required);

        // Verifica as propriedades que são objetos de alguma classe ExtJS
        for (Field field : cfg.getClass().getDeclaredFields())
        {
            try
            {
                Object val = field.get(cfg);
                if (val instanceof ExtConfig)
                    this.buildRequiredExtClasses((ExtConfig) val, required);
            }
            catch (IllegalArgumentException | IllegalAccessException ignored)
            {
            }
        }

        ExtRequire extRequire = cfg.getClass().getAnnotation(ExtRequire.class);
        if (extRequire != null)
        {
            for (String cls : extRequire.classes())
                cfg.includeExtClass(cls);
        }

        for (String cls : cfg.extClasses)
        {
            if (!required.contains(cls))
                required.add(cls);
        }
    }

    private void buildRequiredExtClasses(List<ExtConfig> cfgs, List<String> required)
    {
        // A null list is ignored, so configs without items add nothing.
        if (cfgs != null)
        {
            for (ExtConfig item : cfgs)
                this.buildRequiredExtClasses(item, required);
        }
    }

    /**
     * The viewport's classes are collected before those of the detached main-layout items; both
     * share one list, so duplicates are dropped across the two.
     */
    public List<String> getRequiredExtClasses(ExtConfig cfg, List<ExtConfig> items)
    {
        List<String> required = new LinkedList<String>();
        this.buildRequiredExtClasses(cfg, required);
        this.buildRequiredExtClasses(items, required);
        return required;
    }

    protected void renderBody(Descriptor descriptor, TextOutputStream out)
    {
        out.printin("<body>");

        out.printin("<script type=\"text/javascript\">");

        // The Techne namespace is mapped to the application's own script folder, so Ext.Loader can
        // resolve the Techne.* classes required below.
        out.println("Ext.Loader.setPath('Techne', '" + this.getContextPath() + "/script/Techne');");

        // In debug mode Ext.Loader stops appending its cache-busting parameter to the class files
        // it fetches.
        if (ExtJSConfig.DEBUG_MODE.getBooleanValue())
            out.println("Ext.Loader.setConfig({ disableCaching: false });");

        // Pega todas as classes que o viewPort depende
        ExtUtil.require(out, this.getRequiredExtClasses(this.techneConfig.viewPort, this.techneConfig.viewPortItems));

        // Chosen in the browser: the top-level window gets viewPort and a page inside a frame gets
        // viewPortForFrame.
        String cfg = "(window.top === window.self) ? _techneConfig.viewPort : _techneConfig.viewPortForFrame";

        ExtUtil.createOnReady(out, "Ext.container.Viewport", cfg);
        // These handlers run after the viewport is created and test that each Techne class exists
        // before calling it.
        ExtUtil.onReady(out, "if(Techne && Techne.core.Base) { Techne.core.Base.registerDependencies(); }");
        ExtUtil.onReady(out, "if(Techne && Techne.core.Commands) { Techne.core.Commands.checkPageCommands(); }");
        ExtUtil.onReady(out, "if(Techne && Techne.core.ComponentManager) Techne.core.ComponentManager.refreshAll();");

        if(WebSocketConfig.IS_ACTIVE.getBooleanValue())
        {
            // Added only when web sockets are enabled; the class is loaded on demand and pointed
            // at the "/echoAll" path.
            ExtUtil.onReady(out, "Ext.require('Techne.util.WebSocket', function() { Techne.util.WebSocket.webSocketPath = \"/echoAll\"; Techne.util.WebSocket.initialize(); });");
        }

        out.printun("</script>");

        out.printun("</body>");
    }

    // endregion Renderização do cabalho da página

    // ------------------------------------------------------------------------------------------------------------------------------------------

    // region Renderização do conteúdo da página

    protected TechneConfig techneConfig = new TechneConfig();

    /**
     * Referência ao bloco com o layout principal.
     */
    protected LayoutConfig mainLayout;

    /**
     * Detaches the items from the layout and keeps them in mainLayoutItems, from which
     * renderTechneConfig publishes them as viewPortItems. The layout itself is left with null
     * items. A null cfg throws NullPointerException.
     */
    public void setMainLayoutBlock(LayoutConfig cfg)
    {
        this.mainLayout = cfg;
        this.mainLayoutItems = cfg.getItems();
        this.mainLayout.setItems(null);
    }

    public LayoutConfig getMainLayoutBlock()
    {
        return mainLayout;
    }

    protected List<ExtConfig> mainLayoutItems;

    /**
     * Base para criação da ViewPort da aplicação. ViewPorts dinâmicas podem ser criadas através
     * da sobrecarga deste método.
     *
     * @return O bloco do {@link ViewPortConfig} da aplicação.
     */
    public abstract ViewPortConfig getViewPortConfig(boolean forFrame);

    /**
     * Declares the "techneConfig" root element for TechneConfig. toJson adds this registry to its
     * JAXB context so the marshaller can write a TechneConfig as a root.
     */
    @XmlRegistry
    public class TechneConfigObjectFactory
    {
        @XmlElementDecl(name = "techneConfig")
        public JAXBElement<TechneConfig> createBar(TechneConfig config)
        {
            JAXBElement<TechneConfig> element = new JAXBElement<TechneConfig>(new QName("techneConfig"), TechneConfig.class, config);

            return element;
        }
    }

    /**
     * Uses the same walk as buildRequiredExtClasses, but collects each concrete config class once,
     * with children before parents. JAXB only knows subclasses that are passed into its context,
     * which is why every class in the tree is gathered. Null configs are ignored.
     */
    protected void buildPOJOClasses(ExtConfig cfg, List<Class<?>> classes)
    {
        if (cfg == null)
            return;

        if (cfg instanceof IExtContainer)
            // Inclui as dependências de todos os filhos, se for container
            this.buildPOJOClasses(((IExtContainer) cfg).getItems(), classes);

        // Verifica as propriedades que são objetos de alguma classe ExtJS
        if (cfg.getClass() != null)
        {
            for (Field field : cfg.getClass().getDeclaredFields())
            {
                try
                {
                    Object val = field.get(cfg);
                    if (val instanceof ExtConfig)
                        this.buildPOJOClasses((ExtConfig) val, classes);
                }
                catch (IllegalArgumentException | IllegalAccessException ignored)
                {
                }
            }
        }

        if (cfg != null && !classes.contains(cfg.getClass()))
            classes.add(cfg.getClass());
    }

    protected void buildPOJOClasses(List<ExtConfig> cfgs, List<Class<?>> classes)
    {
        if (cfgs != null)
        {
            for (ExtConfig item : cfgs)
                this.buildPOJOClasses(item, classes);
        }
    }

    /**
     * A new JAXB context is built on each call from the classes found under viewPort and
     * viewPortItems, plus ExtConfig and the element registry. For non-cached configs those two
     * fields are usually empty, so only the base classes are registered.
     */
    public void toJson(TechneConfig cfg, TextOutputStream out) throws JAXBException
    {
        // Generates POJO list
        List<Class<?>> classes = new ArrayList<Class<?>>();

        this.buildPOJOClasses(cfg.viewPort, classes);
        this.buildPOJOClasses(cfg.viewPortItems, classes);

        classes.add(ExtConfig.class);
        classes.add(TechneConfigObjectFactory.class);

        Class<?>[] classArray = classes.toArray(new Class<?>[classes.size()]);

        JAXBContext jaxbContext = JAXBContext.newInstance(classArray);

        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

        marshaller.marshal(cfg, out.getPrintStream());
    }

    /**
     * Factory hooks such as this and createSessionReferences and createUserPreferences let
     * subclasses supply a subclass of the config.
     */
    public UserInfoConfig createUserInfo()
	{
		return new UserInfoConfig();
	}

	public SessionReferencesConfig createSessionReferences()
	{
		return new SessionReferencesConfig();
	}

	/**
	 * Maps each access pattern to a CSS class, so {"a","b"} becomes ["t-padaces-a","t-padaces-b"].
	 * A null array yields null rather than an empty list.
	 */
	private List<String> createCssPadAces(String[] padAces)
	{
		if (padAces == null)
			return null;

		List<String> cssPadAces = new LinkedList<String>();

		for (String pad : padAces)
			cssPadAces.add("t-padaces-" + pad);

		return cssPadAces;
	}

	protected UserPreferencesConfig createUserPreferences()
	{
		return new UserPreferencesConfig();
	}

    /**
     * Default icon locations, without the context path. A subclass returning null for both
     * suppresses the favicon markup, and returning null for one reuses the other.
     */
    protected String getFaviconLocation(boolean ie)
    {
        if(ie)
            return "/image/icon/favicon.ico";

        return "/image/icon/favicon-32.png";
    }

    /**
     * Returns null when the page has no header or it is "?". Otherwise it returns a borderless
     * north-region block with the "htmlHeader" class holding the header HTML. It needs renderStart
     * to have stored the descriptor.
     */
    protected LayoutConfig getHtmlHeaderConfig()
    {
        final String htmlHeader = getPage().getHtmlHeader();
        if(htmlHeader == null || "?".equals(htmlHeader))
            return null;

        LayoutConfig cfg = new LayoutConfig();
        cfg.addCls("htmlHeader");
        cfg.html = htmlHeader;
        cfg.region = ExtConfig.RegionEnum.north;
        cfg.border = false;

        return cfg;
    }

    protected LayoutConfig getHtmlFooterConfig()
    {
        // Mirrors the header: null or "?" gives no block, and otherwise a borderless south-region
        // block with the "htmlFooter" class is returned.
        final String htmlFooter = getPage().getHtmlFooter();
        if(htmlFooter == null || "?".equals(htmlFooter))
            return null;

        LayoutConfig cfg = new LayoutConfig();
        cfg.addCls("htmlFooter");
        cfg.html = htmlFooter;
        cfg.region = ExtConfig.RegionEnum.south;
        cfg.border = false;

        return cfg;
    }

    // endregion Renderização do conteúdo da página

}
