/*
 * Fills empty databases from SQL scripts kept on the classpath. The constructor reads all
 * resources from TechneContext and tries to add an H2 jar to the classpath. loadResource counts
 * the tables visible to the resource's connected user and, only when there are none, finds the
 * script folder sql/<short name>/<driver class as path>. That folder may sit inside a jar or in a
 * plain directory; its scripts are run in order. Each script is executed by ExecuteSqlFile over
 * its own connection, taken from the resource's data source and closed afterwards.
 */
package techne.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarEntry;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.ClassLoaderLib;
import techne.ExecuteSqlFile;
import techne.context.Resource;
import techne.context.TechneContext;
import techne.data.ConnectionBase;
import techne.data.mining.DatabaseMetadataMiner;

public class DbLoader {

	private static Logger LOGGER = LoggerFactory.getLogger(DbLoader.class.getName());
	private List<Resource> resources;
	
	/**
	 * Each new instance repeats the H2 search and classpath append.
	 */
	public DbLoader() {
		resources  = TechneContext.getAllResources();
		appendH2OnClasspath();
	}
	
	/**
	 * Linear search that returns the first resource with exactly this JNDI name, or null when none
	 * matches.
	 */
	public Resource getResource(String jndiName) {
		Resource found = null;
		for (Resource r : resources) {
			if (r.getJndiName().equals(jndiName)) {
				found = r;
				break;
			}
		}
		return found;
	}
	
	public static int countTablesFromConnectedUserOnResource(Resource resource) throws SQLException, NamingException {
		Connection conn = null;
		int count = 0;
		try {
			String jndiName = resource.getJndiName();
			DataSource ds = TechneContext.getDataSource(jndiName);
			conn = ds.getConnection();
			String currentSchema = ConnectionBase.getCurrentSchema(conn);
			// A JNDI name ending in cronos, in any case, counts only tables named CR_%; any other
			// name passes a null pattern.
			String tableNamePattern = jndiName.toLowerCase().endsWith("cronos")? "CR_%" : null;
			count =DatabaseMetadataMiner.getTables(conn.getMetaData(), currentSchema, tableNamePattern).size();
		} finally {
			// Runs in finally, so the connection is released even when the lookup or count fails.
			ConnectionBase.closeConnection(conn);
		}
		return count;
	}
	
	public boolean loadResource(Resource r, PrintStream out) throws SQLException, NamingException {
		boolean success = false;
		int countTables = countTablesFromConnectedUserOnResource(r);
		// Scripts run only against an empty schema; otherwise the table count is printed, e.g. 7
		// as 07, and false is returned.
		if (countTables == 0) {
			URL urlResourceDir = getResourceDir(r);
			try {
				if (urlResourceDir == null) {
					out.print(String.format("Nenhum script encontrado para o Resource [%s] %n", r.getJndiName()));
				} else if ("jar".equals(urlResourceDir.getProtocol())) {
					try (ClassLoaderLib cll = new ClassLoaderLib(urlResourceDir)) {
						String jarUrlLocation = urlResourceDir.getPath();
						// A jar URL path has the form file:/app.jar!/sql/..., so skipping the '!'
						// and the '/' after it leaves the entry prefix sql/... inside the jar.
						String dirEntryScripts = jarUrlLocation.substring(jarUrlLocation.indexOf('!') + 2);
						out.print(String.format("**Processando arquivos ^(.*).sql$ no arquivo: %s%n", jarUrlLocation));
						
						String filterScriptsSql = "^(.*).sql$";
						List<JarEntry> entries = cll.getEntriesByFilter(dirEntryScripts,filterScriptsSql);
						
						// orders scripts by the digit that starts their file name
						Collections.sort(entries, new Comparator<JarEntry>() {
							@Override
							public int compare(JarEntry o1, JarEntry o2) {
								int n1 = extractNumber(o1.getName());
								int n2 = extractNumber(o2.getName());
								// Subtraction cannot overflow because both values are 0 to 9;
								// entries with equal digits keep their listed order, since
								// Collections.sort is stable.
								return n1 - n2;
							}

							// Reads only the single character after the last '/': 2_data.sql gives
							// 2, 10_x.sql gives 1, and a non-digit falls back to 0.
							private int extractNumber(String name) {
								int i = 0;
								try {
									int s = name.lastIndexOf('/')+1;
									String number = name.substring(s, s+1);
									i = Integer.parseInt(number);
								} catch(Exception e) {
									i = 0;
								}
								return i;
							}
						});
						
						for (JarEntry je : entries) {
							try (InputStream is = cll.getJarEntryInputStream(je.getName())) {
								out.print(String.format("Executando script dentro do jar: %s%n", je.getName()));
								// Each script overwrites success, so the method returns the
								// outcome of the last script run.
								success = load(r, is, out);
							}
						}
					}
				} else if ("file".equals(urlResourceDir.getProtocol())) {
					// Converts the URL to a URI so that the directory can be opened as a File.
					File dir = new File(URI.create(urlResourceDir.toString()));
					// Sorted by name, so the scripts run in the order of their leading digit, as in the jar branch.
					File[] files = dir.listFiles();
					Arrays.sort(files);
					for(File f : files) {
						// Selects names ending in sql; every other file in the folder is skipped.
						if (f.getName().endsWith("sql")) {
							success = load(r, f, out);
						}
					}
				} else {
					// Any protocol other than jar or file raises an unchecked exception instead of
					// loading.
					throw new RuntimeException(String.format("Protocolo %s do recurso %s n\u00e3o suportado!", urlResourceDir.getProtocol(), urlResourceDir.getPath()));
				}
			} catch (IOException e) {
				e.printStackTrace();
				e.printStackTrace(out);
			}
		} else {
			out.printf("Resource %s j&aacute; carregado com %02d tabelas!%n", r.getJndiName(), countTables);
		}
		return success;
	}

