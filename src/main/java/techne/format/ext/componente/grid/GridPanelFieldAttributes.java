/*
 * Maps a grid column component to a column configuration for the client grid. setupPOJO runs the
 * base setup, then setupGridPanelFieldBasePOJO resolves the data type, data index, header text and
 * visibility, and dispatches by component class. Text-like fields go to _setupGridPanelFieldPOJO,
 * which picks a link or download adapter and an xtype. Image fields go to
 * _setupGridPanelImagePOJO, which checks the data type. GridPanelConfig.addItem later uses
 * displayMode and modelOnly to place the result and toFieldConfig to build its data field.
 */
package techne.format.ext.componente.grid;

import techne.StrLib;
import techne.control.base.Componente;
import techne.control.impl.IValueControl;
import techne.control2.GridPanelField;
import techne.control2.GridPanelFieldBase;
import techne.control2.editorGridField.EditorGridField;
import techne.control2.gridPanelField.ImageField;
import techne.data.description.IColumnDescription;
import techne.data.description.ITypeDescription;
import techne.format.ext.IExtAttributes;
import techne.format.ext.IExtComponentAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.AbstractAttributes;
import techne.format.ext.componente.grid.panel.ExternalLinkAdapterAttributes;
import techne.format.ext.componente.grid.panel.FileDownloadAdapterAttributes;
import techne.format.ext.componente.grid.panel.HyperLinkAdapterAttributes;
import techne.format.ext.componente.grid.panel.LinkMethodAdapterAttributes;
import techne.format.ext.componente.grid.panel.LinkReportAdapterAttributes;
import techne.format.ext.config.common.FieldConfig;
import techne.format.ext.pojo.ExtConfig;

public class GridPanelFieldAttributes extends AbstractAttributes {

	@ExtRequire(classes = { "Techne.grid.column.ComponentColumn", "Techne.grid.column.ImageColumn", "Techne.grid.column.TextColumn" })
	public static class GridPanelFieldConfig extends ControleConfig {

		public enum DisplayModeEnum {
			column, tooltip, rowclass;

			/**
			 * A null string maps to column. Otherwise the value is lowercased before lookup, so
			 * "ROWCLASS" gives rowclass, and an unknown name makes valueOf throw
			 * IllegalArgumentException.
			 */
			public static DisplayModeEnum fromString(String str) {
				if (str == null) {
					return DisplayModeEnum.column;
				}
				return DisplayModeEnum.valueOf(str.toLowerCase());
			}
		}

		public enum FieldTypeEnum {
			download, externalLink, hyperLink, image, method, report
		}

		public String dataIndex;
		// Defaults to column, so a config that never passes through _setupGridPanelFieldPOJO, such
		// as an image field, still lands among the visible columns.
		public DisplayModeEnum displayMode = DisplayModeEnum.column;
		public FieldTypeEnum fieldType;
		public String text;
		public String defaultText;
		public Boolean staticValue;
		public Boolean hideDay;
		public String dateFormat;
		public String formatFunction;
		public Boolean enableHtml;
		public ExtConfig componentTemplate;
		public Boolean modelOnly;

		public FieldConfig toFieldConfig() {
			return new FieldConfig(dataIndex, dataType);
		}
	}

