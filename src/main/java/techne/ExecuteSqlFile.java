/*
 * Runs a script of SQL statements against one JDBC Connection. A Scanner splits the input on the
 * configured separator, and each piece is prepared and executed in turn. The File overload and the
 * default-output overload both lead into execute(InputStream, PrintStream), which counts successes
 * and failures, carries on past a failing statement and prints a summary line. Progress messages
 * depend on traceSQL, while errors are always reported.
 */
package techne;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Scanner;

/**
 * 
 * Executa SQL commands usando Connection 
 * 
 *
 */
public class ExecuteSqlFile {
	
	private Connection cn;
	private String lineSeparator;
	private boolean traceSQL;
	/**
	 * Used to decode the script; it is the platform default unless the Charset constructor
	 * replaces it.
	 */
	private Charset charset = Charset.defaultCharset();
	
	public ExecuteSqlFile(Connection cn, String lineSeparator) {
		this.cn = cn;
		this.lineSeparator = lineSeparator;
		traceSQL = false;
	}
	
	public ExecuteSqlFile(Connection cn, String lineSeparator, boolean traceSQL) {
		this.cn = cn;
		this.lineSeparator = lineSeparator;
		this.traceSQL = traceSQL;
	}
	
	public ExecuteSqlFile(Connection cn, String lineSeparator, Charset charset) {
		// Chains to the two-argument constructor, so tracing stays off for this variant.
		this(cn, lineSeparator);
		this.charset = charset;		
	}
	
	public Charset getCharset() {
		return charset;
	}
	
	/**
	 * Executa o arquivo
	 * @return sucessos menos falhas
	 * @throws IOException
	 * @throws SQLException
	 */
	public int execute(InputStream input) throws IOException, SQLException {
		return execute(input, System.out);
	}
	
	/**
	 * Executa um script definido por um arquivo
	 * @param script
	 * @param out saída para o progresso
	 * @throws IOException
	 * @throws SQLException
	 */
	public int execute(File script, PrintStream out) throws IOException, SQLException {
		// The canonical path is resolved before the file is opened, so a missing or unreadable
		// file surfaces as an IOException from this method.
		out.printf("%nProcessando script : %s%n", script.getCanonicalFile());
		try (FileInputStream fis = new FileInputStream(script)) {
			return execute(fis, out);
		}
	}
	
	/**
	 * Executa um script definido por um InputStream
	 * @param input
	 * @param out saída para o progresso
	 * @return sucessos menos falhas
	 * @throws SQLException
	 */
	public int execute(InputStream input, PrintStream out) throws SQLException {
		
		long begin = System.currentTimeMillis();
		int success = 0;
		int fail = 0;
		boolean ok = false;
		
		printMessage(out, String.format("%nConectado em %s%n%n", cn.toString()), traceSQL);
		
		try (Scanner in = new Scanner(input, charset.name());) {
			
			// Scanner treats lineSeparator as a regular expression: with ";" the text "a;b" yields
			// the statements "a" and "b". Closing the Scanner also closes the input stream.
			in.useDelimiter(lineSeparator);
			
			while (in.hasNext()) {				
				String sql = in.next();
				printMessage(out, String.format("Executando:%n%n%s%n%n", sql), traceSQL);
				
				// Reset for every statement so that the trace line reports only the current
				// statement.
				ok = true;
				
				// A failing statement is counted and the loop continues with the next one; commits
				// are left to the connection's own mode.
				try (PreparedStatement ps = cn.prepareStatement(sql)) {
					ps.execute();
					success++;
				} catch (SQLException sqlException) {
					fail++;
					ok = false;
					// Printed only when not tracing, because tracing has already echoed the SQL
					// before it ran; the stack trace below is printed either way.
					printMessage(out, String.format("Erro executando:%n%n%s%n%n", sql), !traceSQL);
					printMessage(out, String.format("%s%n", Globals.stackTrace(sqlException)), true);
				}
				
				printMessage(out, String.format("Success: %s%n", ok), traceSQL);
			}
		}
		
		double elapsedSeconds = (System.currentTimeMillis() - begin) / 1000.0;
		
		out.printf("Success %d, Fail %d, Elapsed time : %s seconds%n%n", success, fail, elapsedSeconds);
		
		// Net score: 5 successes and 2 failures return 3, so a negative result means more
		// statements failed than succeeded.
		return success - fail;
	}
	
	private void printMessage(PrintStream out, String message, boolean shouldPrint) {
		if(shouldPrint) {
			out.print(message);
		}
	}
}
