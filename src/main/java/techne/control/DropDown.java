/*
 * Combo-box control that hands its work to two helper objects created with the instance. A
 * ValueControl holds the selected value and a ListInfo describes the option list. The data type,
 * the client references and the client reference attribute name all come from that same ListInfo,
 * so they agree with the list it describes. Controller and event lookups go to the inherited
 * base-class helpers, and the description is produced by DropDownDescription.create.
 */
package techne.control;

import techne.control.base.Controle;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.DropDownDescription;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.IHasEvent;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IInherentDataType;
import techne.control.impl.IListInfo;
import techne.control.impl.IValueControl;
import techne.control.impl.ListInfo;
import techne.control.impl.ValueControl;
import techne.data.description.ITypeDescription;
import techne.wrapper.IClientReference;

/** Componente para exibição de dados em uma combo. */
public class DropDown extends Controle implements IValueControl,
        IListInfo, IInherentDataType, IHasDescription, IHasController, IHasEvent, IClientReferenceable {

	private ValueControl valueControl = new ValueControl( this );
	/**
	 * One instance per control, returned by getListInfo whatever descriptor is passed, so the type
	 * and references reported below describe the same list.
	 */
	private ListInfo listInfo = new ListInfo(this, false);

	@Override
	public DropDownDescription createDescription(Descriptor descriptor){
		return DropDownDescription.create(this, descriptor);
	}

	@Override
	public ITypeDescription inherentDataType(Descriptor descriptor) {
		// The inherent type is the type of the list's value, taken from the list helper rather
		// than from a property of this control.
		return listInfo.getValueType(descriptor);
	}

	public Controller getControllerBefore(Descriptor descriptor) {
		return _getControllerBefore(descriptor);
	}

	public Controller getControllerAfter(Descriptor descriptor) {
		return _getControllerAfter(descriptor);
	}

	@Override
	public Controller getEventHandler(Descriptor descriptor) {
		return _getEventHandler(descriptor);
}

	/**
	 * A null name is passed on to the base constructor unchanged.
	 */
	public DropDown() { this( null ); }

	public DropDown( String nome ) {
    	super( nome );
	}

	@Override
	public ValueControl getValueControl() {
		return valueControl;
	}

	@Override
	public ListInfo getListInfo( Descriptor descriptor ) {
		return listInfo;
	}

	@Override
	public IClientReference[] getClientReferences( Descriptor descriptor ) {
		return listInfo.getClientReferences(descriptor);
	}

	@Override
	public String getClientRefAttributeName() { return listInfo.getClientRefAttributeName(); }
}
