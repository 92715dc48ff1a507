/*
 * Maps a HyperLinkList component to a titled container config that holds child link configs.
 * setupPOJO runs the shared base setup, and setupHyperLinkListPOJO copies the caption and caption
 * CSS class. It then finds the layout registered under the component's name in the descriptor's
 * layout tree and sets an icon when an image is given. Children are appended later through addItem
 * and exposed by getItems for serialization.
 */
package techne.format.ext.componente;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import techne.control.HyperLinkList;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.IExtContainer;
import techne.format.ext.pojo.layout.LayoutTypeConfig;
import techne.layout.Layout;
import techne.layout.LayoutTree;

public class HyperLinkListAttributes extends AbstractAttributes {
    /*-[ Métodos - API Métodos de IExtComponentAttributes ]--------------------------------------------------------*/
    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof HyperLinkList ;
    }


    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        HyperLinkListConfig cfg = new HyperLinkListConfig();
        setupPOJO(extAttributes, componente, cfg);
        return cfg;
    }


    @Override
    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
        super.setupPOJO(extAttributes, componente, cfg);

        setupHyperLinkListPOJO(extAttributes, componente, (HyperLinkListConfig) cfg);
    }


    protected void setupHyperLinkListPOJO(IExtAttributes extAttributes, Componente componente, HyperLinkListConfig cfg) {
        Mapper m = new Mapper(componente);

        cfg.xtype = "linklist";
        cfg.title = m.getString("caption");
        cfg.titleCls = m.getString("captionCssClass");

        LayoutTree layouts = extAttributes.getDescriptor().getLayouts();
        // Looking the layout up by component name ties the list to the layout entry of the same
        // name. setupLayoutType then fills the fresh LayoutTypeConfig from that entry.
        Layout layout = Layout.findLayout(componente.getNome(), layouts);
        cfg.layout = new LayoutTypeConfig();
        LayoutTypeConfig.setupLayoutType(layout, cfg.layout);

        String image = m.getString("image");
        if (image != null) {
            // The icon is expression text, not a literal URL. For example, image "logo.png" gives
            // document.contextRoot + '/image/logo.png', which is built from the page's context
            // root.
            cfg.icon = String.format("document.contextRoot + '/image/%s'", image);
        }
    }


    /*-[ Classes Internas ]-----------------------------------------------------------------------------------------*/
    @ExtRequire(classes = {"Techne.layout.HyperLinkList"})
    public static class HyperLinkListConfig extends AbstractAttributes.ComponenteConfig implements IExtContainer {
        // Children are kept in insertion order, so links appear in the order in which addItem was
        // called.
        private List<ExtConfig> items = new LinkedList<>();
        public LayoutTypeConfig layout;
        public String title;
        public String titleCls;
        public String icon;
        

        @Override
        public void addItem(ExtConfig child) {
            items.add(child);
        }


        // Exposed through this annotated getter because the list field itself is private.
        @Override
        @XmlElement
        public List<ExtConfig> getItems() {
            return items;
        }
    }
}
