/*
 * Subclasses supply a filename pattern; the static regex lookup throws
 * UnsupportedOperationException.
 */
package techne;

import java.util.regex.Pattern;

public abstract class FilenameGenerator {
	
	public abstract String getFilenamePattern();
	
	public static Pattern getFilenameRegexPattern() {
		throw new UnsupportedOperationException();
	}
}
