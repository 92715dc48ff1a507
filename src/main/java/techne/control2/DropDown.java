/*
 * An editable drop-down whose list source is chosen by the "sqlSelect" property. When it is set,
 * the description and list info are SQL-based (DropDownDescription, ListInfo); otherwise they are
 * object-based (DropDownObjectDescription, ListInfoObject). inherentDataType takes the value's SQL
 * type from that list info, or, for object lists without a "pojoClassName", from the "dataType"
 * property. Controller and event hooks forward to the base class.
 */
package techne.control2;

import techne.DataLib;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.DropDownDescription;
import techne.control.description.DropDownObjectDescription;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.IHasEvent;
import techne.control.description.ListDescriptionBase;
import techne.control.impl.IInherentDataType;
import techne.control.impl.IListInfo;
import techne.control.impl.IValueControl;
import techne.control.impl.ListInfo;
import techne.control.impl.ListInfoObject;
import techne.control.impl.ValueControl;
import techne.data.description.ITypeDescription;

public class DropDown extends EditField
        implements IValueControl, IListInfo, IInherentDataType, IHasDescription,
                                      IHasController, IHasEvent {

    private ValueControl valueControl = new ValueControl(this);
    
    public DropDown() {
        this(null);
    }

    public DropDown(String nome) {
        super(nome);
    }
    
    @Override
    public ListDescriptionBase<?> createDescription(Descriptor descriptor) {

        ListDescriptionBase<?> result = null;

        // Only null counts as absent here, so an empty sqlSelect string still selects the
        // SQL-based description.
        if (getPropriedade("sqlSelect") != null) {
            result = DropDownDescription.create(this, descriptor); 
        } else {
            result = DropDownObjectDescription.create(this, descriptor);
        }
        return result;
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
    
    /**
     * A new ListInfo is created on each call, chosen by the same sqlSelect test as
     * createDescription so the list info and the description always agree on the list source.
     */
    public ListInfo getListInfo(Descriptor descriptor) {

        ListInfo result = null;

        if (getPropriedade("sqlSelect") != null) {
            result =  new ListInfo(this, false);
        } else {
            result = new ListInfoObject(this);
        }
        return result;
    }
    
    @Override
    public ITypeDescription inherentDataType (Descriptor descriptor) {

        String pojoClassName = getPropriedade("pojoClassName");

        ListInfo listInfo = getListInfo(descriptor);

        String dataTypeName;
        // The explicit dataType path is taken only for an object list with no pojoClassName; an
        // SQL list, or an object list with a pojo class, returns the list info's value type
        // directly. Example: sqlSelect null, pojoClassName null and dataType "integer" lead to
        // DataLib.toSqlType("integer").
        if ((listInfo instanceof ListInfoObject ) && pojoClassName == null){
            dataTypeName  = getPropriedade("dataType");
            // A null or empty dataType is rejected because in this case there is no other source
            // for the type.
            if (dataTypeName == null || dataTypeName.equalsIgnoreCase("")) {
                throw new IllegalStateException(String.format("Propriedade 'dataType' não informada"));
            }
        } else {
            return listInfo.getValueType(descriptor);
        }
        
        final int sqlType = DataLib.toSqlType(dataTypeName);
        
        // Scale and precision are fixed at zero; only the SQL type comes from the dataType
        // property.
        return  new ITypeDescription() {
            public int getType() { return sqlType;}
            public int getScale() { return 0; }
            public int getPrecision() { return 0; }
        };  
    }
}
