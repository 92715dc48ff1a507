/*
 * Grid panel for picking records found by a select query, described on the client as 'gridp'. Its
 * query handling comes from QueryControl. This class turns the inherited reference info into
 * client references and sends event lookup to the base helper.
 */
package techne.control;

import java.util.List;

import techne.ValueList;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasEvent;
import techne.control2.QueryControl;
import techne.layout.ComponenteTree;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;

/** Componente para seleção de registros de um grid pesquisando SELECT. */
public class GridPanelSelect extends QueryControl implements IHasChildren, IHasEvent {

	public GridPanelSelect() { this( null ); }

	public GridPanelSelect( String nome ) {
    	super( nome );
	}

	@Override
	public String getXType(ComponenteTree componentes) { return "gridp"; }

	@Override
	public String getClientRefAttributeName() { return "follow"; }		

	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		// Client references are derived from the full reference list of the query's reference
		// info.
		ReferenceInfo referenceInfo = getReferenceInfo( descriptor );
		
		List<IReference> references = referenceInfo.getReferences();

		return ValueList.getClientReferences( references );
	}

	@Override
	public Controller getEventHandler(Descriptor descriptor) {
		return _getEventHandler(descriptor);
	}	

}
