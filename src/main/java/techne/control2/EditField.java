/*
 * Base for editable controls. It holds a ValueControl and resolves the caption, the data type and
 * whether a field target is rendered by walking the ComponenteTree from this control to its
 * container or owner. getCaption returns a literal caption, or for "?" looks up the column caption
 * in the bound data table. getFieldDataType prefers the type of the pojo setter on an enclosing
 * FormPanel over the "dataType" property and defaults to "varchar". renderFieldTarget decides from
 * fieldTarget, field and the "dataTable" of the owner, its RecordPanel or its master.
 */
package techne.control2;

import java.lang.reflect.Method;

import techne.DataLib;
import techne.StrLib;
import techne.control.Panel;
import techne.control.base.Componente;
import techne.control.base.Controle;
import techne.control.description.Descriptor;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;
import techne.data.description.ApplicationDescription;
import techne.data.description.ClassDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.layout.ComponenteTree;

/**
 * A classe base para controles editáveis
 */
public abstract class EditField extends Controle implements IValueControl {
    
    private ValueControl valueControl = new ValueControl(this);
    
    protected EditField(String nome) {
        super(nome);
    }
    
    @Override
    public String getCaption(Descriptor descriptor) {
        String caption = (String) getPropriedade("caption");
        // No caption gives an empty label, and any caption other than "?" is used verbatim; only
        // "?" triggers the lookup below.
        if (caption == null) {
            return "";
        }
        if (!caption.equals("?")) {
            return caption;
        }

        // For "?" the caption is derived from "field"; without a field the control's own name is
        // used.
        String field = (String) getPropriedade("field");
        if (field == null) {
            return getNome();
        }

        Componente componente = null;
        
        ComponenteTree componentes = descriptor.getComponentes();
        
        Componente container = componentes.getContainer(this);
        // A Panel container is used directly as the component whose dataTable is consulted.
        if (container instanceof Panel) {
            componente = container;
        } else {
            if (container == null) {
                // Without a container there is no table to look up, so the field name is shown in
                // brackets; for example, field "price" gives "[price]".
                return String.format("[%s]", field);
            }
            // When the container has its own dataTable, a set fieldTarget replaces field as the
            // column to look up.
            if (container.getPropriedade("dataTable") != null) {
                if (getPropriedade("fieldTarget") != null) {
                    field = (String) getPropriedade("fieldTarget");
                }
                componente = container;
            } else {
                String master = null;
                // Otherwise, if the container sits in a RecordPanel, that RecordPanel's master
                // names the component whose dataTable is used; with no master the container itself
                // is used.
                if (componentes.getContainer(container) instanceof RecordPanel) {
                    master = ((RecordPanel)componentes.getContainer(container)).getMasterName(componentes);
                }
                if (master != null) {
                    componente = componentes.find(master);
                    // The master must be a QueryControl; anything else, including a name not
                    // found, raises UnsupportedOperationException.
                    if (!(componente instanceof QueryControl)) { // TODO pensar mais na checagem e suas condições
                        throw new UnsupportedOperationException();
                    }
                    componente = (QueryControl) componente;
                } else {
                    componente = container;
                }
            }
        }
        
        // Without a dataTable the caption falls back to StrLib.toProperCase applied to the field.
        String containerDataTable = (String) componente.getPropriedade("dataTable");
        if (containerDataTable == null) {
            return StrLib.toProperCase(field);
        }
        
        // An unknown table or column is an error rather than a fallback; only a missing column
        // caption falls back to the proper-cased field.
        ITableDescription tableDescription = 
                ApplicationDescription.getApplication(getApplication(descriptor)).getTable(containerDataTable);
        
        if (tableDescription == null) {
                throw new IllegalStateException(String.format(
                        "O datatable '%s' não foi encontrado na descrição da aplicação.", containerDataTable));
        }
        
        IColumnDescription columnDescription = tableDescription.getColumn(field);
        if (columnDescription == null) {
            throw new IllegalStateException(String.format(
                "O field '%s' não foi encontrado na descrição da tabela.", field));
        }
        
        String columnCaption = columnDescription.getColumnCaption();
        if (columnCaption == null) {
            return StrLib.toProperCase(field);
        } 
        
        return columnCaption;
    }

