/*
 * Configures a search-box edit field from its string properties and builds the matching list
 * description in one of three modes: a raw "sql" query, a split sqlSelect/sqlFrom query, or an
 * object lookup through getMethod. createDescription and getListInfo each choose the mode by
 * testing the same properties in the same order (non-blank sql, then sqlSelect present, then
 * getMethod present), and inherentDataType relies on getListInfo, so a change to that order must
 * be made in both. The sqlParameters property is parsed and wrapped into references by
 * getReferenceInfo, getDescrPos and getValuePos; the last two locate the reserved
 * search.description and search.value slots.
 */
package techne.control2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import techne.DataLib;
import techne.ValueList;
import techne.control.base.Componente;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.IHasEvent;
import techne.control.description.ListDescriptionBase;
import techne.control.description.MethodSignatureParser;
import techne.control.description.SearchBoxDescription;
import techne.control.description.SearchBoxObjectDescription;
import techne.control.description.SearchBoxSelectDescription;
import techne.control.impl.IInherentDataType;
import techne.control.impl.IListInfo;
import techne.control.impl.ListInfo;
import techne.control.impl.ListInfoObject;
import techne.control.impl.ListInfoSelect;
import techne.data.description.ClassDescription;
import techne.data.description.ITypeDescription;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.ReservedVariableIdentifierWrapper;
import techne.wrapper.WrapLib;

