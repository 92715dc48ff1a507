package techne.data.mining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

/**
 * The memory figures that the command-line mains print and the diagnostics archive of JVMMiner.
 */
class JvmFiguresTest {

	private static String printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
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
		String[] lines = printed(() -> MemoryMiner.main(new String[0])).split("\\R");
		assertEquals(2, lines.length);
		assertTrue(lines[0].matches("init = \\d+\\(\\d+K\\) used = [1-9]\\d*\\(\\d+K\\).*"), lines[0]);

		String pools = printed(() -> {
			try {
				techne.data.mining.jmx.Main.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(pools.contains("(Heap memory): used "), pools);
		assertTrue(pools.contains("(Non-heap memory): used "), pools);
		assertTrue(pools.matches("(?s).*Metaspace \\(Non-heap memory\\): used [1-9]\\d*K.*"), pools);
	}

	@Test
	void diagnosticsArchive() throws Exception {
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(JVMMiner.dumpAllToZip("diag")))) {
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				entries.put(ze.getName(), zis.readAllBytes());
			}
		}
		String interfaces = new String(entries.get("diag/interfaces.txt"), StandardCharsets.UTF_8);
		assertTrue(interfaces.matches("(?s)(.*\\R)?lo \\(lo\\) UP:[^\\n]* 127\\.0\\.0\\.1/8.*"), interfaces);
		assertTrue(new String(entries.get("diag/memory.txt"), StandardCharsets.UTF_8).startsWith("HEAP: [USAGE: "));
		String threads = new String(entries.get("diag/threads.tdump"), StandardCharsets.UTF_8);
		Thread current = Thread.currentThread();
		assertTrue(threads.contains(String.format("\"%s\" Id=%d RUNNABLE", current.getName(), current.getId())), threads);
		assertTrue(threads.contains("techne.data.mining.ThreadMiner.getThreadDump("), threads);
		assertTrue(new String(entries.get("diag/heap.hprof"), 0, 18, StandardCharsets.US_ASCII).equals("JAVA PROFILE 1.0.2"));
	}
}
