/*
 * Turns a grid row's posted values into insert, update and delete statements with their bound
 * parameters, in an Oracle shape and a SQL Server shape. The constructors resolve the
 * value-provider fields to target column names and column descriptions once. Each builder
 * truncates the posted values to those fields, validates them against the column descriptions, and
 * asks the table description for SQL text and primary-key values over the same column list.
 * Updates validate the original values and the new values separately. The nested info classes
 * carry the results and report validation errors to the caller.
 */
package techne.control.description.parameter;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import techne.control.description.DescriptionInput;
import techne.control.description.FieldsWrapper;
import techne.control.description.ValidateResult;
import techne.control.impl.Manager.Field;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.data.description.ITypeDescription;

public class ManagerTableParameters extends ManagerDescriptionParameters {

	private FieldsWrapper fieldsWrapper;
	/**
	 * Fields whose values are posted and written; their target names become valueProviderColumns,
	 * and the column descriptions are looked up in that same order, so index i of each array
	 * refers to one column.
	 */
	private Field[] valueProviderFields;
	/**
	 * Set only by the second constructor; their target names feed the verify select built for
	 * Oracle updates.
	 */
	private Field[] viewFields;
	private String[] viewColumns;
	private String[] valueProviderColumns;
	private ITableDescription tableDescription;
	private IColumnDescription[] columnDescriptions;
	/**
	 * Forwarded unchanged to every ValidateResult built by validate.
	 */
	private boolean invariantInputFormat;
	/**
	 * Set only by the second constructor; appended after a space to the verify selects of Oracle
	 * updates and of deletes.
	 */
	private String sqlForUpdate;

	/**
	 * Passes the number of value-provider fields and the query value-provider count to the base
	 * class, and leaves viewFields, viewColumns and sqlForUpdate null, which getOracleUpdateInfo
	 * and getDeleteInfo read.
	 */
	public ManagerTableParameters(DescriptionInput input,
			Field[] valueProviderFields, int queryValueProviderCount, FieldsWrapper fieldsWrapper,
			ITableDescription tableDescription, boolean invariantInputFormat) {
		super(input, valueProviderFields.length, queryValueProviderCount);
		this.valueProviderFields = valueProviderFields;
		this.valueProviderColumns = Field
				.getFieldTargetNames(valueProviderFields);
		this.fieldsWrapper = fieldsWrapper;
		this.tableDescription = tableDescription;
		// The descriptions come back for valueProviderColumns in their order, which validate
		// depends on to pair each value with its column.
		this.columnDescriptions = this.tableDescription
				.getColumns(valueProviderColumns);
		this.invariantInputFormat = invariantInputFormat;
	}

	/**
	 * Same setup as the first constructor, plus the view fields whose columns feed the Oracle
	 * verify select and the SQL text appended to the verify selects.
	 */
	public ManagerTableParameters(DescriptionInput input, Field[] valueProviderFields,
			int queryValueProviderCount, FieldsWrapper fieldsWrapper, ITableDescription tableDescription, boolean invariantInputFormat,
			Field[] viewFields, String sqlForUpdate) {
		super(input, valueProviderFields.length, queryValueProviderCount);
		this.valueProviderFields = valueProviderFields;
		this.valueProviderColumns = Field
				.getFieldTargetNames(valueProviderFields);
		this.fieldsWrapper = fieldsWrapper;
		this.tableDescription = tableDescription;
		this.columnDescriptions = this.tableDescription
				.getColumns(valueProviderColumns);
		this.invariantInputFormat = invariantInputFormat;
		this.viewFields = viewFields;
		this.viewColumns = Field.getFieldTargetNames(this.viewFields);
		this.sqlForUpdate = sqlForUpdate;
	}

	/**
	 * Truncates the posted values to the value-provider fields, validates them, and pairs them
	 * with the insert command; OracleInsertInfo then adds the ROWID output parameter.
	 */
	public OracleInsertInfo getOracleInsertInfo() {
		String[] values = truncValues(valueProviderFields, getPValues());
		ValidateResult validation = validate(values);
		return new OracleInsertInfo(validation, getSqlInsert());
	}

