/*
 * Builds the manager description for a record edit area, picking one of three kinds from its
 * properties: table-backed when a dataTable is found on itself, on the enclosing RecordPanel or on
 * that panel's master; routine-backed when "rotina" is set; or object-backed when an insert,
 * update or delete method is set. Edit fields are gathered by walking the layout or component tree
 * down to EditField leaves, and view fields come from the master query control or from the sibling
 * RecordPanelView. For routines the procedure is resolved and each EditField fieldTarget is
 * checked against its input parameters. Object fields read data types that setFieldsDataTypes must
 * store in a shared map first.
 */
package techne.control2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import techne.TechneException;
import techne.control.Block;
import techne.control.IHasChildren;
import techne.control.Panel;
import techne.control.base.Componente;
import techne.control.base.Controle;
import techne.control.base.Pagina;
import techne.control.description.ControlDescription;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.IHasEvent;
import techne.control.description.IManagerDescription;
import techne.control.description.IQueryDescription;
import techne.control.description.ManagerDescription;
import techne.control.description.ManagerObjectDescription;
import techne.control.description.ManagerRotinaDescription;
import techne.control.impl.IValueControl;
import techne.control.impl.Manager;
import techne.data.ArgumentMetaData;
import techne.data.StoredProcedureExecuter;
import techne.data.description.ApplicationDescription;
import techne.data.description.ClassDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.data.description.ITypeDescription;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;

/**
 * <b>RecordPanelEdit</b> representa uma área de edição de registro de uma tabela.
 */
public class RecordPanelEdit extends Controle implements IHasDescription, IHasController, IHasChildren, IHasEvent, Manager.Field.IHasFields {

	/**
	 * Walks up the container chain until it reaches a RecordPanel; returns null when the chain
	 * ends without one, so callers must handle a free-standing edit.
	 */
	public RecordPanel getRecordPanel(ComponenteTree componentes) {
		Componente recordPanel = componentes.getContainer(this);
		while (recordPanel != null && !(recordPanel instanceof RecordPanel)) {
			recordPanel = componentes.getContainer(recordPanel);
		}
		return (RecordPanel) recordPanel;
	}

	/**
	 * Resolution order: the edit's own dataTable, then null when "rotina" or any of the three
	 * method properties is set, then the enclosing RecordPanel's dataTable, then the dataTable of
	 * the component named by that panel's "master". A null result is what sends createDescription
	 * to the routine or object branch.
	 */
	public String getDataTable(ComponenteTree componentes) {
		String dataTable = getPropriedade("dataTable");

		if (dataTable == null) {
			// USED FOR RotinaEdit
			boolean rotina = getPropriedade("rotina") != null;
			if (rotina)
				return null;
			// USED FOR ObjectEdit
			boolean method = getPropriedade("insertMethod") != null
					|| getPropriedade("updateMethod") != null
					|| getPropriedade("deleteMethod") != null;
			if (method)
				return null;
			// USED FOR TableEdit
			RecordPanel recordPanel = getRecordPanel(componentes);
			if (recordPanel != null) {
				dataTable = recordPanel.getPropriedade("dataTable");
				// tenta obter de master
				if (dataTable == null) {
					String recordPanelMaster = recordPanel.getPropriedade("master");
					if (recordPanelMaster != null) {
						Componente master = componentes.find(recordPanelMaster);
						// A master name that resolves to no component is a configuration error and
						// fails at once rather than yielding null.
						if (master == null)
							throw new RuntimeException(String.format("O master (%s) indicado no RecordPanel (%s) não existe", recordPanelMaster, recordPanel.getNome()));
						dataTable = master.getPropriedade("dataTable");
					}
				}
			}
		}
		return dataTable;
	}

	@Override
	public IManagerDescription<?> createDescription(Descriptor descriptor) {
		// Stays null when there is no dataTable, no rotina and no method property, so callers can
		// receive no description at all.
		IManagerDescription<?> managerDescription = null;
		String dataTable = getDataTable(descriptor.getComponentes());
		// An explicit dataTable wins even when "rotina" or a method property is also set, because
		// getDataTable checks its own property first.
		if (dataTable != null) {
			managerDescription = createManagerDescription(descriptor);
		} else {
			// Se nao ha dataTable associada RecordPanelEdit pode ser do tipo "RotinaEdit" e ter uma Rotina associada, ou
			// "ObjectEdit" e ter insertMethod, updateMethod, deleteMethod ou pojoClassName associados
			if (getPropriedade("rotina") != null) {
				managerDescription = createManagerRotinaDescription(descriptor);
			} else if (getPropriedade("insertMethod") != null || getPropriedade("updateMethod") != null || getPropriedade("deleteMethod") != null) {
				managerDescription = createManagerObjectDescription(descriptor);
			}
		}
		return managerDescription;
	}

