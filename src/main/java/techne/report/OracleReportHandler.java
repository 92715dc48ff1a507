package techne.report;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;

/**
 * Relatórios do Oracle Reports, pela URL do servlet (reportUrl, ex.: /reports/rwservlet): report
 * (o arquivo do relatório no cadastro), destype=cache, desformat e, quando configurados, userid
 * (reportUserId, no formato usuario/senha@banco) e cmdkey (reportCmdKey), seguidos dos parâmetros
 * do relatório.
 */
public class OracleReportHandler extends ReportHandlerBase {

	@Override
	protected String getReportRequest(LinkedHashMap<String, Object> valores) throws IOException {
		StringBuilder request = new StringBuilder("?report=").append(encode(desc.getArquivo()))
				.append("&destype=cache&desformat=").append(encode(getFormat()));
		String userId = properties.get("reportUserId");
		if (userId != null) {
			request.append("&userid=").append(encode(userId));
		}
		String cmdKey = properties.get("reportCmdKey");
		if (cmdKey != null) {
			request.append("&cmdkey=").append(encode(cmdKey));
		}
		return request.append(encodeParameters(valores)).toString();
	}

	@Override
	protected void authenticate(HttpURLConnection connection) {
		// As credenciais vão na URL, em userid.
	}

}