	/**
	 * Besides the insert, prepares a select of the table restricted by the primary key so the new
	 * row can be read back. The key values for that select come from the newly validated values,
	 * and the info receives first row 1 and count -1 as literals.
	 */
	public SqlServerInsertInfo getSqlServerInsertInfo() {
		String[] values = truncValues(valueProviderFields, getPValues());
		ValidateResult validation = validate(values);
		String sqlSelect = String.format("%s WHERE %s", tableDescription.getSqlSelect(), getWherePk());
		String[] sqlSelectColumnNames = Field.getColumnNames(fieldsWrapper.getFields());
		// The table description picks the key values out of the typed values, given the column
		// list in the same order as those values.
		Object[] sqlSelectParameters = getPkValues(validation.getTypedValues()).toArray();
		int sqlSelectFirstRow = 1;
		int sqlSelectCount = -1;
		return new SqlServerInsertInfo(validation, getSqlInsert(), sqlSelect, sqlSelectColumnNames, sqlSelectParameters, 1, -1);
	}

	/**
	 * The original values and the new values are validated separately. The primary-key values come
	 * from the originals and are passed with their types, so OracleUpdateInfo can append them
	 * after the new values. The verify select is built over the view columns and ends with
	 * sqlForUpdate.
	 */
	public OracleUpdateInfo getOracleUpdateInfo() {
		ValidateResult originalValidation = validate(getOValues());
		String[] values = truncValues(valueProviderFields, getPValues());
		ValidateResult validation = validate(values);
		// Copied into lists so OracleUpdateInfo can index the values and types with get(i).
		List<Object> pkValues = new ArrayList<Object>(getPkValues(originalValidation.getTypedValues()));
		List<ITypeDescription> pkTypes = new ArrayList<ITypeDescription>(getPkTypes());
		return new OracleUpdateInfo(validation, originalValidation, pkValues, pkTypes, getSqlUpdate(), 
				String.format("%s %s", getSqlVerifySelect(), sqlForUpdate));
	}

	/**
	 * The update parameters are every new typed value followed by the primary-key values of the
	 * originals. For example, three columns keyed by id give [v1, v2, v3, oldId]. The read-back
	 * select instead binds the key taken from the new values, so it finds the row under its key
	 * after the update.
	 */
	public SqlServerUpdateInfo getSqlServerUpdateInfo() {
		String[] originals = getOValues();
		ValidateResult originalValidation = validate(originals);
		String[] values = truncValues(valueProviderFields, getPValues());
		ValidateResult validation = validate(values);
		List<Object> listParameters = new ArrayList<Object>();
		listParameters.addAll(Arrays.asList(validation.getTypedValues()));
		listParameters.addAll(getPkValues(originalValidation.getTypedValues()));
		String sqlSelect = String.format("%s WHERE %s", tableDescription.getSqlSelect(), getWherePk());
		String[] sqlSelectColumnNames = Field.getColumnNames(fieldsWrapper.getFields());
		Object[] sqlSelectParameters = getPkValues(validation.getTypedValues()).toArray();
		int sqlSelectFirstRow = 1;
		int sqlSelectCount = -1;
		return new SqlServerUpdateInfo(originalValidation, validation, getSqlUpdate(), listParameters.toArray(), sqlSelect, sqlSelectColumnNames, sqlSelectParameters, 1, -1 );
	}

	/**
	 * The posted values themselves are validated, and their primary-key values become the delete
	 * parameters. The verify select covers the value-provider columns and ends with sqlForUpdate.
	 */
	public DeleteInfo getDeleteInfo() {
		ValidateResult originalValidation = validate(getPValues());
		Object[] sqlParameters = getPkValues(originalValidation.getTypedValues()).toArray();
		
		return new DeleteInfo(getSqlDelete(), sqlParameters, originalValidation, 
				String.format("%s %s", getSqlVerifySelectDelete(), sqlForUpdate));
	}

	/**
	 * Pairs each value with the column description at the same index; used for both original and
	 * new values.
	 */
	private ValidateResult validate(String[] values) {
		return new ValidateResult(values, columnDescriptions,
				invariantInputFormat);
	}

	private String getSqlInsert() {
		return tableDescription.getSqlInsert(valueProviderColumns);
	}

	private String getSqlUpdate() {
		return tableDescription.getSqlUpdate(valueProviderColumns);
	}

	private String getSqlVerifySelect() {
		return tableDescription.getSqlVerifySelect(viewColumns);
	}

	private String getSqlVerifySelectDelete() {
		return tableDescription.getSqlVerifySelect(valueProviderColumns);
	}

	private String getSqlDelete() {
		return tableDescription.getSqlDelete(valueProviderColumns);
	}

	/**
	 * Every SQL and key helper passes valueProviderColumns, so the table description sees the same
	 * column order as the validated values.
	 */
	private Collection<?> getPkValues(Object[] values) {
		return tableDescription.getPkValues(values, valueProviderColumns);
	}

