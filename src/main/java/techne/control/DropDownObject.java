/*
 * Combo-box control whose options come from objects: its list helper is a ListInfoObject, while a
 * ValueControl holds the selected value. The inherent data type has two sources, chosen by
 * properties. When 'pojoClassName' is set the list helper decides; otherwise the 'dataType'
 * property is converted to an SQL type code. Client references and their attribute name come from
 * the list helper, and controller and event lookups come from the base class.
 */
package techne.control;

import java.util.Map;

import techne.DataLib;
import techne.control.base.Controle;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.DropDownObjectDescription;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.IHasEvent;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IInherentDataType;
import techne.control.impl.IListInfo;
import techne.control.impl.IValueControl;
import techne.control.impl.ListInfo;
import techne.control.impl.ListInfoObject;
import techne.control.impl.ValueControl;
import techne.data.description.ITypeDescription;
import techne.wrapper.IClientReference;

/** Componente para exibição de dados em uma combo. */
public class DropDownObject extends Controle implements IValueControl, IListInfo,
                IInherentDataType, IHasDescription, IHasController, IHasEvent, IClientReferenceable {

	private ValueControl valueControl = new ValueControl( this );
	private ListInfo listInfo = new ListInfoObject(this);

	@Override
	public DropDownObjectDescription createDescription(Descriptor descriptor){
		return DropDownObjectDescription.create(this, descriptor);
	}

	@Override
	protected void initDesignProperties( Map<String,String> desingProperties ) {
		// Placeholder values that let the control be shown in design mode before a real object
		// class, fill method and value/display properties are configured.
		desingProperties.put("pojoClassName", "techne.cronos.design.Dummy");
		desingProperties.put("fillMethod", "techne.cronos.design.Dummy.fill()");
		desingProperties.put("valueProperty", "campo1");
		desingProperties.put("displayProperty", "campo2");
	}

	@Override
	public ITypeDescription inherentDataType(Descriptor descriptor) {
		// The presence of 'pojoClassName' picks the branch: with an object class configured, the
		// value type is read from the list definition.
		String pojoClassName = getPropriedade("pojoClassName");
		if ( pojoClassName != null ) {
			return listInfo.getValueType(descriptor);
		} else { //Neste caso usar propriedade 'dataType'
			String dataType = getPropriedade("dataType");
			// Without either property no type can be derived, so the call throws instead of
			// returning null.
			if ( dataType == null) { throw new IllegalStateException("Propriedade 'dataType' não informada"); }
			// The anonymous description carries only this type code and reports scale and
			// precision as 0.
			final int sqlType = DataLib.toSqlType(dataType);
			return new ITypeDescription() {
				@Override public int getType() { return sqlType; }
				@Override public int getScale() { return 0; }
				@Override public int getPrecision() { return 0; }
			};
		}
	}

	public Controller getControllerBefore( Descriptor descriptor ) {
		return _getControllerBefore( descriptor );
	}

	public Controller getControllerAfter( Descriptor descriptor ) {
		return _getControllerAfter( descriptor );
	}

	@Override
	public Controller getEventHandler(Descriptor descriptor) {
		return _getEventHandler(descriptor);
	}

	public DropDownObject() { this( null ); }

	public DropDownObject( String nome ) {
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
