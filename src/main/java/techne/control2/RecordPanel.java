/*
 * Describes a single-record panel ('recp') to the framework: it supplies its caption, its query
 * description, the list of bound fields, its client references and the SQL type of a field.
 * createDescription picks one of three paths: no description when a master is set, a
 * QueryDescription over a Manager table when dataTable is set, otherwise a QueryObjectDescription
 * built from fillMethod. Fields are gathered recursively from the RecordPanelView child and then
 * reordered by the layout tree. createQueryObjectDescription also records the POJO class name as a
 * side effect.
 */
package techne.control2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import techne.DataLib;
import techne.IDataMap;
import techne.ValueList;
import techne.control.HyperLink;
import techne.control.IHasChildren;
import techne.control.LinkMethod;
import techne.control.base.Componente;
import techne.control.base.Controle;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.IHasEvent;
import techne.control.description.MethodSignatureParser;
import techne.control.description.QueryDescription;
import techne.control.description.QueryDescriptionBase;
import techne.control.description.QueryObjectDescription;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.Manager;
import techne.data.SqlWhereParser;
import techne.data.description.ClassDescription;
import techne.data.description.ITableDescription;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

/**
 * 'recp': Manipula vários campos em um POJO ou consulta um recordset específico.
 * 
 * Propriedades: 
 * 
 * - dataTable: Se especificado, o painel opera diretamente em uma tabela do Manager;
 * - fillMethod: Especifica o método de preenchimento de dados.
 *         Se dataTable for especificado, o valor de fillMethod é ignorado;
 * - fillMethodParams: Parâmetros do método de preenchimento (pode ser um literal ou uma referencia a um campo em um follow);
 * - idField: Usado se dataTable for especificado; repassado à descrição da consulta.
 */
