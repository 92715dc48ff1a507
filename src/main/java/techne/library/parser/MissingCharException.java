/*
 * Syntax error that lists the expected characters. The array is walked by a read-only iterator and
 * passed to StrLib.enumerableToStr with a ", " separator. The position goes on to SyntaxException.
 */
package techne.library.parser;

import java.util.Iterator;

import techne.StrLib;

public class MissingCharException extends SyntaxException {

	private static final long serialVersionUID = -8952034133766831039L;

	public MissingCharException(final int position, final char[] missingChars) {
		super("Esperado: "+StrLib.enumerableToStr(new Iterator<Character>() {
			private int pos = 0;
			
			@Override
			public boolean hasNext() {
				return pos < missingChars.length;
			}

			@Override
			public Character next() {
				return new Character(missingChars[pos++]);
			}
			
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		}, ", "), position);
	}
}
