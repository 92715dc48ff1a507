/*
 * Describes a drop-down list whose options come from a SQL query or, when the sqlSelect property
 * is recognised as a paired list, from the fixed values it holds. The constructor reads the
 * component's properties, requires an application and a non-blank sqlSelect, and creates a
 * DropDownDescriptionListHelper over this object; getItem and getList both go through that helper.
 * getOptionsFor runs the query on the request connection of the component's application, using the
 * SQL and parameters carried by the DropDownParameters that createRequestParameters builds.
 */
package techne.control.description;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import techne.Globals;
import techne.StrLib;
import techne.control.base.Componente;
import techne.control.description.parameter.DropDownParameters;
import techne.control.description.parameter.ListDescriptionParametersBase;
import techne.control.impl.IListInfo;
import techne.control.impl.ListInfo;
import techne.control.impl.PairedList;
import techne.data.ConnectionBase;
import techne.data.SqlWhereParser;
import techne.wrapper.IClientReference;

public class DropDownDescription extends ListDescription<DropDownParameters> implements IDropDownDescription {

	public static final String ALL_VALUE = "__ALL__";
	public static final String NULL_VALUE = null;
	public static final String ALL_DEFAULT_TEXT = "(Todos)";
	public static final String NULL_DEFAULT_TEXT = "(Não informado)";

	private String application;

	private String sqlSelect;
	private SqlWhereParser sqlWhere;
	private String sqlOrder;

	private String[] fieldNames;

	private DropDownDescriptionListHelper dropDownDescriptionListHelper;

	private IClientReference[] clientReferences;

	// --------------------------------------------------------------------------------------------

	private boolean addAllOption;
	private String addAllText;

	private boolean addNullOption;
	private String addNullText;

	private String valueField;
	private String displayField;

	// --------------------------------------------------------------------------------------------

	public DropDownDescription(Componente componente, SqlWhereParser sqlWhere, String[] fieldNames, int valueType,
		Descriptor descriptor)
	{
		super(valueType);

		application = componente.getApplication(descriptor);
		// A component with no application for this descriptor cannot be queried, so construction
		// fails.
		if (application == null) {
			throw new IllegalArgumentException();
		}

		this.sqlSelect = componente.getPropriedade("sqlSelect");
		// A null, empty or whitespace-only sqlSelect is rejected.
		if (this.sqlSelect == null || this.sqlSelect.trim().length() == 0) {
			throw new IllegalArgumentException("Propriedade 'sqlSelect' não informada");
		}

		if (sqlWhere == null) {
			// A missing where-parser is replaced by one built from empty strings, so sqlWhere and
			// clientReferences are never taken from null.
			sqlWhere = SqlWhereParser.create("", "", null, descriptor);
		}

		this.sqlWhere = sqlWhere;
		this.sqlOrder = componente.getPropriedade("sqlOrder");

		this.fieldNames = fieldNames;

		// Both extra options are off unless the property is present and true; their texts stay
		// null when unset.
		this.addAllOption = componente.getPropriedadeBool("addAllOption", false);
		this.addAllText = componente.getPropriedade("addAllText");

		this.addNullOption = componente.getPropriedadeBool("addNullOption", false);
		this.addNullText = componente.getPropriedade("addNullText");

		this.valueField = componente.getPropriedade("valueProperty");
		this.displayField = componente.getPropriedade("displayProperty");

		// display falls back to the auxiliary field when it is missing or the same as the value field
		if (valueField != null && (StrLib.equalsString(valueField, displayField) || displayField == null)) {
			displayField = "_aux_";
		}

		// Read after sqlWhere is defaulted, so these references always come from a parser object.
		this.clientReferences = this.sqlWhere.getClientReferences();

		this.dropDownDescriptionListHelper = new DropDownDescriptionListHelper(this);

		if (PairedList.isPairedList(sqlSelect)) {
			// Paired-list values are loaded into the helper once, here, instead of being queried
			// later.
			dropDownDescriptionListHelper.useTheseValues(new PairedList(sqlSelect, valueType).getList());
		}
	}

	@Override
	public DropDownParameters createRequestParameters(DescriptionInput input) {
		return new DropDownParameters(input, getValueType(), fieldNames, sqlSelect, sqlWhere, sqlOrder, clientReferences);
	}

