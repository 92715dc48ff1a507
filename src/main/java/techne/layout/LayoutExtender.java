/*
 * Brings a layout tree into line with a component tree. It first creates a CTL layout for each
 * component that needs one and has none, placing it beside the layout of an ancestor-tree sibling.
 * It then numbers unordered runs of some layout types. Finally it uses the remap between the
 * ancestor and current component trees to copy layout orders onto components or to move layouts
 * under their new parent's layout. Both layouts and componentes are changed in place.
 */
package techne.layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import techne.ArrayLib;
import techne.control.ExternalLink;
import techne.control.HyperLink;
import techne.control.HyperLinkList;
import techne.control.base.ClasseControle;
import techne.control.base.Componente;
import techne.control2.GridPanel;
import techne.control2.GridPanelField;
import techne.library.Predicate;
import techne.library.TechneCollections;
import techne.library.TreeComparator;

public class LayoutExtender
{
	private LayoutTree layouts;
	private ComponenteTree componentes;
	private ComponenteTree componentesAncest;
	
	public static void extendLayout(LayoutTree layouts, ComponenteTree componentes, ComponenteTree componentesAncest) {
		new LayoutExtender(layouts,componentes,componentesAncest).extendLayout();
	}

	public LayoutExtender(LayoutTree layouts, ComponenteTree componentes, ComponenteTree componentesAncest) {
		this.layouts = layouts;
		this.componentes = componentes;
		this.componentesAncest = componentesAncest;
	}
	
	public void extendLayout()
	{
		Predicate<Componente> predicate = new Predicate<Componente>() {
			@Override public boolean apply(Componente item) {
				// Selects components that need a layout and are not inside a block. The list is
				// built before any layout is added, so the loop does not see its own insertions.
				return precisaCriarLayout(item) && componentes.getParentBlock(item)==null;
			}};
		List<Componente> listSemLayout = TechneCollections.filter(componentes.iterableTree,predicate);
		for (Componente c : listSemLayout)
		{
			LayoutPosition pos = findLayoutPosition(c);
			// A null id makes the constructor assign a UUID, and the new layout starts with an
			// empty property map.
			Layout newLayout = new Layout(null, "CTL", new TreeMap<String,String>(), c.getNome());
			Layout parent = layouts.find(Layout.Filter.byId(pos.parent));
			layouts.add(newLayout, parent);
			layouts.setOrder(newLayout,pos.order);
		}
		List<String> typesToAjust = new ArrayList<String>();
		{
			typesToAjust.add("CTL_C");
			typesToAjust.add("LLIST");
			typesToAjust.add("LINK");	
		}
		// Consecutive layouts in iteration order that have a negative order and one of the listed
		// types are numbered 0, 1, 2, and so on, and any other layout resets the counter. For
		// example, orders -1, -1, 5, -1 with types CTL_C, LINK, CTL_C, LLIST become 0, 1, 5, 0.
		int i = -1;
		for (Layout layout : layouts) {
			if (layouts.getOrder(layout)<0 && typesToAjust.contains(layout.getTipo())) {
				layouts.setOrder(layout,++i);
			} else i = -1;
		}
		
		TreeComparator<String,Componente> treeComparator = new TreeComparator<String,Componente>(componentesAncest);
		TreeComparator<String,Componente>.RemapInfo parentRemap = treeComparator.new RemapInfo(componentes);
		// adjustLayout reads each entry of the remap as component name to parent component name.
		adjustLayout(layouts,(Map)parentRemap.get(),componentes);
	}
	
	private LayoutPosition findLayoutPosition(Componente c)
	{
		Componente parentComponente = componentes.findParent(c);
		// Components without a parent are placed at order 0 with a null parent id.
		if (parentComponente==null)
			return new LayoutPosition(null,0);
		
		String[] ancestNames = findSiblings(c.getNome(),componentesAncest);
		int i = ArrayLib.indexOf(ancestNames, c.getNome());
		// The component must appear among its siblings in the ancestor tree.
		if (i<0) throw new RuntimeException();
		
		// A previous sibling that has a layout places the new layout right after it, at that
		// sibling's order plus 1 under the same parent. If the previous sibling has no layout,
		// later siblings are not searched and the code falls through to the default below.
		if (i>0)
		{
			String sibling = ancestNames[i-1];
			Layout layout = TechneCollections.find(layouts, Layout.Filter.byComponenteNome(sibling));
			if (layout!=null) {
				Layout parent = layouts.getParent(layout);
				return new LayoutPosition(parent!=null?parent.getId():null, layouts.getOrder(layout)+1);
			}
		} else {
			// For the first sibling, the first later sibling that has a layout gives the parent
			// and the order, so the new layout takes that sibling's order.
			for (int j=i+1; j<ancestNames.length; j++)
			{
				String sibling = ancestNames[j];
				Layout layout = TechneCollections.find(layouts, Layout.Filter.byComponenteNome(sibling));
				if (layout!=null) {
					Layout parent = layouts.getParent(layout);
					return new LayoutPosition(parent!=null?parent.getId():null, layouts.getOrder(layout));
				}
			}
		}
		// Default position: order 0 under the layout of the parent component, or with a null
		// parent id when that component has no layout.
		Layout parentLayout = TechneCollections.find(layouts, Layout.Filter.byComponenteNome(parentComponente.getNome()));
		return new LayoutPosition(parentLayout!=null?parentLayout.getId():null, 0);
	}