	@Override
	public Controller getControllerBefore(Descriptor descriptor) {
		return _getControllerBefore(descriptor);
	}

	@Override
	public Controller getControllerAfter(Descriptor descriptor) {
		return _getControllerAfter(descriptor);
	}

	@Override
	public Controller getEventHandler(Descriptor descriptor) {
		return _getEventHandler(descriptor);
	}

	public RecordPanelEdit() {
		this(null);
	}

	public RecordPanelEdit(String nome) {
		super(nome);
	}

	@Override
	public String getXType(ComponenteTree componentes) {
		return "reced";
	}

	/**
	 * Callers reach this only when getDataTable returned non-null, but the lookup is repeated here
	 * and must name a table known to the application description.
	 */
	private ManagerDescription createManagerDescription(Descriptor descriptor) {
		ComponenteTree componentes = descriptor.getComponentes();

		String table = getDataTable(componentes);

		ITableDescription tableDescription = getApplicationDescription(descriptor).getTable(table);
		if (tableDescription == null)
			throw new IllegalStateException(String.format("Tabela não encontrada: %s.", table));

		{ // Valida fields do RecordPanelEdit, da RecordPanelView, com os Fields do master.
			// Every edit field must also appear among the master's fields; membership uses
			// List.contains and so depends on Manager.Field equality.
			RecordPanel recordPanel = getRecordPanel(componentes);
			if (recordPanel != null) {
				QueryControl master = recordPanel.getMaster(componentes);
				if (master != null) {
					List<Manager.Field> editList = Arrays.asList(getFields(descriptor));
					List<Manager.Field> masterList = Arrays.asList(master.getFields(descriptor));
					List<Manager.Field> absentList = new ArrayList<Manager.Field>();
					for (Iterator<Manager.Field> iterator = editList.iterator(); iterator.hasNext();) {
						Manager.Field editField = iterator.next();
						if (!masterList.contains(editField)) {
							absentList.add(editField);
						}
					}
					if (!absentList.isEmpty()) {
						StringBuffer buf = new StringBuffer();
						for (Manager.Field absentField : absentList) {
							buf.append(absentField.getFieldName() + ",");
						}
						String absentFields = buf.toString();
						// Drops the trailing comma left by the loop; the buffer is never empty
						// here because absentList has at least one entry, so with fields a and b
						// "a,b," becomes "a,b".
						absentFields = absentFields.substring(0, absentFields.length() - 1);
						throw new IllegalStateException("As colunas: (" + absentFields + ") existem no recordPanelEdit " + getNome() + ", mas não foram declaradas no seu master " + master.getNome() + ".");
					}
				}
			}
		}

		IQueryDescription queryDescription = null;
		// A query description is looked up only when the direct container is a RecordPanel;
		// otherwise null is passed on.
		if (componentes.getContainer(this) instanceof RecordPanel) {
			queryDescription = findQueryDescription(descriptor);
		}

		Manager.Field[] fields = getFields(descriptor);
		Manager.Field[] valueProviderFields = Manager.Field.getValueProviderFields(fields, false);
		// Restricts the view fields to those whose names are also value-provider fields.
		Manager.Field[] viewFields = intersectFields(getViewFields(descriptor), valueProviderFields);

		return new ManagerDescription(getApplication(descriptor), tableDescription, queryDescription, fields, valueProviderFields, viewFields, getPropriedade("successMessage"), true, true, componentes);
	}

