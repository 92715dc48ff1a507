package techne;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Names of the temporary image files (img_&lt;uuid&gt;.img in Globals.TEMPDIR) that the queries
 * write and the Image handler serves.
 */
public class UUIDFilenameGen extends FilenameGenerator {

	private static final Pattern FILENAME_REGEX_PATTERN =
			Pattern.compile(".*/img_[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\.img");

	private String filenamePattern = UUID.randomUUID().toString();

	@Override
	public String getFilenamePattern() {
		return filenamePattern;
	}

	public static Pattern getFilenameRegexPattern() {
		return FILENAME_REGEX_PATTERN;
	}
}
