/*
 * A query-backed grid that declares the same client type as EditorGrid, with no write side; event
 * handling is delegated to the inherited _getEventHandler.
 */
package techne.control2;

import techne.control.IHasChildren;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasEvent;
import techne.layout.ComponenteTree;

public class GridPanel extends QueryControl implements IHasChildren, IHasEvent {

    public GridPanel() {
        this(null);
    }
    
    public GridPanel(String nome) {
        super(nome);
    }

    @Override
    public String getXType(ComponenteTree componentes) {
        return "gridp";
    }

    @Override
    public String getClientRefAttributeName() {
        return "follow";
    }

    @Override
    public Controller getEventHandler(Descriptor descriptor) {
        return _getEventHandler(descriptor);
    }
}
