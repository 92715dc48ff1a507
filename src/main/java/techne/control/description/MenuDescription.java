/*
 * Answers a menu search by finding the transactions that match the request query within the
 * configured application, then writing them as JSON rows of application, module, transaction and
 * title.
 */
package techne.control.description;

import java.util.ArrayList;
import java.util.List;

import techne.DataLib;
import techne.control.description.parameter.MenuParameters;
import techne.cronos.Transacao;
import techne.layout.TransacaoSearch;

public class MenuDescription implements IAjaxHandler
{
	/**
	 * Left null by the no-argument constructor and passed to the search unchanged.
	 */
	private String aplicacao;

	public MenuDescription()
	{
	}

	public MenuDescription(String aplicacao)
	{
		this.aplicacao = aplicacao;
	}
	
	public MenuParameters createRequestParameters(DescriptionInput input)
	{
		return new MenuParameters(input);
	}
	
	@Override
	public void handleRequest(DescriptionInput input, DescriptionOutput output) throws SendErrorException
	{
		MenuParameters requestParameters = createRequestParameters(input);

		List<Transacao> transacoes = TransacaoSearch.getInstance().search(requestParameters.getQuery(), aplicacao);

		List<Object[]> list = new ArrayList<Object[]>();

		for (Transacao t : transacoes)
		{
			list.add(new Object[] { t.getAplicacao(), t.getModulo(), t.getTransacao(), t.getTitulo() });
		}

		output.setContentType("application/json");
		output.setCharacterEncoding("UTF-8");
		// The invariant JSON form writes each row as an array in the order built above.
		output.print(DataLib.toInvariantJSON(list));
	}
}
