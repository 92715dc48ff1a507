/*
 * Describes one transaction page, identified by application, module, name and PadTela level, as a
 * component tree plus a layout tree, and serves it over requests. The static
 * getTransacaoDescription resolves a description: it checks TransacaoDescriptionCache, then walks
 * the PadTela hierarchy reading XML per level and inserting each document through loadXml, falls
 * back to a database id lookup, builds the description from the id and caches it. init runs on
 * every description produced by getTransacaoDescription(Transacao, ...), before use. render writes
 * lazily formatted bytes kept in the instance's byte cache, and doPost dispatches on reserved
 * request parameters and answers in JSON or CSV.
 */
package techne.control.description;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.w3c.dom.Document;

import techne.DataLib;
import techne.Globals;
import techne.StrLib;
import techne.TechneException;
import techne.TextOutputStream;
import techne.Tree;
import techne.ValueList;
import techne.XmlLib;
import techne.control.Block;
import techne.control.base.ClasseControle;
import techne.control.base.Classes;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.Pagina;
import techne.control.description.command.RedirectCommand;
import techne.control.description.parameter.PaginaDescriptionParameters;
import techne.control.description.response.DescriptionResponse;
import techne.control.description.response.PaginaBeforeResponse;
import techne.control.description.response.QueryDescriptionResponse;
import techne.control2.GridPanelField;
import techne.control2.editorGridField.EditorGridField;
import techne.control2.gridPanelField.CheckBoxColumn;
import techne.control2.gridPanelField.ImageField;
import techne.cronos.PadTela;
import techne.cronos.impexp.Paths;
import techne.cronos.impexp.entities.Transacao;
import techne.data.description.ApplicationDescription;
import techne.format.Formatter;
import techne.format.HtmlFormatterBase;
import techne.format.IPaginaWrapper;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;
import techne.layout.builder.TransacaoBuilder;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.library.Predicate;
import techne.library.TechneCollections;
import techne.library.sql.structure.ExpressionTerminal;
import techne.library.sql.structure.SessionVariableIdentifier;
import techne.plugin.PluginPropriedades;
import techne.wrapper.SessionVariableIdentifierWrapper;

