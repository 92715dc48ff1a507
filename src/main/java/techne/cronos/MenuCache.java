/*
 * Keeps process-wide copies of menus keyed by application name, menu name and screen pattern, each
 * stored with the time it was cached. Every access to the shared map is synchronized on it, and
 * both set and get copy the Menu, so callers can prune or serialize what they receive without
 * touching the cached one. Entries are removed by exact key, under every known pattern when the
 * factory pattern is given, or by application-name prefix.
 */
package techne.cronos;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.Globals;
import techne.IDataMap;
import techne.Tree;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class MenuCache
{	
	private final static Marker FINER = MarkerFactory.getMarker( "FINER" );
	/**
	 * Gives keys like "app.menu:pattern", with the pattern taken from PadTela.toString, so the
	 * factory pattern appears as its bracketed label.
	 */
	private final static String CACHE_KEY_FORMAT = "%s.%s:%s";
	
	/**
	 * Each value is {Menu copy, Date it was cached}.
	 */
	private static Map<String, Object[]> menuCache = new HashMap<String, Object[]>();
	
	public static Menu get( String sistema, String menuName, PadTela padTela )
	{
		String cacheKey = String.format(CACHE_KEY_FORMAT, sistema, menuName, padTela);
		Object[] item; 
		synchronized(menuCache){
			item = menuCache.get(cacheKey);
		}
		
		return (item != null) ? new Menu( (Menu)item[0] ) : null;
	}
	
	public static void set( Menu menu, PadTela padTela )
	{
		String cacheKey = String.format(CACHE_KEY_FORMAT, menu.getSistema(), menu.getMenu(), padTela);
		synchronized(menuCache){
			menuCache.put(cacheKey, new Object[]{new Menu( menu ), new Date()});
		}
	}
	
	/**
	 * Returns a snapshot list; the arrays and menus inside it are the cached ones.
	 */
	public static List<Object[]> getEntries(){
		synchronized(menuCache){
			return new ArrayList<Object[]>(menuCache.values());
		}
	}
	
	public static void remove( String sistema, String menuName, PadTela padTela )
	{
		// The factory pattern clears the menu under every pattern from the database plus the
		// current request's pattern when missing; the built tree also holds the factory pattern
		// itself, so its own key is cleared too.
		if (padTela==PadTela.FABRICA) {
			try {
				ILayoutConnection cn = LayoutConnection.get();
				Tree<PadTela> padroes = PadTela.createTree(cn.queryPadroes());
				PadTela currentPadTela = Globals.getRequestPrincipal().getPadTela();
				if (currentPadTela!=null&&!padroes.contains(currentPadTela))
					padroes = PadTela.createTree(padroes, currentPadTela);
				for (PadTela padrao : padroes)
					remove(String.format(CACHE_KEY_FORMAT, sistema, menuName, padrao));
			}
			catch(SQLException e) {
				throw new RuntimeException(e);
			}
		}
		else
			remove(String.format(CACHE_KEY_FORMAT, sistema, menuName, padTela));
		LoggerFactory.getLogger(Menu.class.getName()).info(FINER, String.format("Objeto de Menu removido do cache: %s", String.format(CACHE_KEY_FORMAT, sistema, menuName, padTela)));
	}
	
	public static void remove(String cacheKey)
	{
		synchronized(menuCache){
			menuCache.remove(cacheKey);
		}
	}
	
	public static void removeAppCacheableMenuObject(String sistema){
        ApplicationDescription application = ApplicationDescription.getApplication(sistema);
        synchronized(menuCache){
            Iterator<Map.Entry<String, Object[]>> iterator = menuCache.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String, Object[]> item = iterator.next();
                // Prefix match on the key, against the given name and, when the application has
                // one, its techne system name.
                if(item.getKey().startsWith(sistema) ||
                		(application.getTechneSystemName() != null && item.getKey().startsWith(application.getTechneSystemName())))
                    iterator.remove();
            }
        }
    }
	
	/**
	 * Finds the application owning the transaction; an unknown transaction clears nothing.
	 */
	public static void removeAppCacheableMenuObject(UUID transId) {
		try {
			ILayoutConnection cn = LayoutConnection.get();
			IDataMap transacao = cn.querymTransacao(transId);
			if (transacao==null||transacao.isEmpty())
				return;
			String aplicacao = (String)transacao.get("aplicacao");
			removeAppCacheableMenuObject(aplicacao);
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static void removeAll()
	{
		synchronized(menuCache) {
			menuCache.clear();
		}
	}
}
