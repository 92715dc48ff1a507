/*
 * Builds the configuration for a read-only grid panel from a GridPanel or GridPanelSelect
 * component. setupPOJO runs the base setup, then setupGridPanelPOJO reads the title, grouping,
 * paging, selection and style settings. Child column configurations reach the grid through
 * addItem. addItem sorts each one into the visible columns or the row-class fields, and records a
 * data field for each column, hidden ones included. getItems exposes only the visible columns
 * list.
 */
package techne.format.ext.componente.grid;

import java.util.LinkedList;
import java.util.List;

import techne.control.GridPanelSelect;
import techne.control.base.Componente;
import techne.control2.GridPanel;
import techne.control2.QueryControl;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.AbstractAttributes;
import techne.format.ext.config.common.FieldConfig;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.IExtContainer;

public class GridPanelAttributes extends AbstractAttributes {
	 
	@ExtRequire(classes="Techne.grid.GridPanel")
	public static class GridPanelConfig extends ControleConfig implements IExtContainer {
		public List<ExtConfig> columns = new LinkedList<ExtConfig>();
		public List<ExtConfig> rowClassFields = new LinkedList<ExtConfig>();
		public List<FieldConfig> fields = new LinkedList<FieldConfig>();
		public String title;
		public Boolean collapsible;
		public Boolean collapsed;
		public String group;
		public String groupDesc;
		public Boolean groupCollapsed;
		public String groupDir;
		public Integer pageSize;
		public Boolean multiSelect;
		public Boolean startSelected;
		public String onChanged;
		public Boolean togglePagingButton;

		@Override
		public void addItem(ExtConfig child) {
			// Children that are not grid column configurations are dropped without error and
			// appear in none of the three lists.
			if (!(child instanceof GridPanelFieldAttributes.GridPanelFieldConfig)) {
				return;
			}
			//utiliza a coluna apenas se a coluna está visivel. 
			GridPanelFieldAttributes.GridPanelFieldConfig field = (GridPanelFieldAttributes.GridPanelFieldConfig)child;
			// A model-only column, one whose grid property is false, gets no visible place. It
			// still contributes its entry to fields below.
			if (!field.modelOnly) {
				// displayMode decides placement: rowclass goes to rowClassFields, while column and
				// tooltip both become visible columns.
				switch (field.displayMode) {
				case rowclass:
					rowClassFields.add(field);
					break;
				default:
					//os outros, inclusive tooltip, vão para columns
					columns.add(field);						
					break;
				}
			}
			fields.add(field.toFieldConfig());
		}

		@Override
		public List<ExtConfig> getItems() {
			// rowClassFields and fields are not exposed through this method.
			return columns;
		}
	}

	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		return componente instanceof GridPanel || componente instanceof GridPanelSelect;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
		GridPanelConfig cfg = new GridPanelConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}


	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
		super.setupPOJO(extAttributes, componente, cfg);
		// Any component accepted by canMap must also be a QueryControl, or this cast throws
		// ClassCastException; getPageSize below depends on it.
		setupGridPanelPOJO(extAttributes, (QueryControl)componente, (GridPanelConfig)cfg);
	
	}

	protected void setupGridPanelPOJO(IExtAttributes extAttributes, QueryControl componente, GridPanelConfig cfg) {
		Mapper m = new Mapper(componente);

		cfg.xtype = "gridpanel";
		cfg.addCls("t-gridp");

		cfg.title = componente.getCaption(extAttributes.getDescriptor());
		cfg.collapsible = m.getBoolean("collapsible", false);
		cfg.collapsed = m.getBoolean("collapsed", false);
		cfg.group = m.getString("group");
		// Group names are lowercased and trimmed, so " Region " becomes "region". A missing
		// property stays null.
		cfg.group = (cfg.group != null) ? cfg.group.toLowerCase().trim() : null;
		cfg.groupDesc = m.getString("groupDesc");
		cfg.groupDesc = cfg.groupDesc != null ? cfg.groupDesc.toLowerCase().trim() : null;
		cfg.groupCollapsed = m.getBoolean("groupCollapsed");
		// The sort direction defaults to ASC and is uppercased, so "desc" becomes "DESC"; no value
		// is rejected here.
		cfg.groupDir = m.getString("groupSort", "ASC").toUpperCase();
		cfg.pageSize = componente.getPageSize();
		cfg.multiSelect = m.getBoolean("multiSelect");
		cfg.startSelected = m.getBoolean("startSelected");
		cfg.addCls(m.getString("cls"));
		cfg.onChanged = m.getString("onChanged");
		cfg.togglePagingButton = m.getBoolean("togglePagingButton");
		cfg.border = true;
	}
}
