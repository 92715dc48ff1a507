package techne.report;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Relatórios do JasperReports Server, pela URL de relatórios do REST (reportUrl, ex.:
 * /jasperserver/rest_v2/reports): /arquivo.formato, sendo o arquivo do relatório no cadastro (sem a
 * barra inicial) o caminho da report unit no repositório, com os parâmetros do relatório na query;
 * autenticação básica com reportUserId e reportPassword.
 */
public class JasperReportHandler extends ReportHandlerBase {

	@Override
	protected String getReportRequest(LinkedHashMap<String, Object> valores) throws IOException {
		String parameters = encodeParameters(valores);
		return "/" + encodePath(desc.getArquivo()) + "." + encodePath(getFormat())
				+ (parameters.isEmpty() ? "" : "?" + parameters.substring(1));
	}

	private String encodePath(String path) throws IOException {
		return encode(path).replace("+", "%20").replace("%2F", "/");
	}

}
