/*
 * Serves a report download. handleRequest sets a download-token cookie and calls initialize, which
 * resolves the report name, group, application and format from the "_p_name_" request values and
 * checks the user's authorization. initialize then builds an ordered parameter map from the
 * "_p_value_" values. A ReportHandler chosen by report type receives that map together with a flat
 * list of "name,value" strings. execReport is only assigned by the static create factory, and
 * reportFormat and listParameters are rewritten on every request. Any exception in the chain ends
 * in an HTML-escaped message response.
 */
package techne.control.description;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import techne.ClassLib;
import techne.Globals;
import techne.IAttributesHandler;
import techne.IBeanContainer;
import techne.StrLib;
import techne.control.description.parameter.LinkReportParameters;
import techne.control.description.parameter.strategy.NoChangeFormatter;
import techne.control.description.parameter.strategy.PrefixedGetter;
import techne.control.description.parameter.strategy.PrefixedGetterDecodedValues;
import techne.control.description.parameter.strategy.ReportInvariantFormatter;
import techne.control.description.response.DescriptionResponse;
import techne.control.description.response.FileDownloadDescriptionResponse;
import techne.control.impl.ExecReport;
import techne.data.ReportParameterData;
import techne.data.StoredProcedureExecuter;
import techne.data.description.ApplicationDescription;
import techne.report.ReportHandler;
import techne.report.ReportHandlerFactory;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.TechnePrincipal;
import techne.wrapper.IClientReference;

public class LinkReportDescription implements ControlDescription {
	/**
	 * Not final: handleRequest overwrites it with the chosen handler's default, so later create
	 * and initialize calls fall back to the last handler's default instead of "pdf".
	 */
	private static String REPORT_FORMAT_DEF = "pdf";
	/**
	 * Refilled by createParameterMap on each request with "name,value" strings; an array parameter
	 * contributes one entry per element.
	 */
	private List<String> listParameters = new ArrayList<String>();

	/**
	 * Static and written by handleRequest from the handler, so the value is shared by all
	 * instances.
	 */
	public static String REPORT_SERVER_URL = null;
	public static String WEB_SERVER_URL = null;

	private ExecReport execReport;
	private String reportFormat;
	private Constructor<?> filterCtor;
	/**
	 * Set in create, or an empty array when execReport is null; PrefixedGetter uses it to read the
	 * "_p_value_" request values.
	 */
	private IClientReference clientReferences[];
	private Controller controllerBefore;

	/**
	 * Define o controller a ser executado antes da criação da tela.
	 * @param controllerBefore Descrição do controller
	 */
	public void setControllers(Controller controllerBefore) {
		this.controllerBefore = controllerBefore;
	}

	/**
	 * Executa o controller que deve ser executado antes da criação da tela.
	 * @param parameters Controller de parâmetros da requisição
	 * @param handler IAttributesHandler
	 * @return DescriptionResponse contendo eventuais mensagens de erro.
	 */
	private DescriptionResponse execControllerBefore(LinkReportParameters parameters, IAttributesHandler handler) {
		// Returns null when no controller was configured through setControllers.
		if (controllerBefore == null) {
			return null;
		}
		// Passa parametros do controller.
		parameters.setControllerParameters(controllerBefore.getParameters());
		DescriptionResponse r = controllerBefore.exec(parameters, handler);
		return r;
	}

