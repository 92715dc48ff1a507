/*
 * Reverses Encoder by unescaping HTML entities, either in a string or in named columns of records.
 * Clob columns are read into strings first. Records are changed in place and then returned.
 */
package techne.layout.propriedade;

import java.sql.Clob;
import java.sql.SQLException;
import java.util.Collection;

import org.apache.commons.lang.StringEscapeUtils;

import techne.IDataMap;

public class Decoder
{
	private static final long MAXINT = 2147483647;

	public static String decode(String value)
	{
		return StringEscapeUtils.unescapeHtml(value);
	}

	public static IDataMap decode(IDataMap rec, String ... columnNames)
	{
		for (String columnName : columnNames)
			rec.put(columnName, decode(clobToString(rec.get(columnName))));

		return rec;
	}

	public static <T extends Collection<IDataMap>> T decode(T recs, String ...indexes)
	{
		for (IDataMap rec : recs)
			decode(rec, indexes);

		return recs;
	}

	/**
	 * A Clob is read from position 1, JDBC's first character, for at most Integer.MAX_VALUE
	 * characters; any other value is cast to String.
	 */
	private static String clobToString(Object clob)
	{
		if (clob instanceof Clob)
		{
			Clob text = (Clob) clob;
			try
			{
				int length = (int) Math.min(text.length(), MAXINT);

				return text.getSubString(1l, length);
			}
			catch (SQLException e)
			{
				throw new RuntimeException(e);
			}
		}
		else
			return (String) clob;
	}
}
