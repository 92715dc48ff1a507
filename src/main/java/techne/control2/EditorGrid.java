/*
 * Builds the description of an editable grid, joining a query part from the superclass with a
 * write part chosen from the grid's string properties. createDescription checks which query source
 * is set. getTipo then derives a write mode from which of dataTable, rotina and the three method
 * properties are present: no writes, table writes, routine writes, or writes through named Java
 * methods. getFields and getValueProviderFields walk the component tree below the grid to list its
 * mapped fields and the targets that receive values. The mode and the table and routine
 * descriptions are cached on the instance after their first computation, so later property changes
 * are not seen by them.
 */
package techne.control2;

import java.util.ArrayList;
import java.util.List;

import techne.TechneException;
import techne.control.base.Componente;
import techne.control.description.BatchIUDDescription;
import techne.control.description.BatchIUDObjectDescription;
import techne.control.description.BatchIUDRotinaDescription;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IBatchIUDDescription;
import techne.control.description.IQueryDescription;
import techne.control.description.QueryDescriptionBase;
import techne.control.description.QueryableBatchIUDDescription;
import techne.control.impl.Manager;
import techne.control2.editorGridField.EditorGridField;
import techne.data.description.ClassDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.layout.ComponenteTree;

public class EditorGrid extends QueryControl {
    
    @Override
    public QueryableBatchIUDDescription createDescription(Descriptor descriptor) {
        // The tree is used only by the java branch here; the table and routine builders fetch it
        // again from the descriptor.
        ComponenteTree componentes = descriptor.getComponentes();

        String dataTable = getPropriedade("dataTable");
        String pojoClassName = getPropriedade("pojoClassName");

        String rotina = getPropriedade("rotina");
        String rotinaGrupo = getPropriedade("rotinaGrupo");
        String rotinaSistema = getPropriedade("application");
        String paramParamList = getPropriedade("paramParamList");
        String paramOperacao = getPropriedade("paramOperacao");

        String fillMethod = getPropriedade("fillMethod");
        String sqlSelect = getPropriedade("sqlSelect");
        String updateMethod = getPropriedade("updateMethod");
        String insertMethod = getPropriedade("insertMethod");
        String deleteMethod = getPropriedade("deleteMethod");

        // Only the literal text "true", in any letter case, enables an operation, so "TRUE"
        // enables it while "yes", an empty value or an absent property leaves it off.
        boolean enableUpdate = "true".equalsIgnoreCase(getPropriedade("enableUpdate"));
        boolean enableInsert = "true".equalsIgnoreCase(getPropriedade("enableInsert"));
        boolean enableDelete = "true".equalsIgnoreCase(getPropriedade("enableDelete"));

        //validar configurações não permitidas
        if (dataTable == null && fillMethod == null && sqlSelect == null) {
            // Reached only when all three query sources are absent; a grid with only dataTable
            // passes, because that table also serves as its query source.
            throw new TechneException("Propriedade datatable, fillMethod e sqlSelect não informadas. "
                    + "Pelo menos uma destas é necessário.");
        }

        // sqlSelect is a complete statement, so it may not be combined with the where and order
        // fragments or with fillMethod; each conflict throws rather than silently choosing one
        // source.
        if (sqlSelect != null) {
            if(getPropriedade("sqlOrder") != null || getPropriedade("sqlWhere") != null){
                throw new TechneException("Propriedades sqlOrder e sqlWhere não devem ser informadas quando sqlSelect é informado.");
            }
            if(fillMethod != null) {
                throw new TechneException("Não é possível determinar qual método de consulta deve ser usado quando fillMethod e sqlSelect são informadas. Apenas uma das duas propriedades deve ser informada.");
            }
            
        }

        ///////////construir descrição base
        QueryDescriptionBase queryDescription = super.createDescription(descriptor);
        IBatchIUDDescription batchDescription;
        // The mode depends only on which properties are present, not on the enable flags, so a
        // table grid with every flag off still builds a table description.
        String tipo = getTipo();
        if ("".equals(tipo)) {
            // With no write target the grid is read-only: isSaveDisabled reports true and the
            // batch part is null. This is the only place the flag is set.
            saveDisabled = true;
            return new QueryableBatchIUDDescription(queryDescription, null);
        } else if ("datatable".equals(tipo)) {
            // The table builder caches its result, so a second call on this instance returns the
            // first description and ignores the current flags.
            batchDescription = createDataTableDescription(dataTable, enableDelete,
                    enableInsert, enableUpdate, descriptor, queryDescription);
        } else if ("rotina".equals(tipo)) {
            batchDescription = createManagerRotinaDescription(rotinaSistema,
                    rotinaGrupo, rotina, paramOperacao, paramParamList,
                    enableDelete, enableInsert, enableUpdate, descriptor, queryDescription);
        } else if ("java".equals(tipo)) {
            // In java mode a method name survives only when its flag is on; for example
            // updateMethod "salvar" with enableUpdate absent is passed on as null.
            updateMethod = enableUpdate ? updateMethod : null;
            insertMethod = enableInsert ? insertMethod : null;
            deleteMethod = enableDelete ? deleteMethod : null;

            // pojoClassName may be absent, in which case the class description passed on is null.
            batchDescription = new BatchIUDObjectDescription(getApplication(descriptor),
                    getClassDescription(pojoClassName, descriptor), 
                    insertMethod, updateMethod, deleteMethod, 
                    getFields(descriptor), getValueProviderFields(componentes), true, true);                            
        } else {
            // getTipo yields only the four values tested above, so the shown code does not reach
            // this branch.
            throw new RuntimeException();
        }
        QueryableBatchIUDDescription queryableBatchIUDDescription = new QueryableBatchIUDDescription(queryDescription, batchDescription);

        return queryableBatchIUDDescription;
    }

