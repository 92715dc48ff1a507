package techne.report;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Relatórios do SQL Server Reporting Services, pelo acesso por URL (reportUrl, ex.: /ReportServer):
 * o caminho do relatório no servidor (o arquivo do relatório no cadastro, sem a barra inicial),
 * rs:Command=Render e rs:Format, seguidos dos parâmetros do relatório; autenticação básica com
 * reportUserId e reportPassword.
 */
public class SQLServerReportHandler extends ReportHandlerBase {

	@Override
	protected String getReportRequest(LinkedHashMap<String, Object> valores) throws IOException {
		return "?" + encode("/" + desc.getArquivo()) + "&rs:Command=Render&rs:Format=" + encode(desc.getReportFormat())
				+ encodeParameters(valores);
	}

}