	/**
	 * Keeps each entry of the second argument whose name equals the name of any entry in the
	 * first, in the second argument's order; for view [a,b] and providers [b,c] the result is [b],
	 * and a name repeated in the first argument adds the entry once per repeat.
	 */
	private Manager.Field[] intersectFields(Manager.Field[] viewFields, Manager.Field[] valueProviderFields) {
		List<Manager.Field> intersection = new ArrayList<Manager.Field>();
		for (Manager.Field viewField : valueProviderFields) {
			for (Manager.Field valueProvideField : viewFields) {
				if (viewField.getFieldName().equals(valueProvideField.getFieldName())) {
					intersection.add(viewField);
				}
			}
		}
		return intersection.toArray(new Manager.Field[0]);
	}

	/**
	 * Object-backed description: fields come from the component tree with data types taken from
	 * fieldName_dataType_map.
	 */
	private ManagerObjectDescription createManagerObjectDescription(Descriptor descriptor) {
		String updateMethod = getPropriedade("updateMethod");
		String deleteMethod = getPropriedade("deleteMethod");
		String insertMethod = getPropriedade("insertMethod");
		String pojoClassName = getPropriedade("pojoClassName");
		String paramMensagem = getPropriedade("paramMensagem");
		String successMessage = getPropriedade("successMessage");

		Manager.Field[] fields = getObjFields(descriptor);
		// Inside a RecordPanel the view fields come from the master or the view; otherwise the
		// edit fields double as view fields.
		Manager.Field[] viewFields = descriptor.getComponentes().getContainer(this) instanceof RecordPanel ? getViewFields(descriptor) : fields;

		// Fails when no EditField below this edit carries "field" or "fieldTarget".
		if (fields.length == 0) {
			throw new IllegalStateException("As propriedade 'field' e 'fieldTarget' do(s) RecordPanelField(s) não informadas.");
		}

		Manager.Field[] valueProviderFields = Manager.Field.getValueProviderFields(getFields(descriptor), true);

		// Any null entry returned by getValueProviderFields is rejected with the same message as
		// an empty field list.
		for (int i = 0; i < valueProviderFields.length; i++) {
			if (valueProviderFields[i] == null)
				throw new IllegalStateException("As propriedade 'field' e 'fieldTarget' do(s) RecordPanelField(s) não informadas.");
		}

		ClassDescription classDescription = null;
		if (pojoClassName != null) {
			ApplicationDescription applicationDescription = getApplicationDescription(descriptor);
			// The name in pojoClassName must resolve to a ClassDescription; any other table type
			// raises ClassCastException at this cast.
			classDescription = (ClassDescription) applicationDescription.getTable(pojoClassName);
		}

		return new ManagerObjectDescription(getApplication(descriptor), classDescription, insertMethod, updateMethod, deleteMethod, fields, viewFields, valueProviderFields, paramMensagem, successMessage, true, true);
	}

	private ManagerRotinaDescription createManagerRotinaDescription(Descriptor descriptor) {
		String rotina = getPropriedade("rotina");
		String rotinaGrupo = getPropriedade("rotinaGrupo");
		String paramOperacao = getPropriedade("paramOperacao");
		String paramId = getPropriedade("paramId");
		String paramParamList = getPropriedade("paramParamList");
		String paramMensagem = getPropriedade("paramMensagem");
		String successMessage = getPropriedade("successMessage");

		ComponenteTree componentes = descriptor.getComponentes();

		IQueryDescription queryDescription = findQueryDescription(descriptor);
		String application = getApplication(descriptor);
		// Resolving the procedure also checks each EditField's fieldTarget against the procedure's
		// parameters.
		StoredProcedureExecuter procedure = getExecProcedure(application, componentes);

		return new ManagerRotinaDescription(application, rotina, rotinaGrupo, Manager.Field.getValueProviderFields(getFields(descriptor), true), paramOperacao, paramId, paramParamList, paramMensagem, successMessage, queryDescription, procedure, componentes);
	}