    /**
     * Caches the write mode after the first getTipo call; the empty string means the grid has no
     * write target.
     */
    private String _tipo = null;
    private String getTipo() {        
        if (_tipo == null) {
            
            String dataTable = getPropriedade("dataTable");
            String rotina = getPropriedade("rotina");
            String updateMethod = getPropriedade("updateMethod");
            String insertMethod = getPropriedade("insertMethod");
            String deleteMethod = getPropriedade("deleteMethod");

            // Order of the tests sets precedence: any of the three method names selects java even
            // when rotina or dataTable is also set, and rotina beats dataTable; dataTable
            // "CLIENTE" with rotina "R1" gives "rotina".
            if (updateMethod == null && insertMethod == null && deleteMethod == null && rotina == null && dataTable == null) {
                _tipo = "";
            } else if (updateMethod == null && insertMethod == null && deleteMethod == null && rotina == null) {
                _tipo = "datatable";
            } else if (updateMethod == null && insertMethod == null && deleteMethod == null) {
                _tipo = "rotina";
            } else {
                _tipo = "java";
            }
        }
        return _tipo;
    }

    @Override
    public Controller getControllerBefore(Descriptor descriptor) {
        return _getControllerBefore(descriptor);
    }

    @Override
    public Controller getControllerAfter(Descriptor descriptor) {
        return _getControllerAfter(descriptor);
    }

    public EditorGrid() {
        this(null);
    }
    
    public EditorGrid(String nome) {
        super(nome);
    }

    @Override
    public String getXType(ComponenteTree componentes) {
        return "gridp";
    }

    /**
     * getPageSize falls back to this value when the pageSize property is absent or blank.
     */
    private static final int defaultPageSize = 12;

    private static final boolean invariantInputFormat = true;

    private static final boolean invariantOutputFormat = true;

    /**
     * Starts false and becomes true only in createDescription, when the mode is empty.
     */
    private boolean saveDisabled = false;

    public boolean isSaveDisabled() {
        return saveDisabled;
    }

    private ClassDescription getClassDescription(String pojoClassName, Descriptor descriptor) {
        if (pojoClassName != null) {
            // The table found under the class name is cast to ClassDescription, so the name must
            // resolve to a class-backed description.
            return (ClassDescription) getApplicationDescription(descriptor).getTable(pojoClassName);
        }
        return null;
    }
    
    private BatchIUDDescription dataTableDescription = null;

    private BatchIUDDescription createDataTableDescription(String dataTable, boolean enableDelete,
            boolean enableInsert, boolean enableUpdate,
            Descriptor descriptor, IQueryDescription queryDescription) {
        ComponenteTree componentes = descriptor.getComponentes();

        // Returns the cached description, so later calls ignore every argument, including a
        // changed table name or changed flags.
        if (dataTableDescription != null) {
            return dataTableDescription;
        }

        ITableDescription tableDescription = getApplicationDescription(descriptor).getTable(dataTable);

        if (tableDescription == null) {
            throw new IllegalStateException(String.format("DataTable não encontrado: %s.", dataTable));
        }

        //verificar se todos os campos mapeados da tabela existem
        Manager.Field[] fields = getFields(descriptor);
        // Static fields, meaning children without a field property, are skipped; every other field
        // name must be a column of the table, or the build fails naming the component.
        for (Manager.Field field: fields) {
            if (!field.isStaticField()){
                IColumnDescription columnDescription = tableDescription.getColumn(field.getFieldName());
                if(columnDescription == null){
                    throw new IllegalStateException(String.format("'%s': Propriedade 'field' com valor '%s' não foi encontrado na descrição da tabela.", field.getComponentName(), field.getFieldName()));
                }
            }
        }

        dataTableDescription = new BatchIUDDescription(
                getApplication(descriptor), tableDescription, queryDescription,
                fields,
                getValueProviderFields(componentes), true, true, enableInsert, enableUpdate, enableDelete);
        return dataTableDescription;
    }
    
