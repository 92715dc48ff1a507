/*
 * An editable drop-down backed by an SQL select in the "sqlSelect" property, with its parameters
 * taken from "sqlParameters". getReferenceInfo validates both properties, parses the parameter
 * text into tokens and wraps them into a ReferenceInfo. getClientReferences and getParamTypes both
 * derive from that ReferenceInfo, and createDescription gathers all of them, plus the value type
 * from the shared ListInfo, into a DropDownSelectDescription. Client references use the attribute
 * name "follow".
 */
package techne.control2;

import techne.StrLib;
import techne.ValueList;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.DropDownSelectDescription;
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
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class DropDownSelect extends EditField
        implements IValueControl, IListInfo, IInherentDataType, IHasDescription,
                                      IHasController, IClientReferenceable,IHasEvent {

    private ValueControl valueControl = new ValueControl(this);

    /**
     * One ListInfo is created per instance and reused by getListInfo and inherentDataType whatever
     * descriptor is passed.
     */
    private ListInfo listInfo = new ListInfo(this, false);

    public DropDownSelect() {
        this(null);
    }

    public DropDownSelect(String nome) {
        super(nome);
    }
    
    @Override
    public DropDownSelectDescription createDescription(Descriptor descriptor) {

        // getReferenceInfo runs several times while this description is built: directly, inside
        // getClientReferences and twice through getParamTypes. The properties are therefore
        // validated and parsed anew each time, and any validation exception surfaces from here.
        return new DropDownSelectDescription(
                getApplication(descriptor),
                        getPropriedade("sqlSelect"), 
                                 getPropriedade("sqlParameters"), 
                                         getListInfo(descriptor).getValueType(descriptor).getType(),
                                      getReferenceInfo(descriptor), 
                                                  getClientReferences(descriptor),
                                                      getParamTypes(descriptor),
                                                       getPropriedade("valueProperty"), 
                                                                     getPropriedade("displayProperty"));
    }

    @Override
    public String getClientRefAttributeName() {
        return "follow";
    }

    @Override
    public ITypeDescription inherentDataType (Descriptor descriptor) {
        return listInfo.getValueType(descriptor);
    }
    
    /*
     * overrides do IHasController
     * Repasse para a implementação na classe base.
     */
    public Controller getControllerBefore(Descriptor descriptor) {
        return _getControllerBefore(descriptor);
    }
    
    public Controller getControllerAfter(Descriptor descriptor) {
        return _getControllerAfter(descriptor);
    }
    
    public Controller getEventHandler (Descriptor descriptor) {
        return _getEventHandler(descriptor);
    }

    public ValueControl getValueControl() {
        return valueControl;
    }
    
    public ListInfo getListInfo(Descriptor descriptor) {
        return listInfo;
    }
    
    /**
     * Built from the references of a freshly computed ReferenceInfo, so the sqlSelect and
     * sqlParameters checks apply here as well.
     */
    public IClientReference[] getClientReferences (Descriptor descriptor) {
        ReferenceInfo referenceInfo = getReferenceInfo(descriptor);
        return ValueList.getClientReferences(referenceInfo.getReferences());
    }
    
    public ReferenceInfo getReferenceInfo (Descriptor descriptor) {

        String sqlSelect = getPropriedade("sqlSelect");
        String sqlParameters = (String) getPropriedade("sqlParameters");
        
        // When StrLib.isEmpty reports the parameters empty, they are replaced with an empty
        // string, so parseToEnd below is always given a string.
        if (StrLib.isEmpty(sqlParameters)) {
            sqlParameters = "";
        }
        
        // A missing or whitespace-only select is rejected before any parsing.
        if (sqlSelect == null || sqlSelect.trim().length() == 0) {
            throw new IllegalStateException(String.format("A propriedade sqlSelect deve ser informada"));
        }
        // Example: "select a from t where b = ?" with blank sqlParameters throws here, while the
        // same select with sqlParameters set passes on to parsing.
        if ((sqlSelect.indexOf('?') > 0) && StrLib.isEmpty(sqlParameters)) {
            throw new IllegalStateException(String.format("O Select informado contém placeholders " 
                    + "paraparâmetros mas a propriedade sqlParameters não foi informada.\n" 
                    + "A propriedade sqlParameters deve ser informada ou o Select precisa ser refeito."));
        }

        // The parameter text is parsed into expression tokens and then wrapped, together with this
        // control and the descriptor, into the ReferenceInfo that is returned.
        ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);
        
        ReferenceInfo referenceInfo;
        referenceInfo = 
        	WrapLib.wrapAll(paramTokens, this, descriptor);
        return referenceInfo;
    }
    
    /**
     * Interpolated data types are computed from the reference list together with the client
     * references; both are recomputed from the properties on each call.
     */
    public int[] getParamTypes(Descriptor descriptor) {
        
        ReferenceInfo referenceInfo = getReferenceInfo(descriptor);
        IClientReference [] clientReferences = getClientReferences(descriptor);
        
        return ValueList.getInterpolatedDataType(
        		referenceInfo.getReferences(),
        		clientReferences);
    }
}
