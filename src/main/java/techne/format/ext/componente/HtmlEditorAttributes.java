/*
 * Reuses the inherited date-box mapping and then adjusts it into a rich-text editor config.
 * setupPOJO runs the inherited date-box setup first, and setupHtmlEditorPOJO then fills the data
 * type, size and widget type. After setup is done, createPOJO forces the data type to string.
 */
package techne.format.ext.componente;

import techne.control.HtmlEditor;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class HtmlEditorAttributes extends DateBoxAttributes {
    /*-[ Métodos - API Métodos de IExtComponentAttributes ]--------------------------------------------------------*/
    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof HtmlEditor;
    }

    
    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        HtmlEditorConfig cfg = new HtmlEditorConfig();
        setupPOJO(extAttributes, componente, cfg);
        // This is set after setupPOJO returns, so it replaces whatever data type the inherited
        // setup or the dataType attribute produced.
        cfg.dataType = IExtAttributes.DataTypeEnum.string;
        return cfg;
    }


    @Override
    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
        super.setupPOJO(extAttributes, componente, cfg);
        setupHtmlEditorPOJO(extAttributes, componente, (HtmlEditorConfig) cfg);
    }


    protected void setupHtmlEditorPOJO(IExtAttributes extAttributes, Componente componente, HtmlEditorConfig cfg) {
        Mapper m = new Mapper(componente);

        // Fills dataType from the component only when the inherited setup left it null, so a value
        // set earlier is kept.
        if (cfg.dataType == null)
            cfg.dataType = m.getDataType("dataType");

        cfg.width = m.getInteger("width");
        cfg.height = m.getInteger("height");
        // Written after super.setupPOJO, so this widget type wins over any type set earlier in the
        // setup chain.
        cfg.xtype = "thtmleditor";

    }


    /*-[ Classes Internas ]-----------------------------------------------------------------------------------------*/
    @ExtRequire(classes = {"Techne.field.HtmlEditor"})
    public static class HtmlEditorConfig extends DateBoxAttributes.DateBoxConfig {
    }
}
