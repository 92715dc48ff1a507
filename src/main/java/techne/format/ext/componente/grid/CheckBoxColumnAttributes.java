/*
 * Maps a CheckBoxColumn grid component to a checkbox column configuration. setupPOJO runs the base
 * setup first. setupCheckBoxColumnPOJO then reads the column's properties through a Mapper and
 * resolves its data field and header text.
 */
package techne.format.ext.componente.grid;

import techne.control.base.Componente;
import techne.control2.GridPanelFieldBase;
import techne.control2.gridPanelField.CheckBoxColumn;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.AbstractAttributes;
import techne.format.ext.pojo.ExtConfig;

public class CheckBoxColumnAttributes extends AbstractAttributes {

	@ExtRequire(classes="Techne.grid.column.CheckboxColumn")
	public static class CheckBoxColumnConfig extends ControleConfig {
		public String dataIndex;
		public String text;
		public Boolean grid;
	}

	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		return componente instanceof CheckBoxColumn;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
		CheckBoxColumnConfig cfg = new CheckBoxColumnConfig();
		setupPOJO(extAttributes, componente, cfg);		
		return cfg;			

	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
		super.setupPOJO(extAttributes, componente, cfg);
		setupCheckBoxColumnPOJO(extAttributes, (GridPanelFieldBase)componente, (CheckBoxColumnConfig)cfg);		
	}

	protected void setupCheckBoxColumnPOJO(IExtAttributes extAttributes, GridPanelFieldBase componente, CheckBoxColumnConfig cfg) {
		Mapper m = new Mapper(componente);

		// The extra cell class is added only when collapseText is explicitly false, because an
		// absent property counts as true.
		if (!m.getBoolean("collapseText", true))
			cfg.addCls("t-grid-cell-inner");
		
		cfg.dataType = m.getDataType("dataType");
		// dataIndex falls back to the component id when no field property is set. It is computed
		// before text because the header text may reuse it.
		cfg.dataIndex = m.getString("field", cfg.id);
		// "?" marks that neither caption nor label was set. In that case the descriptor's caption
		// is tried; if that is null too, a column with field "ativo" shows "ativo" as its header.
		cfg.text = m.getString(new String[]{"caption", "label"}, "?");
		if ("?".equals(cfg.text)) {
			String caption = componente.getCaption(extAttributes.getDescriptor());
			if (caption != null) {
				cfg.text = caption;
			} else {
				cfg.text = cfg.dataIndex;
			}
		}
		cfg.grid = m.getBoolean("grid");
		cfg.xtype = "checkboxcolumn";
	}

}
