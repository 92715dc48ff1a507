/*
 * Exposes read-only JSON endpoints under /db/cronos that list applications, modules, transactions,
 * blocks and menus from the layout database. Each private helper gets the layout connection, runs
 * its queries, and maps each positional Object[] row to a model object through DataLib.fixType. It
 * then calls DbLib.closeAllConnections and returns the list sorted by its type's NameComparator.
 * The public endpoints wrap a helper's result in a ResponseList and turn any Exception into an
 * error ResponseList, except /apps, which returns the bare list. The /all endpoints chain helpers,
 * listing applications first and then querying per application or per module.
 */
package techne.rest.service;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import techne.DataLib;
import techne.DbLib;
import techne.Globals;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.rest.model.db.cronos.Application;
import techne.rest.model.db.cronos.Block;
import techne.rest.model.db.cronos.Menu;
import techne.rest.model.db.cronos.Module;
import techne.rest.model.db.cronos.Transaction;
import techne.rest.response.ResponseList;

@Path("/db/cronos")
@Produces("application/json;charset=utf-8")
public class ApplicationService {
    /**
     * Columns are read by position: 0 is the id, 1 the name, 2 the version and 4 the home package,
     * while index 3 is not used. The id goes through Integer before toString, so it is the decimal
     * text of that integer.
     */
    private List<Application> _getApplications() throws SQLException {
            List<Application> list = new ArrayList<Application>();
            
            ILayoutConnection lc = LayoutConnection.get();
                        
            List<Object[]> apps = lc.queryAplicacoes();
            
            for(Object[] rec : apps) {
                Application a = new Application();                            
                a.setId(DataLib.fixType(rec[0], Integer.class).toString());
                a.setName(DataLib.fixType(rec[1], String.class));
                a.setVersion(DataLib.fixType(rec[2], String.class));
                a.setHomePackage(DataLib.fixType(rec[4], String.class));
                // The user name comes from the metadata of the request connection looked up by
                // application name, so one such connection is fetched per row inside the loop,
                // while DbLib.closeAllConnections is called once, after the loop.
                Connection conn = Globals.getRequestConnection(a.getName());
                a.setUserName(conn.getMetaData().getUserName());
                list.add(a);
            }
            DbLib.closeAllConnections();
            Collections.sort(list, Application.NameComparator);
            return list;
    }
    
    private List<Module> _getModules(String appName) throws SQLException {            
        List<Module> list = new ArrayList<Module>();
            
        ILayoutConnection lc = LayoutConnection.get();

        // If the name matches no application and this yields null, aplicacaoId.toString() below
        // throws NullPointerException, which getModules returns as an error ResponseList.
        Integer aplicacaoId = lc.queryAplicacaoId(appName);

        List<Object[]> mods = lc.queryModulos(aplicacaoId);
        // This Application is a stub carrying only id and name, shared by every module in the
        // result; version, home package and user name stay unset.
        Application app = new Application();
        app.setId(aplicacaoId.toString());
        app.setName(appName);            

        for(Object[] rec : mods) {
            Module m = new Module(app);
            m.setName(DataLib.fixType(rec[0], String.class));
            m.setDescription(DataLib.fixType(rec[1], String.class));
            // In queryModulos rows the tab order is at index 3 and index 2 is unread, whereas
            // queryMenuModulos rows hold it at index 2.
            m.setOrdemTab(DataLib.fixType(rec[3], Integer.class));
            list.add(m);
        }
        DbLib.closeAllConnections();
        Collections.sort(list, Module.NameComparator);
        return list;
    }
    
    private List<Module> _getMenuModules(String appName) throws SQLException {            
        List<Module> list = new ArrayList<Module>();
            
        ILayoutConnection lc = LayoutConnection.get();

        Integer aplicacaoId = lc.queryAplicacaoId(appName);
        
        // Same mapping as _getModules but over the menu module query, whose rows put the name,
        // description and tab order at indices 0, 1 and 2.
        List<Object[]> mods = lc.queryMenuModulos(aplicacaoId);
        Application app = new Application();
        app.setId(aplicacaoId.toString());
        app.setName(appName);            

        for(Object[] rec : mods) {
            Module m = new Module(app);
            m.setName(DataLib.fixType(rec[0], String.class));
            m.setDescription(DataLib.fixType(rec[1], String.class));
            m.setOrdemTab(DataLib.fixType(rec[2], Integer.class));
            list.add(m);
        }
        DbLib.closeAllConnections();
        Collections.sort(list, Module.NameComparator);
        return list;
    }    
    
    private List<Transaction> _getTransactions(String appName, String 
        modulo) throws SQLException {            
        List<Transaction> list = new ArrayList<Transaction>();

        ILayoutConnection lc = LayoutConnection.get();
                                        
        Integer aplicacaoId = lc.queryAplicacaoId(appName);

        // A new stub Module is built for each row from index 2, so transactions of the same module
        // hold distinct Module objects with equal names; index 1 is not read.
        List<Object[]> trans = lc.queryTransacoes(aplicacaoId, modulo);
        Application app = new Application();
        app.setId(aplicacaoId.toString());
        app.setName(appName);            

        for(Object[] rec : trans) {                        
            Module module = new Module(app);                        
            String mod = DataLib.fixType(rec[2], String.class);
            module.setName(mod);
            Transaction t = new Transaction();
            t.setId(DataLib.fixType(rec[0], String.class));
            t.setModule(module);
            t.setName(DataLib.fixType(rec[3], String.class));
            list.add(t);
        }
        DbLib.closeAllConnections();
        Collections.sort(list, Transaction.NameComparator);
        return list;
    }
    
