/*
 * Container config for a group of text panels. It starts with one placeholder text panel, a toggle
 * item whose id is derived from the group id, and drops that placeholder when the first real child
 * is added.
 */
package techne.format.ext.config;

import java.util.ArrayList;
import java.util.List;

import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.AbstractAttributes;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.IExtContainer;

@ExtRequire(classes = {"Techne.panel.TextPanelGroup"})
public class TextPanelGroupConfig extends AbstractAttributes.ComponenteConfig implements IExtContainer {

    private static final String HIDE_SHOW_BUTTON = "Mostra/oculta o painel";

    public List<ExtConfig> items;

    // True only until the placeholder built in the constructor has been removed; the first addItem
    // clears it.
    private boolean isDefaultItemInserted;

    public String caption;
    public Boolean collapsible;
    public Boolean collapsed;


    public TextPanelGroupConfig(String id) {
        TextPanelConfig defaultTextPanelConfig = new TextPanelConfig();
        defaultTextPanelConfig.id = id + "-autoTextPanel";
        defaultTextPanelConfig.actionEvent = "click";
        defaultTextPanelConfig.iconCss = "toggle";
        defaultTextPanelConfig.toolTip = HIDE_SHOW_BUTTON;
        defaultTextPanelConfig.isDefaultTextPanel = true;
        this.items = new ArrayList<ExtConfig>();
        this.items.add(defaultTextPanelConfig);
        this.isDefaultItemInserted = true;
        this.xtype = "textpanelgroup";
    }


    @Override
    public void addItem(ExtConfig child) {
        // The first call removes index 0, the placeholder, before appending. For example, a group
        // with id g first holds g-autoTextPanel, and after addItem(a) it holds only a.
        if (this.isDefaultItemInserted) {
            this.isDefaultItemInserted = false;
            this.items.remove(0);
        }
        this.items.add(child);
    }

    @Override
    public List<ExtConfig> getItems() {
        return this.items;
    }
}
