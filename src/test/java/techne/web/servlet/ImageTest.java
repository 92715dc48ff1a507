/*
 * Checks that Image.doGet refuses, with SendErrorException.BadRequest, a request whose file name
 * has the img_ prefix and the generator's pattern but ends in .txt.
 */
package techne.web.servlet;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import techne.UUIDFilenameGen;
import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;
import techne.control.description.SendErrorException;

/**
 * Image serves only the img_&lt;uuid&gt;.img files of TEMPDIR that a grid's image column writes.
 */
class ImageTest {

	@Test
	void otherFileNamesAreRefused() {
		// Only the .txt ending sets this name apart from the img_ names Image serves.
		String name = "img_" + new UUIDFilenameGen().getFilenamePattern() + ".txt";
		assertThrows(SendErrorException.BadRequest.class,
				() -> new Image().doGet(request("/techne/" + name), new DescriptionOutput(new ByteArrayOutputStream(), "UTF-8")));
	}

	/**
	 * The request answers only getRequestURI, built here from the given URI.
	 */
	private static DescriptionInput request(final String uri) {
		return new DescriptionInput() {
			@Override
			public String getRequestURI() {
				return uri;
			}
		};
	}
}
