/*
 * Maps a Pagina to the root page config placed in the center region. setupPOJO reads autoscroll,
 * CSS, border, focus and space-key attributes through a Mapper. It then asks the page itself, with
 * the current descriptor, whether it is resettable and whether it has an after-controller.
 */
package techne.format.ext.componente;

import java.sql.SQLException;

import techne.control.base.Componente;
import techne.control.base.Pagina;
import techne.control.description.Descriptor;
import techne.format.ext.IExtAttributes;
import techne.format.ext.IExtComponentAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.LayoutConfig;

public class PageAttributes implements IExtComponentAttributes {
    /*-[ Construtores ]---------------------------------------------------------------------------------------*/
    public PageAttributes() {
    }
    /*-[ Métodos API de IExtComponentAttributes ]-------------------------------------------------------------*/
    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof Pagina ;
    }


    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        PageConfig cfg = new PageConfig();
        // The cast relies on the component being a Pagina, which canMap checks.
        setupPOJO(extAttributes, (Pagina) componente, cfg);
        return cfg;
    }


    private void setupPOJO(IExtAttributes extAttributes, Pagina pagina, PageConfig cfg) {
        Mapper m = new Mapper(pagina);
        Descriptor descriptor = extAttributes.getDescriptor();
        cfg.includeExtClass("Techne.page.TPage");
        cfg.xtype = "tpage"; 
        cfg.autoScroll = m.getBoolean("autoScroll");
        // Uses the cssClass attribute, or "t-page" when it is absent. "t-page" is added again
        // further down regardless.
        cfg.addCls(m.getString("cssClass", "t-page"));
        cfg.id = pagina.getNome();
        cfg.border = m.getBoolean("border", false);
        cfg.region = ExtConfig.RegionEnum.center;
        cfg.resettable = m.getBoolean("resettable", false);
        cfg.initialFocus = m.getString("initialFocus");
        // Overwrites the resettable value read from the component attribute just above. A
        // SQLException from this lookup is rethrown unchecked inside a RuntimeException, which
        // aborts the config creation.
        try {
        	cfg.resettable = pagina.isResettable(descriptor);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
        // request is true exactly when the page returns a controller-after for this descriptor.
        cfg.request = pagina.getControllerAfter(descriptor) != null;
        cfg.addCls("t-page");
        cfg.spaceKey = m.getString("spaceKey");
    }


    /*-[ Classes Internas ]-----------------------------------------------------------------------------------------*/
    public static class PageConfig extends LayoutConfig  {
        public Boolean resettable;
        public String initialFocus;
        public Boolean request;
        public String spaceKey;
    }
}
