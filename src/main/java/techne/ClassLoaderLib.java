package techne;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Wraps one open JarFile, which close() releases; use in try-with-resources so the jar handle is
 * not leaked.
 */
public class ClassLoaderLib implements AutoCloseable {
	
	private static Logger LOGGER = LoggerFactory.getLogger(ClassLoaderLib.class.getName());
	private static final Marker FINEST = MarkerFactory.getMarker("FINEST");
	
	private static final char charSep = '/';
	private JarFile jarFile;
	
	public ClassLoaderLib(JarFile jarFile) {
		this.jarFile = jarFile;
	}
	
	public ClassLoaderLib(JarURLConnection jarUrlConnection) throws IOException {
		this(getJarFile(jarUrlConnection));
	}
	
	public ClassLoaderLib(URL jarUrl) throws UnsupportedEncodingException, IOException {
		String jarFileUrl = jarUrl.getPath();
		// getPath() of a jar URL still carries the inner "file:" scheme and the "!/" entry part;
		// chars 5..'!' keep only the file path, e.g. "file:/opt/app.jar!/lib" gives
		// "/opt/app.jar". A URL without '!' throws StringIndexOutOfBoundsException.
		String jarPath = jarFileUrl.substring(5, jarFileUrl.indexOf('!'));
		// Decoding turns escapes such as "%20" back into the spaces JarFile expects on disk.
		jarFile = new JarFile(URLDecoder.decode(jarPath, "UTF-8"));
	}
	
	// BEGIN - AutoCloseable Members
	
	@Override
	public void close() throws IOException {
		jarFile.close();
	}
	
	// END - AutoCloseable Members
	
	// BEGIN - Browsing/Enumeration
	
	/**
	 * Lista as subpastas dentro da pasta indicada. 
	 * @param dirPath Path relativo à pasta desejada, com separador de diretório (separador de pastas no Jar File é char fixo).
	 * @return List de {@link String}
	 */
	public List<String> getDirs(String dirPath) {
		// Forcing the trailing '/' keeps "lib" from also matching entries under "library/".
		if (!dirPath.endsWith(String.valueOf(charSep))) {
			dirPath = String.format("%s%s", dirPath, charSep);
		}
		int start = dirPath.length();
		Enumeration<JarEntry> jarEntries = jarFile.entries();
		ArrayList<String> list = new ArrayList<>();
		while (jarEntries.hasMoreElements()) {
			String entryName = jarEntries.nextElement().getName();
			if (!entryName.startsWith(dirPath)) {
				continue;
			}
			// Searching from the end of the prefix finds only the first level below dirPath, e.g.
			// "a/b/c.txt" under "a/" gives "a/b"; files directly in dirPath have no further '/'
			// and are skipped.
			int separatorIndex = entryName.indexOf(charSep, start);
			if (separatorIndex < 0) {
				continue;
			}
			String sub = entryName.substring(0, separatorIndex);
			// Many entries share one subfolder, so names are kept once; results include the
			// dirPath prefix and no trailing '/'.
			if (!list.contains(sub)) {
				list.add(sub);
			}
		}
		return list;
	}
	
	/**
	 * Lista os arquivos da pasta indicada. 
	 * @param dirPath Path relativo à pasta desejada, com separador de diretório (separador de pastas no Jar File é char fixo).
	 * @return List de {@link JarEntry}
	 */
	public List<JarEntry> getFiles(String dirPath) {
		if (!dirPath.endsWith("/")) {
			dirPath = String.format("%s/", dirPath);
		}
		int start = dirPath.length();
		Enumeration<JarEntry> jarEntries = jarFile.entries();
		ArrayList<JarEntry> list = new ArrayList<>();
		while (jarEntries.hasMoreElements()) {
			JarEntry jarEntry = jarEntries.nextElement();
			String entryName = jarEntry.getName();
			if (!entryName.startsWith(dirPath)) {
				continue;
			}
			if (jarEntry.isDirectory()) {
				continue;
			}
			// Only direct children are returned; any later '/' means the file sits in a subfolder.
			int separatorIndex = entryName.indexOf(charSep, start);
			if (separatorIndex >= 0) {
				continue;
			}
			list.add(jarEntry);
		}
		return list;
	}
	
