/*
 * Runs ExecuteSqlFile with "/" as delimiter over a two-command script on an in-memory H2 database.
 * The first command fails, and the test checks that the failure is logged with its stack and that
 * execution goes on to the second command.
 */
package techne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

public class ExecuteSqlFileTest {

	@Test
	void failedCommandPrintsItsStackAndGoesOn() throws Exception {
		// The first command names a missing table, and the second is a valid query.
		String script = "SELECT * FROM NAO_EXISTE\n/\nSELECT 1\n/";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (Connection cn = DriverManager.getConnection("jdbc:h2:mem:executesqlfile", "sa", "")) {
			int saldo = new ExecuteSqlFile(cn, "/").execute(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)),
					new PrintStream(out, true, "UTF-8"));
			// The test expects 0 from execute for one success and one failure.
			assertEquals(0, saldo);
		}
		String log = out.toString("UTF-8");
		// The exception class and the missing table's name must both appear in the log.
		assertTrue(log.contains("JdbcSQLSyntaxErrorException") && log.contains("NAO_EXISTE"), log);
		assertTrue(log.contains("Success 1, Fail 1"), log);
	}
}
