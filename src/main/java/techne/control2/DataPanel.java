/*
 * A query control rendered with the xtype "datap", whose client references use the attribute name
 * "follow".
 */
package techne.control2;

import techne.layout.ComponenteTree;

public class DataPanel extends QueryControl {
    
    public DataPanel() { this(null); }

    public DataPanel(String nome) {
        super(nome);
    }
    
    @Override
    public String getXType(ComponenteTree componentes) {
        return "datap";
    }

    @Override
    public String getClientRefAttributeName() {
        return "follow";
    }    
}