	/**
	 * One adapter instance per link type is held for the life of this mapper and reused for every
	 * column it maps.
	 */
	protected IExtComponentAttributes _fileDownloadAdapter = new FileDownloadAdapterAttributes();
	protected IExtComponentAttributes _externalLinkAdapter = new ExternalLinkAdapterAttributes();
	protected IExtComponentAttributes _hyperLinkAdapter = new HyperLinkAdapterAttributes();
	protected IExtComponentAttributes _linkMethodAdapter = new LinkMethodAdapterAttributes();
	protected IExtComponentAttributes _linkReportAdapter = new LinkReportAdapterAttributes();

	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		return componente instanceof GridPanelField;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
		GridPanelFieldConfig cfg = new GridPanelFieldConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
		super.setupPOJO(extAttributes, componente, cfg);
		setupGridPanelFieldBasePOJO(extAttributes, componente, (GridPanelFieldConfig) cfg);
	}

	protected void setupGridPanelFieldBasePOJO(IExtAttributes extAttributes, Componente componente, GridPanelFieldConfig cfg) {
		Mapper m = new Mapper(componente);

		// The two excluded classes get the same cell class later in _setupGridPanelFieldPOJO, so
		// this branch covers only the remaining column types and avoids adding the class twice.
		if (!m.getBoolean("collapseText", true) && !((componente instanceof GridPanelField) || (componente instanceof EditorGridField))) {
			cfg.addCls("t-grid-cell-inner");
		}

		if (componente instanceof IValueControl) {
			IColumnDescription columnDescription = ((IValueControl) componente).getValueControl().getColumnDescription(extAttributes.getDescriptor());
			if (columnDescription != null) {
				ITypeDescription ctype = columnDescription.getType();
				if (ctype != null) {
					// toExtType or fromString may throw UnsupportedOperationException for a type
					// with no match. Catching it leaves the data type from the base setup in
					// place.
					try {
						cfg.dataType = IExtAttributes.DataTypeEnum.fromString(extAttributes.toExtType(ctype));
					} catch (UnsupportedOperationException ignore) {
						// tipo sem correspondente: mantém o dataType atual
					}
				}
			}
		}

		// An explicit dataType property wins; the type taken from the column description only
		// serves as the default.
		cfg.dataType = m.getDataType("dataType", cfg.dataType);
		cfg.dataIndex = m.getString("field", cfg.id);

		cfg.text = m.getString(new String[] { "caption", "label" }, "?");
		if ("?".equals(cfg.text)) {
			String caption = (componente instanceof GridPanelFieldBase) ? ((GridPanelFieldBase) componente).getCaption(extAttributes.getDescriptor()) : null;
			if (caption != null) {
				cfg.text = caption;
			} else {
				cfg.text = cfg.dataIndex;
			}
		}

		// grid defaults to true, so a column is visible unless grid is explicitly false.
		cfg.modelOnly = !m.getBoolean("grid", true);

		// An EditorGridField takes the text column path as well. ImageField is checked only after
		// these two, so a component matching one of them never reaches the image check.
		if ((componente instanceof GridPanelField) || (componente instanceof EditorGridField)) {
			_setupGridPanelFieldPOJO(extAttributes, componente, m, cfg);
		} else if (componente instanceof ImageField) {
			_setupGridPanelImagePOJO(extAttributes, (ImageField) componente, m, cfg);
		}
	}
	//-- GridPanel Field -------------------------------------------------------------------------------------------------

	protected void _setupGridPanelFieldPOJO(IExtAttributes extAttributes, Componente componente, Mapper m, GridPanelFieldConfig cfg) {

		// The adapters are tried in a fixed order, and the first whose canMap accepts the
		// component wins. A component matching several gets the earliest one. When none matches,
		// componentTemplate and fieldType stay null.
		if (_fileDownloadAdapter.canMap(extAttributes, componente)) {
			cfg.componentTemplate = _fileDownloadAdapter.createPOJO(extAttributes, componente);
			cfg.fieldType = GridPanelFieldConfig.FieldTypeEnum.download;
		} else if (_externalLinkAdapter.canMap(extAttributes, componente)) {
			cfg.componentTemplate = _externalLinkAdapter.createPOJO(extAttributes, componente);
			cfg.fieldType = GridPanelFieldConfig.FieldTypeEnum.externalLink;
		} else if (_hyperLinkAdapter.canMap(extAttributes, componente)) {
			cfg.componentTemplate = _hyperLinkAdapter.createPOJO(extAttributes, componente);
			cfg.fieldType = GridPanelFieldConfig.FieldTypeEnum.hyperLink;
		} else if (_linkMethodAdapter.canMap(extAttributes, componente)) {
			cfg.componentTemplate = _linkMethodAdapter.createPOJO(extAttributes, componente);
			cfg.fieldType = GridPanelFieldConfig.FieldTypeEnum.method;
		} else if (_linkReportAdapter.canMap(extAttributes, componente)) {
			cfg.componentTemplate = _linkReportAdapter.createPOJO(extAttributes, componente);
			cfg.fieldType = GridPanelFieldConfig.FieldTypeEnum.report;
		}

		cfg.defaultText = m.getString(new String[] { "nullText", "text" });
		// staticValue is true only when a non-empty nullText or text exists and the staticValue
		// property is true. For example, staticValue set without any text gives false.
		cfg.staticValue = !StrLib.isEmpty(cfg.defaultText) && m.getBoolean("staticValue", false);

		cfg.formatFunction = m.getString("format");

		cfg.hideDay = m.getBoolean("hideDay", false);
		// When hideDay is on, dateFormat gets a fixed pattern; otherwise it is left unset here.
		if (cfg.hideDay) {
			cfg.dateFormat = "m/Y";
		}

		if (!m.getBoolean("collapseText", true)) {
			cfg.addCls("t-grid-cell-inner");
		}

		// A misspelt displayMode value throws from valueOf instead of falling back to column.
		cfg.displayMode = GridPanelFieldConfig.DisplayModeEnum.fromString(m.getString("displayMode", "column"));
		cfg.enableHtml = m.getBoolean("enableHtml", true);
		cfg.addCls(m.getString("cssClass"));

		// A component template takes precedence, and isImageURL is consulted only when no adapter
		// matched.
		if (cfg.componentTemplate != null) {
			cfg.xtype = "componentcolumn";
		} else if (m.getBoolean("isImageURL", false)) {
			cfg.xtype = "imagecolumn";
		} else {
			cfg.xtype = "textcolumn";
		}

	}

	//-- GridPanel Image -------------------------------------------------------------------------------------------------

	protected void _setupGridPanelImagePOJO(IExtAttributes extAttributes, ImageField componente, Mapper m, GridPanelFieldConfig cfg) {
		// Only string and blob data types are accepted. Any other type, including null when none
		// was resolved, stops the mapping with IllegalStateException.
		if ((cfg.dataType != IExtAttributes.DataTypeEnum.string) && (cfg.dataType != IExtAttributes.DataTypeEnum.blob)) {
			throw new IllegalStateException("ImageField do gridPanel deve ser BLOB (imagem armazenada em BD) ou VARCHAR/STRING (URL).");
		}
		cfg.fieldType = GridPanelFieldConfig.FieldTypeEnum.image;
	}

}
