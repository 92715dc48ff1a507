package techne.report;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import techne.control.description.DescriptionOutput;
import techne.control.description.LinkReportDescription;

/**
 * Parte comum dos handlers de servidores de relatório acessados por HTTP. Os parâmetros do
 * servidor são os de Globals.initReportParameters sem o prefixo do servidor: reportServer (endereço
 * do servidor, ex.: http://host:porta), reportUrl (caminho do serviço de relatórios nesse
 * servidor), reportUserId, reportPassword e reportEncoding (codificação dos valores na URL,
 * UTF-8 quando ausente).
 */
abstract class ReportHandlerBase implements ReportHandler {

	protected LinkReportDescription desc;
	protected Map<String, String> properties;

	public void init(LinkReportDescription desc, Map<String, String> properties) {
		this.desc = desc;
		this.properties = properties;
	}

	public String getReportServer() {
		return properties.get("reportServer");
	}

	public String getReportDefaultFormat() {
		return "pdf";
	}

	/**
	 * Parte da URL, após reportServer e reportUrl, que pede o relatório da descrição com os
	 * valores dados.
	 */
	protected abstract String getReportRequest(LinkedHashMap<String, Object> valores) throws IOException;

	/**
	 * Credenciais da requisição: por padrão, autenticação HTTP básica com reportUserId e
	 * reportPassword, quando há usuário.
	 */
	protected void authenticate(HttpURLConnection connection) {
		String userId = properties.get("reportUserId");
		if (userId != null) {
			String password = properties.get("reportPassword");
			String credentials = userId + ":" + (password == null ? "" : password);
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
	}

	/**
	 * Envia a requisição ao servidor e repassa a resposta, com seu content type, pelo filtro da
	 * aplicação quando houver. Uma resposta de erro do servidor vira exceção com o texto dele. Os
	 * parâmetros vão de valores, que tem as mudanças do reportParamInjector; queryParams não as tem.
	 */
	public void handleReport(List<String> queryParams, LinkedHashMap<String, Object> valores, DescriptionOutput out) {
		String url = getReportServer() + properties.get("reportUrl");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url + getReportRequest(valores)).openConnection();
			authenticate(connection);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				InputStream error = connection.getErrorStream();
				String message = error == null ? connection.getResponseMessage()
						: new String(error.readAllBytes(), StandardCharsets.UTF_8);
				throw new RuntimeException("Erro do servidor de relatórios ao gerar o relatório "
						+ desc.getReportName() + " (HTTP " + status + "): " + message);
			}
			out.setContentType(connection.getContentType());
			// Um download (TransacaoDescription não junta o JSON da resposta ao relatório).
			out.setHeader("Content-Disposition", String.format("attachment; filename=\"%s.%s\"",
					desc.getArquivo().substring(desc.getArquivo().lastIndexOf('/') + 1), getFormat()));
			try (InputStream input = connection.getInputStream()) {
				out.pipe(input, desc.getFilterCtor(), desc.getReportFormat());
			}
		} catch (IOException e) {
			throw new RuntimeException("Problema na comunicação com o servidor de relatórios " + url + ": "
					+ e.getMessage(), e);
		}
	}

	/**
	 * O formato do relatório: "html4.0", o formato html de LinkReportDescription, é "html".
	 */
	protected String getFormat() {
		return "html4.0".equalsIgnoreCase(desc.getReportFormat()) ? "html" : desc.getReportFormat();
	}

	/**
	 * Os valores em "&nome=valor", um por elemento de um array; um valor nulo vai vazio.
	 */
	protected String encodeParameters(LinkedHashMap<String, Object> valores) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, Object> entry : valores.entrySet()) {
			Object value = entry.getValue();
			Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] { value };
			for (Object v : values) {
				result.append('&').append(encode(entry.getKey())).append('=')
						.append(encode(v == null ? "" : v.toString()));
			}
		}
		return result.toString();
	}

	protected String encode(String value) throws UnsupportedEncodingException {
		String encoding = properties.get("reportEncoding");
		return URLEncoder.encode(value, encoding == null ? "UTF-8" : encoding);
	}

}
