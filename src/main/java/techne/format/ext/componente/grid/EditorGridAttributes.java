/*
 * Builds the configuration for an editable grid by layering edit options on top of the plain grid
 * setup. setupPOJO calls GridPanelAttributes' setup first, so title, grouping, paging and
 * selection are filled in. setupEditorGridPOJO then replaces the xtype and adds the insert, update
 * and delete flags, the click-to-edit setting and the toolbar button flags.
 */
package techne.format.ext.componente.grid;

import techne.control.base.Componente;
import techne.control2.EditorGrid;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class EditorGridAttributes extends GridPanelAttributes {
	
	@ExtRequire(classes="Techne.grid.EditorGrid")
	public static class EditorGridConfig extends GridPanelConfig {
		public Integer clicksToEdit;
		public Boolean enableDelete;
		public Boolean enableInsert;
		public Boolean enableUpdate;
		public Boolean showButtonBottom;
		public Boolean showButtonTop;
		public Boolean hideButtonAdd;
		public Boolean hideButtonSave;
		public Boolean hideButtonDelete;
		public Boolean hideButtonUndo;
	}

	
	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		return componente instanceof EditorGrid;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
		EditorGridConfig cfg = new EditorGridConfig();
		setupPOJO(extAttributes, componente, cfg);		
		return cfg;	
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
		super.setupPOJO(extAttributes, componente, cfg);
		setupEditorGridPOJO(extAttributes, componente, (EditorGridConfig)cfg);
	}
	
	protected void setupEditorGridPOJO(IExtAttributes extAttributes, Componente componente, EditorGridConfig cfg) {
		Mapper m = new Mapper(componente);
		
		cfg.xtype = "editorgrid";
		// All three enable flags default to true, so the grid allows every kind of edit unless a
		// property turns one off.
		cfg.enableUpdate = m.getBoolean("enableUpdate", true);
		cfg.enableDelete = m.getBoolean("enableDelete", true);
		cfg.enableInsert = m.getBoolean("enableInsert", true);
		
		//oneClickEdit
		if (m.getBoolean("oneClickEdit", false)) {
			cfg.clicksToEdit = 1;
		}
		
		cfg.showButtonTop = m.getBoolean("showButtonTop");
		cfg.showButtonBottom = m.getBoolean("showButtonBottom");
		cfg.hideButtonAdd = m.getBoolean("hideButtonAdd");
		// The delete button flag is read from the property named hideButtonRemove, not
		// hideButtonDelete.
		cfg.hideButtonDelete = m.getBoolean("hideButtonRemove");
		cfg.hideButtonUndo = m.getBoolean("hideButtonUndo");
		
		// When the component reports save as disabled, the save button is hidden and any
		// hideButtonSave property is ignored.
		if (((EditorGrid)componente).isSaveDisabled()) {
			cfg.hideButtonSave = true;
		} else {
			cfg.hideButtonSave = m.getBoolean("hideButtonSave");
		}
	}
}
