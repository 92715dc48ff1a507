/*
 * Declares the contract for turning a Descriptor's components and layouts into Ext-oriented
 * output: attribute maps, config POJOs, layout POJOs, xtype strings, layout attributes as JSON,
 * JSON error output and field lists. Type descriptions are mapped either to an Ext type string or
 * to a DataTypeEnum, whose fromString translates database-style type names into a small set of
 * client data types. A Descriptor is reachable through the setter/getter pair, while getFieldList
 * receives one directly.
 */
package techne.format.ext;

import java.util.Map;

import techne.TextOutputStream;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control.impl.IListInfo;
import techne.data.description.ITypeDescription;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.LayoutConfig;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;

public interface IExtAttributes {

    /**
     * Client-side data types; constant names are lowercase so that fromString can fall back to
     * valueOf on a lowercased input.
     */
    public enum DataTypeEnum {

        auto,
        string,
        number,
        bool,
        blob,
        date,
        object;

        /**
         * Known database names are matched case-insensitively first, e.g. "VARCHAR2" or "clob"
         * become string and "Float" becomes number; null also gives string. Any other name is
         * lowercased and passed to valueOf, so "NUMBER" gives number, while a name with no
         * matching constant makes valueOf throw IllegalArgumentException.
         */
        public static DataTypeEnum fromString(String dataType) {
            DataTypeEnum retorno;
            
            if(dataType == null){
                retorno = string;
            }else if ("boolean".equalsIgnoreCase(dataType)) {
                retorno = bool;
            } else if ("char".equalsIgnoreCase(dataType)) {
                retorno = string;
            } else if ("clob".equalsIgnoreCase(dataType)) {
                retorno = string;
            } else if ("numeric".equalsIgnoreCase(dataType)) {
                retorno = number;
            } else if ("float".equalsIgnoreCase(dataType)) {
                retorno = number;
            } else if ("date".equalsIgnoreCase(dataType)) {
                retorno = date;
            } else if ("varchar".equalsIgnoreCase(dataType)) {
                retorno = string;
            } else if ("varchar2".equalsIgnoreCase(dataType)) {
                retorno = string;
            } else {
                // Provavelmente vai gerar um erro para z~dataType inválido
                retorno = valueOf(dataType.toLowerCase());
            }
            
            return retorno;
        }

    }

    void setDescriptor(Descriptor desc);

    Descriptor getDescriptor();

    @Deprecated
    Map<String, String> createAttributes(Componente component);

    ExtConfig createPOJO(Componente component);
    
    LayoutConfig createLayoutPOJO(Layout layout);

    String getXType(Layout layout, ComponenteTree componenteTree);

    Map<String, String> getLayoutAttributesAsJson(Layout layout, ComponenteTree componenteTree, LayoutTree layoutTree);

    void jsonPrintThrowable(Throwable e, TextOutputStream out);

    String toExtType(ITypeDescription td);

    DataTypeEnum toDataType(ITypeDescription td);

    String getFieldList(IListInfo componenteListInfo, Descriptor descriptor);
}
