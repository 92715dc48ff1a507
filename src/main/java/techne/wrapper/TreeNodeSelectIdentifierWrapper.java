/*
 * Client reference to a column of the select behind a TreeView, written as tree.column and kept
 * together with its container control.
 */
package techne.wrapper;

import java.sql.SQLException;
import java.sql.Types;

import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control.impl.MetaData;
import techne.data.description.ITypeDescription;

public class TreeNodeSelectIdentifierWrapper extends ReservedVariableIdentifierWrapper
		implements
		IClientReference
{
	private Componente cmp;

	public TreeNodeSelectIdentifierWrapper(Componente cmp,
			String variable)
	{
		super("tree", variable);
		this.cmp = cmp;
	}

	@Override
	public String toString()
	{
		return getFirst() + '.' + getSecond();
	}

	/**
	 * This overload is separate from the inherited no-argument getDataType, which always answers
	 * VARCHAR. It reads the select's column names and type descriptions, paired by index, and
	 * returns the type of the first exact, case-sensitive name match. For example, cols
	 * {"id","nome"} with "nome" gives colsDes[1]'s type. No match or an SQLException leaves
	 * VARCHAR.
	 */
	public int getDataType(Descriptor descriptor)
	{
		int dataType = Types.VARCHAR;
		try
		{
			Object[] metaData = MetaData.fromSelect(cmp, descriptor);
			String[] cols = (String[]) metaData[0];
			ITypeDescription[] colsDes = (ITypeDescription[]) metaData[1];

			for (int i = 0; i < cols.length; i++)
			{
				if (getSecond().equals(cols[i]))
				{
					dataType = colsDes[i].getType();
					break;
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return dataType;
	}

	@Override
	public int getMaxLength()
	{
		return 0;
	}

}