	/**
	 * Returns null unless the direct container is a RecordPanel.
	 */
	private IQueryDescription findQueryDescription(Descriptor descriptor) {
		ComponenteTree componentes = descriptor.getComponentes();

		Componente container = componentes.getContainer(this);

		if (!(container instanceof RecordPanel))
			return null;

		ControlDescription controlDescription = null;

		Componente root = componentes.findRoot();
		RecordPanel recordPanel = (RecordPanel) container;
		String master = recordPanel.getMasterName(componentes);

		// With a master, the description is taken from the root page under the master's name, and
		// only when the root is a Pagina; without a master the panel must have its own dataTable
		// and its description is used.
		if (master != null) {
			if (root instanceof Pagina) {
				controlDescription = ((Pagina) root).getControlDescription(master, descriptor);
			}
		} else {
			String dataTable = recordPanel.getPropriedade("dataTable");
			if (dataTable == null) throw new RuntimeException();
			// This branch casts the root to Pagina without a type check, so a root of another type
			// raises ClassCastException.
			controlDescription = ((Pagina) root).getControlDescription(recordPanel.getNome(), descriptor);
		}

		// A description that exists but is not a query description is rejected; null passes
		// through.
		if (controlDescription != null && !(controlDescription instanceof IQueryDescription))
			throw new RuntimeException();

		IQueryDescription queryDescription = (IQueryDescription) controlDescription;
		return queryDescription;
	}

	/**
	 * Recursion stops at an EditField: its children are never visited, and it contributes only
	 * when "field" or "fieldTarget" is set. Other components are descended through their layout
	 * children, not their component children.
	 */
	private void getFields(Layout layout, List<Manager.Field> list, ComponenteTree componentes, LayoutTree layouts) {
		Componente componente = layout.getComponente(componentes);
		if (componente instanceof EditField) {
			String field = componente.getPropriedade("field");
			String fieldTarget = componente.getPropriedade("fieldTarget");
			int maxLength = componente.getPropriedadeInt("maxLength", 0);
			if (field != null || fieldTarget != null)
				list.add(new Manager.Field(componente.getNome(), field, maxLength, componente.getPropriedade("fieldTarget")));
		} else {
			for (Layout child : layouts.getChildren(layout))
				getFields(child, list, componentes, layouts);
		}
	}

	@Override
	public Manager.Field[] getFields(Descriptor descriptor) {
		ArrayList<Manager.Field> list = new ArrayList<Manager.Field>();
		// The walk starts at the layout registered under this edit's name.
		Layout layout = Layout.findLayout(getNome(), descriptor.getLayouts());
		getFields(layout, list, descriptor.getComponentes(), descriptor.getLayouts());
		return list.toArray(new Manager.Field[0]);
	}

	// determina colunas do QueryControl que possui pele do RecordPanel associado
	// a este RecordPanelEdit
	public Manager.Field[] getViewFields(Descriptor descriptor) {

		// Starts empty, so an edit with neither a master nor a sibling view yields an empty array.
		List<Manager.Field> fields = new ArrayList<Manager.Field>();

		ComponenteTree componentes = descriptor.getComponentes();

		// With a master, its fields are used as they are; otherwise the non-EditField children of
		// the sibling RecordPanelView are scanned.
		QueryControl master = getRecordPanel(componentes) != null ?
				getRecordPanel(componentes).getMaster(componentes) : null;

		// view de recordPanel vinculado a query
		if (master != null) {
			fields = Arrays.asList(master.getFields(descriptor));
		}
		// view de recordPanel vinculado a tabela
		else {
			RecordPanelView recordPanelView = getRecordPanelView(componentes);
			if (recordPanelView != null) {
				List<Componente> children = componentes.getChildren(recordPanelView);
				fields = getInternalViewFields(children, componentes);
			}
		}

		return fields.toArray(new Manager.Field[fields.size()]);
	}
	
	/**
	 * EditField components are skipped together with their children. A component with a non-empty
	 * "field" is added with its dataType. A Block without one is descended through
	 * getChildrenWithoutBlockNode, and any other component without one is ignored without
	 * descending.
	 */
	public List<Manager.Field> getInternalViewFields(List<Componente> children, ComponenteTree componentes){
		List<Manager.Field> fields = new ArrayList<Manager.Field>();
		
		for (Componente comp : children) {
			if (!(comp instanceof EditField)) {
				
				String fieldProp = comp.getPropriedade("field");
				String fieldTarget = comp.getPropriedade("fieldTarget");
				int maxLength = comp.getPropriedadeInt("maxLength", 0);
				String dataType = comp.getPropriedade("dataType");
				
				if (fieldProp != null && !"".equals(fieldProp)) 
					fields.add(new Manager.Field(comp.getNome(), fieldProp, maxLength, fieldTarget, dataType));
				else if (comp instanceof Block)
					fields.addAll(getInternalViewFields(componentes.getChildrenWithoutBlockNode((Block)comp), componentes));
			}
		}
		return fields;
	}

