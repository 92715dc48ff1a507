/*
 * Maps a Label component to a LabelConfig with its text, width and the label widget type.
 * createPOJO builds the config and calls the setupPOJO overload that takes a LabelConfig.
 */
package techne.format.ext.componente;

import techne.control.Label;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.config.LabelConfig;

public class LabelAttributes extends AbstractAttributes {

    /*-[ Construtores ]---------------------------------------------------------------------------------------*/
    public LabelAttributes() {
        super();
    }
    /*-[ Métodos API de IExtComponentAttributes ]-------------------------------------------------------------*/
    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof Label;
    }

    @Override
    public LabelConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        LabelConfig config = new LabelConfig();
        // Because config is statically a LabelConfig, Java picks the LabelConfig overload here
        // rather than the inherited ExtConfig version. That overload has no @Override, and this is
        // where it gets called.
        setupPOJO(extAttributes, componente, config);
        return config;
    }


    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, LabelConfig config) {
        super.setupPOJO(extAttributes, componente, config);

        Mapper fieldValueExtractor = new Mapper(componente);
        config.text = fieldValueExtractor.getString("text");
        config.width = fieldValueExtractor.getInteger("width");
        config.xtype = "label";
    }
}
