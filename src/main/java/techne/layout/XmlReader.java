/*
 * Loads layout XML documents from either a jar or the file system and hands each parsed Document,
 * with its screen pattern, to a caller-supplied handler. The constructor fixes one IStrategy. Each
 * read method walks a base directory: XMLs directly inside it belong to the factory pattern, and
 * its subdirectories are named after other patterns, each name converted with PadTela.get.
 * Failures are reported as counts: a parse error or a handler returning false adds one per file,
 * and directory handlers return counts that are summed upward. Small adapters bind the pattern and
 * module to the generic per-file callback.
 */
package techne.layout;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import techne.ClassLoaderLib;
import techne.Globals;
import techne.StrLib;
import techne.XmlLib;
import techne.cronos.PadTela;
import techne.cronos.impexp.Paths;

public class XmlReader {

	private String basePath;
	private String homePackage;
	private IStrategy strategy;
	
	public XmlReader(String basePath, String homePackage) {
		this.basePath = basePath;
		this.homePackage = homePackage;
		// createStrategy reads basePath and homePackage, so both must be assigned before this
		// line; the choice then holds for every later read.
		this.strategy = createStrategy();
	}
	
	// LOGGER
	
	private static Logger LOGGER = LoggerFactory.getLogger(XmlReader.class.getName());
	
	// Bloco
	
	public void readBlocos(final IBlocoHandler blocoHandler) {
		
		final IStrategy strategy = this.strategy;
		final String blocoPath = Paths.getBlocoPath(homePackage, basePath);

		// Factory-pattern XMLs are read before the pattern subdirectories. The error counts from
		// both are discarded.
		String fabricaPath = Paths.getBlocoPadraoPath(blocoPath, PadTela.FABRICA);
		strategy.readXmls(fabricaPath, createXmlHandler(PadTela.FABRICA, blocoHandler));
		
		// Blocos padrões (dind)
		
		IDirHandler dirHandler = new IDirHandler() {
			
			@Override
			public int handle(String dir) {
				
				// Each subdirectory name is taken as a pattern name and mapped with PadTela.get.
				PadTela padTela = PadTela.get(dir);
	            String padraoPath = Paths.getBlocoPadraoPath(blocoPath, padTela);
	            return strategy.readXmls(padraoPath, createXmlHandler(padTela, blocoHandler));
			}
		};
		
		strategy.readDirs(blocoPath, dirHandler);
	}
	
	// Transacao
	
	public int readTransacoes(final ITransacaoHandler transacaoHandler, final boolean toLog) {
		
		final IStrategy strategy = this.strategy;
		final String dataPath = Paths.getDataPath(homePackage, basePath);
		
		final String transPath = Paths.getTransPath(dataPath);
		// The result is the sum, over all modules, of errors from each module directory and all
		// its pattern subdirectories.
		return strategy.readDirs(transPath, new IDirHandler() {
			
			@Override
			public int handle(final String modulo) {
				
				int errorCount = 0;
				
				String moduloPath = String.format("%s/%s", transPath, modulo);
				// XML files lying directly in the module directory are treated as belonging to the
				// factory pattern.
				errorCount += strategy.readXmls(moduloPath, createXmlHandler(modulo, PadTela.FABRICA, transacaoHandler, toLog));
				
				errorCount += strategy.readDirs(moduloPath, new IDirHandler() {
				
					@Override
					public int handle(String padrao) {
						String padraoPath = String.format("%s/%s", moduloPath, padrao);
						PadTela padTela = PadTela.get(padrao);
						return strategy.readXmls(padraoPath, createXmlHandler(modulo, padTela, transacaoHandler, toLog));
					}
				});
				
				return errorCount;
			}
		});
	}
	
	/**
	 * Reads one named transaction for one module: the factory-pattern file, plus the same file
	 * under each pattern subdirectory. Handlers are called with autocreate false.
	 */
	public void readTransacoes(
			final String modulo,
			final String transacao,
			final ITransacaoHandler transacaoHandler) {

		final IStrategy strategy = this.strategy;
		final String dataPath = Paths.getDataPath(homePackage, basePath);
		final String transPath = Paths.getTransPath(dataPath);
		
		strategy.readDirs(transPath, new IDirHandler() {
			
			@Override
			public int handle(final String dir) {
				
				// Every directory under transPath is visited, but only the one named exactly
				// modulo is processed, so modulo must be non-null.
				if (!modulo.equals(dir)) return 0;
				int errorCount = 0;
				String moduloPath = String.format("%s/%s", transPath, modulo);

				String moduloPadraoPath = Paths.getModuloPadraoPath(transPath, modulo, PadTela.FABRICA);
                String transacaoFilePath = Paths.getTransacaoFilePath(moduloPadraoPath, transacao);
                // readXml returns null for a missing file, so patterns that lack this transaction
                // are skipped without counting an error.
                Document doc = strategy.readXml(transacaoFilePath);
                if (doc != null) {
	                boolean success = transacaoHandler.handle(modulo, PadTela.FABRICA, doc, transacaoFilePath, false);
	                if (!success) {
	                	errorCount++;
	                }
                }
				
				strategy.readDirs(moduloPath, new IDirHandler() {
				
					@Override
					public int handle(String padrao) {
						
						int errorCount = 0;
						PadTela padTela = PadTela.get(padrao);
						
						String moduloPadraoPath = Paths.getModuloPadraoPath(transPath, modulo, padTela);
		                String transacaoFilePath = Paths.getTransacaoFilePath(moduloPadraoPath, transacao);
		                
		                Document doc = strategy.readXml(transacaoFilePath);
		                if (doc != null) {
			                boolean success = transacaoHandler.handle(modulo, padTela, doc, transacaoFilePath, false);
			                if (!success) {
			                	errorCount++;
			                }
		                }
		                
		                return errorCount;
					}
				});
				
				return errorCount;
			}
		});
	}
	
