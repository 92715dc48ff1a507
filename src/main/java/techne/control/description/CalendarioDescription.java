/*
 * Runs the configured SELECT for a calendar control and returns its rows, its column names and the
 * month and year taken from the client's parameters. handleRequest first validates sqlSelect. It
 * then scans the client parameters for the first value containing '/' and reads mes and ano from
 * it. When the parameter count calls for it, it converts and interpolates the client values into
 * query arguments. Finally it queries the request connection and derives column names from the
 * SELECT text with verficarCampos. The mes and ano fields are reset at the start of every request
 * and copied into the response.
 */
package techne.control.description;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;

import techne.Globals;
import techne.StrLib;
import techne.ValueList;
import techne.control.description.parameter.IQueryDescriptionParameters;
import techne.control.description.parameter.QueryParametersBase;
import techne.control.description.response.CalendarioDescriptionResponse;
import techne.data.ConnectionBase;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;

public class CalendarioDescription extends ControlJsonDescription<IQueryDescriptionParameters> {

	/*** Flag de validação lib para não fazer SELECT * sem FILTRO **/
	private static final boolean allowSelectAll = false;

	private String application;

	private String sqlSelect;

	private String sqlParameters;

	private ReferenceInfo referenceInfo;

	private List<IReference> getSqlParams() {
		return referenceInfo.getReferences();
	}

	private IClientReference[] clientReferences;

	private int[] clientReferencesTypes;

	private int[] paramTypes;

	public CalendarioDescription(String application, String sqlSelect, String sqlParameters,
			IClientReference[] clientReferences, int[] clientReferencesTypes, ReferenceInfo referenceInfo,
			int[] paramTypes) {
		this.sqlSelect = sqlSelect;
		this.sqlParameters = sqlParameters;
		this.application = application;
		this.clientReferences = clientReferences;
		this.clientReferencesTypes = clientReferencesTypes;
		this.referenceInfo = referenceInfo;
		this.paramTypes = paramTypes;
	}

	/**
	 * Request-scoped results of the date scan; they stay 0 when no client parameter holds a '/'.
	 */
	private int ano = 0;
	private int mes = 0;