    private BatchIUDRotinaDescription rotinaDescription = null;

    private BatchIUDRotinaDescription createManagerRotinaDescription(String rotinaSistema,
            String rotinaGrupo, String rotina, String paramOperacao,
            String paramParamList, boolean enableDelete, boolean enableInsert,
            boolean enableUpdate, Descriptor descriptor, IQueryDescription queryDescription) {
        ComponenteTree componentes = descriptor.getComponentes();

        // Same caching as the table description: the first routine description is reused and later
        // arguments are ignored.
        if (rotinaDescription != null) {
            return rotinaDescription;
        }

        rotinaDescription = new BatchIUDRotinaDescription(
                getApplication(descriptor), getValueProviderFields(componentes),
                rotina, rotinaGrupo, rotinaSistema, paramOperacao,
                paramParamList, enableInsert, enableUpdate, enableDelete,
                queryDescription, this.getFields(descriptor));
        return rotinaDescription;
    }

    @Override
    public Manager.Field[] getFields(Descriptor descriptor) {
        ComponenteTree componentes = descriptor.getComponentes();
        ArrayList<Manager.Field> list = new ArrayList<>();
        // Each child returned by getChildrenWithoutBlockNode becomes exactly one field, in child
        // order.
        for (Componente field : componentes.getChildrenWithoutBlockNode(this)) {
            String fieldName = field.getPropriedade("field");
            int maxLength = field.getPropriedadeInt("maxLength", 0);
            // A child without a field property becomes a static field keyed by its key, with no
            // target or data type.
            if(fieldName == null){
                Manager.Field f = new Manager.Field(field.getNome(), field.getKey(), maxLength, null, null);
                f.setStaticField(true);
                list.add(f);
            }else{
                String fieldTarget = field.getPropriedade("fieldTarget");
                // Defaults apply per child: the target falls back to the field name and the type
                // to varchar, so field "nome" alone yields target "nome" with type "varchar".
                fieldTarget = fieldTarget == null ? fieldName : fieldTarget;
                String dataType  = field.getPropriedade("dataType");
                dataType = dataType == null ? "varchar" : dataType;
                list.add(new Manager.Field(field.getNome(), fieldName, maxLength, fieldTarget, dataType));
            }
        }
        return list.toArray(new Manager.Field[0]);
    }

    public String[] getValueProviderFields(ComponenteTree componentes) {
        ArrayList<String> list = new ArrayList<>();
        getValueProviderFields(this, list, componentes);
        return list.toArray(new String[0]);
    }

    /**
     * Descends through the tree from the grid until it reaches EditorGridField components. It
     * records their targets and does not look below them; the value computed for any other
     * component is discarded.
     */
    private void getValueProviderFields(Componente componente, List<String> list, ComponenteTree componentes) {
        String fieldTarget = componente.getPropriedade("fieldTarget");

        // In table and java modes a missing fieldTarget falls back to field, while in rotina or
        // empty mode only an explicit fieldTarget is collected; this calls getTipo and so uses the
        // cached mode.
        if (fieldTarget == null && ("datatable".equals(getTipo()) || "java".equals(getTipo()))) {
            fieldTarget = componente.getPropriedade("field");
        }
        if (componente instanceof EditorGridField) {
            if (fieldTarget != null) {
                list.add(fieldTarget);
            }
        } else {
            for (Componente child : componentes.getChildren(componente)) {
                getValueProviderFields(child, list, componentes);
            }            
        }
    }

    @Override
    public String getClientRefAttributeName() {
        return "follow";
    }

    @Override
    public int getPageSize() {
        String strPageSize = getPropriedade("pageSize");
        // The value is trimmed before parsing, so " 20 " gives 20 and a blank value gives 12; text
        // that is not a number throws NumberFormatException.
        return (strPageSize != null && strPageSize.trim().length() > 0)
                ? Integer.parseInt(strPageSize.trim()) : defaultPageSize;
    }
}