	// Menu
	
	public void readMenus(final IMenuHandler menuHandler) {
		
		final IStrategy strategy = this.strategy;
		final String menuPath = Paths.getMenuPath(homePackage, basePath);
		
        String fabricaPath = Paths.getMenuPadraoPath(menuPath, PadTela.FABRICA);
        strategy.readXmls(fabricaPath, createXmlHandler(PadTela.FABRICA, menuHandler));
        
        // Menus padrões (dind)
        
        IDirHandler dirHandler = new IDirHandler() {
			
			@Override
			public int handle(String dir) {
				
				PadTela padTela = PadTela.get(dir);
	            String padraoPath = Paths.getMenuPadraoPath(menuPath, padTela);
	            return strategy.readXmls(padraoPath, createXmlHandler(padTela, menuHandler));
			}
		};
		
        strategy.readDirs(menuPath, dirHandler);
	}
	
	// IStrategy
	
	private IStrategy createStrategy() {
		// Jar reading is chosen only when basePath is empty and the application XML resource is
		// served through a jar connection. Every other case uses the file system.
		if (StrLib.isEmpty(basePath)) {
			String applicationXmlFilePath = Paths.getApplicationXmlFilePath(homePackage, basePath);
			URLConnection cn = ClassLoaderLib.getConnection(applicationXmlFilePath);
			if (cn instanceof JarURLConnection) {
				JarFile jarFile = ClassLoaderLib.getJarFile((JarURLConnection)cn);
				return new JarStrategy(jarFile);
			}
		}
		
		return new FileSystemStrategy();
	}
	
	private class JarStrategy implements IStrategy {
		
		private JarFile jarFile;
		private ClassLoaderLib classLoaderLib;
		
		public JarStrategy(JarFile jarFile) {
			this.jarFile = jarFile;
			this.classLoaderLib = new ClassLoaderLib(jarFile);
		}
		
		// IStrategy

		@Override
		public Document readXml(String filePath) {
			// A missing entry gives null. An entry that fails to read or parse throws
			// RuntimeException, unlike readXmls, which logs and counts the failure.
			JarEntry jarEntry = jarFile.getJarEntry(filePath);
			if (jarEntry == null) {
				return null;
			} else {
				try {
					return getDocument(jarEntry);
				} catch (IOException e) {
					throw new RuntimeException(e);
				} catch (SAXException e) {
					throw new RuntimeException(e);
				}
			}
		}

		@Override
		public int readXmls(String path, IXmlHandler xmlHandler) {
			
			int errorCount = 0;
			
			// Entries come from the jar's listing under path as supplied by ClassLoaderLib.
			for (JarEntry jarEntry : classLoaderLib.getFiles(path)) {
				
				Document doc;
				try {
					// A file that fails to parse is logged and skipped, and it adds one to
					// errorCount.
					doc = getDocument(jarEntry);
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
					errorCount++;
					continue;
				}
				
				// A handler returning false adds one to errorCount without stopping the loop.
				boolean success = xmlHandler.handle(doc, jarEntry.getName());
				if (!success) {
					errorCount++;
				}
			}
			
			return errorCount;
		}

		@Override
		public int readDirs(String path, IDirHandler dirHandler) {
			int errorCount = 0;
			
			for(String dir : classLoaderLib.getDirs(path)) {
				
				// Example: for path "x/trans" and a listed dir "x/trans/mod1", removeStart leaves
				// "/mod1" and stripStart gives "mod1", the bare name that directory handlers
				// expect.
				String dirNome = StringUtils.removeStart(dir, path);
				dirNome = StringUtils.stripStart(dirNome, "/");
				
				errorCount += dirHandler.handle(dirNome);
			}
			
			return errorCount;
		}
		
		// JarStrategy
		
		private Document getDocument(JarEntry jarEntry) throws IOException, SAXException {
			// The finally block closes the stream whether parsing succeeds or throws.
			InputStream stream = jarFile.getInputStream(jarEntry);
			try {
				return XmlLib.parseXml(stream);
			} finally {
				stream.close();
			}
		}
	}
	
	private class FileSystemStrategy implements IStrategy {

