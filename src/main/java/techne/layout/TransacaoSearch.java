/*
 * Runs a free-text search over the transactions visible to the logged-in user, working on the
 * techne.cronos Transacao type rather than the layout list class. For a pattern and every member
 * of its hierarchy, load first gathers titles from the page XML of each application, factories
 * before customizations, and then merges database rows that can retitle, drop or add entries.
 * getTransacoes turns the result into one lowercase index string per transaction and keeps it in a
 * static per-pattern cache. search matches a query against that index and filters the hits by
 * authorization, searchability and related applications. The static fields are shared by all
 * instances and overwritten by each constructor call.
 */
package techne.layout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.Globals;
import techne.StrLib;
import techne.TechneException;
import techne.Tree;
import techne.XmlLib;
import techne.control.base.ClassePropriedade;
import techne.control.base.Classes;
import techne.control.base.ClassesTree;
import techne.control.base.Pagina;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.cronos.Transacao;
import techne.data.description.ApplicationDescription;
import techne.data.description.IApplication;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.library.TechneCollections;
import techne.security.TechnePrincipal;

public class TransacaoSearch {


    /**
     * Per-pattern cache of index strings. Every access goes through synchronized (cache), and an
     * entry stays until clearCache removes it.
     */
    private static Map<PadTela, Map<Transacao, String>> cache = new HashMap<PadTela, Map<Transacao, String>>();
    private static List<IApplication> sortedApplications;
    private static String basePath;
    private static int isSearchablePropertyId;
    private static TransacaoSearch instance;
    /**
     * Application filter used only by searchByNamePrecisely; null or empty means no filter.
     */
    private String aplicacao;
    
    public void setAplicacao(String aplicacao) {
        this.aplicacao = aplicacao;
    }
    
    /**
     * Fills the static state shared by every instance. Sorting puts factory applications first, so
     * titles read later from customizations overwrite them. isSearchablePropertyId is the database
     * id of the isSearchable property found in classes.
     */
    public TransacaoSearch(String basePath, IApplication[] applications, ClassesTree classes) {
        TransacaoSearch.basePath = basePath;
        sortedApplications = sort(applications);
        isSearchablePropertyId = ClassePropriedade.getProprierty(classes, "isSearchable").getDbId();
    }

