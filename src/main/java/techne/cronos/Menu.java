/*
 * Holds a menu's header fields and its items as a Set backed by a map from item id to item, while
 * a roots list and an orphans map record which items have no parent and which wait for a parent id
 * not yet added. add and add(item, parent) keep these structures consistent, resolving waiting
 * orphans when their parent arrives, and getTree rebuilds parent/child nodes from them on every
 * call. toJson first prunes visible folders that lead to no link from the item map itself, then
 * writes root subtrees followed by orphan subtrees, each level sorted by ordem.
 */
package techne.cronos;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import techne.DataLib;
import techne.control.description.TransacaoDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

/**
 * Menu loaded from DB
 */
public class Menu implements Set<MenuItem>
{
	/**
	 * Chave primária
	 */
	private UUID id;
	
	/**
	 * Nome do menu
	 */
	private String menu;
	
	/**
	 * Filled by the database-record constructor, which also uses it to look up sistema; the
	 * default and transaction constructors leave it null.
	 */
	private Integer aplicacaoId;
	
	/**
	 * Nome da aplicação
	 */
	private String sistema;
	
	/**
	 * Nome do módulo
	 */
	private String modulo;
	
	/**
	 * Nome da transação associada
	 */
	private String transacao;
	
	private String descricao;
	
	private String tipo;
	
	/**
	 * Items added with no parent and not waiting as orphans; remove does not drop entries here,
	 * which is why readers skip roots that have no tree node.
	 */
	private List<MenuItem> roots;
	
	/**
	 * Backing store of the Set view, keyed by MenuItem.getMenuItem(); size, iteration and
	 * membership all go through it.
	 */
	private HashMap<String, MenuItem> itens;
	
	/**
	 * Items whose parent id was unknown when added, mapped to that id; MenuItem has no equals
	 * override, so keys match by identity.
	 */
	private HashMap<MenuItem, String> orphans;
	
	/**
	 * Ids that newItem must not hand out; in this class it is only read and cleared.
	 */
	private final Set<String> itensId;
	
	/**
	 * Next candidate id for newItem, seeded from the clock in milliseconds times 10000 and raised
	 * past every numeric id passed to add.
	 */
	private long idItem;
	
	/**
	 * Returned by parseId for non-numeric ids, so the max() in add leaves idItem unchanged for
	 * them.
	 */
	private final static Integer MIN = Integer.MIN_VALUE;
	
	public Menu()
	{
		id = null;
		menu = null;
		sistema = null;
		aplicacaoId = null;
		descricao = null;
		tipo = null;
		itens = new HashMap<String, MenuItem>();
		orphans = new HashMap<MenuItem, String>();
		roots = new ArrayList<MenuItem>();
		itensId = new HashSet<String>();
		idItem = new Date().getTime() * 10000L;
	}
	
	/**
	 * Copy used by MenuCache: the maps, roots list and id set are new containers, but the MenuItem
	 * objects in them are shared, so pruning the copy's item map leaves the source intact while
	 * changes to an item's fields show in both.
	 */
	public Menu( Menu cacheableMenu )
	{
		id = cacheableMenu.id;
		menu = cacheableMenu.menu;
		sistema = cacheableMenu.sistema;
		aplicacaoId = cacheableMenu.aplicacaoId;
		descricao = cacheableMenu.descricao;
		tipo = cacheableMenu.tipo;
		
		itens = (HashMap<String, MenuItem>) cacheableMenu.itens.clone();
		orphans = (HashMap<MenuItem, String>) cacheableMenu.orphans.clone();
		roots = new ArrayList<MenuItem>( cacheableMenu.roots );
		itensId = new HashSet<String>( cacheableMenu.itensId );
		idItem  = cacheableMenu.idItem;
	}
	
	/**
	 * Both menu and transacao take the transaction name, and aplicacaoId stays null.
	 */
	public Menu( TransacaoDescription transMenu ) throws SQLException
	{
		id = transMenu.getId();
		menu = transMenu.getNome();
		sistema = transMenu.getAplicacao();
		descricao = null; 
		tipo = null;
		modulo = transMenu.getModulo();
		transacao = transMenu.getNome();
		itens = new HashMap<String, MenuItem>();
		orphans = new HashMap<MenuItem, String>();
		roots = new ArrayList<MenuItem>();
		itensId = new HashSet<String>();
		idItem = new Date().getTime() * 10000L;
	}
	
