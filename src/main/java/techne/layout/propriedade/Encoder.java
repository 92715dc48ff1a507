/*
 * HTML-escapes property text before storage; Decoder undoes it.
 */
package techne.layout.propriedade;

import org.apache.commons.lang.StringEscapeUtils;

public class Encoder
{
	public static String encode(String value)
	{
		return StringEscapeUtils.escapeHtml(value);
	}
}
