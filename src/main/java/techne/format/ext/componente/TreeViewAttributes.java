/*
 * Turns a TreeView component into a client-side tree view configuration. createPOJO builds an
 * empty TreeViewConfig and passes it to setupPOJO. setupPOJO lets the base class fill the shared
 * settings, then applies the tree-specific properties read through a Mapper over the component.
 * Child configurations added to the container are collected as node templates.
 */
package techne.format.ext.componente;

import java.util.LinkedList;
import java.util.List;

import techne.control.TreeView;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.IExtContainer;

public class TreeViewAttributes extends AbstractAttributes {

	@ExtRequire(classes="Techne.tree.TreeView")
	public static class TreeViewConfig extends ControleConfig implements IExtContainer {
		/**
		 * addItem appends children here in arrival order, and getItems returns this same list.
		 */
		public List<ExtConfig> nodeTemplate = new LinkedList<>();
		public String title;
		public Boolean collapsible;
		public Boolean collapsed;
		public Boolean togglePagingButton;

		@Override
		public void addItem(ExtConfig child) {
			nodeTemplate.add(child);
		}
		@Override
		public List<ExtConfig> getItems() {
			return nodeTemplate;
		}
	}

	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		return componente instanceof TreeView;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
		TreeViewConfig cfg = new TreeViewConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
		super.setupPOJO(extAttributes, componente, cfg);
		// The casts hold only because canMap accepted a TreeView and createPOJO supplied a
		// TreeViewConfig; any other pairing throws ClassCastException.
		setupTreeViewPOJO(extAttributes, (TreeView)componente, (TreeViewConfig)cfg);
	}
	
	protected void setupTreeViewPOJO(IExtAttributes extAttributes, TreeView componente, TreeViewConfig cfg) {
		Mapper m = new Mapper(componente);

		// Set after the base setup, so this xtype and the border flag below replace whatever the
		// base class assigned.
		cfg.xtype = "treeview";
		cfg.addCls("t-treeview");
		cfg.collapsible = m.getBoolean("collapsible", false);
		cfg.collapsed = m.getBoolean("collapsed", false);
		cfg.addCls(m.getString("cls"));
		cfg.togglePagingButton = m.getBoolean("togglePagingButton");
		cfg.border = true;
	}
}
