/*
 * Abstract base component that adds caption resolution to Componente.
 */
package techne.control.base;

import techne.StrLib;
import techne.control.description.Descriptor;
import techne.data.description.ApplicationDescription;
import techne.data.description.ITableDescription;

public abstract class Controle extends Componente {

    protected Controle() {
    }

    protected Controle(String nome) {
        super(nome);
    }

    public String getCaption(Descriptor descriptor) {
        return getCaption(this, descriptor);
    }

    /**
     * A missing caption gives "", and any value other than "?" is returned as is. For "?", the
     * caption comes from the dataTable's table name, falling back to the proper-cased dataTable,
     * then the proper-cased field, then the component name. A dataTable unknown to the application
     * throws.
     */
    public static String getCaption(Componente componente, Descriptor descriptor) {
        String caption = componente.getPropriedade("caption");
        if (caption == null) {
            return "";
        }
        if (!"?".equals(caption)) {
            return caption;
        }
        String dataTable = componente.getPropriedade("dataTable");
        if (dataTable != null) {
            String application = Controle.getApplication(componente, descriptor);
            ITableDescription tableDescription = ApplicationDescription.getApplication(application).getTable(dataTable);
            if (tableDescription == null) {
                throw new RuntimeException(String.format("DataTable não encontrado: %s.", dataTable));
            }
            caption = tableDescription.getTableName();
            if (caption == null) {
                return StrLib.toProperCase(dataTable);
            }
            return caption;
        }
        String field = componente.getPropriedade("field");
        if (field == null) {
            return componente.getNome();
        }
        return StrLib.toProperCase(field);
    }

}