public class SearchBox extends EditField implements IListInfo,
		IHasDescription, IHasController, IInherentDataType, IHasEvent {

	/**
	 * Page size handed to each of the three descriptions that createDescription can build.
	 */
	public static final int PAGE_SIZE = 12;

	//do IHasEvent
	@Override
	public Controller getEventHandler(Descriptor descriptor) {
		return _getEventHandler(descriptor);
	}

	//do IHasDescription
	@Override
	public ListDescriptionBase<?> createDescription(Descriptor descriptor) {
		// Absent properties become empty strings, so the exclusion check below can use equals
		// without null tests.
		String sql = this.getPropriedade("sql") != null ? this.getPropriedade("sql").trim() : "";
		String sqlSelect = this.getPropriedade("sqlSelect") != null ? this.getPropriedade("sqlSelect").trim() : "";
		String sqlFrom = this.getPropriedade("sqlFrom") != null ? this.getPropriedade("sqlFrom").trim() : "";
		String sqlWhere = this.getPropriedade("sqlWhere") != null ? this.getPropriedade("sqlWhere").trim() : "";

        // Because of the trim, a whitespace-only sql counts as absent and does not select this
        // mode.
        boolean isSearchBoxSelect = !sql.equals("");

        // In select mode, any non-blank split-query property is a configuration error; blank ones
        // are tolerated.
        if (isSearchBoxSelect 
        		&& ( !sqlSelect.equals("")
        				|| !sqlFrom.equals("")
        				|| !sqlWhere.equals("") ) ) {
        	throw new RuntimeException("sqlSelect, sqlFrom e sqlWhere não devem ser usados no searchBoxSelect");
        }

        String application = this.getApplication(descriptor);

		// The ListInfo subtype depends on the mode chosen by getListInfo, e.g. ListInfoSelect when
		// sql is non-blank.
		ListInfo pojoDescr = this.getListInfo(descriptor);

		if (isSearchBoxSelect) {
			return new SearchBoxSelectDescription(this, application
					, this.getPropriedade("sql")
					, this.getPropriedade("sqlParameters")
					, PAGE_SIZE
					, pojoDescr.getValueType(descriptor).getType()
					, descriptor
					, getReferenceInfo(this, descriptor)
			);
		} 

		// This tests presence, not blankness: an empty sqlSelect still picks this branch, unlike
		// sql above.
		if (this.getPropriedade("sqlSelect") != null) {

			return new SearchBoxDescription(
	        		  application 
	        		, this.getPropriedade("sqlSelect")
	        		, this.getPropriedade("sqlFrom")
	        		, pojoDescr.getSqlWhere(descriptor)
	        		, this.getPropriedade("sqlOrder")
	        		, PAGE_SIZE
	        		, pojoDescr.getFieldNames(descriptor)
	        		, pojoDescr.getValueType(descriptor).getType()
	        		, this.getValueMaxLength()
	        		, this.getDisplayMaxLength()
	        		);
		} else if (this.getPropriedade("getMethod") != null) {

			// pojoClassName is optional; when given, its table description supplies the value type
			// through valueProperty.
			String pojoClassName = this.getPropriedade("pojoClassName");
			ClassDescription classDescription = null;

			if (pojoClassName != null) {
				classDescription = (ClassDescription) this.getApplicationDescription(descriptor).getTable(pojoClassName);
			}

			// An absent methodParams is treated as an empty parameter list before parsing.
			String methodParams = this.getPropriedade("methodParams");

			if (methodParams == null) 
				methodParams = ""; 

			boolean isExpression = false;

			ExpressionTerminal[] paramTokens = ValueList.parseToEnd(methodParams, isExpression);

			ReferenceInfo refInfo = WrapLib.wrapAll(paramTokens, this, descriptor);

			ListInfo methodDescription = this.getListInfo(descriptor);

			IClientReference[] clientRefs = methodDescription.getClientReferences(descriptor); 

			// Set here from the pojo column or the dataType property; the getMethod block below
			// then replaces it.
			int dataType;

			if (classDescription != null) {
				String valueProperty = this.getPropriedade("valueProperty");

				// With a pojo class, valueProperty is required to pick the column whose type
				// becomes dataType.
				if (valueProperty == null) {
					throw new RuntimeException(String.format("Informe a propriedade 'valueProperty'."));
				}
				dataType = classDescription.getColumn(valueProperty).getType().getType();
			} else {

				String dataTypeStr = this.getPropriedade("dataType");

				// Without a pojo class, a missing or empty dataType is rejected before it is
				// converted to an SQL type.
				if ((dataTypeStr == null || dataTypeStr.equalsIgnoreCase("")) && classDescription == null) {
					throw new RuntimeException(String.format("Informe a propriedade 'pojoClassName' ou 'dataType'."));
				}

				dataType = DataLib.toSqlType(dataTypeStr); 
			}

			MethodSignatureParser getMethodParser = null;
			Method getMethod = null;
			String getMethodSignature = this.getPropriedade("getMethod");
			// This branch is only reached with getMethod set, so the resolved method's first
			// parameter type decides dataType; the method must take at least one parameter or the
			// [0] index fails.
			if (getMethodSignature != null) {
				getMethodParser = new MethodSignatureParser(application, getMethodSignature);
				getMethod = getMethodParser.findMethod(getMethodParser.getParameterTypes());
				dataType = DataLib.toSqlType(getMethod.getParameterTypes()[0]);
			}
			

			return new SearchBoxObjectDescription(
					application
					, classDescription
					, this.getPropriedade("searchMethod")
					, getMethodSignature
					, refInfo 
					, clientRefs
					, this.getPropriedade("valueProperty")
					, this.getPropriedade("displayProperty")
					, PAGE_SIZE
					, dataType
					, this.getValueMaxLength()
					, this.getDisplayMaxLength()
					);
    	} else {
    		// Reached when sql is blank and neither sqlSelect nor getMethod is set.
    		throw new IllegalStateException("A propriedade sqlSelect ou getMethod não foi informada");
    	}
	}

	//do IHasController
	@Override
	public Controller getControllerBefore(Descriptor descriptor) {
		return _getControllerBefore(descriptor);
	}

	@Override
	public Controller getControllerAfter(Descriptor descriptor) {
		return _getControllerAfter(descriptor);
	}

	public SearchBox() {
		this(null);
	}

	public SearchBox(String nome) {
		super(nome);
	}


	/**
	 * Returns the index of the first search.description reference among the wrapped sqlParameters,
	 * or -1 when sqlParameters is absent or has no such slot; e.g. references [x,
	 * search.description] give 1.
	 */
	public Integer getDescrPos(Descriptor descriptor) {
		String sqlParameters = this.getPropriedade("sqlParameters");
		if (sqlParameters != null) {

			ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);

			List<IReference> sqlParams = 
					WrapLib.wrapAll(paramTokens, this, descriptor).getReferences();

			for (int i = 0; i < sqlParams.size(); i++) {
				if (sqlParams.get(i) instanceof ReservedVariableIdentifierWrapper
						&& "search".equals(
								((ReservedVariableIdentifierWrapper)sqlParams.get(i)).getFirst())
								&& "description".equals(
										((ReservedVariableIdentifierWrapper)sqlParams.get(i)).getSecond())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Same scan as getDescrPos but for the search.value slot; the first match wins, and -1 means
	 * absent.
	 */
	public Integer getValuePos(Descriptor descriptor) {
		String sqlParameters = this.getPropriedade("sqlParameters");
		if (sqlParameters != null) {

			ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);

			List<IReference> sqlParams = 
					WrapLib.wrapAll(paramTokens, this, descriptor).getReferences();


			for (int i = 0; i < sqlParams.size(); i++) {
				if (sqlParams.get(i) instanceof ReservedVariableIdentifierWrapper
						&& "search".equals(
								((ReservedVariableIdentifierWrapper)sqlParams.get(i)).getFirst())
								&& "value".equals(
										((ReservedVariableIdentifierWrapper)sqlParams.get(i)).getSecond())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Read through getNonNegative with 0 as the default when valueMaxLength is not set.
	 */
	public int getValueMaxLength() {
		return getNonNegative("valueMaxLength", 0);
	}

	public int getDisplayMaxLength() {
		return getNonNegative("displayMaxLength", 0);
	}

	/**
	 * Mirrors the mode order of createDescription, but when no mode property is set it falls back
	 * to ListInfo(this, true), where createDescription throws instead.
	 */
	@Override
	public ListInfo getListInfo(Descriptor descriptor) {
		String sql = this.getPropriedade("sql");
		sql = sql == null ? "" : sql.trim();

		if (sql.length() > 0) {
			return new ListInfoSelect(this, false, descriptor);
		} else if (this.getPropriedade("sqlSelect") != null) {
			return new ListInfo(this, true);
		} else if (this.getPropriedade("getMethod") != null) {
			return new ListInfoObject(this);
		}
		return new ListInfo(this, true);

	}

	@Override
	public ITypeDescription inherentDataType(Descriptor descriptor) {
		String pojoClassName = this.getPropriedade("pojoClassName");

		ListInfo listInfo = this.getListInfo(descriptor);

		// The condition reduces to getMethod mode with no pojoClassName; only then is the type
		// taken from dataType, with scale and precision fixed at 0.
		if (listInfo instanceof ListInfoObject 
				&& (!(listInfo instanceof ListInfoObject) || pojoClassName == null) ) {
			String dataTypeStr = this.getPropriedade("dataType");
			
			if (dataTypeStr == null || dataTypeStr.equalsIgnoreCase("")) {
				throw new IllegalStateException("Propriedade 'dataType' não informada");
			}
			
			final int sqlType = DataLib.toSqlType(dataTypeStr);
			
			return new ITypeDescription(){
				@Override
				public int getType() {
					return sqlType;
				}
				@Override
				public int getScale() {
					return 0;
				}
				@Override
				public int getPrecision() {
					return 0;
				}
			};
		}

		// In every other case the value type comes from the mode's ListInfo.
		return listInfo.getValueType(descriptor);
	}

	/**
	 * Static so it can wrap sqlParameters for any component; with no sqlParameters it returns a
	 * ReferenceInfo holding an empty list.
	 */
	public static ReferenceInfo getReferenceInfo(Componente componente, Descriptor descriptor) {

		String sqlParameters = componente.getPropriedade("sqlParameters");

		if (sqlParameters == null) {
			return new ReferenceInfo(new ArrayList<IReference>());
		}

		ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);

		return WrapLib.wrapAll(paramTokens, componente, descriptor);
	}

	/**
	 * Splits argsCaption on commas, dropping whitespace around them: "Nome , Código" gives
	 * ["Nome", "Código"]; absent gives an empty array.
	 */
	public String[] getArgsCaption() {

		String argsCaptionStr = this.getPropriedade("argsCaption");

		String[] argsCaption;

		if (argsCaptionStr != null) {
			argsCaption = argsCaptionStr.split("\\s*,\\s*");
		} else {
			argsCaption = new String[0];
		}

		return argsCaption;
	}

}
