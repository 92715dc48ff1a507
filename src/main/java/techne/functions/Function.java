package techne.functions;

import java.util.List;

import techne.wrapper.FunctionWrapper;

public abstract class Function
{

	/**
	 * Retorna uma função a partir do nome contido no wrapper.
	 * 
	 * @param wrapper - Descrição de uma função do TechneServer.
	 */
	public static Function getFunctionByWrapper(FunctionWrapper wrapper)
	{
		// Only "itemsOf" is recognised, and each call returns a new instance. Any other name, null
		// included, throws IllegalArgumentException.
		String funcName = wrapper.getFuncName();
		if ("itemsOf".equals(funcName))
		{
			return new ItemsOfFunction();
		}
		else
		{
			throw new IllegalArgumentException("Nome desconhecido de função de parâmetros.");
		}
	}

	/**
	 * Aplica a função a uma lista de objetos e retorna o resultado.
	 * 
	 * @param args - Lista de objetos para aplicar a função.
	 * @return Lista de objetos resultado da aplicação da função.
	 */
	public abstract List<Object> apply(List<Object> args);

	
}