		public FileSystemStrategy() {
		}

		@Override
		public Document readXml(String filePath) {

			File file = getFile(filePath);
			// A missing file yields null, matching JarStrategy.
			if (!file.exists()) {
				return null;
			}

			return XmlLib.parseXml(file);
		}

		@Override
		public int readXmls(String path, IXmlHandler xmlHandler) {
			int errorCount = 0;

			// Verifica a existência da pasta

			File dir = getFile(path);
			// A missing directory counts as zero errors, so an absent pattern folder is not a
			// failure.
			if (!dir.exists()) {
				return errorCount;
			}

			// Padroes
			
			FilenameFilter filterOnlyXml = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// The extension check ignores case, so "a.XML" is accepted.
					return name.toLowerCase().endsWith(".xml");
				}
			};
			
			for (File f : dir.listFiles(filterOnlyXml)) {
				// Directories whose names end in .xml pass the filter but are skipped by this
				// check.
				if (f.isFile()) {
					// success stays false on a null document or an exception. Each of these, like
					// a handler returning false, adds one error.
					boolean success = false;
					
					try {
    					// The handler receives the canonical path, not the path as given.
    					String canonicalPath = f.getCanonicalPath();
    					Document doc = XmlLib.parseXml(f);
    					if (doc != null) {
    						success = xmlHandler.handle(doc, canonicalPath);
    					}
					} catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
					}
					
					if (!success) {
						errorCount++;
					}
				}
			}
			
			return errorCount;
		}

		@Override
		public int readDirs(String path, IDirHandler dirHandler) {
			int errorCount = 0;
			File parent = getFile(path);
            if (parent.exists()) {
                for(File dir : parent.listFiles()) {
                    if (dir.isDirectory()) {
                        // Only directories are passed on, by bare name; plain files are ignored
                        // here.
                        errorCount += dirHandler.handle(dir.getName());
                    }
                }
            }
            
            return errorCount;
		}
		
		private File getFile(String path) {
			// Class-loader resources take priority, and a found resource URL is turned into a File
			// through its URI. When none is found, path is used directly, with relative paths
			// resolving against the working directory.
			URL url = Globals.classLoader.getResource(path);
			if (url != null) {
				URI uri;
				try {
					uri = url.toURI();
				} catch (URISyntaxException e) {
					throw new RuntimeException(e);
				}

				return new File(uri);
			}

			return new File(path);
		}
	}
	
	/**
	 * Both strategies implement the same three operations, so the read methods need not know
	 * whether data sits in a jar or on disk. readXml returns null for a missing file, while the
	 * other two return error counts.
	 */
	private interface IStrategy {
		
		Document readXml(String filePath);
		int readXmls(String path, IXmlHandler xmlHandler);
		int readDirs(String path, IDirHandler handler);
	}
	
	// IDirHandler
	public interface IDirHandler {
		/**
		 * Returns an error count that the caller adds to its own.
		 */
		int handle(String dir);
	}
	
	// IXmlHandler
	public interface IXmlHandler {
		/**
		 * Returns false to have the file counted as an error.
		 */
		boolean handle(Document doc, String filePath);
	}
	
	// IBlocoHandler
	
	public interface IBlocoHandler {
		boolean handle(PadTela padTela, Document doc, String filePath);
	}
	
	/**
	 * Adapts a block handler to the per-file callback by fixing its pattern.
	 */
	private static IXmlHandler createXmlHandler(final PadTela padTela, final IBlocoHandler blocoHandler) {
		return new IXmlHandler() {
			
			@Override
			public boolean handle(Document doc, String filePath) {
				return blocoHandler.handle(padTela, doc, filePath);
			}
		};
	}
	
	// ITransacaoHandler
	
	public interface ITransacaoHandler {
		/**
		 * Only this five-argument form is called within this class.
		 */
		boolean handle(String modulo, PadTela padTela, Document doc, String filePath, boolean autocreate);
		boolean handle(String modulo, PadTela padTela, Document doc, String filePath);
	}
	
	private static IXmlHandler createXmlHandler(
			final String modulo, final PadTela padTela,
			final ITransacaoHandler transacaoHandler, final boolean toLog) {

		return new IXmlHandler() {
			
			@Override
			public boolean handle(Document doc, String filePath) {
				// Handlers from this adapter pass true for autocreate, while the
				// single-transaction read passes false.
				return transacaoHandler.handle(modulo, padTela, doc, filePath, true);
			}
		};
	}
	
	// IMenuHandler
	
	public interface IMenuHandler {
		boolean handle(PadTela padTela, Document doc, String filePath);
	}
	
	/**
	 * Same adaptation as for blocks, fixing the pattern for a menu handler.
	 */
	private static IXmlHandler createXmlHandler(final PadTela padTela, final IMenuHandler menuHandler) {
		return new IXmlHandler() {
			
			@Override
			public boolean handle(Document doc, String filePath) {
				return menuHandler.handle(padTela, doc, filePath);
			}
		};
	}
}
