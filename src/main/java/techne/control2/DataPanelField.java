package techne.control2;

import techne.layout.ComponenteTree;

/**
 * A classe para um "displayfield" dentro de um DataPanel
 */
public class DataPanelField extends ViewField {
    
    public DataPanelField() { this(null); }

    public DataPanelField(String nome) {
        super(nome);
    }
    
    /**
     * Rendered on the client with the displayfield xtype.
     */
    @Override
    public String getXType(ComponenteTree componentes) {
        return "displayfield";
    }    
}