    private List<Block> _getBlocks(String appName) throws SQLException {          
        List<Block> list = new ArrayList<Block>();
          
        ILayoutConnection lc = LayoutConnection.get();

        Integer aplicacaoId = lc.queryAplicacaoId(appName);
        
        List<Object[]> blocks = lc.queryBlocos(aplicacaoId);
        Application app = new Application();
        app.setId(aplicacaoId.toString());
        app.setName(appName);            

        for(Object[] rec : blocks) {
            Block b = new Block(app);                            
            b.setName(DataLib.fixType(rec[0], String.class));
            b.setPadraoAcesso(DataLib.fixType(rec[1], String.class));
            b.setId(DataLib.fixType(rec[2], String.class));
            // The parent is a stub Block holding just the id at index 3; it is not looked up, so
            // its name and application stay unset.
            Block parent = new Block();
            parent.setId(DataLib.fixType(rec[3], String.class));
            b.setParent(parent);
            list.add(b);
        }
        DbLib.closeAllConnections();
        Collections.sort(list, Block.NameComparator);
        return list;
    }
                    
    private List<Menu> _getMenus(String appName, String moduleName) 
        throws SQLException {            
        List<Menu> list = new ArrayList<Menu>();
      
        ILayoutConnection lc = LayoutConnection.get();
                                        
        Integer aplicacaoId = lc.queryAplicacaoId(appName);

        List<Object[]> menus = lc.queryMenu(aplicacaoId, moduleName);
        
        Application app = new Application();
        app.setId(aplicacaoId.toString());
        app.setName(appName);            

        for(Object[] rec : menus) {
            // The module name comes from index 5 of the row rather than from moduleName; index 2
            // is not read.
            String mod = DataLib.fixType(rec[5], String.class);
            Module module = new Module(app);
            module.setName(mod);
            Menu t = new Menu();
            t.setId(DataLib.fixType(rec[0], String.class));
            t.setName(DataLib.fixType(rec[1], String.class));
            t.setDescription(DataLib.fixType(rec[3], String.class));
            t.setType(DataLib.fixType(rec[4], String.class));

            t.setModule(module);
            list.add(t);
        }
        DbLib.closeAllConnections();
        Collections.sort(list, Menu.NameComparator);
        return list;
    }    
    
    @GET
    @Path("/applications")
    public ResponseList getApplications() {
        try {
            return new ResponseList(_getApplications());
        } catch (Exception e) {            
            return new ResponseList(e);
        } 
    }

    @GET
    @Path("/{application}/modules")
    public ResponseList getModules(@PathParam("application") String appName) {
        try {
            return new ResponseList(_getModules(appName));
        } catch (Exception e) {            
            return new ResponseList(e);
        } 
    }
    
    @GET
    @Path("/{application}/{module}/transactions")
    public ResponseList getTransactions(@PathParam("application") String appName,
            @PathParam("module") String module) {
        try {
            return new ResponseList(_getTransactions(appName, module));
        } catch (Exception e) {            
            return new ResponseList(e);
        } 
    }  
    
   @GET
    @Path("/{application}/blocks")
    public ResponseList getBlocks(@PathParam("application") String appName) {
        try {
            return new ResponseList(_getBlocks(appName));
        } catch (Exception e) {            
            return new ResponseList(e);
        } 
    }    
    
    @GET
    @Path("/{application}/{module}/menus")
    public ResponseList getMenus(@PathParam("application") String appName,
            @PathParam("module") String moduleName) {      
        try {
            return new ResponseList(_getMenus(appName, moduleName));
        } catch (Exception e) {            
            return new ResponseList(e);
        } 
    }    
    
    @GET
    @Path("/{application}/menu/modules")
    public ResponseList getMenuModules(@PathParam("application") String appName) {
        try {
            return new ResponseList(_getMenuModules(appName));
        } catch (Exception e) {            
            return new ResponseList(e);
        } 
    }    
    
    @GET
    @Path("/all/transactions")
    public ResponseList getAllTransactions() {
        try {
            List<Transaction> all = new ArrayList<Transaction>();
            for (Application app : _getApplications()) {
                for (Module mod : _getModules(app.getName())) {
                    all.addAll(_getTransactions(app.getName(), mod.getName()));
                }
            }
            // The result is grouped by application and then by module, each group in name order,
            // but it is not re-sorted as a whole.
            return new ResponseList(all);
        } catch (Exception e) {            
            return new ResponseList(e);
        } 
    }    

    @GET
    @Path("/all/blocks")
    public ResponseList getAllBlocks() {
        try {
            List<Block> all = new ArrayList<Block>();
            for (Application app : _getApplications()) {                    
                all.addAll(_getBlocks(app.getName()));
            }
            return new ResponseList(all);
        } catch (Exception e) {            
            return new ResponseList(e);
        } 
    }        
    
    @GET
    @Path("/apps")
    public List<Application> getAllApps() {
        try {
            return _getApplications();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
        
    @GET
    @Path("/all/menus")
    public ResponseList getAllMenus() {
        try {            
            List<Application> apps = _getApplications();
            List<Menu> all = new ArrayList<Menu>();
            for (Application app : apps) {
                // Menus are gathered for the modules from queryModulos, by way of _getModules, not
                // from the menu module query used by getMenuModules.
                for (Module mod : _getModules(app.getName())) {
                    all.addAll(_getMenus(app.getName(), mod.getName()));
                }
            }
            return new ResponseList(all);
        } catch (Exception e) {            
            return new ResponseList(e);
        } 
    }    
}
