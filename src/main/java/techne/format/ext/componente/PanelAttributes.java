/*
 * Maps a Panel component to a collapsible container config. createPOJO builds a PanelConfig, and
 * setupPOJO casts the component and config before delegating to setupPanelPOJO. setupPanelPOJO
 * copies the title, frame, style, CSS classes, collapse state and size through a Mapper. The class
 * implements the interface directly, so no inherited setup runs first.
 */
package techne.format.ext.componente;

import techne.control.Panel;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.IExtComponentAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.LayoutConfig;

public class PanelAttributes implements IExtComponentAttributes {

    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof Panel ;
    }


    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        PanelConfig cfg = new PanelConfig();
        setupPOJO(extAttributes, componente, cfg);
        return cfg;
    }


    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
        // A subclass that passes another component or config type here fails on these casts.
        setupPanelPOJO(extAttributes, (Panel) componente, (PanelConfig)cfg);
    }


    protected void setupPanelPOJO(IExtAttributes extAttributes, Panel pagina, PanelConfig cfg) {
        Mapper m = new Mapper(pagina);
        cfg.xtype = "tpanel"; 
        cfg.title = m.getString("title");
        cfg.frame = m.getBoolean("frame");
        cfg.style = m.getString("style");
        cfg.addCls(m.getString("cls"));
        // "t-panel" is added after the optional cls attribute value.
        cfg.addCls("t-panel");
        cfg.collapsible = m.getBoolean("collapsible");
        cfg.collapsed = m.getBoolean("collapsed");
        cfg.width = m.getInteger("width");
        cfg.height = m.getInteger("height");
        // visible defaults to true, so a panel without the attribute is not hidden, while visible
        // false gives hidden true.
        cfg.hidden = !m.getBoolean("visible", true);
    }


    /*-[ Classes Internas ]-----------------------------------------------------------------------------------------*/
    @ExtRequire(classes = {"Techne.panel.Panel"})
    public static class PanelConfig extends LayoutConfig {
        public Boolean collapsible;
        public Boolean collapsed;
        public Boolean hidden;
    }
}
