package techne.web.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import techne.Globals;
import techne.UUIDFilenameGen;
import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;
import techne.control.description.SendErrorException;

/**
 * A grid's image column is written to TEMPDIR as img_&lt;uuid&gt;.img and served back by that name.
 */
class ImageTest {

	@Test
	void servesOnlyTemporaryImagesNamedByTheGenerator(@TempDir File dir) throws Exception {
		String tempDir = Globals.TEMPDIR;
		Globals.TEMPDIR = dir.getPath();
		try {
			String name = "img_" + new UUIDFilenameGen().getFilenamePattern() + ".img";
			byte[] image = { 1, 2, 3 };
			Files.write(new File(dir, name).toPath(), image);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			new Image().doGet(request("/techne/" + name), new DescriptionOutput(out, "UTF-8"));

			assertArrayEquals(image, out.toByteArray());
			assertThrows(SendErrorException.BadRequest.class,
					() -> new Image().doGet(request("/techne/" + name.replace(".img", ".txt")), new DescriptionOutput(out, "UTF-8")));
		} finally {
			Globals.TEMPDIR = tempDir;
		}
	}

	private static DescriptionInput request(final String uri) {
		return new DescriptionInput() {
			@Override
			public String getRequestURI() {
				return uri;
			}
		};
	}
}