	private Collection<ITypeDescription> getPkTypes() {
		return tableDescription.getPkTypes(valueProviderColumns);
	}

	private String getWherePk() {
		return tableDescription.getWherePk(valueProviderColumns);
	}

	

	/**
	 * Wraps the insert in a PL/SQL block that returns the row's ROWID as text through one extra
	 * OUT parameter placed after the input values.
	 */
	public static class OracleInsertInfo {
		private ValidateResult validation;
		public String sql;
		public Object[] sqlParameters;
		public int[] paramTypes;
		public boolean[] outParam;

		public OracleInsertInfo(ValidateResult validation, String insertCommand) {
			this.validation = validation;
			int count = validation.getTypedValues().length;
			this.sql = String
					.format("BEGIN %s RETURNING ROWIDTOCHAR(ROWID) INTO ?; END;",
							insertCommand);
			// The arrays are one longer than the values. With two values, slots 0 and 1 hold the
			// inputs with their validated types, and slot 2 is the VARCHAR OUT parameter with a
			// null value.
			this.outParam = new boolean[count + 1];
			this.paramTypes = new int[count + 1];
			this.sqlParameters = new Object[count + 1];
			for (int i = 0; i < count; i++) {
				this.sqlParameters[i] = validation.getTypedValues()[i];
				this.paramTypes[i] = validation.getTypes()[i];
				this.outParam[i] = false;
			}
			this.sqlParameters[count] = null;
			this.outParam[count] = true;
			this.paramTypes[count] = Types.VARCHAR;
		}

		public boolean hasErrors() {
			return validation.hasErrors();
		}

		public String[] getErrors() {
			return validation.getErrors();
		}

		public Object[] getTypedValues() {
			return validation.getTypedValues();
		}

	}

	/**
	 * Carries the insert with the typed values as its parameters, and the key-restricted select
	 * used to read the row back.
	 */
	public static class SqlServerInsertInfo {
		private ValidateResult validation;
		public String sqlInsert;
		public Object[] sqlInsertParameters;
		public String sqlSelect;
		public String[] sqlSelectColumnNames;
		public Object[] sqlSelectParameters;
		public int sqlSelectFirstRow;
		public int sqlSelectCount;

		public SqlServerInsertInfo(ValidateResult validation,
				String sqlInsert, String sqlSelect, String[] sqlSelectColumnNames,
				Object[] sqlSelectParameters, int sqlSelectFirstRow, int sqlSelectCount) {
			this.validation = validation;
			this.sqlInsert = sqlInsert;
			this.sqlInsertParameters = validation.getTypedValues();
			this.sqlSelect = sqlSelect;
			this.sqlSelectColumnNames = sqlSelectColumnNames;
			this.sqlSelectParameters = sqlSelectParameters;
			this.sqlSelectFirstRow = sqlSelectFirstRow;
			this.sqlSelectCount = sqlSelectCount;
		}

		public boolean hasErrors() {
			return validation.hasErrors();
		}

		public String[] getErrors() {
			return validation.getErrors();
		}

	}

	/**
	 * sqlParameters holds the new values, then the primary-key values, then the ROWID OUT slot.
	 * With 3 values and 1 key, count is 4, slots 0 to 3 are inputs and slot 4 is the OUT
	 * parameter.
	 */
	public static class OracleUpdateInfo {
		public Object[] originalsSqlParameters;
		public int[] originalsParamTypes;
		private String sql;
		public Object[] sqlParameters;
		public int[] paramTypes;
		public boolean[] outParam;
		private String verifySelect;
		private ValidateResult validation;
		private ValidateResult originalValidation;
		private Object[] originals;