public class RecordPanel
		extends Controle
		implements IClientReferenceable, IHasDescription, IHasController, IHasChildren, IHasEvent, Manager.Field.IHasFields {
	
	/**
	 * Written by createQueryObjectDescription when the fill method returns a POJO, or by the
	 * public setter; it stays null until one of these runs.
	 */
	private String pojoClassName;
	
	/**
	 * Both description kinds get a page size of 1 and allowMany false, so the panel works on one
	 * record at a time.
	 */
	private static final int pageSize = 1;
	private static final boolean allowMany = false;
	private static final boolean invariantOutputFormat = true;
	
	public RecordPanel() {
		this(null);
	}

	public RecordPanel(String nome) {
		super(nome);
	}
	
	@Override
	public String getXType(ComponenteTree componentes) {
		return "recp";
	}
	
	@Override
	public String getCaption(Descriptor descriptor) {
		ComponenteTree componentes = descriptor.getComponentes();
		String propCaption = getPropriedade("caption");
		String propMaster = getMasterName(componentes);
		// A caption of "?" means the caption is taken from the master. If the master is neither a
		// GridPanel nor a DataPanel, the code falls through to the inherited caption.
		if ("?".equals(propCaption) && propMaster != null) {
			// O caption é herdado de seu master
			Componente componente = null;
			componente = componentes.find(propMaster);
			if (componente == null)
				throw new IllegalStateException(String.format("Controle indicado na propriedade 'master' (%s) não encontrado", propMaster));
			if (componente instanceof GridPanel) {
				GridPanel gridPanel = (GridPanel) componente;
				return gridPanel.getCaption(descriptor);
			} else if (componente instanceof DataPanel) {
				DataPanel dataPanel = (DataPanel) componente;
				return dataPanel.getCaption(descriptor);
			}			
		}
		return super.getCaption(descriptor);
	}
	
	@Override
	public QueryDescriptionBase createDescription(Descriptor descriptor) {
		ComponenteTree componentes = descriptor.getComponentes();
		// A panel with a master builds no query of its own, so it returns null even when dataTable
		// or fillMethod is set.
		if (getMasterName(componentes) != null) {
			return null;
		} if (getPropriedade("dataTable") != null) {
			return createManagerDescription(descriptor);
		} else {
			String fillMethod = getPropriedade("fillMethod");
			return createQueryObjectDescription(fillMethod, descriptor);
		}
	}

	private QueryObjectDescription createQueryObjectDescription(String fillMethod, Descriptor descriptor) {
		MethodSignatureParser methodSignatureParser = new MethodSignatureParser(getApplication(descriptor), fillMethod);
		// Encontra a ClassDescription associada com o tipo de retorno do método
		ClassDescription classDescription = null;
		// The return type is inspected only when the parser yields a bean name; otherwise
		// classDescription stays null.
		if (methodSignatureParser.getBeanName() != null) {
			Method method = QueryObjectDescription.findFillMethod(methodSignatureParser);
			Class<?> returnType = method.getReturnType();
			// IDataMap and List results carry no POJO class, so classDescription stays null and
			// pojoClassName keeps its previous value.
			if (!IDataMap.class.isAssignableFrom(returnType) && ! List.class.isAssignableFrom(returnType)) {
				setPojoClassName(returnType.getName());
				// The table is looked up by the fully qualified class name, and the result is cast
				// to ClassDescription.
				classDescription = (ClassDescription) getApplicationDescription(descriptor).getTable(returnType.getName());
			}
		}
		return new QueryObjectDescription(getApplication(descriptor), classDescription, 
				getPropriedade("fillMethod"),
				getReferenceInfo(descriptor), 
				getClientReferences(descriptor), 
				pageSize, 
				getFields(descriptor), 
				allowMany,
				invariantOutputFormat);
	}
	
	private QueryDescription createManagerDescription(Descriptor descriptor) {
		
		String dataTable = getPropriedade("dataTable");
		// getClientReferences builds the same parser the same way, so the WHERE references it
		// reports match those used here.
		SqlWhereParser sqlWhereParser = SqlWhereParser.create(this, descriptor);
		ITableDescription tableDescription = getApplicationDescription(descriptor).getTable(dataTable);
		// An unknown dataTable fails while the description is being built, not when the query
		// runs.
		if (tableDescription == null)
			throw new IllegalStateException(String.format("DataTable não encontrado: %s.", dataTable));
		
		return new QueryDescription(
				getApplication(descriptor),
				tableDescription,
				sqlWhereParser,
				getPropriedade("sqlOrder"),
				getPropriedade("sqlLockTimeout"),
				pageSize, 
				getFields(descriptor), 
				allowMany,
				getPropriedade("idField"),
				getPropriedade("orderBy"),
				invariantOutputFormat);
	}

	@Override
	public Manager.Field[] getFields(Descriptor descriptor) {
		ComponenteTree componentes = descriptor.getComponentes();
		
		List<Manager.Field> list = new ArrayList<Manager.Field>();
		Componente recordPanelView = null;
		// Only direct children are scanned, and if there are several RecordPanelView children the
		// last one wins.
		for (Componente comp : componentes.getChildren(this))
			if (comp instanceof RecordPanelView)
				recordPanelView = comp;
		if (recordPanelView != null)
			getFields(recordPanelView, list, componentes);

		// Fields come out in layout order. A field whose component has no layout entry is dropped,
		// and a component with two matching layouts yields its field twice.
		list = sortFieldsLayout(list, descriptor);		
		return (Manager.Field[]) list.toArray(new Manager.Field[0]);
	}
	
	private List<Manager.Field> sortFieldsLayout(List<Manager.Field> list, Descriptor descriptor) {
		LayoutTree layouts = descriptor.getLayouts();
		List<Manager.Field> result = new ArrayList<Manager.Field>();
		// Para cada layout, procura o correspondente par field e coloca em resultado
		for (Layout layout : layouts)
			for (Manager.Field field : list)
				if (layout.getComponenteNome() != null && layout.getComponenteNome().equals(field.getComponentName()))
					result.add(field);
		return result;
	}

	/**
	 * Recursion stops at a field-like component, so its children are never visited. Such a
	 * component adds nothing without a "field" property. maxLength defaults to 0, and a dataType
	 * selects the five-argument constructor with a null fourth argument.
	 */
	protected static void getFields(Componente componente, List<Manager.Field> list, ComponenteTree componentes) {
		if (componente instanceof EditField 
				|| componente instanceof ViewField 
				|| componente instanceof LinkMethod
				|| componente instanceof HyperLink
				) {
			String field = componente.getPropriedade("field");
			String dataType = componente.getPropriedade("dataType");
			int maxLength = componente.getPropriedadeInt("maxLength", 0);
			if (field != null)
				if (dataType == null)
					list.add(new Manager.Field(componente.getNome(), field, maxLength));
				else
					list.add(new Manager.Field(componente.getNome(), field, maxLength, null, dataType));
		} else
			for (Componente child : componentes.getChildren(componente))
				getFields(child, list, componentes);
	}
	
	private ReferenceInfo getReferenceInfo(Descriptor descriptor) {
		// A missing fillMethodParams is parsed as an empty string rather than passed on as null.
		String propFillMethodParams = getPropriedade("fillMethodParams");
		if (propFillMethodParams == null) propFillMethodParams = "";
		ExpressionTerminal[] paramTokens = ValueList.parseToEnd(propFillMethodParams, false);
		return WrapLib.wrapAll(paramTokens, this, descriptor);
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

	public void setPojoClassName(String pojoClassName) {
		this.pojoClassName = pojoClassName;
	}

	public String getPojoClassName() {
		return pojoClassName;
	}
	
	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		// Renderiza as referências do SqlWhere (se houver dataTable) ou do fillMethodParams
		if (getPropriedade("dataTable") != null) {
			SqlWhereParser sqlWhereParser = SqlWhereParser.create(this, descriptor);
			return sqlWhereParser.getClientReferences();
		} else
			return ValueList.getClientReferences(getReferenceInfo(descriptor).getReferences());
	}
	
	/*
	 * IClientReferenceable
	 */		

	@Override
	public String getClientRefAttributeName() {
		return "follow";
	}

	public String getMasterName(ComponenteTree componentes) {
		String master = getPropriedade("master");
		// The master name is qualified by the enclosing block. For example, master "grid1" inside
		// block "b1" becomes "b1.grid1". Without a master the result is null, even inside a block.
		String blocoRef = componentes.getParentBlock(this) != null ?
			componentes.getParentBlock(this).getNome() : null; 
		if (blocoRef != null && master != null)
			master = String.format("%s.%s", blocoRef, master);
		return master;
	}
	
	public QueryControl getMaster(ComponenteTree componentes) {
		QueryControl master = null;
		if (getMasterName(componentes) != null)
			master = (QueryControl) componentes.find(getMasterName(componentes));
		return master;
	}
	
	public int getFieldType(String fieldName, Descriptor descriptor) {
		ComponenteTree componentes = descriptor.getComponentes();
		String propDataType = null;
		List<Componente> recItems = componentes.getChildren(this);
		// Only direct children of each RecordPanelView are checked, and getFields is recomputed
		// for every child that has a field. The break leaves only the inner loop, so a match in a
		// later view overwrites an earlier one.
		for (Componente rec : recItems) {
			if (rec instanceof RecordPanelView) {
				for (Componente child : componentes.getChildren(rec)) {
					String childField = child.getPropriedade("field");
					// A child whose field was dropped by the layout sort gives null here and is
					// skipped.
					Manager.Field f = childField == null ? null : Manager.Field.findByFieldName(getFields(descriptor), childField);
					if (f != null && f.getFieldName().equals(fieldName)) {
						propDataType = child.getPropriedade("dataType");
						break;
					}
				}
			}
		}
		// The exception covers both an unmatched name and a matched child with no dataType
		// property.
		if (propDataType == null)
			throw new RuntimeException("Field " + fieldName + " não encontrado.");
		int dataType = DataLib.toSqlType(propDataType);
		return dataType;
	}

}
