/*
 * Calendar component, rendered with xtype "calendario", whose data come from the query in property
 * sqlSelect with parameters written in sqlParameters. The parameter text is parsed into expression
 * terminals and wrapped into references. The client references among them are exposed for the
 * "follow" attribute and packed with their data types into a CalendarioDescription. For the Ext
 * formatter, addAttributes writes the column-name properties, caption, follow and a CSS class into
 * the attribute map. The component defines no controllers before or after.
 */
package techne.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import techne.StrLib;
import techne.ValueList;
import techne.control.base.Componente;
import techne.control.description.CalendarioDescription;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.ICustomControl;
import techne.format.Formatter;
import techne.format.ext.ExtFormatter;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class Calendario extends Componente implements IHasChildren, IHasDescription, IClientReferenceable, IHasController, ICustomControl {

    /**
     * Used when the pageSize property is absent or blank.
     */
    private static final int defaultPageSize = 12;

    public Calendario() {
        this(null);
    }

    public Calendario(String nome) {
        super(nome);
    }

    /**
     * Example: " 20 " gives 20 and "" gives 12; a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getPageSize() {
        String strPageSize = getPropriedade("pageSize");
        return (strPageSize != null && strPageSize.trim().length() > 0) ? Integer.parseInt(strPageSize.trim()) : Calendario.defaultPageSize;
    }

    @Override
    public String getXType(ComponenteTree componentes) {
        return "calendario";
    }

    @Override
    public String getClientRefAttributeName() {
        return "follow";
    }

    /**
     * Returns null, not an empty array, when sqlParameters is unset; otherwise it parses and wraps
     * the parameters, then keeps only the references that point to client-side values.
     */
    @Override
    public IClientReference[] getClientReferences(Descriptor descriptor) {
        String sqlParameters = getPropriedade("sqlParameters");
        if (sqlParameters != null) {
            ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);
            List<IReference> references = WrapLib.wrapAll(paramTokens, this, descriptor).getReferences();
            return ValueList.getClientReferences(references);
        }
        return null;
    }

    @Override
    public CalendarioDescription createDescription(Descriptor descriptor) {

        String application = getApplication(descriptor);
        String sqlSelect = getPropriedade("sqlSelect");
        String sqlParameters = getPropriedade("sqlParameters");
        List<IReference> sqlParams = new ArrayList<IReference>();
        ReferenceInfo referenceInfo = new ReferenceInfo(sqlParams);
        int[] paramTypes = new int[0];

        // Without sqlParameters, referenceInfo keeps wrapping the empty list created above.
        if (sqlParameters != null) {
            ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);
            referenceInfo = WrapLib.wrapAll(paramTokens, this, descriptor);
        }

        sqlParams = referenceInfo.getReferences();

        IClientReference[] clientReferences = ValueList.getClientReferences(sqlParams);

        // Parallel array: entry i is the data type of client reference i.
        int[] clientReferencesTypes = new int[clientReferences.length];
        for (int refIndex = 0; refIndex < clientReferences.length; refIndex++) {
            clientReferencesTypes[refIndex] = clientReferences[refIndex].getDataType();
        }

        paramTypes = ValueList.getInterpolatedDataType(sqlParams, clientReferences);

        // getClientReferences parses and wraps sqlParameters again, so the description receives a
        // fresh array, or null when there are no parameters.
        CalendarioDescription description = new CalendarioDescription(application, sqlSelect, sqlParameters, getClientReferences(descriptor),
                clientReferencesTypes, referenceInfo, paramTypes);

        return description;
    }

    @Override
    public Controller getControllerAfter(Descriptor descriptor) {
        return null;
    }

    @Override
    public Controller getControllerBefore(Descriptor descriptor) {
        return null;
    }

    @Override
    public void addAttributes(Map<String, String> attributes, Class<? extends Formatter> formatterClass) {
        // Only the Ext formatter gets these attributes; other formatters leave the map unchanged.
        if (formatterClass == ExtFormatter.class) {
            String sqlParameter = getPropriedade("sqlParameter");
            String colData = getPropriedade("colData");
            String colDisplay = getPropriedade("colDisplay");
            String colDescricao = getPropriedade("colDescricao");
            String colLink = getPropriedade("colLink");
            String colParametrosLink = getPropriedade("colParametrosLink");
            String colCss = getPropriedade("colCss");
            String caption = getPropriedade("caption");

            // follow is always put and is read from the property "sqlParameter". The column and
            // caption attributes below are added only when their property is set.
            attributes.put("follow", StrLib.quoteString(sqlParameter, true));
            if (colData != null) {
                attributes.put("colData", StrLib.quoteString(colData, true));
            }
            if (colDisplay != null) {
                attributes.put("colDisplay", StrLib.quoteString(colDisplay, true));
            }
            if (colDescricao != null) {
                attributes.put("colDescricao", StrLib.quoteString(colDescricao, true));
            }
            if (colLink != null) {
                attributes.put("colLink", StrLib.quoteString(colLink, true));
            }
            if (colParametrosLink != null) {
                attributes.put("colParametrosLink", StrLib.quoteString(colParametrosLink, true));
            }
            if (colCss != null) {
                attributes.put("colCss", StrLib.quoteString(colCss, true));
            }
            if (caption != null) {
                attributes.put("caption", StrLib.quoteString(caption, true));
            }
            
            // An existing cls value is taken as already quoted: its first and last characters are
            // stripped and it is appended after "t-calend". Example: "\"panel\"" becomes "t-calend
            // panel", quoted again.
            String cls = "";
            if (attributes.containsKey("cls")) {
                String pcls = attributes.get("cls");
                pcls = pcls.substring(1, pcls.length() - 1);
                cls = " "+pcls;
            }
            attributes.put("cls", StrLib.quoteString("t-calend" + cls, true));
            
        }
    }
}