	// END - Browsing/Enumeration
	
	// BEGIN - Statics
	
	public static URLConnection getConnection(String path) {
		URL url = Globals.classLoader.getResource(path);
		if (url == null) {
			throw new IllegalArgumentException(String.format("Resource não existente: %s", path));
		}
		try {
			return url.openConnection();
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static JarFile getJarFile(JarURLConnection jcn) {
		try {
			return jcn.getJarFile();
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
	}
	// END - Statics
	
	public  List<InputStream> getFilesByFilter(String dirPath, String filter) throws IOException {
		// Every stream is opened here and must be closed by the caller; they are tied to this jar
		// and stop working once it is closed.
		List<InputStream> files = new ArrayList<InputStream>();
		List<JarEntry> list = getEntriesByFilter(dirPath, filter);
		for (JarEntry je : list) {
			files.add(getJarEntryInputStream(je.getName()));
		}
		return files;
	}
	
	public List<JarEntry> getEntriesByFilter(String dirPath, String filter) throws IOException {
		List<JarEntry> matchList = new ArrayList<JarEntry>();
		List<JarEntry> all = this.getFiles(dirPath);
		for (JarEntry je : all) {
			// The filter is a regex that must match the whole entry name, dirPath included; a null
			// filter keeps every file.
			if (filter == null || je.getName().matches(filter)) {
				matchList.add(je);
			}
		}
		return matchList;
	}
	
	public InputStream getJarEntryInputStream(String entryName) throws IOException {
		return jarFile.getInputStream(jarFile.getJarEntry(entryName));
	}
	
	public static synchronized void loadLibrary(URL url) {
		// From JDK 9 on the system class loader is no URLClassLoader and takes no URL after start;
		// the library must then be on the class path already.
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		if (loader instanceof URLClassLoader) {
			loadLibrary((URLClassLoader) loader, url);
		} else {
			LOGGER.info(FINEST, String.format("Biblioteca fora do class path do sistema: %s.%n", url.getFile()));
		}
	}
	
	public static synchronized void loadLibrary(URLClassLoader loader, URL url) {
		LOGGER.info(FINEST, String.format("Carregando biblioteca: %s.%n", url.getFile()));
		try {
			// A URL already present is only logged; the break leaves this loop and addURL below
			// still runs.
			for (URL loadedUrl : Arrays.asList(loader.getURLs())) {
				if (loadedUrl.equals(url)) {
					LOGGER.warn(String.format("Biblioteca %s já carregada.%n", url.getFile()));
					break;
				}
			}
			// addURL is protected on URLClassLoader, hence the reflective call.
			Method method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
			method.setAccessible(true);
			method.invoke(loader, url);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Returns a {@link List} with the URLs of the given {@link ClassLoader} (Tomcat's and Jetty's web
	 * application class loaders are URLClassLoaders; any other gives none), without duplicates.
	 * @return List of URL from the class loader's repository
	 */
	public static synchronized List<URL> getRepositoryURLs(ClassLoader classLoader) {
		URL[] urls = classLoader instanceof URLClassLoader ? ((URLClassLoader) classLoader).getURLs() : new URL[0];
		
		//Remove duplicates and return
		List<URL> list = Arrays.asList(urls);
		Set<URL> set = new HashSet<URL>(list);
		return new ArrayList<URL>(set);
	}

	/**
	 * Every repository URL is added to the system class loader.
	 */
	public static void loadRepository(ClassLoader classLoader) {
		try {
			List<URL> urls = ClassLoaderLib.getRepositoryURLs(classLoader);
			for (URL url : urls) {
				ClassLoaderLib.loadLibrary(url);
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
