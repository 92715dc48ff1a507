/*
 * Component config for a text panel, preset with xtype textpanel. TextPanelGroupConfig builds its
 * placeholder item from this class and flags it with isDefaultTextPanel.
 */
package techne.format.ext.config;

import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.AbstractAttributes;

@ExtRequire(classes={"Techne.panel.TextPanel"})
public class TextPanelConfig extends AbstractAttributes.ComponenteConfig {

    public String iconCss;
    public String actionEvent;
    public boolean isDefaultTextPanel = false;

    public TextPanelConfig() {
        this.xtype = "textpanel";
    }


}
