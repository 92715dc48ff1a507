/*
 * Holds one node of a layout tree: an id, a type code, a map of named property values and an
 * optional component name, while LayoutTree keeps the node's parent, children and order. Each
 * property-related method first builds the set of declared properties from LayoutProperty.All,
 * keyed by the parent's resolved type plus ".child" and then by this node's resolved type. That
 * set drives filling in defaults and listing values that differ from defaults or from a parent
 * descriptor. format walks the tree through Formatter callbacks, and cloneSubtree copies a subtree
 * into a new LayoutTree with fresh ids.
 */
package techne.layout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import techne.IndexedList;
import techne.StrLib;
import techne.control.Block;
import techne.control.base.ClasseControle;
import techne.control.base.ClasseControleJson;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.description.Descriptor;
import techne.format.Formatter;
import techne.library.Predicate;
import techne.library.TechneCollections;

public class Layout
{
	private String id;
	private String tipo;
	private Map<String,String> properties;
	private String componenteNome;

	public Layout(String layoutId, String tipo, Map<String, String> properties, String componenteNome)
	{
		// A null id is replaced by a random UUID, so the stored id is never null; clone relies on
		// this to give each copy a new id.
		if (layoutId==null) layoutId = UUID.randomUUID().toString();
		this.id = layoutId;
		this.tipo = tipo;
		this.componenteNome = componenteNome;
		// The map is kept by reference and getProperties returns it, so addTechneDefaultProperties
		// writes into the caller's map.
		this.properties = properties;
	}
	

	/*************** BUSCA ***************/	
	
	public static Layout findLayout(String componenteNome, Iterable<Layout> layouts) {
		// Linear scan that returns the first layout whose component name matches; componenteNome
		// must be non-null because equals is called on it.
		for (Layout layout : layouts) {
			if (componenteNome.equals(layout.componenteNome))
				return layout;
		}
		return null;
	}

	/*************** PROPRIEDADES ***************/
	
	public IndexedList<String, LayoutProperty> findDeclaredProperties(ComponenteTree componentes, LayoutTree layouts)
	{
		// The parent's "<type>.child" set is merged first and this node's own type set after it,
		// so both contribute to the result. For a parent whose type resolves to "X", the lookup
		// key is "X.child".
		IndexedList<String,LayoutProperty> properties = new IndexedList<String,LayoutProperty>();
		
		Layout parent = layouts.getParent(this);
		if (parent!=null)
		{
			IndexedList<String, LayoutProperty> parentProperties = LayoutProperty.All.get(parent.getTypeFiltered(componentes) + ".child");
			if (parentProperties!=null)
				properties.addOrSet(parentProperties);
		}
		
		IndexedList<String,LayoutProperty> properProperties = LayoutProperty.All.get(getTypeFiltered(componentes));
		if (properProperties!=null)
			properties.addOrSet(properProperties);
		
		return properties;
	}
	
	/**
	 * Same merge as the public overload, but both types are resolved from the given ClasseControle
	 * instead of looking up components.
	 */
	private IndexedList<String,LayoutProperty> findDeclaredProperties(ClasseControle classeControle, LayoutTree ownerTree)
	{
		IndexedList<String,LayoutProperty> properties = new IndexedList<String,LayoutProperty>();

		Layout parent = ownerTree.getParent(this);
		if (parent!=null)
		{
			IndexedList<String, LayoutProperty> parentProperties = LayoutProperty.All.get(parent.getTypeFiltered(classeControle) + ".child");
			if (parentProperties!=null)
				properties.addOrSet(parentProperties);
		}
		
		IndexedList<String,LayoutProperty> properProperties = LayoutProperty.All.get(getTypeFiltered(classeControle));
		if (properProperties!=null)
			properties.addOrSet(properProperties);
		
		return properties;
	}
	
	/*************** UTIL ***************/
	
	private String getTypeFiltered(ComponenteTree componentes)
	{
		ClasseControle c = null;
		
		// Only CTL and CTL_C layouts with a component name and a tree look up the component;
		// otherwise c stays null.
		if (("CTL".equals(tipo) || "CTL_C".equals(tipo)) && componenteNome!=null && componentes!=null)
		{
			Componente componente = componentes.find(componenteNome);
			if (componente==null)
				throw new RuntimeException(String.format("O componente '%s' não foi encontrado", componenteNome));
			// Block components resolve through getAuxLayoutType(null) without reading their class.
			if (componente instanceof Block)
				return ClasseControleJson.getAuxLayoutType(null);
			c = componente.getClasseControle();
			if (c==null)
				throw new RuntimeException(String.format("A classe do componente '%s' não existe", componente.getNome()));
		}
		
		return getTypeFiltered(c);
	}
	
	private String getTypeFiltered(ClasseControle c)
	{
		// Non-control types are their own lookup key; a control type with no class resolves to
		// null.
		if (!("CTL".equals(tipo) || "CTL_C".equals(tipo))) return tipo;
		if (c!=null) return ClasseControleJson.getAuxLayoutType(c);
		return null;
	}
	
