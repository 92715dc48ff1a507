/*
 * Builds a user's menu as an ordered tree. The security connection fills a flat item list plus
 * parent and order maps. Each item is then rewrapped, added to the tree, and given its parent and
 * its position. Tree entries are keyed by item id.
 */
package techne;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.library.IKeyed;
import techne.library.OrderedTreeList;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.MenuItem;
import techne.security.TechnePrincipal;

@SuppressWarnings("serial")
public class HadesMenuItem extends MenuItem implements IKeyed<Integer> {
	/**
	 * The parent and order maps are looked up with the new wrapper, not the fetched item, so these
	 * lookups depend on MenuItem equality matching the copy.
	 */
	public static OrderedTreeList<Integer, HadesMenuItem> queryUserMenu(TechnePrincipal principal, int menuId)
			throws SQLException {
		ISecurityConnection cn = ContextSecurityConnection.get();
		Map<MenuItem, Integer> parents = new HashMap<MenuItem, Integer>();
		Map<MenuItem, Integer> orders = new HashMap<MenuItem, Integer>();
		List<MenuItem> list = new ArrayList<MenuItem>();
		cn.queryUserMenu(principal.getName(), menuId, list, parents, orders);
		OrderedTreeList<Integer, HadesMenuItem> menu = new OrderedTreeList<Integer, HadesMenuItem>();
		for (MenuItem m : list) {
			HadesMenuItem hadesMenuItem = new HadesMenuItem(m);
			menu.add(hadesMenuItem);
			menu.setParent(hadesMenuItem, parents.get(hadesMenuItem));
			menu.setOrder(hadesMenuItem, orders.get(hadesMenuItem));
		}
		return menu;
	}
	
	private HadesMenuItem(MenuItem m) {
		super(m.getId(), m.getSis(), m.getTrans(), m.getTexto());
	}
	
	@Override
	public Integer getKey() {
		return getId();
	}
}