	private static String[] findSiblings(String componenteNome, ComponenteTree componentes) {
		Componente componente = componentes.find(componenteNome); 
		Componente parent = componentes.findParent(componente);
		// The returned names include the component itself, in the order findChildren returns them.
		List<Componente> children = componentes.findChildren(parent.getKey());
		ArrayList<String> childrenNames = new ArrayList<String>();
		for (Componente c : children)
			childrenNames.add(c.getNome());
		return childrenNames.toArray(new String[0]);
	}

	private boolean precisaCriarLayout(Componente componente)
	{
		Layout layout = TechneCollections.find(layouts, Layout.Filter.byComponenteNome(componente.getNome()));
		// An existing layout for this component means nothing needs to be created.
		if (layout!=null)
			return false;
		
		Componente parent = componentes.findParent(componente);
		if (parent==null)
		{
			System.out.println(componente);
			throw new RuntimeException();
		}
		ClasseControle classeControleParent = parent.getClasseControle();
		
		if (classeControleParent==null)
		{
			// A parent without a class must be the tree root; in that case a layout is always
			// needed.
			if (componentes.getParent(parent)!=null) throw new RuntimeException();
			return true;
		}
		return classeControleParent.getTemLayout();
	}

	private static void adjustLayout(LayoutTree layouts, Map<String,String> map, ComponenteTree componentes)
	{
		for (Map.Entry<String, String> entry : map.entrySet())
		{
			String parentComponenteNome = entry.getValue();
			Componente parentComponente = componentes.find(parentComponenteNome);
			// Entries whose parent has no class are skipped, and only the four listed kinds of
			// parent are handled.
			if (parentComponente.getClasseControle()==null)
				continue;
			if
			(
				parentComponente.getClasseControle().getTemLayout()
				||
				parentComponente instanceof GridPanel
				||
				parentComponente instanceof HyperLinkList
				||
				"componente/pageMenu".equals(parentComponente.getClasseControle().getFullName())
			){
				String componenteNome = entry.getKey();
				Componente componente = componentes.find(componenteNome);
				
				// Blocks take priority over the other cases. Only GridPanelField inside a block
				// copies a non-negative layout order onto the component.
				if (componentes.getParentBlock(componente)!=null) {
					// Se o pai foi remapeado e eh bloco, deve-se ajustar a ordem do componente com a ordem do layout existente
					if (componente instanceof GridPanelField) {
						Layout layout = TechneCollections.find(layouts, Layout.Filter.byComponenteNome(componenteNome));
						if (layout!=null && layouts.getOrder(layout)>=0)
							componentes.setOrder(componente, layouts.getOrder(layout));
					}
				}
				
				else if (componente instanceof HyperLink || componente instanceof ExternalLink|| componente instanceof HyperLinkList) {
					// Caso o link ja exista no layout atual, a ordem do componente passa a ser a ordem do layout
					Layout layout = TechneCollections.find(layouts, Layout.Filter.byComponenteNome(componenteNome));
					if (layout!=null && layouts.getOrder(layout)>=0 && componentes.getOrder(componente)!=layouts.getOrder(layout)) {
						componentes.setOrder(componente, layouts.getOrder(layout));
					}
				}
				
				else if (parentComponente.getClasseControle().getTemLayout())
				{
					Layout parentLayout = TechneCollections.find(layouts, Layout.Filter.byComponenteNome(parentComponenteNome));
					if (parentLayout==null)
					{
						if (!parentComponente.getClasseControle().getTemLayout())
							continue;
						throw new RuntimeException(String.format("%s%n%s", parentComponenteNome, layouts));
					}
						
					// Both the parent's layout and the child's layout must exist, or an exception
					// reports the name together with the tree.
					Layout layout = TechneCollections.find(layouts, Layout.Filter.byComponenteNome(componenteNome));
					if (layout==null)
						throw new RuntimeException(String.format("%s%n%s", componenteNome, layouts));
					
					// A layout already somewhere under the parent's layout stays where it is;
					// otherwise it is detached and re-added directly under the parent's layout.
					if (layouts.isAncestor(parentLayout, layout))
						continue;
					
					layouts.remove(layout);
					layouts.add(layout, parentLayout);
				}
			}	
		}
	}
	
	/**
	 * Holds the id of the target parent layout (null for the root level) and the order that
	 * findLayoutPosition chose.
	 */
	private static class LayoutPosition {
		public String parent;
		public int order;
		public LayoutPosition(String parent, int order) {
			this.parent = parent;
			this.order = order;
		}
	}
}