	/**
	 * Prefers "fieldTarget" over "field" and uses that one name as both field name and target, so
	 * its data type must already be in fieldName_dataType_map or null is passed.
	 */
	private void getObjFields(Componente componente, List<Manager.Field> list, ComponenteTree componentes) {
		if (componente instanceof EditField) {
			String field = componente.getPropriedade("fieldTarget");
			int maxLength = componente.getPropriedadeInt("maxLength", 0);
			if (field == null)
				field = componente.getPropriedade("field");

			if (field != null) {
				list.add(new Manager.Field(componente.getNome(), field, maxLength, field, fieldName_dataType_map.get(field)));
			}
		} else {
			for (Componente child : componentes.getChildren(componente))
				getObjFields(child, list, componentes);
		}
	}

	public Manager.Field[] getObjFields(Descriptor descriptor) {
		ComponenteTree componentes = descriptor.getComponentes();
		// Must run before the walk below because the walk reads the data types this call stores;
		// entries persist in the map across calls on the same instance.
		setFieldsDataTypes(componentes.getChildren(this), descriptor);
		ArrayList<Manager.Field> list = new ArrayList<Manager.Field>();
		getObjFields(this, list, componentes);
		return list.toArray(new Manager.Field[0]);
	}

	/**
	 * Cached after the first call; later calls return the same array and ignore the component tree
	 * they are given.
	 */
	private String[] valueProviderFields = null;

	public String[] getValueProviderFields(ComponenteTree componentes) {
		if (valueProviderFields == null) {
			ArrayList<String> list = new ArrayList<String>();
			getValueProviderFields(this, list, componentes);
			valueProviderFields = list.toArray(new String[0]);
		}
		return valueProviderFields;
	}

	/**
	 * "fieldTarget" is preferred, and "field" is used only while the edit is table-backed;
	 * getDataTable is evaluated again for every visited component. Only EditField components add a
	 * name, and the walk does not descend below them.
	 */
	private void getValueProviderFields(Componente componente, List<String> list, ComponenteTree componentes) {
		String field = componente.getPropriedade("fieldTarget");
		if (field == null) {
			if (getDataTable(componentes) != null) {
				field = componente.getPropriedade("field");
			} else {
				// todos os controles devem ter um fieldTarget
			}
		}
		if (componente instanceof EditField) {
			if (field != null) {
				list.add(field);
			}
		} else {
			for (Componente child : componentes.getChildren(componente))
				getValueProviderFields(child, list, componentes);
		}
	}

	/**
	 * Obtem procedure referenciada na propriedade rotina: procedures provenientes de rotinas, terminologia do sistema
	 * de seguranca do aplicativo, ou stored procedures do banco (referencia inicia por "db:")
	 */
	public StoredProcedureExecuter getExecProcedure(String applicationName, ComponenteTree componentes) {
		// Names recognised as routines get their method signature from the security connection,
		// keyed by the application's security name, the routine group and the routine; otherwise a
		// "db:" prefix is stripped and the name is used directly, so "db:x" becomes "x".
		String rotina = getPropriedade("rotina");
		String rotinaGrupo = getPropriedade("rotinaGrupo");

		StoredProcedureExecuter execProcedure;

		try {
			if (StoredProcedureExecuter.isRotina(rotina)) {
				// obtem assinatura da procedure
				ApplicationDescription applicationDescription = ApplicationDescription.getApplication(applicationName);
				String securityName = applicationDescription.getSecurityName();

				ISecurityConnection cnSec = ContextSecurityConnection.get();
				String methodSignature = cnSec.queryMethodFile(securityName, rotinaGrupo, rotina);
				execProcedure = StoredProcedureExecuter.create(applicationName, methodSignature);
			} else {
				// retira a referencia para "stored procedure do banco local"
				if (StoredProcedureExecuter.isStoredProcedure(rotina))
					rotina = rotina.substring("db:".length());
				execProcedure = StoredProcedureExecuter.create(applicationName, rotina);
			}
		} catch (SQLException e) {
			// SQLException is checked, so it is wrapped to keep this method's signature free of
			// it.
			throw new RuntimeException(e);
		}

		validateFieldTargets(this, execProcedure, componentes);
		return execProcedure;
	}