	public Map<LayoutProperty,String> getTechneNonDefaultProperties(ComponenteTree componentes, LayoutTree layouts)
	{
		// Only names present in the map are considered, even when their value is null. The TreeMap
		// orders the result by LayoutProperty's natural ordering.
		TreeMap<LayoutProperty,String> list = new TreeMap<LayoutProperty,String>();

		for (LayoutProperty declaredProperty : findDeclaredProperties(componentes, layouts))
		{
			String nome = declaredProperty.getNome();
			
			if (properties.containsKey(nome))
			{
				String valor = properties.get(nome);
				
				// For activeTab and columnWidth, a null value counts as the default, so it is
				// never reported.
				if (valor==null && (declaredProperty.getNome().equals("activeTab")||declaredProperty.getNome().equals("columnWidth")))
					valor = declaredProperty.getTechneDefaultValue();
				
				if (!StrLib.equalsString(valor,declaredProperty.getTechneDefaultValue()))
					list.put(declaredProperty,valor);
			}
		}
		return list;
	}
	
	public Map<LayoutProperty,String> getNonParentProperties(Descriptor currentDescriptor, Descriptor parentDescriptor)
	{
		TreeMap<LayoutProperty,String> list = new TreeMap<LayoutProperty,String>();
		ComponenteTree componentes = currentDescriptor.getComponentes();
		LayoutTree layouts = currentDescriptor.getLayouts();
		
		// With no parent descriptor, nothing is compared and the result is empty.
		if (parentDescriptor==null) return list;

		IndexedList<String,IPropriedade> parentProperties = parentDescriptor.getRoot().getPropriedades();		
		for (LayoutProperty declaredProperty : findDeclaredProperties(componentes,layouts))
		{
			String nome = declaredProperty.getNome();
			
			if (properties.containsKey(nome))
			{
				String valor = properties.get(nome);
				
				if (parentDescriptor==null && !StrLib.equalsString(valor,declaredProperty.getTechneDefaultValue()))
				{
					list.put(declaredProperty,valor);
					continue;
				}
				
				if (parentProperties==null)
					continue;
				
				// parentValue is the parent layout's stored value for this name, falls back to the
				// declared default when that value is null, and is null when the parent descriptor
				// has no layout for this component.
				Layout parentLayout = (componenteNome!=null) ? findLayout(componenteNome, parentDescriptor.getLayouts()) : null;
				String parentValue =  (parentLayout!=null) ? ((parentLayout.getProperties().get(nome)!=null) ? parentLayout.getProperties().get(nome) : declaredProperty.getTechneDefaultValue()) : null;
				
				// Layouts without a component report every present property. activeTab and
				// columnWidth are forced to their default values.
				if (componenteNome==null && parentDescriptor!=null)
				{
					if (declaredProperty.getNome().equals("activeTab")||declaredProperty.getNome().equals("columnWidth"))
						valor = declaredProperty.getTechneDefaultValue();
					list.put(declaredProperty,valor);
					continue;
				}
				
				// A value that differs from the parent's is reported when it is non-null. A null
				// value is reported unless the parent's value is "false". For example, null
				// against "true" is reported, but null against "false" is skipped.
				if (!StrLib.equalsString(valor,parentValue))
				{
					if (valor!=null)
					{
						list.put(declaredProperty,valor);
						continue;
					}
					
					if (!StrLib.equalsString(parentValue,"false"))
						list.put(declaredProperty,valor);
				}
					
			}
		}
		
		return list;
	}

	public void addTechneDefaultProperties(LayoutTree layouts, ClasseControle classeControle)
	{
		Map<String,String> properties = getProperties();
		// Only missing names are filled with defaults; existing keys, including null-valued ones,
		// are left as they are.
		for (LayoutProperty declaredProperty : findDeclaredProperties(classeControle,layouts))
		{
			if (!properties.containsKey(declaredProperty.getNome()))
				properties.put(declaredProperty.getNome(),declaredProperty.getTechneDefaultValue());
		}
	}

	public void addTechneDefaultProperties(LayoutTree layouts, ComponenteTree componentes, LayoutTree parentLayouts)
	{
		Map<String,String> properties = getProperties();
		
		// For a layout bound to a component, a missing value is copied from the layout with the
		// same component name in parentLayouts, and the declared default is used only when that
		// layout lacks the name.
		if (getComponenteNome()!=null)
		{
			Layout parent = (parentLayouts!=null) ? Layout.findLayout(getComponenteNome(), parentLayouts) : null;
			Map<String,String> propertiesParent = (parent!=null) ? parent.getProperties() : new HashMap<String,String>();
			
			for (LayoutProperty declaredProperty : findDeclaredProperties(componentes,layouts))
			{
				if (!properties.containsKey(declaredProperty.getNome()))
				{
					if (propertiesParent.containsKey(declaredProperty.getNome()))
						properties.put(declaredProperty.getNome(),propertiesParent.get(declaredProperty.getNome()));
					else
						properties.put(declaredProperty.getNome(),declaredProperty.getTechneDefaultValue());
				}
			}
		
		}
		
		// Fills whatever is still missing with defaults; for layouts without a component this is
		// the only pass.
		for (LayoutProperty declaredProperty : findDeclaredProperties(componentes,layouts))
		{
			if (!properties.containsKey(declaredProperty.getNome()))
				properties.put(declaredProperty.getNome(),declaredProperty.getTechneDefaultValue());
		}
	}