	/**
	 * Reads the record by position: id, name, application id, descricao, tipo, modulo, transacao.
	 * sistema is resolved from the application id through the layout connection, and a failed
	 * query leaves it null instead of failing construction.
	 */
	public Menu( Object rec[] ) throws SQLException
	{
		id = DataLib.fixType( rec[0], UUID.class );
		menu = (String)rec[1];
		aplicacaoId = DataLib.fixType( rec[2], Integer.class );
		ILayoutConnection db = LayoutConnection.get();
		try {
			sistema = db.queryAplicacao( aplicacaoId );
		}
		catch(SQLException e)
		{
			sistema = null;
		}
		descricao = (String)rec[3];
		tipo = (String)rec[4]; 
		modulo = (String)rec[5];
		transacao = (String)rec[6];
		itens = new HashMap<String, MenuItem>();
		orphans = new HashMap<MenuItem, String>();
		roots = new ArrayList<MenuItem>();
		itensId = new HashSet<String>();
		idItem = new Date().getTime() * 10000L;
	}
	
	/**
	 * Builds the JSON of node and, depth first, of its children in ordem order, skipping an
	 * invisible child and its whole subtree when visibleOnly is set. With json null the built
	 * object is returned; otherwise it is appended to json's "children" array and null is
	 * returned, so only the top call's result is used.
	 */
	private JSONObject recursiveAppendJson( TreeNode node, JSONObject json, boolean visibleOnly ) throws JSONException
	{
		JSONObject j = node.node.toJson();
		Collections.sort(node.children, Menu.orderComparator);
		for( TreeNode child : node.children )
		{
			if(visibleOnly){
				if(!child.node.isVisivel())
					continue;
			}
			recursiveAppendJson( child, j, visibleOnly );
		}
		if( json == null )
			return j;
		json.append( "children", j );
		return null;
	}
	
	/**
	 * Lists items parent before children, starting from the sorted roots; orphans and items below
	 * them are not reachable from the synthetic root, so they are left out.
	 */
	public List<MenuItem> getItensPreOrder()
	{
		TreeNode root = getRoot();
		List<MenuItem> itens = new ArrayList<MenuItem>(this.itens.size());
		populateItensPreOrder(root, itens);
		return itens;
	}
	
	private static void populateItensPreOrder( TreeNode node, List<MenuItem> itens )
	{
		// Skips the synthetic root, whose item is null.
		if( node.node != null )
			itens.add(node.node);
		for( TreeNode child : node.children )
			populateItensPreOrder( child, itens );
	}
	
	/**
	 * Wraps the root items under a node with no item; a root no longer in the item map has no tree
	 * node and is skipped.
	 */
	private TreeNode getRoot()
	{
		Map<MenuItem, TreeNode> itensTree = getTree();
		TreeNode root = new TreeNode(null);
		for( MenuItem rootItem : roots )
			if( itensTree.get(rootItem) != null )
				root.children.add(itensTree.get(rootItem));
		Collections.sort(root.children, orderComparator);
		return root;
	}
	
	/**
	 * Rebuilt on every call: one node per item, then each item that is neither an orphan nor a
	 * root is linked under its parent's node. This expects every such item's parent to be in the
	 * item map, since the parent's node is fetched from the map built from it.
	 */
	private Map<MenuItem, TreeNode> getTree()
	{
		HashMap<MenuItem, TreeNode> itensTree = new HashMap<MenuItem, TreeNode>();
		
		for( MenuItem item : itens.values() )
			itensTree.put( item, new TreeNode( item ) );
		
		for( MenuItem item : itens.values() )
		{
			if( orphans.containsKey(item) )
				continue;
			if( roots.contains( item ) )
				continue;
			itensTree.get(item.getMenuItemPai()).children.add(itensTree.get(item));
		}
		
		// Sorts every level by ordem so callers receive children in display order.
		for( TreeNode tree : itensTree.values() )
			Collections.sort(tree.children, orderComparator);
		
		return itensTree;
	}
	
	/**
	 * Prunes visible folders that lead to no link. Each leaf with a transaction or URL marks its
	 * ancestors up to, but not including, the first invisible one; every visible item with neither
	 * a transaction nor a URL and no mark is then removed. Example: link L under visible F1 under
	 * invisible F2 under visible F3 keeps F1 and drops F3. Invisible items are never removed here.
	 */
	private void removeEmptyParents(){
		ArrayList<MenuItem> menuItens = new ArrayList<MenuItem>(this);
		ArrayList<MenuItem> hyperlinkItens = new ArrayList<MenuItem>();
		ArrayList<MenuItem> notEmptyfolderMenuItens = new ArrayList<MenuItem>();
		for(MenuItem item : menuItens){
			// A leaf is an item whose node has no children; the tree is rebuilt for each item
			// checked.
			if(getTree().get(item).children.size() == 0){
				//verify hyperlinks items
				if(item.getTransacao() != null || item.getURL() != null)
					hyperlinkItens.add(item);
			}
		}
		
		for(MenuItem menuItem : hyperlinkItens){
			MenuItem menuFolder = menuItem;
			while(menuFolder.getMenuItemPai() != null) {
				menuFolder = menuFolder.getMenuItemPai();
				if(!menuFolder.isVisivel())
					break;
				notEmptyfolderMenuItens.add(menuFolder);
			}
		}
		
		for(MenuItem item : menuItens){
			if( item.isVisivel() && item.getTransacao() == null && item.getURL() == null
					&& !notEmptyfolderMenuItens.contains(item) ){
				// Removes only from the item map; roots and orphans keep the entry, and
				// itensToJson skips it because getTree gives it no node.
				itens.values().remove(item);
			}
		}
	}
	
