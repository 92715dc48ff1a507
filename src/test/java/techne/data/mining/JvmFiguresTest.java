/*
 * Runs two memory-reporting mains and checks the text they print. printed swaps System.out for a
 * buffer, runs the main, restores the stream even when the main throws, and returns what was
 * written.
 */
package techne.data.mining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The memory figures that the command-line mains print.
 */
class JvmFiguresTest {

	private static String printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush, so everything printed is in the buffer when it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	void mainsPrintTheMemoryOfThisJvm() {
		// \R splits on any line break, so the count does not depend on the platform's line
		// separator.
		String[] lines = printed(() -> MemoryMiner.main(new String[0])).split("\\R");
		assertEquals(2, lines.length);
		// The used figure must start with a non-zero digit, since a running JVM uses some memory.
		assertTrue(lines[0].matches("init = \\d+\\(\\d+K\\) used = [1-9]\\d*\\(\\d+K\\).*"), lines[0]);

		String pools = printed(() -> {
			try {
				techne.data.mining.jmx.Main.main(new String[0]);
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so they are wrapped and still fail the
				// test.
				throw new RuntimeException(e);
			}
		});
		assertTrue(pools.contains("(Heap memory): used "), pools);
		assertTrue(pools.contains("(Non-heap memory): used "), pools);
		// (?s) lets . match line breaks, so matches can look across the whole multi-line output.
		assertTrue(pools.matches("(?s).*Metaspace \\(Non-heap memory\\): used [1-9]\\d*K.*"), pools);
	}
}
