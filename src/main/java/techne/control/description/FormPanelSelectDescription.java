package techne.control.description;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.DataLib;
import techne.Globals;
import techne.ObjectWriter;
import techne.StrLib;
import techne.TechneException;
import techne.ValueList;
import techne.control.description.parameter.FormPanelSelectParameters;
import techne.control.description.parameter.IQueryDescriptionParameters;
import techne.control.description.response.QueryDescriptionResponse;
import techne.control.impl.Manager;
import techne.control2.FormPanel;
import techne.data.ConnectionBase;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ExpressionTerminal;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.RequestInfo;
import techne.security.TechnePrincipal;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class FormPanelSelectDescription extends QueryDescriptionBase {

	private final static Marker FINER = MarkerFactory.getMarker("FINER");

	private final static String BUTTON = "_btn";
	private static final boolean ALLOW_SELECT_ALL = true;

	private String paramParamList;
	private boolean clientPaging;
	private String idField;
	private String sqlSelect;
	private String sqlParameters;
	private Object[] metaData;
	private Map<String, FormPanelDescription.ActionButtonInfo> actionButtons;
	private ReferenceInfo referenceInfo;
	private IClientReference[] clientReferences;
	private int[] paramTypes;
	private int[] initParamTypes;
	private Manager.Field[] fields;
	private String applicationName;
	private final boolean invariantInput;

	private List<IReference> getSqlParams() {
		return referenceInfo.getReferences();
	}

	public FormPanelSelectDescription(FormPanel formPanel, Map<String, FormPanelDescription.ActionButtonInfo> actionButtonInfos, final int pageSize, final boolean allowMany, final boolean invariantInputFormat,
			final boolean invariantOutputFormat, final Descriptor descriptor) {
		super(formPanel.getApplication(descriptor), pageSize, allowMany, new QueryDescription.ArrayFieldsWrapper(formPanel.getFields(descriptor), invariantOutputFormat));
		this.paramParamList = formPanel.getPropriedade("paramParamList");
		this.clientPaging = new Boolean(formPanel.<String> getPropriedade("clientPaging"));
		this.idField = formPanel.getPropriedade("idField");
		this.sqlSelect = formPanel.getPropriedade("sqlSelect");
		this.sqlParameters = formPanel.getPropriedade("sqlParameters");
		this.applicationName = formPanel.getApplication(descriptor);
		this.fields = formPanel.getFields(descriptor);
		this.actionButtons = actionButtonInfos;
		this.loadClientReferences(formPanel, descriptor);
		try {
			this.metaData = DataLib.getMetaData(getApplication(), sqlSelect, getSqlParams().size(), paramTypes);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		this.invariantInput = invariantInputFormat;
	}
	
	@Override
	public IQueryDescriptionParameters createRequestParameters(final DescriptionInput input) {
		final String buttonId = getButtonId(input);
		FormPanelDescription.ActionButtonInfo actionButtonInfo = null;
		if( buttonId != null ){
			actionButtonInfo = actionButtons.get(buttonId);
		}
		return new FormPanelSelectParameters(input, clientReferences, isSubmit(input), ALLOW_SELECT_ALL, actionButtonInfo, fields, paramParamList, sqlParameters, paramTypes, referenceInfo, invariantInput);
	}
	
	private Object[] plainValue(Object[] values) {
		Object[] result = new Object[values.length];
		for (int i = 0; i < result.length; i++) {
			if (values[i].getClass().isArray()) {
				result[i] = ((String[]) values[i])[0];
			} else {
				result[i] = values[i];
			}
		}
		return result;
	}

	@Override
	protected QueryDescriptionResponse handleRequest(IQueryDescriptionParameters parameters) {
		FormPanelSelectParameters params = (FormPanelSelectParameters) parameters;
		if(!params.isSubmit()){
			this.paramTypes = initParamTypes;
			return super.handleRequest(parameters);
		}
		
		this.paramTypes = getClientReferencesTypes(StrLib.convertToStringArray(plainValue(params.getClientParameters())));

		FormPanelDescription.ActionButtonInfo actionButtonInfo = params.getActionButtonInfo();
		final TechnePrincipal principal = Globals.getRequestPrincipal();
		try {

			ISecurityConnection cnSec = ContextSecurityConnection.get();
			boolean authorized = (principal != null && (principal.isPrivilegiado() || cnSec.isAuthorizedMethod(principal.getName(), actionButtonInfo.securityName, actionButtonInfo.rotinaGrupo,
					actionButtonInfo.rotina)));

			if( (!authorized && !actionButtonInfo.rotina.startsWith("java:") && !actionButtonInfo.rotina.startsWith("db:")) ){
				throw new IllegalStateException("Execução não autorizada");
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		
		if(params.isJava()){
			// Executa método java
			return FormPanelDescription.execJava(params.getArguments(), actionButtonInfo.actionRotina, actionButtonInfo.parser, applicationName,
					actionButtonInfo.paramMensagem, actionButtonInfo.successMessage);
		}else if(params.isRotina()){
			// Executa rotina
			return FormPanelDescription.execDb((List) params.getArguments(), applicationName, actionButtonInfo.procedure, actionButtonInfo.procedureParams, actionButtonInfo.paramMensagem,
					actionButtonInfo.successMessage);
		}else{
			throw new UnsupportedOperationException();
		}
	}
	
	@Override
	public int getParameterCount(ComponenteTree componentes) {
		return clientReferences != null ? clientReferences.length : 0;
	}
	

	@Override
	public QueryDescriptionResponse fill(IQueryDescriptionParameters requestParameters) {
		final Map<String, Object> log = new LinkedHashMap<>();
		log.put("session", RequestInfo.get().getSessionId());
		log.put("inicio", requestParameters.getStart());
		log.put("sortControl", requestParameters.getSortControl());
		log.put("dir", requestParameters.getSortDir());
		LoggerFactory.getLogger(QueryDescription.class.getName()).info(FINER, ObjectWriter.toString(log));
		final String sortControl = requestParameters.getSortControl();
		final String sqlSelect;
		if (sortControl != null && !sortControl.trim().isEmpty()) {
			final String sortField = Manager.Field.find(getFieldsWrapper().getFields(), sortControl).getFieldName();
			final String sortDir = requestParameters.getSortDir();
			final String sort;
			// apenas ASC/DESC são aceitos como direção de ordenação
			if (sortDir != null && (sortDir.trim().equalsIgnoreCase("ASC") || sortDir.trim().equalsIgnoreCase("DESC"))) {
				sort = String.format("%s %s", sortField, sortDir.trim());
			} else {
				sort = sortField;
			}
			sqlSelect = String.format("SELECT * FROM (%s) \" aux \" ORDER BY %s", this.sqlSelect, sort);
		} else {
			sqlSelect = this.sqlSelect;
		}

		return query(sqlSelect, requestParameters);
	}

	private QueryDescriptionResponse query(final String sqlSelect, final IQueryDescriptionParameters requestParameters) {
		if (sqlSelect == null || sqlSelect.trim().length() == 0) {
			throw new IllegalStateException("A propriedade sqlSelect deve ser informada");
		}
		if (sqlSelect.indexOf('?') > 0) {
			if (StrLib.isEmpty(this.sqlParameters)) {
				throw new IllegalStateException("O Select informado contém placeholders para" + "parâmetros mas a propriedade sqlParameters não foi informada.\n");
			}
		}

		if (sqlSelect.toUpperCase().trim().indexOf("SELECT") < 0) {
			throw new RuntimeException();
		}

		final Object[] currentQueryParams = (Object[]) ((FormPanelSelectParameters) requestParameters).getArguments();
		final List<Object[]> result;
		final Integer count;
		try {
			final Connection cn = Globals.getRequestConnection(this.getApplication());

			if (clientPaging) {
				result = ConnectionBase.query(cn, sqlSelect, currentQueryParams, paramTypes);
				count = result.size();
			} else {
				String sqlCount = "SELECT COUNT(*) FROM (" + sqlSelect + ")";
				Object recCount = ConnectionBase.execScalar(cn, sqlCount, currentQueryParams);
				count = DataLib.fixType(recCount, Integer.class);
				result = ConnectionBase.query(cn, sqlSelect, currentQueryParams, paramTypes, requestParameters.getStart() + 1, this.getPageSize());
			}

		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		IPartialList<Object[]> records = new PartialList<Object[]>(result, 0, count);
		records = this.fixResults(records);

		List<Object[]> records2 = getFieldsWrapper().insertDescriptions(records);
		return new QueryDescriptionResponse(records.getTotal(), records2, getFieldsWrapper().isInvariantOutputFormat());
	}

	@Override
	public Object[] queryById(String[] requestParameters, final String rowId) {
		final String sqlSelect = String.format("SELECT * FROM (%s) \" aux \" WHERE %s = ?", this.sqlSelect, this.idField);
		final String[] columnNames = Manager.Field.getColumnNames(getFieldsWrapper().getFields());
		final int count = requestParameters.length;

		if (paramTypes.length != count) {
			throw new RuntimeException();
		}

		final Object[] parameters = new Object[count + 1];
		for (int i = 0; i < count; i++) {

			// marcador do valor (Todos)
			if ("\u0001\u0002".equals(requestParameters[i])) {
				throw new RuntimeException("Valor (Todos) não permitido");
			}

			try {

				parameters[i] = StrLib.typeInvariantValue(requestParameters[i], paramTypes[i]);
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		}
		parameters[count] = rowId;

		final Object[] row;

		try {
			final Connection cn = Globals.getRequestConnection(this.getApplication());
			row = ConnectionBase.queryFirstRow(cn, sqlSelect, columnNames, parameters, paramTypes);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		if (row == null) {
			return null;
		} else {
			final Object[] result = getFieldsWrapper().queryChildDescriptions(row);
			return result;
		}
	}

	@Override
	public Object[] query(Connection cn, Object[] parameters, String rowId, Manager.Field[] fields) {
		throw new UnsupportedOperationException("Operação não implementada!");
	}

	private IPartialList<Object[]> fixResults(IPartialList<Object[]> list) {
		final FieldsWrapper fldWrapper = getFieldsWrapper();
		final Manager.Field[] nonStaticFields = fldWrapper.getNonStaticFields();
		final List<Object[]> retorno = new ArrayList<>();
		final List<String> columnNames = Arrays.asList(((String[]) metaData[0]));
		for (final Object[] row : list) {
			final Object[] rec = new Object[nonStaticFields.length];
			for (int i = 0; i < nonStaticFields.length; i++) {
				if (columnNames.indexOf(nonStaticFields[i].getFieldName()) >= 0) {
					rec[i] = row[columnNames.indexOf(nonStaticFields[i].getFieldName())];
				}
			}
			retorno.add(rec);
		}
		return new PartialList<>(retorno, list.getFirstRowIndex(), list.getTotal());
	}

	private boolean isSubmit(final DescriptionInput input) {
		return input.getParameterMap().keySet().contains(BUTTON);
	}

	private String getButtonId(final DescriptionInput input) {
		return isSubmit(input) ? ((String[]) input.getParameterMap().get(BUTTON))[0] : null;
	}

	private void loadClientReferences(final FormPanel formPanel, final Descriptor descriptor) {
		if (this.sqlParameters == null) {
			this.sqlParameters = "";
		}
		ExpressionTerminal[] paramTokens = ValueList.parseToEnd(this.sqlParameters);
		if (paramTokens != null) {
			this.referenceInfo = WrapLib.wrapAll(paramTokens, formPanel, descriptor);
			this.clientReferences = formPanel.getClientReferences(descriptor);

			this.paramTypes = ValueList.getInterpolatedDataType(referenceInfo.getReferences(), this.clientReferences);
			this.initParamTypes = paramTypes;
		} else {
			throw new TechneException("Houve um erro na passagem de parâmetros.");
		}
	}

	private int[] getClientReferencesTypes(final String[] params) {
		int[] paramsTypes = new int[params.length];
		for (int i = 0; i < params.length; i++) {
			paramsTypes[i] = DataLib.toSqlType(fields[i].getControleDataType());
		}
		return paramsTypes;
	}
}
