package techne;

import java.util.Iterator;

/**
 * Iterador de texto, utilizando um caracter separador de tokens
 */
public class TokenIterator implements java.util.Iterator<String> {

	private String[] tokens;
	private int i = 0;

	public TokenIterator(String str, int separator) {
		// Turns the code point into a one-code-point string. split receives it quoted, so it
		// matches literally, and drops trailing empty tokens.
		String sep = new String(new int[] { separator }, 0, 1);
		tokens = str.split(java.util.regex.Pattern.quote(sep));
	}

	@Override
	public boolean hasNext() {
		return i < tokens.length;
	}

	@Override
	public String next() {
		return tokens[i++];

	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
