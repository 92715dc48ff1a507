/*
 * Base for controls that query data, whose createDescription picks one of three descriptions.
 * dataTable without sqlSelect gives a QueryDescription checked against the table. sqlSelect gives
 * a GridPanelSelectDescription whose column metadata is read through DataLib. Anything else gives
 * a fill-method QueryObjectDescription. Child components become Manager.Field entries via
 * getFields. Parameters are parsed from sqlParameters or fillMethodParams and wrapped into
 * references, and a per-thread flag in getReferenceInfo stops circular parameter references.
 */
package techne.control2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import techne.DataLib;
import techne.StrLib;
import techne.ValueList;
import techne.control.base.Componente;
import techne.control.base.Controle;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.GridPanelSelectDescription;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.QueryDescription;
import techne.control.description.QueryDescriptionBase;
import techne.control.description.QueryObjectDescription;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.Manager;
import techne.control2.editorGridField.EditorGridField;
import techne.data.SqlWhereParser;
import techne.data.description.ClassDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.data.description.ITypeDescription;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

/**
 * Classe base para controles que consultam dados (dataTable, sqlSelect ou fillMethod).
 */
public abstract class QueryControl
		extends Controle
		implements
		IClientReferenceable,
		IHasDescription,
		IHasController,
		Manager.Field.IHasFields {

	/**
	 * Used by getPageSize when pageSize is missing or blank.
	 */
	private final static int defaultPageSize = 12;

	@Override
	public QueryDescriptionBase createDescription(Descriptor descriptor) {
		int pageSize = getPageSize();
		String application = getApplication(descriptor);
		String clientPaging = getPropriedade("clientPaging");
		String dataTable = getPropriedade("dataTable");
		String fillMethod = getPropriedade("fillMethod");
		String idField = getPropriedade("idField");
		String orderBy = getPropriedade("orderBy");
		String pojoClassName = getPropriedade("pojoClassName");
		String sqlLockTimeout = getPropriedade("sqlLockTimeout");
		String sqlSelect = getPropriedade("sqlSelect");
		String sqlParameters = getPropriedade("sqlParameters");
		// These empty defaults survive only in the sqlSelect branch when sqlParameters is absent.
		IClientReference[] clientReferences = new IClientReference[0];

		List<IReference> sqlParams = new ArrayList<IReference>();
		ReferenceInfo referenceInfo = new ReferenceInfo(sqlParams); // objeto vazio
		int[] paramTypes = new int[0]; // Apenas o caso sqlSelect utiliza paramTypes

		// If both dataTable and sqlSelect are set, sqlSelect wins and the next branch runs.
		if (dataTable != null && sqlSelect == null) { // QueryDescription

			ITableDescription tableDescription = getApplicationDescription(descriptor).getTable(dataTable);

			if (tableDescription == null) {
				throw new IllegalStateException(String.format("DataTable não encontrado: %s.", dataTable));
			}

			Manager.Field[] fields = getFields(descriptor);
			for (Manager.Field field : fields) {

				// Static fields have no field property and use the component key, so they are not
				// checked against the table columns.
				if (!field.isStaticField()) {
					IColumnDescription columnDescription = tableDescription.getColumn(field.getFieldName());

					if (columnDescription == null) {
						throw new IllegalStateException(
								String.format(
										"'%s': Propriedade 'field' com valor '%s' não foi encontrado na descrição da tabela.",
										field.getComponentName(), field.getFieldName()));
					}
				}
			}

			return new QueryDescription(
					application,
					tableDescription,
					getSqlWhereParser(descriptor),
					getPropriedade("sqlOrder"),
					sqlLockTimeout,
					pageSize,
					fields,
					true,
					idField,
					orderBy,
					true);
		} else if (sqlSelect != null) { // GridPanelSelectDescription
			// Parsing, wrapping, client reference extraction and type interpolation run in this
			// order, because each step feeds the next. paramTypes ends up aligned with sqlParams.
			if (sqlParameters != null) {
				ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);
				referenceInfo = WrapLib.wrapAll(paramTokens, this, descriptor);
				sqlParams = referenceInfo.getReferences();
				clientReferences = ValueList.getClientReferences(sqlParams);
				paramTypes = ValueList.getInterpolatedDataType(sqlParams, clientReferences);
			} else {
				clientReferences = new IClientReference[0];
			}
			// getMetaData is called here and again inside getFields, and each call queries the
			// database for the select's metadata.
			return new GridPanelSelectDescription(application, pageSize, sqlLockTimeout, sqlSelect, sqlParameters,
					orderBy, clientPaging, referenceInfo, clientReferences, getMetaData(descriptor), idField,
					paramTypes, getFields(descriptor));
		} else {
			// QueryObjectDescription
			ClassDescription classDescription = null;
			if (pojoClassName != null) {
				classDescription = (ClassDescription) getApplicationDescription(descriptor).getTable(pojoClassName);
			}
			clientReferences = getClientReferences(descriptor);
			return new QueryObjectDescription(application, classDescription, fillMethod, getReferenceInfo(descriptor),
					clientReferences, pageSize, getFields(descriptor), true, true);
		}
	}

	/**
	 * Metadados do sqlSelect: nomes das colunas e seus tipos.
	 */
	public Object[] getMetaData(Descriptor descriptor) {
		// Returns an array whose first element holds the column names (String[]) and whose second
		// holds their types (ITypeDescription[]), as getFields reads them. Parameter count and
		// types come from getReferenceInfo. SQLException is rethrown unchecked.
		String sqlSelect = getPropriedade("sqlSelect");

		ReferenceInfo referenceInfo = getReferenceInfo(descriptor);
		List<IReference> sqlParams = referenceInfo.getReferences();
		int[] dataTypes = ValueList.getInterpolatedDataType(sqlParams, getClientReferences(descriptor));

		try {
			return DataLib.getMetaData(getApplication(descriptor), sqlSelect, sqlParams.size(), dataTypes);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		String dataTable = getPropriedade("dataTable");
		String sqlParameters = getPropriedade("sqlParameters");
		// The where parser is created on every call, even when the branch chosen does not use it.
		SqlWhereParser sqlWhereParser = getSqlWhereParser(descriptor);

		// A dataTable that also has sqlParameters takes the sqlParameters path, not the where
		// parser.
		if (dataTable != null && sqlParameters == null) {
			return sqlWhereParser.getClientReferences();
		} else if (sqlParameters != null) {
			ExpressionTerminal[] params = ValueList.parseToEnd(sqlParameters);
			List<IReference> wrappedParams = WrapLib.wrapAll(params, this, descriptor).getReferences();
			return ValueList.getClientReferences(wrappedParams);
		} else {
			List<IReference> fillMethodParams = getReferenceInfo(descriptor).getReferences();
			return ValueList.getClientReferences(fillMethodParams);
		}
	}

	@Override
	public Manager.Field[] getFields(Descriptor descriptor) {
		ComponenteTree componentes = descriptor.getComponentes();
		ArrayList<Manager.Field> list = new ArrayList<Manager.Field>();
		if (getPropriedade("sqlSelect") != null) {
			Object[] metaData = getMetaData(descriptor);
			String[] fieldsName = (String[]) metaData[0];
			ITypeDescription[] fieldsTypes = (ITypeDescription[]) metaData[1];
			// A mismatch between name and type counts is flagged as -1 and rejected just below.
			int columnLength = fieldsName.length == fieldsTypes.length ? fieldsName.length : -1;
			if (columnLength == -1) {
				throw new IllegalStateException("Metadados inconsistente");
			}
			for (Componente field : componentes.getChildren(this)) {
				int maxLength = field.getPropriedadeInt("maxLength", 0);
				// Sem 'field', o campo é estático e usa a chave do componente
				if (field.getPropriedade("field") == null) {
					Manager.Field staticField = new Manager.Field(field.getNome(), field.getKey(), maxLength, null, null);
					staticField.setStaticField(true);
					list.add(staticField);
					continue;
				}
				String fieldName = field.getPropriedade("field");
				// Names match case-insensitively, so a field "ID" picks up column "id". Columns
				// with a null type are skipped, and a field matching no column adds nothing.
				// Several matching columns add several entries.
				for (int i = 0; i < columnLength; i++) {
					if (fieldName.equalsIgnoreCase(fieldsName[i]) && fieldsTypes[i] != null) {
						// The SQL type from the metadata is turned into a dataType string with
						// DataLib.fromSqlType. The other branch takes the component's dataType
						// property as is.
						list.add(new Manager.Field(field.getNome(), field.getPropriedade("field"), maxLength,
								field.getPropriedade("target"), DataLib.fromSqlType(fieldsTypes[i].getType())));
					}
				}
			}
		} else {
			for (Componente field : componentes.getChildren(this)) {
				int maxLength = field.getPropriedadeInt("maxLength", 0);
				if (field.getPropriedade("field") == null) {
					Manager.Field staticField = new Manager.Field(field.getNome(), field.getKey(), maxLength, null, null);
					staticField.setStaticField(true);
					list.add(staticField);
					continue;
				}
				list.add(new Manager.Field(field.getNome(), field.getPropriedade("field"), maxLength,
						field.getPropriedade("target"), field.getPropriedade("dataType")));
			}
		}
		return list.toArray(new Manager.Field[0]);
	}

	/**
	 * Unchecked exception thrown by getReferenceInfo when parameter wrapping re-enters it on the
	 * same thread.
	 */
	public static class CircularReferenceException
			extends RuntimeException {
		private static final long serialVersionUID = 3587409841227070240L;

		public CircularReferenceException(String message) {
			super(message);
		}
	}

	/**
	 * Kept per thread, so concurrent requests on the same control do not see each other's flag.
	 */
	private ThreadLocal<Boolean> gettingReferenceInfo = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};

	private static final boolean allowMany = true;
	private static final boolean invariantOutputFormat = true;

	/**
	 * Retorna as referências dos parâmetros (sqlParameters ou fillMethodParams).
	 */
	public ReferenceInfo getReferenceInfo(Descriptor descriptor) {
		// The flag is set before wrapping. If WrapLib.wrapAll reaches this control's
		// getReferenceInfo again on the same thread, the second call throws. The finally block
		// clears the flag even when wrapping fails.
		Boolean gettingReferenceInfo = this.gettingReferenceInfo.get();
		if (gettingReferenceInfo) { // Tratar referência circular
			throw new CircularReferenceException(
					String.format("Referência circular envolvendo o controle '%s'", getNome()));
		}
		this.gettingReferenceInfo.set(true);
		try {
			String propName;
			// Uses StrLib.isEmpty, so a blank sqlSelect counts as absent here, while other methods
			// test it only against null.
			if (!StrLib.isEmpty(getPropriedade("sqlSelect"))) {
				propName = "sqlParameters";
			} else {
				propName = "fillMethodParams";
			}

			String params = getPropriedade(propName);

			// A missing property still goes through parseToEnd, so callers always receive a
			// ReferenceInfo.
			if (params == null) {
				params = "";
			}

			ExpressionTerminal[] paramTokens = ValueList.parseToEnd(params);
			return WrapLib.wrapAll(paramTokens, this, descriptor);
		} finally {
			this.gettingReferenceInfo.set(false); // restaurando valores anteriores
		}
	}

	/**
	 * Retorna um SqlWhereParser para este controle
	 */
	public SqlWhereParser getSqlWhereParser(Descriptor descriptor) {
		return SqlWhereParser.create(this, descriptor);
	}

	/**
	 * Procura o tipo dos dados conforme os Fields
	 */
	public int getFieldType(String fieldName, Descriptor descriptor) {
		// Fetch the Field object for this fieldName
		Manager.Field field = Manager.Field.findByFieldName(getFields(descriptor), fieldName);

		if (field == null) {
			throw new RuntimeException(String.format("O campo '%s' não foi encontrado", fieldName));
		}

		// Fetch the Componente object for this field
		ComponenteTree componentes = descriptor.getComponentes();
		Componente colunaRef = componentes.find(field.getComponentName());

		if (colunaRef == null) {
			throw new RuntimeException();
		}

		// Validating componente type
		if (!((colunaRef instanceof GridPanelFieldBase) ||
				(colunaRef instanceof DataPanelField) ||
				(colunaRef instanceof EditorGridField))) {
			throw new UnsupportedOperationException(
					String.format(
							"Sintaxe não permitida para referências a %s",
							colunaRef.getClass().getName()));
		}

		String dataTable = getPropriedade("dataTable");
		String table;
		if (dataTable != null) {
			table = dataTable;
		} else {
			table = getPropriedade("pojoClassName");
		}

		// The data type comes first from the table description
		int dataType;
		if (table != null && !field.isStaticField()) {
			ITableDescription tableDescription = getApplicationDescription(descriptor).getTable(table);

			if (tableDescription == null) {
				throw new RuntimeException();
			}

			IColumnDescription column = tableDescription.getColumn(fieldName);
			if (column == null) {
				throw new IllegalStateException(String.format("O field %s do controle %s não foi encontrado",
						fieldName, getNome()));
			}
			ITypeDescription typeDescription = column.getType();
			dataType = typeDescription.getType();

		} else { // Otherwise the type comes from the field's or the component's dataType, defaulting to varchar
			String propDataType = field.getControleDataType() != null ? field.getControleDataType() : colunaRef.getPropriedade("dataType");

			if (propDataType == null) {
				propDataType = "varchar";
			}

			dataType = DataLib.toSqlType(propDataType);
		}

		return dataType;
	}

	@Override
	public Controller getControllerBefore(Descriptor descriptor) {
		return _getControllerBefore(descriptor);
	}

	@Override
	public Controller getControllerAfter(Descriptor descriptor) {
		return _getControllerAfter(descriptor);
	}

	public void setControllerAfter(Controller controllerAfter) {
		_setControllerAfter(controllerAfter);
	}

	/**
	 * Protected, because only subclasses create query controls.
	 */
	protected QueryControl(String nome) {
		super(nome);
	}

	public int getPageSize() {
		String strPageSize = getPropriedade("pageSize");
		// Surrounding spaces are trimmed, so " 20 " gives 20. Null or blank gives 12, and
		// non-numeric text throws NumberFormatException.
		return strPageSize != null && strPageSize.trim().length() > 0 ? Integer.parseInt(strPageSize.trim()) : defaultPageSize;
	}
}