	/*************** TREE ***************/	

	public Componente getComponente(ComponenteTree componentes) {
		// Returns early on a null name, then copies the field into a final local so the anonymous
		// predicate can use it.
		if (componenteNome == null) return null;
		final String componenteNome = this.componenteNome;
		return TechneCollections.find(componentes, new Predicate<Componente>() {
			@Override public boolean apply(Componente c) {
				return componenteNome.equals(c.getNome());
			}
		});
	}

	/*************** FILTER ***************/
	
	public static class Filter {
		public static Predicate<Layout> byId(final String id) {
			return new Predicate<Layout>() {
				@Override public boolean apply(Layout item) {
					// A null id matches only layouts whose id is null, which the constructor never
					// leaves.
					if (id==null) return item.getId()==null;
					return id.equals(item.getId());
				}};
		}
		
		public static Predicate<Layout> byComponenteNome(final String componenteNome) {
			return new Predicate<Layout>() {
				@Override public boolean apply(Layout item) {
					return StrLib.equalsString(item.getComponenteNome(), componenteNome);
				}};
		}
	}
	
	/*************** FORMAT ***************/
	
	public final void format(Formatter formatter, Descriptor descriptor)
	{
		ComponenteTree componentes = descriptor.getComponentes();
		Componente componente = getComponente(componentes);
		List<Layout> layouts = descriptor.getLayouts().getChildren(this);
		int length = layouts.size();
		
		// A layout with neither a component nor children is emitted as a single leaf callback.
		if (componente==null && length==0)
			formatter.leafLayout(this,descriptor);
		else {
			formatter.startLayout(this,descriptor);
			// endLayout sits in finally so every startLayout is paired with it, even when a nested
			// format throws.
			try {
				if (componente!=null)
					
					if (componente.getClasseControle().getTemLayout()&&length>0) {
						formatter.startComponente(componente, descriptor);
						for (int i=0; i<length; i++) {
							// separateLayout is called before every child except the first and
							// receives the previous child.
							if (i>0)
								formatter.separateLayout(layouts.get(i-1));
							layouts.get(i).format(formatter, descriptor);
						}
						formatter.endComponente(componente, descriptor);
						
					} else {
						componente.format(formatter, descriptor);
					}
				else {
					for (int i=0; i<length; i++) {
						if (i>0)
							formatter.separateLayout(layouts.get(i-1));
						layouts.get(i).format(formatter, descriptor);
					}
				}
			}
			finally {
				formatter.endLayout(this,descriptor);
			}
		}
	}
	
	/*************** METHODS ***************/
	
	public LayoutTree cloneSubtree(LayoutTree layoutsSource) {
		Layout parentTarget = null;
		LayoutTree layoutsTarget = new LayoutTree();
		// The root copy is added with a null parent, so it becomes a root of the new tree.
		cloneSubtree(this, parentTarget, layoutsTarget, layoutsSource);
		return layoutsTarget;
	}
	
	private static void cloneSubtree(Layout layout, Layout parentTarget, LayoutTree layoutsTarget, LayoutTree layoutsSource)
	{
		Layout clone = layout.clone();
		layoutsTarget.add(clone,parentTarget);
		// Each copy keeps the source node's order under its new parent, and its children are then
		// copied recursively beneath it.
		layoutsTarget.setOrder(clone, layoutsSource.getOrder(layout));
		for (Layout child : layoutsSource.getChildren(layout))
			cloneSubtree(child,clone,layoutsTarget,layoutsSource);
	}

	@Override
	public Layout clone()
	{
		// The property map is copied so that edits to the clone leave the source layout unchanged;
		// the null id makes the constructor assign a new UUID.
		Map<String,String> properties = new HashMap<String,String>(this.properties);
		return new Layout(null,tipo,properties,componenteNome);
	}

	@Override
	public String toString()
	{
		// For example, type "CTL", id "a1" and component "b" give "CTL (a1) [b]".
		return tipo+" ("+id+")"+(componenteNome!=null?" ["+componenteNome+"]":"");
	}

	/*************** GET/SET ***************/

	public String getId() { return id; }
	public String getTipo() { return tipo; }
	public Map<String,String> getProperties() { return properties; }
	public String getComponenteNome() { return componenteNome; }
	public void setComponenteNome(String componenteNome) { this.componenteNome=componenteNome; }
}