		public OracleUpdateInfo(ValidateResult validation,
				ValidateResult originalValidation, List<Object> pkValues, List<ITypeDescription> pkTypes,
				String updateCommand, String verifySelect) {
			this.validation = validation;
			this.originalValidation = originalValidation;
			int count = validation.getTypedValues().length + pkValues.size();
			this.sql = String.format("BEGIN %s RETURNING ROWIDTOCHAR(ROWID) INTO ?; END;",
							updateCommand);
			// The key values and their SQL types are also kept on their own in the originals
			// arrays, apart from the update parameters.
			originalsSqlParameters = new Object[pkValues.size()];
			originalsParamTypes = new int[pkValues.size()];
			int index = 0;
			for (int i = 0; i < pkValues.size(); i++) {
				this.originalsSqlParameters[index] = pkValues.get(i);
				this.originalsParamTypes[index] = pkTypes.get(i).getType();
				index++;
			}
			this.outParam = new boolean[count + 1];
			this.paramTypes = new int[count + 1];
			this.sqlParameters = new Object[count + 1];
			for (int i = 0; i < validation.getTypedValues().length; i++) {
				this.sqlParameters[i] = validation.getTypedValues()[i];
				this.paramTypes[i] = validation.getTypes()[i];
				this.outParam[i] = false;
			}
			this.verifySelect = verifySelect;
			for (int i = 0; i < pkValues.size(); i++) {
				int j = validation.getTypedValues().length + i;
				this.sqlParameters[j] = pkValues.get(i);
				this.paramTypes[j] = pkTypes.get(i).getType();
				this.outParam[j] = false;
			}
			this.sqlParameters[count] = null;
			this.outParam[count] = true;
			this.paramTypes[count] = Types.VARCHAR;
		}

		public String getSql() {
			return sql;
		}

		public String getVerifySelect() {
			return verifySelect;
		}

		/**
		 * Copies every original typed value into a new array on each call, replacing the array
		 * held in originals.
		 */
		public Object[] getOriginalValues() {
			int countOriginals = originalValidation.getTypedValues().length;
			this.originals = new Object[countOriginals];
			for (int i = 0; i < originalValidation.getTypedValues().length; i++) {
				this.originals[i] = originalValidation.getTypedValues()[i];
			}
			return this.originals;
		}

		/**
		 * Reports errors in the original values only; hasErrors covers the new values.
		 */
		public boolean hasErrorsOriginal() {
			return originalValidation.hasErrors();
		}

		public boolean hasErrors() {
			return validation.hasErrors();
		}

		public String[] getErrors() {
			return validation.getErrors();
		}
	}
	
	/**
	 * Holds the update with a parameter array that getSqlServerUpdateInfo has already ordered,
	 * plus the select used to read the row back.
	 */
	public static class SqlServerUpdateInfo {
		private ValidateResult originalValidation;
		private ValidateResult validation;
		public String sqlUpdate;
		public Object[] sqlUpdateParameters;
		public String sqlSelect;
		public String[] sqlSelectColumnNames;
		public Object[] sqlSelectParameters;
		public int sqlSelectFirstRow;
		public int sqlSelectCount;

		public SqlServerUpdateInfo(ValidateResult originalValidation, ValidateResult validation, 
				String sqlUpdate, Object[] sqlUpdateParameters, 
				String sqlSelect, String[] sqlSelectColumnNames, Object[] sqlSelectParameters, int sqlSelectFirstRow, int sqlSelectCount) {
			this.originalValidation = originalValidation;
			this.validation = validation;
			this.sqlUpdate = sqlUpdate;
			this.sqlUpdateParameters = sqlUpdateParameters;
			this.sqlSelect = sqlSelect;
			this.sqlSelectColumnNames = sqlSelectColumnNames;
			this.sqlSelectParameters = sqlSelectParameters;
			this.sqlSelectFirstRow = sqlSelectFirstRow;
			this.sqlSelectCount = sqlSelectCount;
		}

		public boolean hasErrorsOriginal() {
			return originalValidation.hasErrors();
		}

		public boolean hasErrors() {
			return validation.hasErrors();
		}

		public String[] getErrors() {
			return validation.getErrors();
		}

	}

	/**
	 * Keeps every validated value with its type in the originals arrays, while sqlParameters holds
	 * only the key values for the delete itself.
	 */
	public static class DeleteInfo {
		public String sql;
		public Object[] sqlParameters;
		public Object[] originalsSqlParameters;
		public int[] originalsParamTypes;
		private ValidateResult validation;
		private String verifySelect;

		public DeleteInfo(String deleteCommand, Object[] deleteParameters,
				ValidateResult validation, String verifySelect) {
			this.sql = deleteCommand;
			this.sqlParameters = deleteParameters;
			this.validation = validation;
			this.verifySelect = verifySelect;
			int countOriginals = validation.getTypedValues().length;
			this.originalsSqlParameters = new Object[countOriginals];
			this.originalsParamTypes = new int[countOriginals];
			for (int i = 0; i < validation.getTypedValues().length; i++) {
				this.originalsSqlParameters[i] = validation.getTypedValues()[i];
				this.originalsParamTypes[i] = validation.getTypes()[i];
			}
		}

		public boolean hasErrors() {
			return validation.hasErrors();
		}

		public String getVerifySelect() {
			return verifySelect;
		}
	}

}
