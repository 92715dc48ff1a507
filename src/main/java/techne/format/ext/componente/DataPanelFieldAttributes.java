/*
 * Converts a DataPanelField component into a DataPanelFieldConfig that is turned into JSON for the
 * client. canMap accepts only DataPanelField instances. createPOJO builds an empty config and
 * fills it through setupPOJO, which runs the superclass setup before the panel-specific step, so
 * values assigned there can be overridden here. The panel step reads component properties through
 * a Mapper and fixes xtype to datapanelfield.
 */
package techne.format.ext.componente;

import techne.control.base.Componente;
import techne.control2.DataPanelField;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.config.common.FieldConfig;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.LayoutConfig;

public class DataPanelFieldAttributes extends AbstractAttributes {

    /**
     * Representa o que será convertido em JSON
     */
    @ExtRequire(classes = "Techne.data.DataPanelField")
    public static class DataPanelFieldConfig extends LayoutConfig {

        public Boolean hidden;
        public String name;
        public IExtAttributes.DataTypeEnum dataType;

        /**
         * Builds a FieldConfig from only name and dataType, either of which may be null if the
         * setup left it unset.
         */
        public FieldConfig toFieldConfig() {
            return new FieldConfig(name, dataType);
        }
    }

    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof DataPanelField;
    }

    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        DataPanelFieldConfig cfg = new DataPanelFieldConfig();
        setupPOJO(extAttributes, componente, cfg);
        return cfg;
    }

    @Override
    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
        super.setupPOJO(extAttributes, componente, cfg);
        // Both casts assume canMap was checked first; any other component or config type throws
        // ClassCastException.
        setupDataPanelFieldPOJO(extAttributes, (DataPanelField) componente, (DataPanelFieldConfig) cfg);
    }

    protected void setupDataPanelFieldPOJO(IExtAttributes extAttributes, DataPanelField panelField, DataPanelFieldConfig cfg) {
        Mapper m = new Mapper(panelField);

        cfg.xtype = "datapanelfield";

        cfg.title = panelField.getCaption(extAttributes.getDescriptor());
        cfg.frame = m.getBoolean("frame");

        cfg.style = m.getString("style");
        cfg.addCls(m.getString("cls"));
        cfg.addCls("t-panel");

        cfg.width = m.getInteger("width");
        cfg.height = m.getInteger("height");

        // hidden is the negation of the mapped visible value, read with true as the second
        // argument.
        cfg.hidden = !m.getBoolean("visible", true);

        cfg.dataType = m.getDataType("dataType");
        // name comes from the field property, falling back to the id already on the config after
        // the superclass setup.
        cfg.name = m.getString("field", cfg.id);
    }
}