	// --------------------------------------------------------------------------------------------

	public static DropDownDescription create(IListInfo clistInfo, Descriptor descriptor) {
		// The list info must also be a Componente, otherwise this cast throws ClassCastException.
		Componente componente = (Componente)clistInfo;
		ListInfo listInfo = clistInfo.getListInfo(descriptor);
		return new DropDownDescription(
			componente,
			listInfo.getSqlWhere(descriptor),
			listInfo.getFieldNames(descriptor),
			listInfo.getValueType(descriptor).getType(),
			descriptor
		);
	}

	// --------------------------------------------------------------------------------------------

	public static Map<Object, Object[]> arrayToMap(List<Object[]> array) {
		// Keys each row by its first column and keeps the whole row as value, in query order; rows
		// with a null first column are dropped, and a repeated key keeps its first position but
		// takes the later row, e.g. [1,"A"], [2,"B"], [1,"C"] gives {1=[1,"C"], 2=[2,"B"]}.
		Map<Object, Object[]> result = new LinkedHashMap<Object, Object[]>();
		for (Object[] queryResult : array) {
			Object keyObject = queryResult[0];
			Object[] valueObject = queryResult;
			if (keyObject != null && valueObject != null) {
				result.put(keyObject, valueObject);
			}
		}
		return result;
	}

	// --------------------------------------------------------------------------------------------

	private static List<Object[]> execute(SqlWhereParser.SelectComponents selectComponents, String application) {
		String sqlSelect = selectComponents.getSqlSelect();
		Object[] parameters = selectComponents.getParameterValues();
		int[] parameterTypes = selectComponents.getParameterTypes();
		// Blank SQL fails with IllegalStateException; text that does not contain SELECT in any
		// letter case fails with a plain RuntimeException.
		if (sqlSelect == null || sqlSelect.trim().length() == 0) {
			throw new IllegalStateException("A propriedade sqlSelect deve ser informada");
		}
		else if (sqlSelect.toUpperCase().trim().indexOf("SELECT") < 0) {
			throw new RuntimeException();
		}
		else {
			try {
				// Runs on the connection tied to the current request for this application;
				// SQLException is rethrown unchecked.
				Connection cn = Globals.getRequestConnection(application);
				return ConnectionBase.query(cn, sqlSelect, parameters, parameterTypes);
			}
			catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public Object[] getItem(DropDownParameters parameters) {
		// Options must be loaded before the key lookup can find anything.
		dropDownDescriptionListHelper.populateOptionsIfNeeded(parameters);

		Object key;
		try {
			// The query string is parsed to the list's value type; a parse failure is rethrown
			// unchecked, and a null key or a key not in the options gives null.
			key = StrLib.typeInvariantValue(parameters.getQueryString(), getValueType());
		}
		catch (ParseException e) {
			throw new RuntimeException(e);
		}
		if (key != null) {
			Object[] value = dropDownDescriptionListHelper.getItem(key);
			if (value != null) {
				return value;
			}
		}

		return null;
	}

	@Override
	public IPartialList<Object[]> getList(DropDownParameters parameters) {
		return dropDownDescriptionListHelper.getPartialList(parameters);
	}

	@Override
	public boolean shouldAddAllOption() {
		return this.addAllOption;
	}

	@Override
	public String getAllText() {
		return this.addAllText;
	}

	@Override
	public boolean shouldAddNullOption() {
		return this.addNullOption;
	}

	@Override
	public String getNullText() {
		return this.addNullText;
	}

	@Override
	public String[] getFieldNames() {
		return fieldNames;
	}

	@Override
	public String getValueField() {
		return this.valueField;
	}

	@Override
	public String getDisplayField() {
		return this.displayField;
	}

	@Override
	public List<Object[]> getOptionsFor(ListDescriptionParametersBase parameters) {
		if (PairedList.isPairedList(sqlSelect)) {
			// Paired-list options were already supplied at construction, so no query runs.
			return null;
		}
		// Only DropDownParameters carry select components; any other parameter type throws
		// ClassCastException here.
		SqlWhereParser.SelectComponents selectComponents = ((DropDownParameters)parameters).getSelectComponents();
		return execute(selectComponents, application);
	}

}