    public TransacaoSearch() {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates the instance on the first call, taking the data root from the cronos.dataroot system
     * property and the applications and classes known at that moment.
     */
    public static TransacaoSearch getInstance() {
        if (instance == null) {
            String basePath =  System.getProperty("cronos.dataroot");
            instance = new TransacaoSearch(basePath, ApplicationDescription.getApplications(), Classes.getClasses());
        }
        return instance;
    }
    
    /**
     * Makes two passes over the pattern hierarchy: all XML titles first, then database rows. This
     * order lets the database override a title, remove an entry or add one that has no XML; with
     * the passes reversed, XML titles would overwrite database titles and re-add removed entries.
     */
    public List<Transacao> load(PadTela padrao) throws SQLException {
        List<Transacao> list = new ArrayList<Transacao>();
        for (PadTela p : Pagina.queryPadraoHierarq(padrao, true)) {
            for (IApplication application : sortedApplications) {
                readXmlTitles(application, p, basePath, list);
            }
        }
        for (PadTela p : Pagina.queryPadraoHierarq(padrao, true)) {
            for (IApplication application : sortedApplications) {
                query(application.getId(), p, list);
            }
        }
        return list;
    }

    /**
     * Works like the three-argument query, but walks the pattern hierarchy and only handles the
     * application whose id equals aplicacaoId.
     */
    public void query(Integer aplicacaoId, PadTela padrao, List<Transacao> list, Boolean isTest) throws SQLException {
        for (PadTela p : Pagina.queryPadraoHierarq(padrao, true)) {
            for (IApplication application : sortedApplications) {
                if (aplicacaoId.equals(application.getId())) {
                    query(application.getId(), p, list);
                }
            }
        }
    }
    
    /**
     * Merges database rows for one application and pattern into list. tSearchableProp carries the
     * stored isSearchable values and tTitleProp the titles; transactions of the "__menu" module
     * are skipped.
     */
    public void query(Integer aplicacaoId, PadTela padrao, List<Transacao> list) throws SQLException {
        ILayoutConnection cn = LayoutConnection.get();
        List<Transacao> tSearchableProp = cn.queryTransacaoWithProperty(aplicacaoId, padrao, isSearchablePropertyId);
        List<Transacao> tTitleProp = cn.queryTransacao(aplicacaoId, padrao);
        for (Transacao t : tTitleProp){
            if(!"__menu".equals(t.getModulo())) {
                Boolean isSearchable = isSearchable(t, tSearchableProp);
                list = putIfIsSearchable(t, list, isSearchable);
            }
        }
    }
    
    /**
     * The first row with the same module and name decides. A transaction with no such row counts
     * as searchable, so a missing property gives true.
     */
    private Boolean isSearchable(Transacao t, List<Transacao> tSearchableProp) {
        for(Transacao ts : tSearchableProp){
            if(t.getModulo().equals(ts.getModulo()) && t.getTransacao().equals(ts.getTransacao())){
                if(ts.isSearchable()){
                    return true;
                }
                else
                    return false;
            }
        }
        return true;
    }
    
    /**
     * There are three outcomes for t. If it is already present and searchable, its title replaces
     * the existing one while the existing application stays. If it is present but not searchable,
     * it is removed. If it is absent, it is added only when searchable and not marked excluded in
     * the database. The loop runs over a copy, so removing from list cannot disturb the iteration.
     */
    private List<Transacao> putIfIsSearchable(Transacao t, List<Transacao> list, Boolean isSearchable) throws SQLException {
        List<Transacao> listCp = new ArrayList<Transacao>();
        listCp.addAll(list);
        for(Transacao ts : listCp){
            if(t.getModulo().equals(ts.getModulo()) && t.getTransacao().equals(ts.getTransacao())){
                if(isSearchable){
                    ts.setTitulo(t.getTitulo());
                    return list;
                }
                else {
                    list.remove(ts);
                    return list;
                }
            }
        }
        ILayoutConnection cn = LayoutConnection.get();
        if(isSearchable && !cn.isTransacaoExcluida(t.getAplicacao(), t.getTransacao(), t.getModulo())) {
            put(list, t.getModulo(), t.getTransacao(), t.getAplicacao(), t.getTitulo());
        }
        return list;
    }


    /**
     * Walks every transaction XML in the application's home package and puts one entry per page
     * that is not marked isSearchable false. Documents of other patterns are skipped by an
     * identity comparison with padrao.
     */
    public static void readXmlTitles(IApplication application, final PadTela padrao, String basePath, final List<Transacao> list) {
        final String homePackage = application.getHomePackage();
        final String aplicacao = application.getName();
        new XmlReader(basePath, homePackage).readTransacoes(new XmlReader.ITransacaoHandler() {
            @Override
            public boolean handle(String modulo, PadTela transacaoPadrao, Document doc, String filePath) {
                if(transacaoPadrao != padrao) {
                    return true;
                }
                // The title comes from the explicit title property. Failing that, when ancest is
                // "true", it is the title or name of the factory page with the same module and
                // page; otherwise it is the page name itself.
                Element elemPage = (Element) XmlLib.selectSingleNode(doc, "//componente[@classe='component/page']");
                if (elemPage == null) {
                    return false;
                }
                Element elemSearchable = (Element) XmlLib.selectSingleNode(elemPage, "propriedades/propriedade[@nome='isSearchable']");
                if(elemSearchable != null && "false".equals(elemSearchable.getAttribute("valor"))) {
                    return true;
                }
                String page = elemPage.getAttribute("nome");
                String ancest = elemPage.getAttribute("ancest");
                Element elemTitle = (Element) XmlLib.selectSingleNode(elemPage, "propriedades/propriedade[@nome='title']");
                String title;
                if (elemTitle != null) {
                    title = elemTitle.getAttribute("valor");
                }
                else if ("true".equals(ancest)) {
                    // The ancestor document is always read from cronos.dataroot with
                    // PadTela.FABRICA, not from the basePath passed to readXmlTitles.
                    String basePath = System.getProperty("cronos.dataroot");
                    Document docPai = TransacaoDescription.readXml(aplicacao, modulo, page, PadTela.FABRICA, basePath);
                    Element elemPagePai = (Element) XmlLib.selectSingleNode(docPai, "//componente[@classe='component/page']");
                    if (elemPagePai == null) {
                        return false;
                    }
                    Element elemSearchablePai = (Element) XmlLib.selectSingleNode(elemPagePai, "propriedades/propriedade[@nome='isSearchable']");
                    if(elemSearchablePai != null && "false".equals(elemSearchablePai.getAttribute("valor"))) {
                        return false;
                    }
                    String pagePai = elemPagePai.getAttribute("nome");
                    Element elemTitlePai = (Element) XmlLib.selectSingleNode(elemPagePai, "propriedades/propriedade[@nome='title']");
                    if (elemTitlePai != null) {
                        pagePai = elemTitlePai.getAttribute("valor");
                    }
                    title = pagePai;
                    
                }
                else {
                    title = page;
                }
                // Titles are stored HTML-escaped, and search unescapes them again before matching.
                put(list, modulo, page, aplicacao, StringEscapeUtils.escapeHtml(title));
                return true;
            }
            // Same logic as the four-argument handler, except that a page marked isSearchable
            // false returns false instead of true.
            @Override
            public boolean handle(String modulo, PadTela transacaoPadrao, Document doc, String filePath, boolean isFabrica) {
                if(transacaoPadrao != padrao) {
                    return true;
                }
                Element elemPage = (Element) XmlLib.selectSingleNode(doc, "//componente[@classe='component/page']");
                if (elemPage == null) {
                    return false;
                }
                Element elemSearchable = (Element) XmlLib.selectSingleNode(elemPage, "propriedades/propriedade[@nome='isSearchable']");
                if(elemSearchable != null && "false".equals(elemSearchable.getAttribute("valor"))) {
                    return false;
                }
                String page = elemPage.getAttribute("nome");
                String ancest = elemPage.getAttribute("ancest");
                Element elemTitle = (Element) XmlLib.selectSingleNode(elemPage, "propriedades/propriedade[@nome='title']");
                String title;
                if (elemTitle != null) {
                    title = elemTitle.getAttribute("valor");
                }
                else if ("true".equals(ancest)) {
                    String basePath = System.getProperty("cronos.dataroot");
                    Document docPai = TransacaoDescription.readXml(aplicacao, modulo, page, PadTela.FABRICA, basePath);
                    Element elemPagePai = (Element) XmlLib.selectSingleNode(docPai, "//componente[@classe='component/page']");
                    if (elemPagePai == null) {
                        return false;
                    }
                    Element elemSearchablePai = (Element) XmlLib.selectSingleNode(elemPagePai, "propriedades/propriedade[@nome='isSearchable']");
                    if(elemSearchablePai != null && "false".equals(elemSearchablePai.getAttribute("valor"))) {
                        return false;
                    }
                    String pagePai = elemPagePai.getAttribute("nome");
                    Element elemTitlePai = (Element) XmlLib.selectSingleNode(elemPagePai, "propriedades/propriedade[@nome='title']");
                    if (elemTitlePai != null) {
                        pagePai = elemTitlePai.getAttribute("valor");
                    }
                    title = pagePai;
                    
                }
                else {
                    title = page;
                }
                put(list, modulo, page, aplicacao, StringEscapeUtils.escapeHtml(title));
                return true;
            }
        }, false);
    }

    /**
     * Loads and indexes a pattern on its first request while holding the cache lock, so concurrent
     * callers for any pattern wait until it finishes. An SQLException surfaces as RuntimeException
     * and leaves nothing cached for that pattern.
     */
    private Map<Transacao, String> getTransacoes(PadTela padrao) {
        Map<Transacao, String> map;
        synchronized (cache) {
            if (cache.containsKey(padrao)) {
                map = cache.get(padrao);
            }
            else {
                List<Transacao> list;
                try {
                    list = load(padrao);
                }
                catch (SQLException e) {
                    throw new RuntimeException(e);
                }
                map = new HashMap<Transacao, String>();
                for (Transacao t : list) {
                    map.put(t, getIndex(t));
                }
                cache.put(padrao, map);
            }
        }
        return map;
    }
    
    /**
     * Warms the cache for every pattern in the tree.
     */
    public void loadCache(Tree<PadTela> padroes) {
        for (PadTela padTela : padroes) {
            getTransacoes(padTela);
        }
    }

    public static void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    public static void clearCache(PadTela padrao) {
        synchronized (cache) {
            cache.remove(padrao);
        }
    }

    /**
     * Precondition: a request principal must exist, otherwise TechneException is thrown. When
     * aplicacao is given, refs collects it, the applications it references and every application
     * that references it, and only transactions of those applications are returned.
     */
    public List<Transacao> search(String query, String aplicacao) {
        TechnePrincipal principal = Globals.getRequestPrincipal();
        if (principal == null) {
            throw new TechneException("Usuário não autenticado");
        }
        List<String> refs = new ArrayList<String>();
        if(aplicacao != null && !"".equals(aplicacao) ) {
            ApplicationDescription app = ApplicationDescription.findApplication(aplicacao);
            refs = app.getReferences(aplicacao);
            if (refs == null) {
                refs = new ArrayList<String>();
            }
            refs.add(aplicacao);
            for(ApplicationDescription appDesc: ApplicationDescription.findApplications()) {
                List<String> appRef = appDesc.getReferences(appDesc.getName());
                if(appRef != null && appRef.contains(aplicacao)) {
                    refs.add(appDesc.getName());
                }
            }
        }
        Map<Transacao, String> map = getTransacoes(principal.getPadTela());
        // The query is lowercased, normalized the same way as the index and quoted, so regex
        // characters match literally. The test is plain containment: "Cli" becomes "cli" and
        // matches the index "clientes cad cli".
        String nquery = Pattern.quote(StrLib.RemoverAcentos.remover(query.toLowerCase()));
        List<Transacao> list = new ArrayList<Transacao>();
        for (Map.Entry<Transacao, String> en : map.entrySet()) {
            // Index values hold escaped titles, so they are unescaped and normalized again before
            // matching.
            String value = StrLib.RemoverAcentos.remover(StringEscapeUtils.unescapeHtml(en.getValue()));
            if (value.matches(".*" + nquery + ".*")) {
                Transacao t = en.getKey();
                boolean hasAuthorization;
                // Authorization is checked for each match against the principal, so users of one
                // pattern share the cached index but can get different results.
                try {
                    hasAuthorization = principal.hasAuthorization(t.getTransacao(), t.getAplicacao());
                }
                catch (SQLException e) {
                    throw new RuntimeException(e);
                }
                if (hasAuthorization &&
                    t.isSearchable() &&
                    (aplicacao == null || "".equals(aplicacao) || (refs.contains(t.getAplicacao())))
                    ) {
                    list.add(t);
                }
            }
        }
        // Results are ordered by title, with untitled entries last.
        Collections.sort(list, new Comparator<Transacao>() {
            @Override
            public int compare(Transacao t1, Transacao t2) {
                if (t1.getTitulo() == null) {
                    return t2.getTitulo() == null ? 0 : 1;
                }
                if (t2.getTitulo() == null) {
                    return -1;
                }
                return t1.getTitulo().compareTo(t2.getTitulo());
            }
        });
        return list;
    }

    /**
     * Returns the first result, in title order, whose name equals transacaoNome exactly and
     * case-sensitively, filtered by the aplicacao field; returns null when there is none.
     */
    public Transacao searchByNamePrecisely(String transacaoNome) {
        List<Transacao> list = search(transacaoNome, aplicacao);
        for (Transacao transacao : list) {
            if (transacao.getTransacao().equals(transacaoNome)) {
                return transacao;
            }
        }
        return null;
    }

    /**
     * Builds "/aplicacao/modulo/transacao.tp" only when all three parts are non-empty; for example
     * "vendas", "cad" and "cli" give "/vendas/cad/cli.tp". Otherwise it returns null.
     */
    public String getLuckyUrl(String transacaoNome) {
        String url = null;
        Transacao ts = searchByNamePrecisely(transacaoNome);
        if (
            ts != null && 
            (ts.getAplicacao() != null && !"".equals(ts.getAplicacao())) &&
            (ts.getModulo() != null && !"".equals(ts.getModulo())) &&
            (ts.getTransacao() != null && !"".equals(ts.getTransacao()))
        ) {
            url = String.format("/%s/%s/%s", ts.getAplicacao(), ts.getModulo(), ts.getTransacao() + ".tp");
        }
        return url;
    }

    /**
     * Entries are matched by module and name only. A later application defining the same pair
     * therefore updates the title of the existing entry and keeps that entry's application.
     */
    private static void put(List<Transacao> list, String modulo, String transacao, String aplicacao, String titulo) {
        Transacao t = TechneCollections.find(list, Transacao.getEqualsPredicate(modulo, transacao));
        if (t != null) {
            t.setTitulo(titulo);
        }
        else {
            t = new Transacao(aplicacao, modulo, transacao, titulo);
            list.add(t);
        }
    }

    /**
     * Builds the searchable text as title, module and name separated by spaces, lowercased and
     * normalized. For example "Clientes", "cad" and "cli" give "clientes cad cli"; a null title
     * leaves "cad cli".
     */
    private static String getIndex(Transacao transacao) {
        String index = (transacao.getTitulo() != null ? transacao.getTitulo() + " " : "") + transacao.getModulo() + " " + transacao.getTransacao();
        return StrLib.RemoverAcentos.remover(index.toLowerCase());
    }
    
    /**
     * Puts applications without a factory application before those that have one. Collections.sort
     * is stable, so the order inside each group is kept.
     */
    public static List<IApplication> sort(IApplication[] applications) {
        Comparator<IApplication> comparator = new Comparator<IApplication>() {
            public int compare(IApplication app1,IApplication app2) {
                IApplication factory1 = app1.getFactoryApplicationDescription();
                IApplication factory2 = app2.getFactoryApplicationDescription();
                if (factory1 == null) {
                    if (factory2 == null) {
                        return 0;
                    }
                    else {
                        return -1;
                    }
                }
                else {
                    if (factory2 == null) {
                        return 1;
                    }
                    else {
                        return 0;
                    }
                }
            }
        };
        List<IApplication> list = new ArrayList<IApplication>(Arrays.asList(applications));
        Collections.sort(list, comparator);
        return list;
    }

}
