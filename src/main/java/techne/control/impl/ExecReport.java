/*
 * Holds a control's report configuration, filled from two sources. initComponentReportData reads
 * the component's properties once: the parameter list, an optional parameter-name list, an
 * injector signature, report name, format, application and group. Each parameter list is parsed
 * into tokens, wrapped into references, then reduced to client references and a parallel array of
 * their data types. initVariableReportData takes application, group and report directly and,
 * outside design mode, queries the security connection for the report file, parameters and type.
 * Getters return null until the init that fills them has run.
 */
package techne.control.impl;

import java.sql.SQLException;
import java.util.List;

import techne.ValueList;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control.description.MethodSignatureParser;
import techne.data.ReportParameterData;
import techne.library.sql.structure.ExpressionTerminal;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class ExecReport implements IClientReferenceable {
	
	private boolean inited = false;
	private Componente componente;
	/**
	 * Property names given to the constructor; a null parameterNamesProperty skips the name list.
	 */
	private String parametersPropertyName;
	private String parameterNamesProperty;
	private ReferenceInfo referenceInfo;
	private ReferenceInfo paramNameReferenceInfo;
	/**
	 * Data types in the same order as clientReferences.
	 */
	private int[] clientReferenceTypes;
	private int[] paramNameClientReferenceTypes;
	private String reportSis;
	private String application;
	private String relatorio;
	private String reportFormat;
	private String arquivo;
	private String tipo;
	
	public void initComponentReportData(Descriptor descriptor) {
		// Runs once; the flag is set in finally even if parsing throws.
		if (inited) return;
		try {
			String parameters = componente.getPropriedade(parametersPropertyName);
			if (parameters == null) parameters = "";
			// true allows optional parameters in the list.
			ExpressionTerminal[] paramTokens = ValueList.parseToEnd(parameters, true);  // paramTokens: null em caso de erro de sintaxe
			if (paramTokens == null) throw new IllegalStateException("Erro de sintaxe na lista de parâmetros do controle " + componente.getNome() + ": " + parameters);
			referenceInfo = WrapLib.wrapAll(paramTokens, componente, descriptor);
			clientReferences = ValueList.getClientReferences(referenceInfo.getReferences());
			clientReferenceTypes = ValueList.getDataTypes(clientReferences);
			// The name list is parsed only when the constructor received a property name for it.
			if (parameterNamesProperty != null) {
				String parameterNames = componente.getPropriedade(parameterNamesProperty);
				if (parameterNames == null) parameterNames = "";
				// Uses the one-argument parseToEnd overload, unlike the parameter list above.
				paramTokens = ValueList.parseToEnd(parameterNames);  // paramTokens: null em caso de erro de sintaxe
				if (paramTokens == null) throw new IllegalStateException("Erro de sintaxe na lista de parâmetros do controle " + componente.getNome() + ": " + parameterNames);
				paramNameReferenceInfo = WrapLib.wrapAll(paramTokens, componente, descriptor);
				paramNameClientReferences = ValueList.getClientReferences(paramNameReferenceInfo.getReferences());
				paramNameClientReferenceTypes = ValueList.getDataTypes(paramNameClientReferences);
			}
			application = componente.getApplication(descriptor);
			String injectorProp = componente.getPropriedade("reportParamInjector");
			// Without a reportParamInjector property, paramInjector stays null.
			if (injectorProp != null) paramInjector = new MethodSignatureParser(application, injectorProp);
			relatorio = componente.getPropriedade("relatorio");
			reportFormat = componente.getPropriedade("reportFormat");
			reportSis = componente.getPropriedade("relatorioApplication");
			// An absent or empty application falls back to the component's application.
			if (reportSis == null || "".equals(reportSis)) reportSis = application;
			reportGroup = componente.getPropriedade("relatorioGrupo");
			// An absent or empty group also falls back to the component's application, not to
			// reportSis.
			if (reportGroup == null || "".equals(reportGroup)) reportGroup = application;
		} finally {
			inited = true;
		}
	}
	
	/**
	 * Ignores the inited flag and overwrites relatorio, reportSis and reportGroup; the three
	 * lookups are skipped in design mode, leaving arquivo, params and tipo as they were.
	 */
	public void initVariableReportData(String aplicacao, String grupo, String relatorio) {
		this.relatorio = relatorio;
		this.reportSis = aplicacao;
		this.reportGroup = grupo;
		if (!inDesignMode(relatorio)) {
			try {
				ISecurityConnection cnSec = ContextSecurityConnection.get();
				arquivo = cnSec.queryReportFile(aplicacao, grupo, relatorio);
				params = cnSec.queryReportParams(aplicacao, grupo, relatorio);
				tipo = cnSec.queryReportType(aplicacao, grupo, relatorio);
				// The type is stored in lower case whatever case the query returns.
				tipo = tipo.toLowerCase();
			} catch (java.sql.SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Design mode means the report name is exactly the placeholder "[relatorio]".
	 */
	public static boolean inDesignMode(String relatorio) {
		return "[relatorio]".equals(relatorio);
	}
	
	/**
	 * A "?" label becomes the component name in design mode; otherwise the "report" property, or
	 * the name in brackets, e.g. "btn1" gives "[btn1]".
	 */
	public String getLabel() {
		String label = componente.getPropriedade("label");
		if ("?".equals(label)) {
			if (componente.inDesignMode()) {
				label = componente.getNome();
			} else {
				String report = componente.getPropriedade("report");
				label = report != null ? report : "[" + componente.getNome() + "]";
			}
		}
		// Any label, resolved or not, gets " [DESIGN-MODE]" appended in design mode.
		if (componente.inDesignMode()) {
			return String.format("%s [DESIGN-MODE]", label);
		}
		return label;
	}
	
	public ExecReport(Componente componente, String parametersPropertyName, String parameterNamesProperty) {
		this.componente = componente;
		this.parametersPropertyName = parametersPropertyName;
		this.parameterNamesProperty = parameterNamesProperty;
	}

	public ReferenceInfo getReferenceInfo() {
		return referenceInfo;
	}

	public ReferenceInfo getParamNameReferenceInfo() {
		return paramNameReferenceInfo;
	}

	public int[] getClientReferenceTypes() {
		return clientReferenceTypes;
	}

	public int[] getParamNameClientReferenceTypes() {
		return paramNameClientReferenceTypes;
	}

	public String getReportSis() {
		return reportSis;
	}

	public String getApplication() {
		return application;
	}

	public String getRelatorio() {
		return relatorio;
	}

	public String getReportFormat() {
		return reportFormat;
	}

	public String getArquivo() {
		return arquivo;
	}

	public String getTipo() {
		return tipo;
	}
	
	private MethodSignatureParser paramInjector = null;
	/**
	 * Filled only by initVariableReportData outside design mode.
	 */
	private List<ReportParameterData> params;
	private IClientReference[] clientReferences;
	private IClientReference[] paramNameClientReferences;
	private String reportGroup;
	
	public MethodSignatureParser getParamInjector() {
		return paramInjector;
	}

	public List<ReportParameterData> getParams() {
		return params;
	}

	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		return clientReferences;
	}

	public IClientReference[] getParamNameClientReferences() {
		return paramNameClientReferences;
	}

	@Override
	public String getClientRefAttributeName() {
		return "parameters";
	}

	public String getReportGroup() {
		return reportGroup;
	}
	
}