public class TransacaoDescription implements Descriptor
	{
		private static final Logger LOGGER = LoggerFactory.getLogger(TransacaoDescription.class.getName());
		/**
		 * Marker that tags the verbose log lines, so they can be filtered apart from the plain
		 * info and warn messages.
		 */
		private static final Marker FINEST = MarkerFactory.getMarker("FINEST");
		
		/**
		 * Formatted page bytes, filled by whichever render overload runs first and then reused as
		 * is. The first call's formatter, encoding and context path decide the bytes that every
		 * later call writes. The copy constructor clones the array.
		 */
		private byte[] cache = null;
		
		private String aplicacao;
		
		@Override
		public String getAplicacao ()
			{
				return aplicacao;
			}
		
		public void setAplicacao (String aplicacao)
			{
				this.aplicacao = aplicacao;
			}
		
		/**
		 * PadTela level this description was built for; createBlocksInnerControls passes it when
		 * it rebuilds block controls and layouts.
		 */
		private PadTela padrao;
		
		@Override
		public PadTela getPadrao ()
			{
				return padrao;
			}
		
		public void setPadrao (PadTela padTela)
			{
				padrao = padTela;
			}
		
		/**
		 * Last-change stamp: the dataAlteracao constructor argument, or the creation time for
		 * descriptions made by createEmpty.
		 */
		private Date stamp;
		
		@Override
		public Date getStamp ()
			{
				return stamp;
			}
		
		/**
		 * Not set by the field constructors, only by setId or the copy constructor. doPost uses it
		 * as the transaction key when saving or resetting user preferences.
		 */
		private UUID id;
		
		@Override
		public UUID getId ()
			{
				return id;
			}
		
		@Override
		public void setId (UUID transId)
			{
				this.id = transId;
			}
		
		private String modulo;
		
		public String getModulo ()
			{
				return modulo;
			}
		
		public void setModulo (String modulo)
			{
				this.modulo = modulo;
			}
		
		/**
		 * Transaction name. The full constructor takes it from the root component's name when it
		 * is null and otherwise requires the two to match.
		 */
		private String transacao;
		
		@Override
		public String getNome ()
			{
				return transacao;
			}
		
		private ComponenteTree componentes;
		
		@Override
		public ComponenteTree getComponentes ()
			{
				return componentes;
			}
		
		@Override
		public void setComponentes (ComponenteTree componentes)
			{
				this.componentes = componentes;
			}
		
		private LayoutTree layouts;
		
		@Override
		public LayoutTree getLayouts ()
			{
				return layouts;
			}
		
		@Override
		public void setLayouts (LayoutTree layouts)
			{
				this.layouts = layouts;
			}
		
		/**
		 * Set by getTransacaoDescription to true when at least one PadTela level in the hierarchy
		 * produced an XML document.
		 */
		private boolean hasXml;
		
		/**
		 * @return Indica se alguma parte vem de um XML
		 */
		public boolean getHasXml ()
			{
				return hasXml;
			}
		
		/**
		 * getTransacaoDescription starts this at true and clears it when the FABRICA level of the
		 * hierarchy yields no XML document.
		 */
		private boolean existsDocFabrica = false;
		
		/**
		 * Verdadeiro se existe uma versão FABRICA (documento xml) da transação
		 */
		public boolean existsDocFabrica() {
			return this.existsDocFabrica;
		}
		
		@Override
		public boolean isMenu ()
			{
				return getRoot().isMenu();
			}
		
		/**
		 * Casts the component tree's root, so a tree whose root is not a Pagina fails here with
		 * ClassCastException. isMenu, execPaginaControllerBefore and doPost all go through this.
		 */
		@Override
		public Pagina getRoot()
			{
				return (Pagina) this.componentes.findRoot();
			}
		
		/**
		 * Asks the layout store whether the transaction is excluded. The store call takes
		 * transacao before modulo, the reverse of this method's parameters. An SQLException is
		 * rethrown unchecked.
		 */
		public static boolean isBlockedTransaction (String aplicacao, String modulo, String transacao)
			{
				try
					{
						final ILayoutConnection cn = LayoutConnection.get();
						return cn.isTransacaoExcluida(aplicacao, transacao, modulo);	
					}
				catch (SQLException e) {throw new RuntimeException(e);}				
			}
		
		/**
		 * Returns null when the transaction is blocked or has neither an XML document nor a
		 * database id. Blank or null arguments throw IllegalArgumentException before the cache is
		 * consulted. With Globals.IGNORE_CACHE set, it never reads or writes the cache, so each
		 * call reloads.
		 */
		public static TransacaoDescription getTransacaoDescription (String aplicacao, String modulo, String transacao, PadTela padTela)
			throws SQLException
			{
				boolean hasXml = false;
				boolean existsDocFabrica = true;
				checkArguments(aplicacao, modulo, transacao);
				
				// The cache lookup takes transacao before modulo, unlike this method's own
				// parameter order.
				TransacaoDescription description = Globals.IGNORE_CACHE ? null : TransacaoDescriptionCache.get(aplicacao, transacao, modulo, padTela);
				if (description == null)
					{
						LOGGER.info(String.format("Iniciando carregamento de transação (XML): %s.%s.%s:%s", aplicacao, modulo, transacao, padTela));
						
						UUID transId = null;
						// An empty or missing cronos.dataroot makes readXml load the files through
						// Globals.classLoader instead of from the file system.
						final String basePath = System.getProperty("cronos.dataroot");
						Document doc = null;
						
						if (isBlockedTransaction(aplicacao, modulo, transacao))
							return null;
						
						// Each level that yields a document is inserted through loadXml. transId
						// is overwritten per level, so the id returned for the last level with XML
						// is the one used below.
						for (PadTela padrao : Pagina.queryPadraoHierarq(padTela, true))
							{
								doc = readXml(aplicacao, modulo, transacao, padrao, basePath);
								
								if (padrao.equals(PadTela.FABRICA) && doc == null) {
									existsDocFabrica = false;
								}
								
								if (doc != null)
									{
										hasXml = true;
										transId = loadXml(aplicacao, modulo, transacao, padrao, doc);
									}				
							}				
						// No level produced XML, so the transaction must already exist in the
						// layout store. Only there is the lookup by name tried.
						if (transId == null)
							{
								LOGGER.warn(FINEST, String.format("Transação não encontrada (XML): %s.%s.%s:%s", aplicacao, modulo, transacao, padTela));
								LOGGER.info(FINEST, String.format("Iniciando carregamento de transação (DB): %s.%s.%s:%s", aplicacao, modulo, transacao, padTela));
								
								transId = queryTransId(aplicacao, modulo, transacao);
								if (transId == null)
									{
										LOGGER.warn(String.format("Transação não encontrada (DB): %s.%s.%s:%s", aplicacao, modulo, transacao, padTela));
										return null;
									}
							}
						
						LOGGER.info(String.format("Transação carregada: %s.%s.%s:%s", aplicacao, modulo, transacao, padTela));
						
						description = Classes.TransacaoDescription.queryTransacaoDescription(transId, padTela);
						
						// The XML flags are copied onto the built description so callers can see
						// where it came from. They are not stored in the layout store.
						if (description != null)
							{
								description.hasXml = hasXml;
								description.existsDocFabrica = existsDocFabrica;
							}
						
						// Only non-null descriptions are cached, so a missing transaction is
						// looked up again on the next call.
						if (description != null && !Globals.IGNORE_CACHE)
							{
								LOGGER.info(FINEST, String.format("Transação adicionada ao cache: %s.%s.%s:%s", aplicacao, modulo, transacao, padTela));
								TransacaoDescriptionCache.set(description);	
							}
					}
				
				return description;
			}
		
		/**
		 * Throws IllegalArgumentException on the first null or whitespace-only argument; the true
		 * result is never needed by the caller.
		 */
		private static boolean checkArguments (String... args)
			{
				for(String arg : args)
					if(arg == null || arg.trim().isEmpty())
						throw new IllegalArgumentException("Parâmetro inválido!");
				
				return true;
			}
		
		/**
		 * Picks at most one XML document for one PadTela level. For a custom application, the
		 * factory application's homePackage builds the main and FABRICA paths and the custom one
		 * builds customPath. For a factory application, its custom application, if any, supplies
		 * customPath. Module "__menu" uses menu file paths instead of transaction paths. A missing
		 * file leaves its document null.
		 */
		public static Document readXml (String aplicacao, final String modulo, final String transacao, PadTela padrao, String basePath)
			{
				ApplicationDescription applicationDescription = ApplicationDescription.getApplication(aplicacao);
				ApplicationDescription customAppDescription = null;
				boolean isCustom = false;

				if (applicationDescription.isCustom())
					{
						customAppDescription = applicationDescription;
						applicationDescription = customAppDescription.getFactoryApplicationDescription();
						isCustom = true;
					}
				else
					{
						customAppDescription = applicationDescription.getCustomApplicationDescription();
					}

				String homePackage = applicationDescription.getHomePackage();
				String customHomePackage = null;

				// Paths cannot be built without the factory homePackage, so this is an error
				// instead of a null result.
				if (homePackage == null)
					{
						throw new IllegalStateException(String.format("A aplicação '%s' não possui a propriedade 'homePackage' definida", applicationDescription.getName()));
					}
				
				if(customAppDescription != null)
					customHomePackage = customAppDescription.getHomePackage();
				
				String path, customPath = null, fabricaPath = null;

				if ("__menu".equals(modulo))
					{
						path = Paths.getMenuFilePath(homePackage, basePath, padrao, transacao);
						fabricaPath = Paths.getMenuFilePath(homePackage, basePath, PadTela.FABRICA, transacao);

						if(customHomePackage != null)
							customPath = Paths.getMenuFilePath(customHomePackage, basePath, padrao, transacao);
					}
				else
					{
						path = Paths.getTransacaoFilePath(homePackage, basePath, modulo, padrao, transacao);
						fabricaPath = Paths.getTransacaoFilePath(homePackage, basePath, modulo, PadTela.FABRICA, transacao);
					
						if(customHomePackage != null)
							customPath = Paths.getTransacaoFilePath(customHomePackage, basePath, modulo, padrao, transacao);
					}
				Document resultDoc = null;
				Document customDoc = null;
				Document fabricaDoc = null;
				Document doc;
				
				// An empty basePath parses through Globals.classLoader; otherwise the paths are
				// parsed as file locations under basePath.
				if(StrLib.isEmpty(basePath))
					{
						doc = XmlLib.parseXml(path, Globals.classLoader);
						if (fabricaPath != null)
							fabricaDoc = XmlLib.parseXml(fabricaPath, Globals.classLoader);
						if (customPath != null)
							customDoc = XmlLib.parseXml(customPath, Globals.classLoader);
					}
				else
					{
						doc = XmlLib.parseXml(path);
						fabricaDoc = XmlLib.parseXml(fabricaPath);
						if (customPath != null)
							customDoc = XmlLib.parseXml(customPath);
					}
				
				// Custom application at a non-FABRICA level: the custom document is returned, but
				// the request is Forbidden when the factory document exists and aplicacao differs
				// from the factory application's name.
				if (isCustom && !padrao.equals(PadTela.FABRICA))
					{
						if(fabricaDoc != null && !aplicacao.equals(applicationDescription.getName()))
							throw new SendErrorException.Forbidden("acesso proibido");
						
						resultDoc = customDoc;
					}
				else if(!isCustom)
					{
						if (padrao.equals(PadTela.FABRICA))
							resultDoc = doc;
						else if(fabricaDoc != null)
							resultDoc = customDoc;
					}
		
				return resultDoc;
			}
		
		/**
		 * Stores the parsed document in the layout store through Classes.Transacao.insert and
		 * returns the transaction id it yields. IO and SQL failures are rethrown unchecked.
		 */
		private static UUID loadXml (String aplicacao, final String modulo, final String transacao, PadTela padrao, Document doc)
			{
				Transacao t = new Transacao(aplicacao, true);
				try
					{
						return Classes.Transacao.insert(t, doc, modulo, transacao, padrao);	
					}
				catch (IOException e) {throw new RuntimeException(e);}
				catch (SQLException e) {throw new RuntimeException(e);}
			}
		
		/**
		 * Resolves the id by application, module and name, then delegates. An unknown name gives a
		 * null id, which the delegate rejects with RuntimeException.
		 */
		public static TransacaoDescription queryTransacaoDescription (String aplicacao, String modulo, String transacao, PadTela padTela, ClassesTrees classest)
			throws SQLException
			{
				final UUID transId = queryTransId(aplicacao, modulo, transacao);
				return queryTransacaoDescription(transId, padTela, classest);
			}
		
		/**
		 * Queries the stored records for this PadTela and swaps in the given class trees. It
		 * builds a layout Transacao over a one-level PadTela tree and fills missing properties for
		 * that tree before choosing the description.
		 */
		public static TransacaoDescription queryTransacaoDescription (final UUID transId, PadTela padTela, ClassesTrees classest)
			throws SQLException
			{
				if (transId == null)
					{
						throw new RuntimeException();
					}
				
				final ILayoutConnection cn = LayoutConnection.get();
				
				final Tree<PadTela> padroes = PadTela.createTree(Arrays.asList(padTela));
				
				TransacaoBuilder.Records dbRecs = TransacaoBuilder.query(cn, transId, padTela);
				dbRecs.replaceClasse(classest);
				techne.layout.Transacao t = new TransacaoBuilder(dbRecs, classest).createTransacao(padroes, padTela);
				t.createMissingProperties(padroes);
				
				return getTransacaoDescription(t, padTela, classest);
			}
		
		/**
		 * Uses the description the transaction holds for padTela. Otherwise it clones the nearest
		 * ancestor's description for padTela, and returns null when there is none. init runs on
		 * both paths, so a clone is initialized as its own level.
		 */
		public static TransacaoDescription getTransacaoDescription (techne.layout.Transacao transacao, PadTela padTela, ClassesTrees classest)
			{
				TransacaoDescription description = TechneCollections.find(transacao, Descriptor.Filter.byPadTela(padTela));

				if (description == null)
					{
						TransacaoDescription ancestDescription = transacao.findAncestor(padTela, classest);
						if (ancestDescription == null)
							{
								return null;
							}
						description = ancestDescription.clone(padTela, classest);
					}

				description.init();
				return description;
			}
		
		/**
		 * Método que executa code depois de carregar as descrições dos componentes e layouts de uma transação.
		 * 
		 */
		private void init ()
			{
				final ApplicationDescription applicationDescription = ApplicationDescription.getApplication(getAplicacao());
				// The formatter is created here only to hand the application title to its page
				// wrapper. Formatters that are not HtmlFormatterBase, or that have no wrapper,
				// skip this.
				final Formatter formatter = applicationDescription.createFormatter();
				if ((formatter instanceof HtmlFormatterBase))
					{
						final IPaginaWrapper paginaWrapper = ((HtmlFormatterBase) formatter).getPaginaWrapper();
						if (paginaWrapper != null)
							{
								final String applicationTitle = Globals.getApplicationTitle();
								paginaWrapper.setApplicationTitle(applicationTitle);
							}
					}
				
				final ComponenteTree componentes = getComponentes();
				final LayoutTree layouts = getLayouts();
				// Grid-type components (grid panel, checkbox column, image field, editor grid)
				// take their order from the layout whose component name matches theirs. When
				// several layouts match, the last one's order wins.
				for (Componente componente : componentes)
					{
						if (componente instanceof GridPanelField
							|| componente instanceof CheckBoxColumn
							|| componente instanceof ImageField
							|| componente instanceof EditorGridField)
							{
								for (Layout layout : layouts)
									{
										if (componente.getNome().equals(layout.getComponenteNome()))
											{
												componentes.setOrder(componente, layouts.getOrder(layout));
											}
									}
							}
						
						// The computed initial value takes precedence; the defaultValue property
						// is only a fallback. A component with neither is skipped.
						String initialValue = componente.getInitialValue(componentes);
						if (initialValue == null)
							initialValue = componente.getPropriedade("defaultValue");
						
						if (initialValue == null)
							{
								continue;
							}
						
						ExpressionTerminal value;
						
						try
							{
								// A value that cannot be parsed is stored on the component as an
								// internal error, and the loop moves on, so one bad property does
								// not stop initialization of the others.
								value = ValueList.typeValue(initialValue);
							}
						catch (Exception e)
							{
								componente.setInternalError(new RuntimeException(String.format("Erro de sintaxe na propriedade initialValue/defaultValue de '%s'", componente.getNome()), e));
								continue;
							}
						
						// Session-variable values are registered on the root page. doPost later
						// reports them to the client under "sessionVars" for JSON control
						// responses.
						if ((value instanceof SessionVariableIdentifier))
							{
								SessionVariableIdentifierWrapper wrapper = SessionVariableIdentifierWrapper.wrap((SessionVariableIdentifier) value);
								getRoot().addSessionReference(wrapper);
							}
					}
			}
		
		/**
		 * Builds a description for another PadTela from this one's trees. The layout tree is
		 * copied and block components are left out of the component clone. For each block still
		 * found by component name, the children of its layout are removed, so the copy keeps block
		 * layouts empty until createBlocksInnerControls adds them again. The id is not carried
		 * over.
		 */
		public TransacaoDescription clone (PadTela padTela, ClassesTrees classest)
			{
				final LayoutTree layouts = new LayoutTree(this.getLayouts());
				final StrLib.ItemConverter<Componente, Layout> itemConverter = new StrLib.ItemConverter<Componente, Layout>(){
					@Override
					public Layout convert (Componente item)
						{
							Predicate<Layout> filter = Layout.Filter.byComponenteNome(item.getNome());
							return TechneCollections.find(layouts, filter);
						}
				};
				final ComponenteTree componentes = this.getComponentes().cloneNonBlocks();
				final List<Layout> blockLayouts = TechneCollections.convert(componentes.filterBlocks(), itemConverter);
				for (Layout blockLayout : blockLayouts)
					{
						for (Layout child : layouts.getChildren(blockLayout))
							{
								layouts.removeSubtree(child);
							}
					}
				return new TransacaoDescription(getAplicacao(), getModulo(), getNome(), padTela, getStamp(), componentes, layouts);
			}
		
		public static class Converter
			{
				/**
				 * Maps a description to its module, for use with the StrLib converters.
				 */
				public static StrLib.ItemConverter<TransacaoDescription, String> TO_MODULO = new StrLib.ItemConverter<TransacaoDescription, String>(){
					@Override
					public String convert (TransacaoDescription item)
						{
							return item.getModulo();
						}
				};
			}
		
		/**
		 * Reads the first column of the change row for the id and level. When no row exists, it
		 * returns the epoch (a java.sql.Date of 0) converted to java.util.Date.
		 */
		public static Date getLastChange (final UUID transId, PadTela padrao)
			throws SQLException
			{
				final ILayoutConnection cnLayout = LayoutConnection.get();
				Object alterada;
				final Object[] rowTransacao = cnLayout.queryTransacaoAlteracao(transId, padrao);
				if (rowTransacao != null)
					{
						alterada = rowTransacao[0];
					}
				else
					{
						alterada = new java.sql.Date(0);
					}
				return DataLib.fixType(alterada, Date.class);
			}
		
		/**
		 * Looks up the id by the application's numeric id, module and name. The overload below
		 * also filters by PadTela.
		 */
		public static UUID queryTransId (String aplicacao, String modulo, String transacao) throws SQLException
			{
				ILayoutConnection cnLayout = LayoutConnection.get();
				ApplicationDescription applicationDescription = ApplicationDescription.getApplication(aplicacao);
				return cnLayout.queryTransId(applicationDescription.getId(), modulo, transacao);
			}
		
		public static UUID queryTransId (String aplicacao, String modulo, String transacao, PadTela padTela) throws SQLException
			{
				ILayoutConnection cnLayout = LayoutConnection.get();
				ApplicationDescription applicationDescription = ApplicationDescription.getApplication(aplicacao);
				return cnLayout.queryTransId(applicationDescription.getId(), modulo, transacao, padTela);
			}
		
		/**
		 * Static, so it is shared by every instance and request. It is set whenever a page's menu
		 * controller is flagged as one, and is never cleared here.
		 */
		public static Method menuHandler = null;
		
		/**
		 * Skips the page controllers when the request has _pageController=disable, but only for a
		 * principal allowed to alter layouts; anyone else gets "Opção não autorizada". Otherwise
		 * it records the menu handler and runs the before-render controller. If that controller
		 * returns a redirect command, the URL is sent prefixed with the context path.
		 */
		private void execPaginaControllerBefore (DescriptionInput input, DescriptionOutput output) throws SQLException
			{
				final Map<String, String[]> inputParameters = input.getParameterMap();
				final boolean disablePageController = inputParameters.containsKey("_pageController")
					&& "disable".equals(inputParameters.get("_pageController")[0]);
				if (!disablePageController)
					{
						final Pagina pagina = this.getRoot();
						final Controller controllerBefore = pagina.getControllerBeforeRender(this);
						
						// Configurando menuHandler caso exista um controle de menu
						final Controller controllerMenu = pagina.getMenuBeforeRender(this);
						if(controllerMenu != null && controllerMenu.menuController) {
							menuHandler = controllerMenu.getMethod();
						}
						
						if (controllerBefore != null)
							{
								final PaginaDescriptionParameters parameters = new PaginaDescriptionParameters(input, pagina.getParametros());
								final PaginaBeforeResponse response = controllerBefore.exec(parameters, input.getAttributesHandler());
								// A controller declared void returns no response, and so no redirect.
								RedirectCommand redirectCommand = response != null ? response.getRedirectCommand() : null;
								if (redirectCommand != null)
									{
										String url = redirectCommand.getUrl(true);
										output.sendRedirect(input.getContextPath() + url);
									}
							}
					}
				else if (!Globals.getRequestPrincipal().getAlteraLayout())
					{
						throw new RuntimeException("Opção não autorizada");
					}
			}
		
		/**
		 * Renderiza a página definida por este descritor
		 * 
		 * @param output A saída na qual a página será renderizada
		 * @throws IOException
		 * @throws SQLException
		 */
		public void render(DescriptionInput input, DescriptionOutput output) throws IOException, SQLException
			{
				// The before-render controller runs first, so its redirect and side effects are
				// applied before any page bytes are written.
				execPaginaControllerBefore(input, output);
				
				render(output, input.getContextPath());
			}
		
		/**
		 * Renderiza objeto {@link TransacaoDescription} no {@link DescriptionOutput} através do formatter definido em um objeto
		 * {@link ApplicationDescription}. A página é renderizada utilizando um wrapper de página.
		 * 
		 * @param output
		 * @throws IOException
		 */
		private void render (DescriptionOutput output, String contextPath) throws IOException
			{
				// The headers and encoding are set before the body, and the UTF-8 here matches the
				// encoding used for the byte cache.
				output.setHeader("cache-control", "no-cache");
				output.setCharacterEncoding("UTF-8");
				output.setContentType("text/html");
				final boolean renderInfo = true;
				render(output.getPrintStream(), contextPath, "UTF-8", renderInfo);
				// After the shared cached bytes, the per-call output step receives this
				// description and the context path.
				output.renderNoncached(this, contextPath);
			}
		
		/**
		 * Synchronized on the instance. The formatter and encoding matter only for the first call
		 * that fills the cache; later calls return the same array.
		 */
		@Override
		public synchronized byte[] render(Formatter formatter, String encoding) throws IOException
			{
				if (cache == null)
					{
						cache = Descriptor.Format.getBytes(this, formatter, encoding);	
					}
				return cache;
			}
		
		/**
		 * Renderiza a página no {@link OutputStream}, gerando e guardando em cache os bytes na primeira chamada.
		 * 
		 * @param out
		 * @param contextPath
		 * @param encoding
		 * @param renderInfo
		 * @throws IOException
		 */
		public void render(OutputStream out, String contextPath, String encoding, boolean renderInfo) throws IOException
			{
				if (cache == null)
					{
						final ApplicationDescription applicationDescription = ApplicationDescription.getApplication(this.getAplicacao());
						final Formatter formatter = applicationDescription.createFormatter();
						if ((formatter instanceof HtmlFormatterBase))
							{
								HtmlFormatterBase htmlFormatter = (HtmlFormatterBase) formatter;
								htmlFormatter.setContextPath(contextPath);
								htmlFormatter.getPaginaWrapper().setRenderInfo(renderInfo);
							}
						cache = Descriptor.Format.getBytes(this, formatter, encoding);
					}
				
				synchronized (cache)
					{
						out.write(cache);	
					}
			}
		
		/**
		 * Executa o post de um objeto {@link TransacaoDescription}.
		 * 
		 * @param descriptionInput
		 * @param descriptionOutput
		 */
		public void doPost(DescriptionInput descriptionInput, DescriptionOutput descriptionOutput) throws SendErrorException
			{
				final long __start = System.currentTimeMillis();
				final StringBuffer actionIdentifier = new StringBuffer("Request(GET|POST) call to ");
				try
					{
						final Map<String, String[]> parameterMap = descriptionInput.getParameterMap();
						
						if (parameterMap.get("_layout") != null)
							{
								actionIdentifier.append("LayoutDescription");
								final LayoutDescription layoutDescription = new LayoutTransacaoDescription(this);
								layoutDescription.handleRequest(descriptionInput, descriptionOutput);
							}
						else if (parameterMap.get("_menu") != null)
							{
								actionIdentifier.append("MenuDescription");
								final MenuDescription menuDescription = new MenuDescription(this.getAplicacao());
								menuDescription.handleRequest(descriptionInput, descriptionOutput);
							}
						else if (parameterMap.containsKey("_event"))
							{
								actionIdentifier.append("EventDescription");
								// An event request needs _id to find its handler. When the page
								// has no event description for that id, nothing is written.
								if (!parameterMap.containsKey("_id")) {throw new SendErrorException.BadRequest();}
								final String controlId = parameterMap.get("_id")[0];
								final Pagina pagina = this.getRoot();
								final EventDescription eventDescription = pagina.getEventDescription(controlId, this);
								if (eventDescription != null)
									{
										eventDescription.handleRequest(descriptionInput, descriptionOutput);
										final DescriptionResponse descriptionResponse = descriptionOutput.getResponse();
										final JSONObject jsonResponse = TransacaoDescription.responseToJson(descriptionResponse);
										descriptionOutput.print(jsonResponse.toString());
									}
							}
						else if (parameterMap.containsKey("_uP"))
							{
								actionIdentifier.append("UserPreferences");
								// Exactly one action must apply. A save needs _uP=save plus a
								// prefs parameter, and a reset needs _uP=reset plus a reset
								// parameter. For example, _uP=save without prefs makes both flags
								// false and fails with BadRequest.
								final String _uP = ((String[]) parameterMap.get("_uP"))[0];
								final boolean shouldSave = parameterMap.containsKey("prefs") && "save".equals(_uP);
								final boolean shouldReset = parameterMap.containsKey("reset") && "reset".equals(_uP);
								
								if (!(shouldSave ^ shouldReset)) {throw new SendErrorException.BadRequest();}
								
								boolean success = false;
								final ILayoutConnection cn = LayoutConnection.get();
								final String userId = Globals.getRequestPrincipal().getName();
								final JSONObject json = new JSONObject();
								JSONObject prefs = null;
								JSONArray reset = null;
								
								if (shouldSave)
									{
										// prefs is a JSON object keyed by control name; each value
										// is stored as its string form. The first false result
										// rolls back and stops the loop, and an exception rolls
										// back and is rethrown. An empty object leaves success
										// false.
										prefs = new JSONObject(parameterMap.get("prefs")[0]);
										
										if (prefs != null && prefs.length() > 0)
											{
												String controle;
												
												for (String e : JSONObject.getNames(prefs))
													{
														controle = e;
														try
															{
																success = cn.updateOrSetUserPreferences(
																	userId,
																	this.id,
																	controle,
																	prefs.get(controle).toString()
																);
															}
														catch (Exception e1)
															{
																success = false;
																cn.setRollback();
																throw new RuntimeException(e1);
															}
														if (!success)
															{
																cn.setRollback();
																break;
															}
													}
											}
									}
								else if (shouldReset)
									{
										// reset is a JSON array of control names whose preferences
										// are reset one by one, with the same rollback and stop
										// rules as saving.
										reset = new JSONArray(parameterMap.get("reset")[0]);
										
										if (reset != null)
											{
												String controle = null;
												
												for (int i = 0; i < reset.length(); i++)
													{
														controle = reset.getString(i);
														
														try
															{
																success = cn.resetUserPreferences(userId, this.id, controle);
															}
														catch (Exception e2)
															{
																success = false;
																cn.setRollback();
																throw new RuntimeException(e2);
															}
														if (!success)
															{
																cn.setRollback();
																break;
															}
													}
											}
									}

								// The reply is {"success": ...}, holding the result of the last
								// store call made.
								json.put("success", success);
								descriptionOutput.print(json.toString());
							}
						else
							{
								actionIdentifier.append("ControlDescription");
								if (!parameterMap.containsKey("_id")) {throw new SendErrorException.BadRequest();}
								
								// An id such as "grid:3" is split at its first colon into _id
								// "grid" and _subId "3". Both are written back into the map
								// returned by getParameterMap before the control handles the
								// request.
								String controlId = parameterMap.get("_id")[0];
								if (controlId.indexOf(':') >= 0)
									{
										final int delimiter = controlId.indexOf(':');
										final String subId = controlId.substring(delimiter + 1);
										controlId = controlId.substring(0, delimiter);
										parameterMap.put("_id", new String[]{controlId});
										parameterMap.put("_subId", new String[]{subId});
									}
								
								// The format defaults to json; an fmt parameter with an empty
								// first value also keeps json.
								String fmt = "json";
								if (parameterMap.containsKey("fmt"))
									{
										final String[] afmt = parameterMap.get("fmt");
										if (afmt != null && afmt.length > 0 && !StrLib.isEmpty(afmt[0]))
											{
												fmt = afmt[0];
											}
									}
								// A CSV export drops the start parameter and sets _ignorePageSize
								// before the control runs.
								if ("csv".equals(fmt))
									{
										parameterMap.remove("start");
										parameterMap.put("_ignorePageSize", new String[]{"true"});
									}
								
								final Pagina pagina = this.getRoot();
								
								final ControlDescription controlDescription = pagina.getControlDescription(controlId, this);
								
								if (controlDescription == null)
									{
										throw new TechneException("controlDescription não encontrado para controle '" + controlId + "' da página '" + pagina.getNome() + "'.");
									}
								
								actionIdentifier.append(":" + controlId);
								controlDescription.handleRequest(descriptionInput, descriptionOutput);
								final DescriptionResponse descriptionResponse = descriptionOutput.getResponse();
								if ("json".equals(fmt))
									{
										// The JSON body is skipped when the handler has set the
										// download cookie and attachment headers that
										// isFileDownloading checks.
										if (!this.isFileDownloading(descriptionOutput)) {
											final JSONObject jsonResponse = TransacaoDescription.responseToJson(descriptionResponse);
											if (controlDescription instanceof ControlJsonDescription)
												{
													// Session references registered by init are added
													// under "sessionVars" only for
													// ControlJsonDescription controls, and only when at
													// least one exists.
													final Map<String, Object> sessionReferences = this.getRoot().getSessionReferences();
													if (sessionReferences.size() > 0)
														{
															try
																{
																	final JSONObject sessionAttrs = new JSONObject();
																	
																	for (String sessiIdentifier : sessionReferences.keySet())
																		{
																			sessionAttrs.put(sessiIdentifier, sessionReferences.get(sessiIdentifier));
																		}
																	
																	jsonResponse.put("sessionVars", sessionAttrs);
																}
															catch (JSONException e2)
																{
																	throw new RuntimeException(e2);
																}
														}
												}
											descriptionOutput.print(jsonResponse.toString());
										}
									}
								else if ("csv".equals(fmt))
									{
										// CSV output needs a QueryDescriptionResponse to supply
										// its records. A missing response and any other response
										// type are errors.
										if (descriptionResponse instanceof QueryDescriptionResponse)
											{
												final List<Object[]> records = ((QueryDescriptionResponse) descriptionResponse).getRecords();
												descriptionOutput.printCsv(records);
											}
										else if (descriptionResponse == null)
											{
												throw new RuntimeException("DescriptionResponse inexistente");
											}
										else
											{
												throw new UnsupportedOperationException(String.format("%s não suporta o formato 'csv'", descriptionResponse.getClass().getName()));
											}
									}
								else
									{
										throw new UnsupportedOperationException(String.format("Formato não suportado: %s", fmt));
									}
							}
					}
				catch (JSONException e) {throw new RuntimeException(e);} // Tratamento de erro genérico para JSONExceptions !
				catch (SQLException e) {throw new RuntimeException(e);}
				finally
					{
						LOGGER.debug(FINEST, String.format("%s - ELAPSED: %dms", actionIdentifier, System.currentTimeMillis() - __start));
					}
			}
		
		/**
		 * True only when both headers are set, Set-Cookie contains "downloadToken" and
		 * Content-Disposition contains "attachment;" with the semicolon; a bare "attachment" does
		 * not match.
		 */
		private boolean isFileDownloading (DescriptionOutput descriptionOutput)
			{
				final String contentCookie = descriptionOutput.getHeader("Set-Cookie");
				final String contentDisposition = descriptionOutput.getHeader("Content-Disposition");
				return contentCookie != null 
					&& contentDisposition != null
					&& contentCookie.contains("downloadToken") 
					&& contentDisposition.contains("attachment;");
			}
		
		/**
		 * Reshapes a response for the client. For example, toJson {"success":true,"rows":[...]}
		 * becomes {"success":true,"data":{"rows":[...]}}. "data" is left out when nothing remains
		 * after removing "success", and commands go under "commands". A null response gives {}.
		 * Removing "success" changes the object returned by toJson.
		 */
		public static JSONObject responseToJson (DescriptionResponse response)
			{
				final JSONObject jsonResponse = new JSONObject();
				
				try
					{
						final JSONObject data = response != null ? response.toJson() : null;
						
						if (data != null)
							{
								if (data.has("success"))
									{
										jsonResponse.put("success", data.get("success"));
										data.remove("success");
									}
								
								if (data.length() > 0)
									{
										jsonResponse.put("data", data);
									}
							}
						
						if (response != null && response.hasCommands())
							{
								jsonResponse.put("commands", response.commandsAsJsonArray());
							}
					}
				catch (JSONException e) {throw new RuntimeException(e);}
				
				return jsonResponse;
			}
		
		/**
		 * Each block is cleared against the component tree before its controls and layout are
		 * added for this description's padrao.
		 */
		@Override
		public void createBlocksInnerControls (ClassesTrees classest)
			{
				final PluginPropriedades plugin = new PluginPropriedades();
				for (Block block : this.componentes.filterBlocks())
					{
						block.clear(this.componentes);
						block.addBlockControls(padrao, this.componentes, plugin, classest);
						block.addLayout(this.layouts, padrao, classest);
					}
			}
		
		/**
		 * Same as the other overload, but each block first receives the factory inner-control
		 * properties of the same-named block in the ancestor. Blocks with no counterpart there are
		 * rebuilt without them.
		 */
		@Override
		public void createBlocksInnerControls (ClassesTrees classest, Descriptor descripAncest)
			{
				final PluginPropriedades plugin = new PluginPropriedades();
				final ComponenteTree componentesAncest = descripAncest.getComponentes();
				for (Block block : this.componentes.filterBlocks())
					{
						Block blAncest = (Block) componentesAncest.find(block.getNome());
						if (blAncest != null)
							block.setFactoryInnerControlProperties(blAncest.getFactoryInnerControlProperties());
						block.clear(this.componentes);
						block.addBlockControls(padrao, this.componentes, plugin, classest);
						block.addLayout(this.layouts, padrao, classest);
					}
			}
		
		/**
		 * Passes a null modulo on to queryTransIds.
		 */
		public static void loop (final String aplicacao, final PadTela padrao, final Process process) throws SQLException
			{
				final String modulo = null;
				TransacaoDescription.loop(aplicacao, modulo, padrao, process);
			}
		
		/**
		 * Collects transaction ids for the application and, when it names a factory system, that
		 * application's ids too. Each id is built at the given level and handed to process. A
		 * failure on one transaction is printed and skipped, so the rest still run.
		 */
		public static void loop (final String aplicacao, final String modulo, final PadTela padrao, final Process process) throws SQLException
			{
				final ApplicationDescription applicationDescription = ApplicationDescription.getApplication(aplicacao);
				final Integer aplicacaoId = applicationDescription.getId();
				final ILayoutConnection cn = LayoutConnection.get();
				final List<Object[]> recs = cn.queryTransIds(aplicacaoId, modulo);
				
				final String factoryApplicationName = applicationDescription.getTechneSystemName();
				if (factoryApplicationName != null)
					{
						final Integer factoryAplicacaoId = ApplicationDescription.getApplication(factoryApplicationName).getId();
						recs.addAll(cn.queryTransIds(factoryAplicacaoId, modulo));
					}
				
				for (Object[] rec : recs)
					{
						try
							{
								final UUID transId = (techne.DataLib.fixType(rec[0], UUID.class));
								final TransacaoDescription transacaoDescription = Classes.TransacaoDescription.queryTransacaoDescription(transId, padrao);
								process.exec(transacaoDescription);
							}
						catch (Exception e) {e.printStackTrace();}
					}
			}
		
		/**
		 * Callback that loop invokes with each description it builds.
		 */
		public static interface Process
			{
				
				public abstract void exec(TransacaoDescription transacaoDescription);
			}
		
		/**
		 * Debug dump of the layout and component trees to the given stream through
		 * Classes.Debug.LayoutPrinter.
		 */
		public void print (PrintStream pstream)
			{
				final TextOutputStream out = new TextOutputStream(pstream);
				final Classes.Debug.LayoutPrinter printer = new Classes.Debug.LayoutPrinter(out, this.getLayouts(), this.getComponentes());
				printer.print(Classes.Debug.LayoutPrinter.LAYOUT, Classes.Debug.LayoutPrinter.COMPONENTE);
			}
		
		@Override
		public String toString ()
			{
				// Same "app.modulo.transacao:padrao" shape used in the loading log messages.
				return String.format("%s.%s.%s:%s", this.getAplicacao(), this.modulo, this.transacao, this.getPadrao());
			}
		
		/**
		 * Builds a description holding a single Pagina, or a menu page when menu is true, as root
		 * at order 0, plus one "CTL" layout named after the transaction. aplicacao, modulo and id
		 * stay null, and the stamp is the creation time.
		 */
		public static TransacaoDescription createEmpty(String transacaoNome, PadTela padrao, ClassesTree classes, boolean menu) {
			ClasseControle classeControle = menu ? Classes.getPaginaMenu(classes) : Classes.getPagina(classes);
			Pagina pagina = (Pagina) classeControle.newInstance();
			pagina.setNome(transacaoNome);
			pagina.setPadraoDeclara(padrao);
			
			ComponenteTree componentes = new ComponenteTree();
			componentes.add(pagina);
			componentes.setParent(pagina, null);
			componentes.setOrder(pagina, 0);

			LayoutTree layouts = new LayoutTree();
			layouts.add(new Layout(null, "CTL", new LinkedHashMap<>(), transacaoNome), null);

			TransacaoDescription transacaoDescription = new TransacaoDescription(componentes, layouts);
			transacaoDescription.transacao = transacaoNome;
			transacaoDescription.padrao = padrao;
			transacaoDescription.stamp = new Date(System.currentTimeMillis());

			return transacaoDescription;
		}
		
		/**
		 * Ties the transaction name to the root page. With transacao null and root "A", the name
		 * becomes "A". With transacao "A" and root "B", it throws IllegalStateException. A tree
		 * without a root accepts any name.
		 */
		public TransacaoDescription(String aplicacao, String modulo, String transacao, PadTela padrao,
			Date dataAlteracao,
			ComponenteTree componentes,
			LayoutTree layouts)
			{
				this(componentes, layouts);
				this.aplicacao = aplicacao;
				this.padrao = padrao;
				this.stamp = dataAlteracao;
				this.modulo = modulo;
				this.transacao = transacao;
				final Componente root = componentes.findRoot();
				final String rootNome = root != null ? root.getNome() : null;
				if (this.transacao == null)
					this.transacao = rootNome;
				else if (!transacao.equals(rootNome) && rootNome != null)
					throw new IllegalStateException(String.format("O nome da página (%s) precisa ser igual ao nome da transação (%s)", rootNome, this.transacao));
			}
		
		/**
		 * Inicializa um objeto {@link TransacaoDescription} a partir de outro.
		 * 
		 * @param description
		 */
		public TransacaoDescription(final TransacaoDescription description)
			{
				this(description.componentes, description.layouts);
				
				this.aplicacao = description.aplicacao;
				this.padrao = description.padrao;
				this.stamp = description.stamp;
				this.id = description.id;
				this.modulo = description.modulo;
				this.transacao = description.transacao;
				this.hasXml = description.hasXml;
				this.existsDocFabrica = description.existsDocFabrica;
				
				cache = description.cache == null ? null : (byte[]) description.cache.clone();
			}
		
		/**
		 *  Inicializa um objeto {@link TransacaoDescription}
		 * 
		 * @param componentes Árvore de componentes da transação em questão
		 * @param layouts Árvore de layouts da transação em questão
		 */
		public TransacaoDescription(ComponenteTree componentes, LayoutTree layouts)
			{
				this.setComponentes(componentes);
				this.setLayouts(layouts);
			}
		
		/**
		 * Returns the FABRICA level's components for the same application, module and name, loaded
		 * through the cached lookup. When this description already is FABRICA, or the FABRICA one
		 * is missing, it returns an empty tree.
		 */
		public ComponenteTree getAncestorComponentes ()
			{
				if(!PadTela.FABRICA.equals(this.getPadrao()))
					try
						{
							final TransacaoDescription transacaoDescrip = TransacaoDescription.getTransacaoDescription(this.getAplicacao(), this.getModulo(), this.getNome(), PadTela.FABRICA);
							return transacaoDescrip != null ? transacaoDescrip.getComponentes() : new ComponenteTree();
						}
					catch (SQLException e) {throw new RuntimeException(e);}
				return new ComponenteTree();
			}
		
	}