	/**
	 * Mutates this menu through removeEmptyParents before serializing; MenuCache hands out copies,
	 * so cached menus keep their items. Roots are written first, then orphans, each group sorted
	 * by ordem and each orphan flagged with "orphan": true.
	 */
	private JSONArray itensToJson(boolean visibleOnly)
	{
		removeEmptyParents();
		final Map<MenuItem, TreeNode> itensTree = getTree();
		JSONArray roots = new JSONArray();
		List<MenuItem> rootList = new ArrayList<MenuItem>(this.roots);
		Collections.sort(rootList, MenuItem.orderComparator);
		List<MenuItem> orphanList = new ArrayList<MenuItem>(orphans.keySet());
		Collections.sort(orphanList, MenuItem.orderComparator);
		try
		{
			for( MenuItem root : rootList )
			{
				if(  itensTree.get( root ) == null )
					continue;
				if(visibleOnly){
					if(root.isVisivel())
						roots.put( recursiveAppendJson( itensTree.get( root ), null, visibleOnly ) );
				}else{
					roots.put( recursiveAppendJson( itensTree.get( root ), null, visibleOnly ) );
				}
			}
			for( MenuItem orphan : orphanList )
			{
				if(visibleOnly){
					if(!orphan.isVisivel())
						continue;
				}
				if(  itensTree.get( orphan ) == null )
					continue;
				JSONObject j = recursiveAppendJson( itensTree.get( orphan ), null, visibleOnly );
				j.put( "orphan", true );
				roots.put( j );
			}
		}
		catch( JSONException e )
		{
			throw new RuntimeException( e );
		}
		return roots;
	}
	
	/**
	 * Output holds menu, descricao, tipo and roots, the array built by itensToJson.
	 */
	public JSONObject toJson(boolean visibleOnly)
	{
		JSONObject json = new JSONObject();
		JSONArray itens = itensToJson(visibleOnly);
		try
		{
			json.put( "menu", getMenu() );
			json.put( "descricao", getDescricao() );
			json.put( "tipo", getTipo() );
			json.put( "roots", itens );
		}
		catch( JSONException e )
		{
			throw new RuntimeException( e );
		}
		return json;
	}
	
	/**
	 * Defaults to visible items only.
	 */
	public JSONObject toJson()
	{
		return toJson(true);
	}
	
	public UUID getId()
	{
		return id;
	}

	public void setId( UUID id )
	{
		this.id = id;
	}

	public String getMenu()
	{
		return menu;
	}

	public void setMenu( String menu )
	{
		this.menu = menu;
	}

	public Integer getAplicacaoId()
	{
		return aplicacaoId;
	}
	
	public void setAplicacaoId( Integer aplicacaoId )
	{
		this.aplicacaoId = aplicacaoId; 
	}

	public String getSistema()
	{
		return sistema;
	}

	public void setSistema( String sistema )
	{
		this.sistema = sistema;
	}

	public String getModulo()
	{
		return modulo;
	}

	public void setModulo( String modulo )
	{
		this.modulo = modulo;
	}

	public String getTransacao()
	{
		return transacao;
	}

	public void setTransacao( String transacao )
	{
		this.transacao = transacao;
	}

	public String getDescricao()
	{
		return descricao;
	}

	public void setDescricao( String descricao )
	{
		this.descricao = descricao;
	}

	public String getTipo()
	{
		return tipo;
	}

	public void setTipo( String tipo )
	{
		this.tipo = tipo;
	}
	
	private class TreeNode
	{
		public MenuItem node;
		public List<TreeNode> children;
		public TreeNode( MenuItem node )
		{
			this.node = node;
			children = new ArrayList<TreeNode>();
		}
	}
	
	/**
	 * Orders nodes by their item's ordem; never applied to the synthetic root, which is never
	 * anyone's child.
	 */
	final static public Comparator<TreeNode> orderComparator = new Comparator<TreeNode>()
	{
		@Override
		public int compare( TreeNode o1, TreeNode o2 )
		{
			return MenuItem.orderComparator.compare( o1.node, o2.node );
		}
	};