	/**
	 * Maps a field name, fieldTarget when present or else field, to its data type; filled by
	 * setFieldsDataTypes and read by getObjFields.
	 */
	Map<String, String> fieldName_dataType_map = new HashMap<String, String>();
	private static final boolean invariantInputFormat = true;
	private static final boolean invariantOutputFormat = true;

	/**
	 * Panel and Block are containers and are descended; other non-IValueControl components are
	 * skipped. The type comes from the column description when one exists, else the "dataType"
	 * property, else "varchar". A later component with the same key overwrites the earlier entry.
	 */
	private void setFieldsDataTypes(List<Componente> children, Descriptor descriptor) {
		ComponenteTree componentes = descriptor.getComponentes();
		for (Componente componente : children) {
			if (componente instanceof Panel || componente instanceof Block) { // busca em containers
				setFieldsDataTypes(componentes.getChildren(componente), descriptor);
				continue;
			}

			if (!(componente instanceof IValueControl)) continue;

			String dataType;
			IColumnDescription columnDescription = ((IValueControl) componente).getValueControl().getColumnDescription(descriptor);

			if (columnDescription != null) {
				ITypeDescription ctype = columnDescription.getType();
				dataType = ApplicationDescription.staticCreateExtAttributes(descriptor).toExtType(ctype);
			} else {
				dataType = componente.getPropriedade("dataType");
				if (dataType == null)
					dataType = "varchar"; // padrao (deve haver coerencia de tipos)
			}

			String fieldName = componente.getPropriedade("fieldTarget");
			String field = componente.getPropriedade("field");
			// The data type has already been computed, but components with neither "fieldTarget"
			// nor "field" are left out of the map.
			if (fieldName == null && field == null) {
				continue;
			}

			fieldName_dataType_map.put(fieldName != null ? fieldName : componente.getPropriedade("field"), dataType);
		}
	}

	/**
	 * Scans this edit's siblings; when several are RecordPanelView the last one wins, and null is
	 * returned when there is none.
	 */
	private RecordPanelView getRecordPanelView(ComponenteTree componentes) {
		RecordPanelView recView = null;
		for (Componente componente : componentes.getChildren(componentes.getContainer(this))) {
			if (componente instanceof RecordPanelView) {
				recView = (RecordPanelView) componente;
			}
		}
		return recView;
	}

	/**
	 * Returns null when there is no pojoClassName; otherwise the class description is looked up
	 * and asked for the column, which assumes the lookup succeeds.
	 */
	public IColumnDescription getColumnDescription(String field, Descriptor descriptor) {
		String pojoClassName = getPropriedade("pojoClassName");
		// possivel RecordPanelEdit/ObjectEdit
		if (pojoClassName == null)
			return null;

		ApplicationDescription applicationDescription = getApplicationDescription(descriptor);
		ClassDescription classDescription = (ClassDescription) applicationDescription.getTable(pojoClassName);

		IColumnDescription columnDescription = classDescription.getColumn(field);
		return columnDescription;
	}


	/**
	 * valida parametrizacao das fieldTargets
	 */
	private void validateFieldTargets(Componente componente, StoredProcedureExecuter procedure, ComponenteTree componentes) {
		// An EditField with a fieldTarget must match the name of an input parameter, ignoring
		// case, so "P_ID" matches "p_id"; output parameters are skipped. A mismatch is stored on
		// the component as an internal error instead of being thrown, and an EditField without a
		// fieldTarget is neither checked nor descended.
		if (componente instanceof EditField) {
			String fieldTarget = componente.getPropriedade("fieldTarget");
			boolean targetFound = false;
			// podera' ser null tambem
			if (fieldTarget != null) {
				for (ArgumentMetaData argument : procedure.getParameters()) {
					if (!argument.isIn())
						continue;
					// achou fieldTarget associado a parametro nominal
					if (argument.getArgumentName().equalsIgnoreCase(fieldTarget)) {
						targetFound = true;
						break;
					}
				}
				if (!targetFound) {
					Throwable t = new TechneException("FieldTarget inválido: " + fieldTarget);
					componente.setInternalError(t);
				}
				return;
			}
		} else {
			for (Componente child : componentes.getChildren(componente))
				validateFieldTargets(child, procedure, componentes);
		}
	}
}