	@Override
	protected CalendarioDescriptionResponse handleRequest(IQueryDescriptionParameters parameters) {
		mes = 0;
		ano = 0;
		String dataCalendario = "semData";
		int ver = 0;
		Object[] currentQueryParams = null;

		// Checks run in order: the select must be non-blank, a '?' after the first character
		// requires sqlParameters, and the text must contain SELECT in any case.
		if ((sqlSelect == null) || (sqlSelect.trim().length() == 0)) {
			throw new IllegalStateException("A propriedade sqlSelect deve ser informada");
		} else if ((sqlSelect.indexOf('?') > 0) && (sqlParameters == null)) {
			throw new IllegalStateException("O Select informado contém placeholders para"
					+ "parâmetros mas a propriedade sqlParameters não foi informada.\n");
		} else if (sqlSelect.toUpperCase().trim().indexOf("SELECT") < 0) {
			throw new IllegalStateException("A propriedade sqlParameters não aceita valores sem o termo SELECT");
		}

		/** COMEÇA PARAMETROS DO CALENDARIO **/
		Object[] clientParameters = parameters.getClientParameters();
		currentQueryParams = new Object[0];
		// Empty-string parameters are skipped and not counted in ver; any other value is treated
		// as a String[] and only its first element is read. The first element containing '/' is
		// cut to at most 10 characters and split on '/'. mes comes from the first segment and ano
		// from the third, so the expected shape is MM/dd/yyyy, possibly followed by a time. The
		// loop stops at the first such date.
		for (int i = 0; i < clientParameters.length; i++) {
			if (!clientParameters[i].equals("")) {
				ver++;
				String dataVer = ((String[]) clientParameters[i])[0].toString();
				if (dataVer.contains("/")) {
					dataCalendario = dataVer.toString();
					dataCalendario = dataCalendario.substring(0, Math.min(10, dataCalendario.length()));
					ano = Integer.parseInt(dataCalendario.split("/")[2]);
					mes = Integer.parseInt(dataCalendario.split("/")[0]);
					break;
				}
				this.ano = 0;
				this.mes = 0;

			}
		}

		// Fails only when every parameter is non-empty and none had a '/', which includes an empty
		// parameter array (0 == 0). If any parameter is the empty string, the date is optional.
		if ((ver == clientParameters.length) && dataCalendario.equals("semData")) {
			throw new IllegalStateException("O componente Calendário não pode trabalhar sem alguma referência a data");
		}

		// Interpolation runs only when the comma-separated count in sqlParameters plus one differs
		// from the client parameter count. For example, "a,b" gives 3, so with exactly 3 client
		// parameters the query runs with the empty argument array built above.
		if ((sqlParameters != null) && (((sqlParameters.split(",").length) + 1) != (clientParameters.length))) {

			Object[] clientValues;
			try {
				clientValues = StrLib.typeInvariantValue(clientParameters, clientReferencesTypes);
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
			currentQueryParams = ValueList.interpolate(referenceInfo, clientValues);

			// A null result from ValueList.interpolate is reported using the number of references
			// in referenceInfo.
			if (currentQueryParams == null) {
				throw new IllegalStateException(
						"Calendario: Aguardado " + getSqlParams().size() + " parametro" + ((getSqlParams().size() > 1) ? "s" : "") + " e nenhum foi recebido.");
			}
		}

		// executa SQL
		List<Object[]> result;
		try {
			Connection cn = Globals.getRequestConnection(application);
			result = ConnectionBase.query(cn, sqlSelect, currentQueryParams, paramTypes);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Column names are derived from the SQL text, not from the result set, so they must line
		// up with the SELECT list order.
		String[] campos = verficarCampos(sqlSelect);

		return new CalendarioDescriptionResponse(result, campos, this.mes, this.ano);
	}

	@Override
	public IQueryDescriptionParameters createRequestParameters(DescriptionInput input) {
		return new QueryParametersBase(input, getParameterCount(), allowSelectAll) {

		};
	}

	public int getParameterCount() {
		return clientReferences != null ? clientReferences.length : 0;
	}

	/**
	 * Strips each to_char(...) and then each decode(...) from its keyword up to the first ')'
	 * after it. For "select to_char(d,'MM') m, b as x from t" that leaves "select  m, b as x from
	 * t". The text before the first "from" then has "expr as " dropped and all spaces removed,
	 * giving "selectm,x". Cutting the first six characters and splitting on commas returns ["m",
	 * "x"].
	 */
	private String[] verficarCampos(String sql) {

		int ini = 0, fim = 0, verificador = 0;
		while (verificador == 0) {
			if (sql.toLowerCase().indexOf("to_char") > -1) {
				ini = sql.toLowerCase().indexOf("to_char");
				fim = sql.toLowerCase().indexOf(')', ini);
				sql = sql.substring(0, ini) + sql.substring(fim + 1);
			} else {
				verificador = 1;
			}
		}

		verificador = 0;
		while (verificador == 0) {
			if (sql.toLowerCase().indexOf("decode") > -1) {
				ini = sql.toLowerCase().indexOf("decode");
				fim = sql.toLowerCase().indexOf(')', ini);
				sql = sql.substring(0, ini) + sql.substring(fim + 1);
			} else {
				verificador = 1;
			}
		}

		// The first "from" anywhere in the text, including inside a column name, ends the select
		// list.
		fim = sql.toLowerCase().indexOf("from");

		if (fim == -1) {
			throw new IllegalStateException(
					"A propriedade sqlParameters não aceita valores que não possuam o termo FROM");
		} else {
			// For an "expr as alias" item of the select list, only the alias is kept.
			sql = sql.substring(0, fim).replaceAll("(?i)(,|\\s)[^,]+?\\sas\\s", "$1").replace(" ", "");
			// The first six characters are the SELECT keyword once spaces are gone; this assumes
			// the text starts with it.
			return sql.substring(6).split(",");
		}
	}

}
