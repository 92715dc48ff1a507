/*
 * Builds the client configuration for hidden fields, in either the edit or the view form.
 * createPOJO makes an empty HiddenFieldConfig and hands it to setupPOJO. setupPOJO first lets the
 * value-control base class fill the shared value settings and then stamps the hidden-field widget
 * type. Subclasses can override setupHiddenFieldPOJO to add settings once the base ones are in
 * place.
 */
package techne.format.ext.componente;

import techne.control.base.Componente;
import techne.control2.HiddenEditField;
import techne.control2.HiddenViewField;
import techne.format.ext.IExtAttributes;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class HiddenFieldAttributes extends AbstractValueControlAttributes {

    /*-[ Métodos - API Métodos de IExtComponentAttributes ]--------------------------------------------------------*/
    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof HiddenEditField || componente instanceof HiddenViewField;
    }

    
    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        HiddenFieldConfig cfg = new HiddenFieldConfig();
        setupPOJO(extAttributes, componente, cfg);
        return cfg;
    }


    @Override
    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
        super.setupPOJO(extAttributes, componente, cfg);
        // The cast holds because createPOJO passes a HiddenFieldConfig. A subclass that calls this
        // with another config type would fail with a ClassCastException.
        setupHiddenFieldPOJO(extAttributes, componente, (HiddenFieldConfig) cfg);
    }


    protected void setupHiddenFieldPOJO(IExtAttributes extAttributes, Componente componente, HiddenFieldConfig cfg) {
        cfg.xtype = "hiddenfield";

    }


    /*-[ Classes Internas ]----------------------------------------------------------------------------------------*/
    @ExtRequire(classes = {"Techne.field.HiddenField"})
    public static class HiddenFieldConfig extends AbstractValueControlAttributes.ValueControlConfig {
    }
}
