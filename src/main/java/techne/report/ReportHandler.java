package techne.report;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import techne.control.description.DescriptionOutput;
import techne.control.description.LinkReportDescription;

/**
 * Interface que deve ser implementada por todos os handlers de diferentes
 * servidores de relatório (Oracle, Jasper, etc...)
 * 
 */
public interface ReportHandler {

	/**
	 * Deve ser chamada após o handler ser instanciado para a inicialização dos
	 * parâmetros do servidor onde a implementação irá trabalhar
	 * 
	 * @param desc
	 *            Descrição do relatório a ser solicitado
	 * @param properties
	 *            Mapa de parâmetros do servidor
	 */
	public void init(LinkReportDescription desc,
			Map<String, String> properties);

	/**
	 * Irá montar a chamada ao servidor de relatório e definir o output da
	 * resposta.
	 */
	public void handleReport(List<String> queryParams,
			LinkedHashMap<String, Object> valores, DescriptionOutput out);

	/**
	 * ReportHandlerFactory builds implementations by reflection through a public no-argument
	 * constructor and calls init before returning them, so handleReport may assume init already
	 * ran.
	 */
	public String getReportServer();

	public String getReportDefaultFormat();

}
