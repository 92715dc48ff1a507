/*
 * Turns an HtmlControl component into a config object that carries raw HTML to the client.
 * createPOJO creates the config, and setupPOJO runs the shared component setup in the base class.
 * setupHtmlControlPOJO then sets the widget type and copies visibility and markup out of the
 * component through a Mapper.
 */
package techne.format.ext.componente;

import techne.control.HtmlControl;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class HtmlControlAttributes extends AbstractAttributes {
	/*-[ Métodos - API Métodos de IExtComponentAttributes ]---------------------------------------------------------*/
    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof HtmlControl;
    }

    
    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        HtmlControlConfig config = new HtmlControlConfig();
        setupPOJO(extAttributes, componente, config);
        return config;
    }


    @Override
    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig config) {
        super.setupPOJO(extAttributes, componente, config);

        // Runs after the base setup, so the HTML-specific fields are written last and win over
        // anything set earlier.
        setupHtmlControlPOJO(extAttributes, componente, (HtmlControlConfig) config);
    }


    private void setupHtmlControlPOJO(IExtAttributes extAttributes, Componente componente, HtmlControlConfig config) {
        config.xtype = "htmlControl";

        Mapper fieldValueExtractor = new Mapper(componente);
        // With these defaults, a component without a visible attribute is shown, and one without
        // html gets an empty string instead of null.
        config.visible = fieldValueExtractor.getBoolean("visible", true);
        config.html = fieldValueExtractor.getString("html", "");
    }


	// Classes Internas
    @ExtRequire(classes = {"Techne.field.HtmlControl"})
	public static class HtmlControlConfig extends AbstractAttributes.ComponenteConfig {
        public Boolean visible;
        public String html;
	}
}
