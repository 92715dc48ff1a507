/*
 * A form control that finds its EditField and ActionButton components by walking the layout tree
 * down from its own layout node. It then builds one of three descriptions: a select-based one when
 * sqlSelect is set, otherwise a routine-based one when rotina is set, otherwise a plain form
 * description. Parameters for client references are chosen by the same precedence, from
 * sqlParameters, then parameters. getFields refills the action-button list as a side effect, so
 * getActionButtons reflects only the most recent getFields call.
 */
package techne.control2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import techne.ValueList;
import techne.control.base.Componente;
import techne.control.base.Controle;
import techne.control.description.ControlJsonDescription;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.FormPanelDescription;
import techne.control.description.FormPanelQueryDescription;
import techne.control.description.FormPanelSelectDescription;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.MethodSignatureParser;
import techne.control.description.QueryObjectDescription;
import techne.control.impl.ExecMethod;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.Manager;
import techne.data.description.ClassDescription;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;
import techne.library.TechneCollections;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class FormPanel extends Controle implements
        IClientReferenceable, IHasDescription, IHasController,
        Manager.Field.IHasFields {

    public FormPanel() {
        this(null);
    }

    public FormPanel(String nome) {
        super(nome);
    }

    @Override
    public String getXType(ComponenteTree componentes) {
        return "formp";
    }

    @Override
    public String getClientRefAttributeName() {
        return "follow";
    }

    public ExecMethod getExecMethod(Descriptor descriptor) {
        ExecMethod execMethod = new ExecMethod(this);
        // init runs only when rotina is set; without it the ExecMethod is returned as constructed.
        if (getPropriedade("rotina") != null) {
            execMethod.init(descriptor);
        }

        return execMethod;
    }

    /**
     * O descriptor será um {@link techne.control.description.FormPanelSelectDescription}
     * se a propriedade sqlSelect estiver preenchida.
     */
    @Override
    public ControlJsonDescription<?> createDescription(
            Descriptor descriptor) {
        // Besides the empty check, this call refills actionButtons, which getActionButtons reads
        // on the next line, so it must come first.
        if (getFields(descriptor).length == 0) {
            throw new RuntimeException(
                    "O FormPanel não possui nenhum campo");
        }

        String applicationName = getApplication(descriptor);

        List<FormPanelDescription.ActionButtonInfo> list = TechneCollections.convert(getActionButtons(),
                ActionButton.Converter.toActionButtonInfo(applicationName, descriptor));

        // Buttons are converted to info objects and then keyed by their id for the description.
        Map<String, FormPanelDescription.ActionButtonInfo> actionButtonInfos =
                TechneCollections.toMap(list,
                        FormPanelDescription.ActionButtonInfo.Converter.toId());

        // sqlSelect takes precedence over rotina, the same order getReferenceInfo uses to pick its
        // parameters.
        if (getPropriedade("sqlSelect") != null) {
            return new FormPanelSelectDescription(this, actionButtonInfos, PAGE_SIZE,
                    ALLOW_MANY, INVARIANT_INPUT_FORMAT, INVARIANT_OUTPUT_FORMAT, descriptor);
        } else if (getPropriedade("rotina") != null) {
            return new FormPanelQueryDescription(this, actionButtonInfos,
                    getClassDescription(descriptor), getReferenceInfo(descriptor),
                    getClientReferences(descriptor),
                    PAGE_SIZE, ALLOW_MANY, INVARIANT_INPUT_FORMAT, INVARIANT_OUTPUT_FORMAT, descriptor);
        } else {
            // getFields runs again here, rebuilding both the field array and the button list.
            return new FormPanelDescription(applicationName, getFields(descriptor),
                    actionButtonInfos,
                    getPropriedade("paramParamList"),
                    getApplicationDescription(descriptor).getSecurityName(),
                    getExecMethod(descriptor).getMethod(),
                    INVARIANT_OUTPUT_FORMAT);
        }
    }

    public ClassDescription getClassDescription(Descriptor descriptor) {

        MethodSignatureParser parser = getExecMethod(descriptor).getMethod();

        if (parser != null) {
            Method method = QueryObjectDescription.findFillMethod(parser);

            String pojoClassName = null;

            // Class.toString gives forms such as "class techne.x.Cliente", so the second token is
            // the class name; a primitive such as "int" has no space and yields no class
            // description.
            if (method.getReturnType().toString().contains(" ")) {
                pojoClassName = method.getReturnType().toString().split(" ")[1];
            }

            if (pojoClassName != null) {
                return (ClassDescription) getApplicationDescription(descriptor).getTable(pojoClassName);
            }
        }

        return null;
    }

    @Override
    public Manager.Field[] getFields(Descriptor descriptor) {

        ArrayList<Manager.Field> list = new ArrayList<>();
        // Cleared so that repeated calls do not collect the same buttons twice.
        actionButtons.clear();
        Layout layout = Layout.findLayout(getNome(), descriptor.getLayouts());
        getFields(layout, list, descriptor, descriptor.getComponentes(), descriptor.getLayouts());
        return list.toArray(new Manager.Field[0]);
    }

    /**
     * EditField and ActionButton are leaves of this walk, and other nodes are searched in layout
     * order, so components nested inside either kind are never visited.
     */
    private void getFields(Layout layout, List<Manager.Field> list,
            Descriptor descriptor, ComponenteTree componentes, LayoutTree layouts) {
        Componente componente = layout.getComponente(componentes);
        if (componente instanceof EditField) {
            String field = componente.getPropriedade("field");
            String fieldTarget = componente.getPropriedade("fieldTarget");
            int maxLength = componente.getPropriedadeInt("maxLength", 0);
            EditField formField = (EditField) componente;
            // Unlike EditorGrid, the data type comes from the field itself and there is no
            // fallback to the field name for fieldTarget.
            String dataType = formField.getFieldDataType(descriptor);
            list.add(new Manager.Field(componente.getNome(), field, maxLength,
                    fieldTarget, dataType));
        } else if (componente instanceof ActionButton) {
            actionButtons.add((ActionButton) componente);
        } else {
            for (Layout child : layouts.getChildren(layout)) {
                getFields(child, list, descriptor, componentes, layouts);
            }
        }
    }

    public ReferenceInfo getReferenceInfo(Descriptor descriptor) {
        String parameters;
        if (getPropriedade("sqlSelect") != null) {
            parameters = getPropriedade("sqlParameters");
        } else if (getPropriedade("rotina") != null) {
            parameters = getPropriedade("parameters");
        } else {
            parameters = "";
        }

        // An sqlSelect or rotina form without its parameter property gets an empty string, so the
        // parser always receives text.
        if (parameters == null) {
            parameters = "";
        }
        ExpressionTerminal[] paramTokens = ValueList.parseToEnd(parameters, false);
        return WrapLib.wrapAll(paramTokens, this, descriptor);
    }
    private List<ActionButton> actionButtons = new ArrayList<>();
    /**
     * Passed as page size and many-rows flag to the select and query descriptions, so those forms
     * work with one record at a time.
     */
    private static final int PAGE_SIZE = 1;
    private static final boolean ALLOW_MANY = false;
    private static final boolean INVARIANT_INPUT_FORMAT = true;
    private static final boolean INVARIANT_OUTPUT_FORMAT = true;

    public List<ActionButton> getActionButtons() {
        return actionButtons;
    }

    @Override
    public IClientReference[] getClientReferences(Descriptor descriptor) {
        return ValueList.getClientReferences(getReferenceInfo(descriptor).getReferences());
    }

    @Override
    public Controller getControllerBefore(Descriptor descriptor) {
        return _getControllerBefore(descriptor);
    }

    @Override
    public Controller getControllerAfter(Descriptor descriptor) {
        return _getControllerAfter(descriptor);
    }
}