    /**
     * retorna o "dataType" do field em PropTemp ou pelo pojo, se ele
     * está contido dentro de um FormPanl com um pojoClass. O pojo-dataType
     * tem prioridade.
     * @param descriptor: describtor básico
     * @return o datatype do campo
     */
    public String getFieldDataType(Descriptor descriptor) {
        ComponenteTree componentes = descriptor.getComponentes();
        Componente container = componentes.getContainer(this);
        String dataType = (String) getPropriedade("dataType");

        // Procure por um pojo no container antes
        if (container instanceof FormPanel) {
            // Only a FormPanel container is checked for a pojo. When it has a setter for "field",
            // the type of that setter's first parameter wins over any dataType property.
            ClassDescription classDescription =
                    ((FormPanel) container).getClassDescription(descriptor);
            if (classDescription != null) {
                Method setMethod = classDescription.
                        getPojoSetMethod((String) getPropriedade("field"));
                if (setMethod != null) {
                    Class<?> parameterType = setMethod.getParameterTypes()[0];
                    return DataLib.toCronosType(parameterType);
                }
            }
        }

        // Without a pojo setter an explicit dataType is used; if that is also empty the result is
        // "varchar".
        if (!StrLib.isEmpty(dataType)) {
            return dataType;
        }

        // default para VARCHAR
        return "varchar";
    }

    /**
     * Determina se "fieldTarget" deve ser gerado para este EditField.
     * @param componentes: a Arvore de componentes.
     * @return TRUE se "fieldTarget" precisa ser gerado.
     */
    public boolean renderFieldTarget (ComponenteTree componentes) {

        // An explicit fieldTarget always forces rendering, while a control with no field never
        // renders one.
        String fieldTarget = (String) getPropriedade("fieldTarget");
        if (fieldTarget != null) {
            return true;
        }

        String field = (String) getPropriedade("field");
        if (field == null) {
            return false;
        }

        // Normalmente só será gerado se o containerDataTable for informado
        Componente owner = componentes.ownerComponente(this);
        // Only RecordPanelEdit and FormPanel owners can render it, and a dataTable on the owner
        // settles the answer as true.
        if (!(owner instanceof RecordPanelEdit) && !(owner instanceof FormPanel)) {
            return false;
        }
        String ownerDataTable = (String) owner.getPropriedade("dataTable");
        if (ownerDataTable != null) {
            return true;
        }

        // Para o FormPanel, pronto, não será emitido
        if (owner instanceof FormPanel) {
            // A FormPanel owner without a dataTable never renders it.
            return false;
        }

        // TODO: testar o caso se o formPanel respectivo tem ligação com GridPanel
        String ownerRotina = (String) owner.getPropriedade("rotina");
        // A RecordPanelEdit owner with "rotina" set does not render it.
        if (ownerRotina != null) {
            return false;
        }

        // Beyond that the owner must sit in a RecordPanel; any other container raises a
        // RuntimeException.
        Componente ownerContainer = componentes.getContainer(owner);
        if (!(ownerContainer instanceof RecordPanel)) {
            throw new RuntimeException();
        }

        // The RecordPanel's own dataTable decides first. Otherwise the component named by its
        // master decides: no master gives false, and a master not found in the tree raises an
        // error.
        if (ownerContainer.getPropriedade("dataTable") != null) {
            return true;
        }

        String master = (String) ownerContainer.getPropriedade("master");
        if (master == null) {
            // OU: Retornar false, porque não tem como saber?
            return false;
        }

        Componente gridPanel = componentes.find(master);
        if (gridPanel == null) {
            throw new RuntimeException(String.format(
                   "O controle master indicado por '%s' não existe: %s", ownerContainer.getNome(), master));
        }

        return gridPanel.getPropriedade("dataTable") != null;
    }

    /**
     * Returns the private instance created with this control; CheckBox, DropDown and
     * DropDownSelect override this to return their own instances.
     */
    public ValueControl getValueControl() {
        return valueControl;
    }
}
