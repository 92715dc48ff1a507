package techne.control.description;

import techne.control.description.parameter.ListDescriptionParametersBase;
import techne.control.description.response.ListDescriptionResponse;

/**
 * Controle (não visual) que fornece a lista para o controle visual.
 * As classes derivadas dessa classe devem definir o seu controle
 * de parâmetros e implementar (override) o método responsável
 * pelo preenchimento da lista. Esse método varia de acordo com
 * o controle visual.
 * @param P Controle de parâmetros
 * 
 */
public abstract class ListDescriptionBase<P extends ListDescriptionParametersBase> 
extends ControlJsonDescription<P> implements IListDescription<P> {
	/**
	 * Subclasses read this through getValueType, for example to convert property values before
	 * matching them.
	 */
	private int valueType;
	
	protected ListDescriptionBase(int valueType) {
		this.valueType = valueType;
	}
	
	public int getValueType() {
		return valueType;
	}
	

	@Override
	protected ListDescriptionResponse handleRequest(P requestParameters) {
		// Preenche a lista
		ListDescriptionResponse response;
		// A value lookup answers with a single record. Otherwise a page is returned, and a total
		// of zero gives a text message instead of an empty list.
		if (requestParameters.findValue()) {
			Object[] rec = getItem(requestParameters);
			response = new ListDescriptionResponse(rec);
			
		}
		else {
			IPartialList<Object[]> partialList = getList(requestParameters);
			if (partialList.getTotal() > 0)
				response = new ListDescriptionResponse(partialList);
			else
				response = new ListDescriptionResponse("Não existem registros com esse argumento");
		}
		return response;
	}
}