	/**
	 * Updates, in order: the id counter; the roots list when e has no parent and is not a pending
	 * orphan; each pending orphan whose recorded parent id equals e's id, which gets e as parent
	 * and leaves the orphan map; and finally the item map. Returns false when an item with the
	 * same id was already present, after replacing it.
	 */
	@Override
	public boolean add( MenuItem e )
	{
		// Example: idItem 100 and id "250" give 251; id "7" or "abc" leave 100.
		idItem = Math.max(idItem, parseId( e.getMenuItem() ) + 1 );
		if( e.getMenuItemPai() == null && !orphans.containsKey(e) )
			roots.add( e );
		
		List<MenuItem> orphansCopy = new ArrayList<MenuItem>( orphans.keySet() );
		
		for( MenuItem item : orphansCopy )
		{
			if( orphans.get(item).equals( e.getMenuItem() ) )
			{
				item.setMenuItemPai(e);
				orphans.remove(item);
			}
		}
		
		if( itens.put( e.getMenuItem(), e ) != null )
			return false;
		return true;
	}
	
	private static long parseId( String id )
	{
		try
		{
			return Long.parseLong( id );
		}
		catch( NumberFormatException ex )
		{
			return MIN;
		}
	}
	
	/**
	 * Links e to parent when that id is already present, otherwise records e as an orphan waiting
	 * for it; the orphan entry must exist before add(e) runs so that e is not taken as a root.
	 */
	public boolean add( MenuItem e, String parent )
	{
		if( itens.containsKey(parent) )
			e.setMenuItemPai( itens.get(parent) );
		else
			orphans.put(e, parent);
		return add(e);
	}
	
	@Override
	public boolean addAll( Collection<? extends MenuItem> c )
	{
		boolean changed = false;
		for( MenuItem item : c )
			if( add( item ) )
				changed = true;
		return changed;
	}

	/**
	 * idItem is kept, so ids from later newItem calls keep rising.
	 */
	@Override
	public void clear()
	{
		itens.clear();
		roots.clear();
		orphans.clear();
		itensId.clear();
	}

	@Override
	public boolean contains( Object o )
	{
		// Scans the map values with equals, which for MenuItem is identity, so only the same
		// instance matches.
		return itens.containsValue( o );
	}

	@Override
	public boolean containsAll( Collection<?> c )
	{
		for( Object o : c )
			if( !contains( o ) )
				return false;
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		return itens.isEmpty();
	}

	@Override
	public Iterator<MenuItem> iterator()
	{
		return itens.values().iterator();
	}

	@Override
	public boolean remove( Object o )
	{
		if( !(o instanceof MenuItem && contains( o ) ))
			return false;
		MenuItem item = (MenuItem)o;
		// Removes by the item's id; roots and orphans are left as they are.
		itens.remove( item.getMenuItem() );
		return true;
	}

	@Override
	public boolean removeAll( Collection<?> c )
	{
		boolean changed = false;
		for( Object o : c )
			if( remove( o ) )
				changed = true;
		return changed;
	}

	@Override
	public boolean retainAll( Collection<?> c )
	{
		// Collects the items not in c first, then removes them, so the map is not changed while
		// its values are being iterated.
		Set<MenuItem> toRemove = new HashSet<MenuItem>( itens.values() );
		toRemove.removeAll( c );
		boolean changed = false;
		for( MenuItem item : toRemove )
			if( remove( item ) )
				changed = true;
		return changed;
	}

	@Override
	public int size()
	{
		return itens.size();
	}

	@Override
	public Object[] toArray()
	{
		return itens.values().toArray();
	}

	@Override
	public <T> T[] toArray( T[] a )
	{
		return itens.values().toArray(a);
	}
	
	/**
	 * Draws the next counter value, skipping any in itensId, creates the item without a parent and
	 * attaches it through add(item, parent) or add(item), so a parent id not yet present makes the
	 * new item an orphan.
	 */
	public MenuItem newItem( String menuItemPai, Transacao trans, int ordem, String texto, String imagem, String tipo, String subtipo, boolean visivel, PadTela padrao, String url, String target )
	{
		String id = Long.toString( idItem++ );
		while( itensId.contains(id) )
			id = Long.toString( idItem++ );
		
		MenuItem item = new MenuItem( this, id, null, trans, ordem, texto, imagem, tipo, subtipo, visivel, padrao, url, target );

		
		if( menuItemPai != null )
			add( item, menuItemPai );
		else
			add( item );
		
		return item;
	}
	
	/**
	 * Random UUID string, separate from the numeric ids newItem hands out.
	 */
	public static String generateId()
	{
		return UUID.randomUUID().toString();
	}

}
