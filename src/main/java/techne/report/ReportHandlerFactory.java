package techne.report;

import java.util.Map;

import techne.control.description.LinkReportDescription;

/**
 * Fábrica simples para gerar o correto report handler dado o tipo de servidor.
 * 
 */
public class ReportHandlerFactory {

	/**
	 * Null until setReportProperties runs. getReportHandlerByType throws before then, while
	 * getServerProperties returns null.
	 */
	private static Map<String, Map<String, String>> reportProperties = null;

	public static ReportHandler getReportHandlerByType(String tipo,
			LinkReportDescription desc) {
		if (reportProperties == null) {
			throw new IllegalStateException(
					"ReportProperties não foi inicializado!");
		}

		// The type is matched case-insensitively and chooses both a class in this package and its
		// key in reportProperties, e.g. "Jasper" gives techne.report.JasperReportHandler with key
		// "jasper".
		String handlerClassName = "techne.report.";
		String reportPropertyKey = null;
		if ("ORACLE".equalsIgnoreCase(tipo)) {
			handlerClassName += "OracleReportHandler";
			reportPropertyKey = "oracle";
		} else if ("JASPER".equalsIgnoreCase(tipo)) {
			handlerClassName += "JasperReportHandler";
			reportPropertyKey = "jasper";
		} else if ("SQLSERVER".equalsIgnoreCase(tipo)) {
			handlerClassName += "SQLServerReportHandler";
			reportPropertyKey = "sqlserver";
		} else if ("WORD".equalsIgnoreCase(tipo)) {
			handlerClassName += "WordReportHandler";
			reportPropertyKey = "word";
		} else {
			throw new UnsupportedOperationException(
					"Tipo de relatório não reconhecido ou suportado");
		}
		

		// init receives null when no properties were loaded under the key.
		try {
			Class<?> handlerClass = Class
					.forName(handlerClassName);

			ReportHandler handler = (ReportHandler) handlerClass.newInstance();
			handler.init(desc, reportProperties.get(reportPropertyKey));
			return handler;
		} catch (ClassNotFoundException e) {
			// reportPropertyKey cannot be null here, because unknown types already threw above.
			throw new RuntimeException("Classe " + handlerClassName
					+ ", que contém a implementação " + "para o servidor do tipo "
					+ reportPropertyKey.toUpperCase()
					+ ", não encontrada.");
		} catch (InstantiationException e) {
			// Não deve ocorrer...
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			// Não deve ocorrer
			throw new RuntimeException(e);
		}
	}

	public static Map<String, String> getServerProperties(String server) {
		if (reportProperties == null) {
			return null;
		}
		return reportProperties.get(server);
	}

	/**
	 * Deve ser invocado por uma classe responsável por carregar de alguma
	 * forma as propertyes que contêm os dados conexão com cada um dos
	 * servidores de relatório suportados. Deve ser um mapa de mapas, sendo que
	 * no primeiro nível existem as chaves: "oracle", "jasper", "sqlserver" e
	 * "word", cada uma dessas chaves mapeiam um mapa de <String, String> para
	 * seus parâmetros específicos
	 */
	public static void setReportProperties(
			Map<String, Map<String, String>> reportProperties) {
		ReportHandlerFactory.reportProperties = reportProperties;
	}

}
