package techne.control.description.command;

import org.json.JSONException;
import org.json.JSONObject;

import techne.control.util.JavaScriptCommandLineHelper;

/**
 * Responsável por montar um comando para selecionar a linha de uma grid.
 * 
 * <p>
 * Para selecionar uma linha de uma grid, utiliza-se um objeto desta classe. Da forma que está definido atualmente este é um comando Client-Side que gera um
 * trecho de código JavaCript que executa a seleção da linha.
 * 
 * Comando Javascript gerado:
 * 
 * <pre>
 * 		selectRow(id, rowNum);
 * </pre>
 * 
 */
public class SelectRowCommand extends Command {

	private String controleId;
	private int rowNumber;

	/**
	 * Construtor da classe.
	 * 
	 * @param controleId
	 *            está referenciando o elemento (diga-se, a grid) na transação que terá sua linha selecioanda.
	 * @param rowNumber
	 *            esta dando a posição da linha na grid.
	 */
	public SelectRowCommand(String controleId, int rowNumber) {
		this.controleId = controleId;
		this.rowNumber = rowNumber;
	}

	@Override
	public JSONObject toJson() {
		try {
			// Id and row number are stored without checks and passed unchanged. The row numbering
			// base is whatever selectRow on the client expects.
			JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper("selectRow");
			helper.addParameter(controleId);
			helper.addParameter(rowNumber);
			JSONObject selectRowCommand = new JSONObject();
			selectRowCommand.put("jsCode", helper.getCode());
			return selectRowCommand;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
