/*
 * Implements the itemsOf parameter function: it takes exactly one argument, which must be an
 * object array, and returns its elements in order as a new list.
 */
package techne.functions;

import java.util.ArrayList;
import java.util.List;

public class ItemsOfFunction extends Function
{

	@Override
	public List<Object> apply(List<Object> args)
	{
		if (args.size() == 0 || args.size() > 1)
		{
			throw new IllegalArgumentException("Função itemsOf aceita somente um parâmetro.");
		}
		Object object = args.get(0);
		// A null argument or a primitive array such as int[] is not an Object[], so either is
		// rejected here.
		if (!(object instanceof Object[]))
		{
			throw new IllegalArgumentException("Função itemsOf deve receber um array como parâmetro.");
		}
		Object[] array = (Object[]) object;
		List<Object> items = new ArrayList<Object>();
		for (Object item : array)
		{
			items.add(item);
		}
		return items;
	}

}
