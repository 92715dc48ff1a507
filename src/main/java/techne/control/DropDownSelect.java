/*
 * Combo-box control filled from an SQL select held in the 'sqlSelect' property, with arguments
 * listed in 'sqlParameters'. getReferenceInfo checks both properties and parses the parameter list
 * into wrapped references. getClientReferences and getParamTypes are built on top of it.
 * createDescription gathers all of these, plus the add-all/add-null options and the value/display
 * fields, into one DropDownSelectDescription. No result is kept, so each of these calls parses the
 * properties again and raises the same errors.
 */
package techne.control;

import techne.StrLib;
import techne.ValueList;
import techne.control.base.Controle;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.DropDownSelectDescription;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IInherentDataType;
import techne.control.impl.IListInfo;
import techne.control.impl.IValueControl;
import techne.control.impl.ListInfo;
import techne.control.impl.ValueControl;
import techne.data.description.ITypeDescription;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

/** Componente para exibição de dados em uma combo, vindos de uma consulta. */
public class DropDownSelect extends Controle implements IValueControl, IListInfo,
                                       IInherentDataType, IHasDescription, IHasController, IClientReferenceable {

	private ValueControl valueControl = new ValueControl( this );
	private ListInfo listInfo = new ListInfo(this, false);

	public DropDownSelect() { this( null ); }

	public DropDownSelect( String nome ) {
		super( nome );
	}

	@Override
	public DropDownSelectDescription createDescription(Descriptor descriptor) {
		// The value type code comes from the list helper. Reference info, client references and
		// parameter types each call getReferenceInfo, so a missing or inconsistent select fails
		// here.
		DropDownSelectDescription aDescription = new DropDownSelectDescription(getApplication(descriptor),
				getPropriedade("sqlSelect"), getPropriedade("sqlParameters"), this.getListInfo(descriptor).getValueType(descriptor).getType(),
				this.getReferenceInfo(descriptor), this.getClientReferences(descriptor), getParamTypes(descriptor), 
				getPropriedade("valueProperty"), getPropriedade("displayProperty")
		);
		// Both option flags default to false when the property is absent.
		aDescription.setAddAllOption( getPropriedadeBool("addAllOption", false) );
		aDescription.setAddAllText( getPropriedade("addAllText") );
		aDescription.setAddNullOption( getPropriedadeBool("addNullOption", false) );
		aDescription.setAddNullText( getPropriedade("addNullText") );
		aDescription.setFieldNames( getListInfo(descriptor).getFieldNames(descriptor) );
		aDescription.setValueField( getPropriedade("valueProperty") );
		aDescription.setDisplayField( getPropriedade("displayProperty") );
		return aDescription;
	}

	@Override
	public ITypeDescription inherentDataType(Descriptor descriptor) {
		return listInfo.getValueType(descriptor);
	}

	public Controller getControllerBefore(Descriptor descriptor) {
		return _getControllerBefore(descriptor);
	}

	public Controller getControllerAfter(Descriptor descriptor) {
		return _getControllerAfter(descriptor);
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
	public String getClientRefAttributeName() { return "follow"; }

	public ReferenceInfo getReferenceInfo(Descriptor descriptor){
		String sqlSelect = getPropriedade( "sqlSelect" );

		String sqlParameters = (String) getPropriedade( "sqlParameters" );
		// Null or empty parameters become an empty string, so the parser below always receives a
		// string.
		if ( StrLib.isEmpty(sqlParameters) ) { sqlParameters = ""; }

		if ( sqlSelect != null && sqlSelect.trim().length() != 0 ) {
			// A select with a '?' after its first character needs arguments, and with none listed
			// the placeholders could not be bound, so it fails early. Example: "select * from t
			// where id = ?" with empty sqlParameters throws.
			if( sqlSelect.indexOf('?') > 0 ) {
				if ( StrLib.isEmpty(sqlParameters) ) {
					throw new IllegalStateException( "O Select informado contém placeholders para" +
							"parâmetros mas a propriedade sqlParameters não foi informada.\n" +
							"A propriedade sqlParameters deve ser informada ou o Select precisa ser refeito." );
				}
			}

			// Each parsed token becomes one wrapped reference tied to this control and the
			// descriptor.
			ExpressionTerminal[] paramTokens = ValueList.parseToEnd( sqlParameters );

			return WrapLib.wrapAll(paramTokens, this, descriptor);
		}
		else { throw new IllegalStateException("A propriedade sqlSelect deve ser informada"); }
	}

	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		ReferenceInfo referenceInfo = getReferenceInfo(descriptor);
		return ValueList.getClientReferences(referenceInfo.getReferences());
	}

	public int[] getParamTypes( Descriptor descriptor ){
		ReferenceInfo referenceInfo = getReferenceInfo(descriptor);

		IClientReference[] clientReferences = getClientReferences(descriptor);
		// Types are derived from the references together with the client references resolved for
		// the same parameters.
		return ValueList.getInterpolatedDataType(referenceInfo.getReferences(), clientReferences);
	}
}