	public void handleRequest(DescriptionInput descriptionInput, DescriptionOutput descriptionOutput) {
		// Set Cookie
		descriptionOutput.setHeader("Set-Cookie", getCookieString(descriptionInput));

		try {
			LinkedHashMap<String, Object> parameterMap = initialize(descriptionInput);

			// Faço a escolha de qual report Handle utilizar
			ReportHandler handler = ReportHandlerFactory.getReportHandlerByType(this.execReport.getTipo(), this);
			// initialize has already fixed this request's reportFormat from the previous default,
			// so the default read here only affects later requests.
			REPORT_FORMAT_DEF = handler.getReportDefaultFormat();
			REPORT_SERVER_URL = handler.getReportServer();
			handler.handleReport(listParameters, parameterMap, descriptionOutput);

		} catch (Exception e) {
			e.printStackTrace();
			// The exception text is escaped because printMessage sends it as text/html.
			printMessage(descriptionOutput, escapeHtml(e.getMessage()));
			return;
		}
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities, so "a<b" becomes "a&lt;b";
	 * null passes through unchanged.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void executeParamInjector(LinkedHashMap<String, Object> parameterMap) {
		MethodSignatureParser parser = execReport.getParamInjector();

		// Without a bean name obj stays null, and Method.invoke accepts a null target only for
		// static methods.
		String beanName = parser.getBeanName();
		Object obj = null;
		if (beanName != null) {
			try {
				obj = ClassLib.createBean(execReport.getApplication(), beanName);
			} catch (IBeanContainer.BeanNotFoundException e) {
				throw new RuntimeException(e);
			}
		}

		// Looks up a method taking a single Map and passes it the live parameterMap, so the
		// injector can add or change entries before the map reaches the handler; any reflective
		// failure is rethrown as RuntimeException.
		Method method = parser.findMethod(Map.class);
		try {
			method.invoke(obj, parameterMap);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pega parâmetros, cria um HashMap e cria a fonte de dados.
	 * 
	 * @param descriptionInput Server Request
	 * @return Map contendo parâmetros e argumentos a serem usados na montagem do
	 *         relatório
	 * @throws Exception Exceção levantada durante a inicialização
	 */
	public LinkedHashMap<String, Object> initialize(DescriptionInput descriptionInput) throws Exception {
		List<Integer> namesArrayTypes = new ArrayList<>();
		namesArrayTypes.add(Types.VARCHAR);
		// Reads the "_p_name_"-prefixed values, decoded and unformatted; they carry the report
		// name, group, format, application and the list of parameter names.
		LinkReportParameters requestParameterNames = new LinkReportParameters(descriptionInput,
				getParamNameClientReferenceTypes(), execReport.getParamNameReferenceInfo(),
				new PrefixedGetterDecodedValues("_p_name_", execReport.getParamNameClientReferences()),
				new NoChangeFormatter());

		try {
			String relatorio = requestParameterNames.getReportParameterValue();
			String grupo = requestParameterNames.getReportGroupParameterValue();
			String format = requestParameterNames.getReportFormatValue();
			String application = requestParameterNames.getReportApplication();

			// A missing or blank format uses REPORT_FORMAT_DEF, "html" in any case becomes
			// "html4.0", and any other value is kept as given.
			if (format == null || format.trim().length() == 0) {
				reportFormat = REPORT_FORMAT_DEF;
			} else {
				reportFormat = format;
				if (reportFormat == null || reportFormat.trim().length() == 0) {
					reportFormat = REPORT_FORMAT_DEF;
				} else {
					if ("html".equalsIgnoreCase(reportFormat)) {
						reportFormat = "html4.0";
					}
				}
			}

			// Loads the report description; validateReport then reads the report system, group and
			// name through execReport.
			this.execReport.initVariableReportData(application, grupo, relatorio);

		} catch (Exception e) {
			throw new Exception("Problema na inicialização do relatório: " + e.getMessage(), e);
		}

		validateReport();

		// The first element of the parameters list holds the parameter names in request order,
		// which decides the order of the value columns.
		LinkedHashMap<String, Object> parameterMap = createParameterMap(descriptionInput,
				requestParameterNames.getParametersList().get(0));

		// Runs last, so the injector sees every argument already in the map.
		if (execReport.getParamInjector() != null) {
			executeParamInjector(parameterMap);
		}

		return parameterMap;
	}

	/**
	 * Cria o map de parâmetros.
	 * 
	 * @param descriptionInput Server Request
	 * @param parametersNames  Vetor de nomes de parâmetros do relatório na ordem
	 *                         em que aparecem na request.
	 * @return LinkedHashMap com os parâmetros necessários.
	 * @throws Exception Exceção levantada durante a criação do map.
	 */
	private LinkedHashMap<String, Object> createParameterMap(DescriptionInput descriptionInput,
			Object[] parametersNames) throws Exception {
		LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();

		try {
			// Reorders the report's parameter descriptions to the request's name order, so
			// data.get(i) lines up with parametersValues[i] in the loop below.
			List<ReportParameterData> data = sortReportParameterData(getParametersData(), parametersNames);
			// Reads the "_p_value_" values; ReportInvariantFormatter gets the reordered
			// descriptions and the report type so it can format each value by its parameter.
			LinkReportParameters requestParametersValues = new LinkReportParameters(descriptionInput,
					getClientReferenceTypes(), execReport.getReferenceInfo(),
					new PrefixedGetter("_p_value_", clientReferences),
					new ReportInvariantFormatter(data, execReport.getTipo()));
			Object[] parametersValues = requestParametersValues.getParametersList().get(0);
			requestParametersValues.argumentsMap(parametersNames, parametersValues);
			requestParametersValues.getParametersTypes(data);
			LinkReportParameters parameters = requestParametersValues;
			parameters.getArguments();
			// Runs after the arguments are mapped, so the controller sees this request's values.
			execControllerBefore(parameters, descriptionInput.getAttributesHandler());
			String parameterList;
			// The field lives as long as the instance, so entries from the previous request must
			// be dropped.
			listParameters.clear();
			for (int i = 0; i < data.size(); i++) {
				// A NOT_INFORMED value becomes "": a missing parameter "cod" gives the entry
				// "cod," and the map entry cod → "".
				Object argValue = "";

				if (parametersValues[i] != StoredProcedureExecuter.NOT_INFORMED) {
					argValue = requestParametersValues.getArguments().get(data.get(i).getNomeParametro());
				}

				// An array value of type String[] expands to one entry per element, so "ids" with
				// {"1","2"} gives "ids,1" and "ids,2"; any other array value is cast to String.
				if (requestParametersValues.getParametersDesc().get(i).isArray()) {
					String[] argValueArr = null;
					if (argValue instanceof String[]) {
						argValueArr = ((String[]) argValue);
						for (int j = 0; j < argValueArr.length; j++) {
							parameterList = data.get(i).getNomeParametro()
									.concat(",".concat(argValueArr[j]));
							listParameters.add(parameterList);
						}
					} else {
						parameterList = data.get(i).getNomeParametro()
								.concat(",".concat((String) argValue));
						listParameters.add(parameterList);
					}

				} else {
					// A null value is written as the text "null" in the list, while the map keeps
					// the null itself.
					parameterList = data.get(i).getNomeParametro()
							.concat(",".concat(argValue == null ? "null" : argValue.toString()));
					listParameters.add(parameterList);
				}
				// The map keeps the original object, arrays included, in the same order as data.
				paramMap.put(data.get(i).getNomeParametro(), argValue);
			}
		} catch (Exception e) {
			throw new Exception("Problema na obtenção dos parâmetros do relatório: " + e.getMessage(), e);
		}

		return paramMap;
	}

	/**
	 * Valida o relatório. Verifica a autorização do usuário para o
	 * relatório.
	 * 
	 * @throws Exception Exceção levantada quando o relatório não é autorizado ou
	 *                   usuário não está autenticado.
	 */
	private void validateReport() throws Exception {

		TechnePrincipal user = Globals.getRequestPrincipal();
		if (user == null) {
			// A missing principal ends validation before the security connection is opened.
			throw new RuntimeException("Usuário não autenticado");
		}

		try {
			ISecurityConnection cnSec = ContextSecurityConnection.get();
			// Privileged users skip the authorization query; everyone else is checked by user name
			// against the report's system, group and name.
			if (!user.isPrivilegiado() && !cnSec.isAuthorizedReport(user.getName(), this.getReportSystem(),
					this.getReportGroup(), this.getReportName())) {
				throw new Exception("Relatório não autorizado.");
			}
		} catch (SQLException e) {
			throw new Exception("Problema na verificação de autorização do relatório: " + e.getMessage(), e);
		}

		// Verifica se o nome do relatório foi informado.
		if (ExecReport.inDesignMode(getReportName())) {
			throw new Exception("Propriedade 'relatório' não informada.");
		}
	}

	/**
	 * Null or empty names are skipped. When any names remain, their count must equal the number of
	 * parameters, so 2 names for 3 parameters throws "Foram passados 2 ... eram esperados 3." When
	 * no names remain, the original order is returned.
	 */
	private List<ReportParameterData> sortReportParameterData(List<ReportParameterData> data,
			Object[] parametersNames) {
		List<ReportParameterData> result = new ArrayList<ReportParameterData>();
		for (int i = 0; i < parametersNames.length; i++) {
			if (parametersNames[i] == null || "".equals(parametersNames[i]))
				continue;
			result.add(findReportDataByName((String) parametersNames[i], data));
		}
		if (result.size() > 0 && result.size() != data.size())
			throw new IllegalArgumentException(
					"Foram passados " + result.size() + " nomes de argumentos, mas eram esperados " + data.size() + ".");
		if (result.size() == 0)
			return data;
		return result;
	}

	/**
	 * Returns the first parameter whose name matches exactly; an unknown name throws
	 * IllegalArgumentException.
	 */
	private ReportParameterData findReportDataByName(String name, List<ReportParameterData> parametersData) {
		for (ReportParameterData data : parametersData)
			if (data.getNomeParametro().equals(name))
				return data;
		throw new IllegalArgumentException("Parâmetro de nome " + name + " não encontrado!");
	}

	/**
	 * Realiza a impressão do relatório.
	 * 
	 * @param out    Response Writer
	 * @param stream conteúdo do relatório
	 * @throws IOException
	 */
	public void printReport(OutputStream out, InputStream stream) throws IOException {
		// Copies the stream in 1024-byte chunks until read returns -1; neither stream is closed
		// here.
		byte[] buf = new byte[1024];
		int len;
		while ((len = stream.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	/**
	 * Imprime uma mensagem.
	 * 
	 * @param output   Server Response
	 * @param msg       Texto da mensagem.
	 */
	public void printMessage(DescriptionOutput output, String msg) {
		// The message becomes a UTF-8 HTML body wrapped in a FileDownloadDescriptionResponse.
		output.setContentType("text/html");
		output.setCharacterEncoding("UTF-8");
		FileDownloadDescriptionResponse response = new FileDownloadDescriptionResponse(msg);
		output.setResponse(response);
	}

	public int getClientReferencesCount() {
		return getClientReferenceTypes().length;
	}

	/**
	 * Método para construção da String de cookie a ser enviada ao browser com o
	 * intuito de obter o token.
	 * 
	 * @param input Server Request
	 * @return token - String de cookie
	 */
	private String getCookieString(DescriptionInput input) {
		// Only the first value of _id and of _timestamp is used. For URI "/app/r", id "5" and
		// timestamp "99", the cookie is "downloadToken=" plus the MD5 of
		// "/app/r?_id=5&_timestamp=99".
		Map<String, String[]> parameterMap = input.getParameterMap();
		if (parameterMap != null) {
			String[] idParameter = parameterMap.get("_id");
			String[] stampParameter = parameterMap.get("_timestamp");
			if (idParameter != null && stampParameter != null) {
				String controlId = idParameter[0];
				String timestamp = stampParameter[0];
				String requestURI = input.getRequestURI();

				return "downloadToken" + "=" + StrLib.MD5(requestURI + "?" + "_id" + "=" + controlId + "&" + "_timestamp" + "=" + timestamp);
			}
		}
		return null;
	}

	public static LinkReportDescription create(String aplicacao, ExecReport execReport, String reportFormat,
			Descriptor descriptor) {
		LinkReportDescription description = new LinkReportDescription();
		description.execReport = execReport;
		description.clientReferences = execReport != null ? execReport.getClientReferences(descriptor)
				: new IClientReference[0];

		// Same normalization as in initialize, except the given format is stored untrimmed.
		if (reportFormat != null && reportFormat.trim().length() > 0) {
			if ("html".equalsIgnoreCase(reportFormat)) {
				reportFormat = "html4.0";
			}
			description.reportFormat = reportFormat;
		} else {
			description.reportFormat = REPORT_FORMAT_DEF;
		}

		ApplicationDescription applicationDescription = ApplicationDescription.getApplication(aplicacao);
		String execReportFilterClass = applicationDescription.getExecReportFilterClass();
		// A filter constructor is looked up only when the application names a filter class, and it
		// must take (OutputStream, String).
		if (execReportFilterClass != null) {
			description.filterCtor = ClassLib.getClassConstructor(execReportFilterClass, OutputStream.class, String.class);
		}
		return description;
	}

	public String getReportName() {
		return this.execReport.getRelatorio();
	}

	public String getArquivo() {
		return this.execReport.getArquivo();
	}

	public List<ReportParameterData> getParametersData() {
		return this.execReport.getParams();
	}

	public int[] getClientReferenceTypes() {
		return this.execReport.getClientReferenceTypes();
	}

	public int[] getParamNameClientReferenceTypes() {
		return this.execReport.getParamNameClientReferenceTypes();
	}

	public String getReportFormat() {
		return this.reportFormat;
	}

	public Constructor<?> getFilterCtor() {
		return this.filterCtor;
	}

	public String getReportSystem() {
		return this.execReport.getReportSis();
	}

	public String getReportGroup() {
		return this.execReport.getReportGroup();
	}

	public Controller getControllerBefore() {
		return controllerBefore;
	}
}
