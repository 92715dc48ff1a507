/*
 * Builds the client config for a hyperlink, choosing between an inline link and one that opens a
 * popup window. setupPOJO runs the navigation base setup, then setupExternalLinkPOJO reads the
 * component through a Mapper and looks up its container in the descriptor. The container type
 * decides whether the form-field settings survive and whether the link is hidden.
 */
package techne.format.ext.componente;

import techne.control.HyperLink;
import techne.control.TreeView;
import techne.control.base.Componente;
import techne.control2.RecordPanelView;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class HyperLinkAttributes extends AbstractNavigationAttributes {
    /*-[ Métodos - API Métodos de IExtComponentAttributes ]--------------------------------------------------------*/
    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof HyperLink;
    }


    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        HyperLinkConfig cfg = new HyperLinkConfig();
        setupPOJO(extAttributes, componente, cfg);
        return cfg;
    }


    @Override
    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
        super.setupPOJO(extAttributes, componente, cfg);

        setupExternalLinkPOJO(extAttributes, componente, (HyperLinkConfig) cfg);
    }


    protected void setupExternalLinkPOJO(IExtAttributes extAttributes, Componente componente, HyperLinkConfig cfg) {
        Mapper m = new Mapper(componente);
        Componente container = extAttributes.getDescriptor().getComponentes().getContainer(componente);

        cfg.popup = m.getBoolean("popup", false);
        // popup defaults to false, so only an explicit true yields the "linkw" type together with
        // window size and modality. Otherwise the size and modal fields stay unset.
        if (cfg.popup) {
            cfg.xtype = "linkw";
            cfg.popupWidth = m.getInteger("popupWidth");
            cfg.popupHeight = m.getInteger("popupHeight");
            cfg.modal = m.getBoolean("modal", false);
            
        } else {
            cfg.xtype = "link";
        }

        cfg.addCls("t-link-recp");
        // Keeps any text the base setup already placed and falls back to the component's text
        // attribute only when it is null.
        cfg.text = cfg.text == null ? m.getString("text") : cfg.text; 
        
        // Outside a RecordPanelView the link is not treated as a form field, so its name,
        // value-provider flag and label are cleared after the base setup filled them.
        if (!(container instanceof RecordPanelView)) {
        	cfg.name = null;
        	cfg.isValueProvider = null;
        	cfg.fieldLabel = null;
        }
        
        // onClosePopup takes precedence over linkCommands, which is read only when onClosePopup is
        // absent.
        cfg.linkCommands = m.getString("onClosePopup");
        if (cfg.linkCommands == null) {
            cfg.linkCommands = m.getString("linkCommands");
        }
        
        cfg.linkAplicacao = m.getString("linkAplicacao");
        
        // Links placed directly inside a TreeView are always configured as hidden.
        if (container instanceof TreeView)
        	cfg.hidden = true;
        
    }


    /*-[ Classes Internas ]-----------------------------------------------------------------------------------------*/
    @ExtRequire(classes = {"Techne.link.HyperLink", "Techne.link.LinkWindow"})
    public static class HyperLinkConfig extends AbstractNavigationAttributes.NavigationConfig {
        public Boolean popup;
        public Integer popupWidth;
        public Integer popupHeight;
        public Boolean modal;
        public String linkAplicacao;
        public String linkCommands;
    }
}