	public static String getPathResourceDir(Resource r) {
		// For short name Cronos and driver org.h2.Driver this gives sql/cronos/org/h2/Driver.
		return String.format("sql/%s/%s", r.getShortName().toLowerCase(), r.getDriverClassName().replace(".", "/"));
	}
	
	public static URL getResourceDir(Resource r) {
		String path = getPathResourceDir(r);
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// Resolved through the thread's context class loader; null when the folder is absent,
		// which loadResource reports as no scripts found.
		return classLoader.getResource(path);
	}
	
	public boolean load(Resource resource, File script, PrintStream out) throws FileNotFoundException, IOException {
		out.println(String.format("Processando arquivo : %s", script.getAbsoluteFile()));
		try (FileInputStream fis = new FileInputStream(script)) {
			return load(resource, fis, out);
		}
	}
	
	/**
	 * Takes a fresh connection per script and closes it in finally; returns true only when execute
	 * finishes without an SQLException or NamingException.
	 */
	public boolean load(Resource resource, InputStream script, PrintStream out) {
		boolean success = false;
		// Statements are split where one or more newlines are followed by a '/' and optional
		// newlines, i.e. a slash on its own line ends a statement.
		String lineSeparator = "(\\n)+/(\\n)*";
		Connection cn = null;
		try {
			Charset charset = Charset.forName("UTF-8");
			cn = TechneContext.getDataSource(resource.getJndiName()).getConnection();
			ExecuteSqlFile esf = new ExecuteSqlFile(cn, lineSeparator, charset);
			esf.execute(script, out);
			success = true;
		} catch (SQLException | NamingException e) {
			e.printStackTrace();
			e.printStackTrace(out);
		} finally {
			ConnectionBase.closeConnection(cn);
		}
		return success;
	}
	
	public List<Resource> getResources() {
		return resources;
	}

	/**
	 * Searches the wtp.deploy directory when that property is set, otherwise the .m2 folder in the
	 * user's home.
	 */
	public static void appendH2OnClasspath() {
		String wtpDeploy = System.getProperty("wtp.deploy");
		String m2Dir = String.format("%s%s%s", System.getProperty("user.home"), File.separator, ".m2");
		File dirContainsH2 = null;
		if (wtpDeploy != null) {
			dirContainsH2 = new File(wtpDeploy);
		} else if (m2Dir != null) {
			dirContainsH2 = new File(m2Dir);
		} else {
			LOGGER.warn("Diret\u00f3rio com H2 n\u00e3o encontrado!");
		}
		if (dirContainsH2 != null && dirContainsH2.exists()) {
			LOGGER.info("Procurando H2 no diret\u00f3rio : " + dirContainsH2.getAbsolutePath());
			final List<Path> found = new ArrayList<>();
			try {
				// The glob is matched against the file name alone, so h2 jars are found at any
				// depth under the start directory.
				final PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:h2*.jar");
				Path startPath = Paths.get(dirContainsH2.getCanonicalPath());
				 Files.walkFileTree(startPath, new SimpleFileVisitor<Path>() {
					 @Override
					 public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
						if (matcher.matches(file.getFileName())) {
							LOGGER.info("Arquivo encontrado: " + file.getFileName());
							found.add(file);
							// Stopping the walk at the first match leaves at most one path in
							// found.
							return FileVisitResult.TERMINATE;
						}
						return FileVisitResult.CONTINUE;
					} 
				 });
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!found.isEmpty()) {
				Path jar = found.get(0);
				// The jar is appended to java.class.path and also handed to
				// ClassLoaderLib.loadLibrary.
				String cpNew = String.format("%s%s%s", System.getProperty("java.class.path"), 
						System.getProperty("path.separator"), jar); 
				System.setProperty("java.class.path", cpNew);
				try {
					ClassLoaderLib.loadLibrary(jar.toFile().toURL());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}		
	}
}
