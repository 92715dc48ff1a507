/*
 * Client reference for variables such as grid.checked or grid.values, reported as SQL ARRAY with a
 * maximum length taken from the named grid control.
 */
package techne.wrapper;

import java.sql.Types;

import techne.control.base.Componente;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ReservedVariableIdentifier;

public class GridPanelIdentifierWrapper extends ReservedVariableIdentifierWrapper
		implements
		IClientReference
{

	private int maxLength;

	public GridPanelIdentifierWrapper(String referencia,
			String parametro,
			int maxLength)
	{
		super(referencia, parametro);
		this.maxLength = maxLength;
	}

	@Override
	public int getDataType()
	{
		return Types.ARRAY;
	}

	@Override
	public int getMaxLength()
	{
		return maxLength;
	}

	@Override
	public String toString()
	{
		return getFirst() + '.' + getSecond();
	}

	/**
	 * Looks the control up by the first word, e.g. "grid" in "grid.checked", and reads its
	 * maxLength setting. Returns 0 when no tree is given or the control is absent.
	 */
	public static int getMaxLength(ReservedVariableIdentifier reservedVariableIdentifier,
			ComponenteTree componentes)
	{
		if (componentes == null)
		{
			return 0;
		}
		String columnName = reservedVariableIdentifier.getFirstWord();
		Componente componente = componentes.find(columnName);
		if (componente == null)
		{
			return 0;
		}
		return componente.getNonNegative("maxLength", 0);
	}

}
