/*
 * Works out, once per instance, where a component's navigation link leads: the target transaction,
 * the text to show, the target's parameter names and the values to pass to it. init reads the
 * transaction property and splits it into module and transaction. It then looks the transaction up
 * in the layout database. If it is not there, it reads the transaction's XML description from the
 * cronos.dataroot directory instead. All results are cached in fields guarded by inited, so the
 * getters return null until init has run with a transaction property set. initReload forces the
 * work to be done again.
 */
package techne.control.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.Binomial;
import techne.IndexedList;
import techne.StrLib;
import techne.ValueList;
import techne.XmlLib;
import techne.control.base.ClassePropriedade;
import techne.control.base.Classes;
import techne.control.base.Componente;
import techne.control.base.Pagina;
import techne.control.base.Parametro;
import techne.control.description.Descriptor;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.layout.ComponenteTree;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.IPropriedadeLayout;
import techne.layout.db.LayoutConnection;
import techne.layout.propriedade.PropriedadeLayoutDbWrapper;
import techne.library.sql.structure.ColumnValueIdentifier;
import techne.library.sql.structure.ControlIdentifier;
import techne.library.sql.structure.DateTimeIdentifier;
import techne.library.sql.structure.ExpressionTerminal;
import techne.library.sql.structure.ReferenceIdentifier;
import techne.library.sql.structure.ReservedVariableIdentifier;
import techne.library.sql.structure.StringIdentifier;
import techne.wrapper.ColumnValueIdentifierWrapper;
import techne.wrapper.ControlIdentifierWrapper;
import techne.wrapper.IServerReference;
import techne.wrapper.NotInformedIdentifier;
import techne.wrapper.ReservedVariableIdentifierWrapper;

public class NavigationInfo {

	/**
	 * Set in a finally block, so a run that throws or returns early still counts as done. Only
	 * initReload clears it.
	 */
	private boolean inited = false;

	private Componente componente;
	private String navigationTransactionPropertyname;
	private String navigationParametersPropertyname;
	private String navigationTextPropertyname;
	private String[] navigationParameterValues;
	private ExpressionTerminal[] navigationParameters;
	private String[] navigationParameterNames;
	private String navigationText;

	/**
	 * Clears the guard so that every cached field is recomputed against the given descriptor.
	 */
	public void initReload(Descriptor descriptor) {
		inited = false;
		init(descriptor);
	}

	/**
	 * If the transaction property is null, no field is assigned, and every getter keeps returning
	 * null.
	 */
	public void init(Descriptor descriptor) {
		if (inited)
			return;
		try {
			String navigationTransaction = getNavigationTransaction();
			if (navigationTransaction != null) {
				// An explicit linkAplicacao property takes precedence over the application derived
				// from the descriptor.
				String application = componente.getPropriedade("linkAplicacao");
				if (application == null) {
					application = componente.getApplication(descriptor);
				}
				Binomial moduloTransacao = Binomial.split(navigationTransaction);
				String modulo = moduloTransacao.getFirst();
				String transacao = moduloTransacao.getSecond();
				navigationText = componente.getPropriedade(navigationTextPropertyname);
				IndexedList<String, Parametro> parametros;
				try {
					// A null id means the transaction is not in the layout database, so its
					// description must come from XML files.
					UUID transId = queryTransId(application, modulo, transacao);
					if (transId == null) {
						String basePath = System.getProperty("cronos.dataroot");
						Document doc = null;
						// Tries each pattern returned by queryPadraoHierarq in order and stops at
						// the first one whose XML can be read.
						for (PadTela p : Pagina.queryPadraoHierarq(componente.getPadraoDeclara(), false))
							if ((doc = TransacaoDescription.readXml(application, modulo, transacao, p, basePath)) != null)
								break;
						// With no description at all, the text falls back to the proper-cased
						// transaction name. The arrays are set to empty rather than null so
						// callers can still iterate them.
						if (doc == null) {
							if (StrLib.isEmpty(navigationText))
								navigationText = StrLib.toProperCase(transacao);
							navigationParameterNames = new String[0];
							navigationParameters = new ExpressionTerminal[0];
							navigationParameterValues = new String[0];
							return;
						}
						// A text set in the component's own property always wins over the page
						// title.
						if (StrLib.isEmpty(navigationText))
							navigationText = getPageTitle(doc);
						parametros = getPageParameters(doc, componente.getPadraoDeclara());
					} else {
						parametros = Pagina.queryParametros(application, modulo, transacao, descriptor.getPadrao());
						if (StrLib.isEmpty(navigationText))
							navigationText = getNavigationText_(descriptor);
					}
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
				// Order matters here: initParameterValues iterates navigationParameters, so
				// initParameters must run first.
				navigationParameterNames = parametros.keyList().toArray(new String[0]);
				navigationParameters = initParameters();
				navigationParameterValues = initParameterValues(descriptor);
			}
		} finally {
			inited = true;
		}
	}

	public String getNavigationApplication(Descriptor descriptor) {
		// Prefers linkAplicacao; otherwise it uses the name of the component's application
		// description.
		if (componente.getPropriedade("linkAplicacao") != null)
			return componente.getPropriedade("linkAplicacao").toString();
		return componente.getApplicationDescription(descriptor).getName();
	}

	public String getNavigationTransaction() {
		return componente.getPropriedade(navigationTransactionPropertyname);
	}

	/**
	 * Text is rendered only for an unbound component (no field) whose text was resolved.
	 * ValueControl uses this to treat such components as non-value providers.
	 */
	public boolean willRenderTextAttribute() {
		return componente.getPropriedade("field") == null && navigationText != null;
	}

	/**
	 * Finds the transaction id in the linkAplicacao application first, which is skipped in the
	 * FABRICA pattern, and otherwise in the component's own application. The text is then tried in
	 * this order: the pattern-specific controlText, the pattern-specific title (both outside
	 * FABRICA only), the general controlText, the general title, and finally the proper-cased
	 * transaction name.
	 */
	private String getNavigationText_(Descriptor descriptor) throws SQLException { // via layout.db
		String moduloTransacao = componente.getPropriedade(navigationTransactionPropertyname);
		String text = null;
		ILayoutConnection cnLayout = LayoutConnection.get();
		ApplicationDescription applicationDescription = null;
		UUID transId = null;
		Binomial transacao = Binomial.split(moduloTransacao);
		if (!PadTela.FABRICA.equals(descriptor.getPadrao())) {
			String linkAplicacao = componente.getPropriedade("linkAplicacao");
			if (!StrLib.isEmpty(linkAplicacao))
				transId = queryTransId(linkAplicacao, transacao.getFirst(), transacao.getSecond());
		}
		if (transId == null) // ou porque está na fábrica ou porque linkAplicacao foi omitido
		{
			applicationDescription = componente.getApplicationDescription(descriptor);
			transId = cnLayout.queryTransId(applicationDescription.getId(), transacao.getFirst(), transacao.getSecond());
		}
		if (transId != null) {
			// Properties are read from the transaction's root control, which holds the page-level
			// controlText and title.
			String controleNome = cnLayout.queryControleRoot(transId);
			IPropriedadeLayout propLayout = new PropriedadeLayoutDbWrapper(cnLayout);
			if (!PadTela.FABRICA.equals(descriptor.getPadrao())) {
				text = propLayout.queryValorPropriedadePadrao(transId, controleNome, getPagina_ControlText_PropId(),
						descriptor.getPadrao().getNome());
				if (text == null)
					text = propLayout.queryValorPropriedadePadrao(transId, controleNome, getPagina_Title_PropId(),
							descriptor.getPadrao().getNome());
			}
			if (text == null)
				text = propLayout.queryValorPropriedade(transId, controleNome, getPagina_ControlText_PropId());
			if (text == null)
				text = propLayout.queryValorPropriedade(transId, controleNome, getPagina_Title_PropId());
		}
		if (text == null) {
			text = StrLib.toProperCase(transacao.getSecond());
		}
		return text;
	}

	/**
	 * A missing property is parsed as an empty list. parseToEnd returning null is treated as a
	 * syntax error in the list.
	 */
	private ExpressionTerminal[] initParameters() {
		String parametros = componente.getPropriedade(navigationParametersPropertyname);
		if (parametros == null)
			parametros = ""; // indica que não há parâmetros
		ExpressionTerminal[] parameters = ValueList.parseToEnd(parametros, true);
		if (parameters == null) {
			throw new IllegalStateException("Existe um erro na lista de par\u00e2metros");
		}
		return parameters;
	}

	/**
	 * Produces one string per parsed parameter, in the same order. Control and column identifiers
	 * are passed to their wrap methods, which are bound to this component and descriptor, before
	 * being turned into text. Plain strings contribute their raw id. Reserved variables yield
	 * their server value when the wrapper is a server reference, and their text otherwise. Null
	 * entries become "".
	 */
	private String[] initParameterValues(Descriptor descriptor) {
		ArrayList<String> parameterValues = new ArrayList<String>();
		for (ExpressionTerminal parameter : navigationParameters) {
			if (parameter instanceof ControlIdentifier) {
				ControlIdentifierWrapper.wrap((ControlIdentifier) parameter, componente, descriptor);
				parameterValues.add(parameter.toString());
			} else if (parameter instanceof ColumnValueIdentifier) {
				ColumnValueIdentifierWrapper.wrap((ColumnValueIdentifier) parameter, componente, descriptor);
				parameterValues.add(parameter.toString());
			} else if (parameter instanceof ReferenceIdentifier || parameter instanceof NotInformedIdentifier
					|| parameter instanceof DateTimeIdentifier) {
				parameterValues.add(parameter.toString());
			} else if (parameter instanceof StringIdentifier) {
				parameterValues.add(((StringIdentifier) parameter).getId());
			} else if (parameter instanceof ReservedVariableIdentifier) { // ${...:}
				ComponenteTree componentes = descriptor.getComponentes();
				ReservedVariableIdentifierWrapper wrapper = ReservedVariableIdentifierWrapper
						.wrap((ReservedVariableIdentifier) parameter, componente, componentes);
				if (wrapper instanceof IServerReference)
					parameterValues.add((String) ((IServerReference) wrapper).getValue());
				else
					parameterValues.add(wrapper.toString()); // ${Username} ou ${DummyVariable}
			} else {
				if (parameter != null) {
					String strparameter;
					try {
						// URLEncoder turns spaces into "+", which is rewritten as "%20". For
						// example, "a b&c" becomes "a%20b%26c".
						strparameter = URLEncoder.encode(parameter.toString(), "UTF-8").replaceAll("\\+", "%20");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						strparameter = parameter.toString();
					}
					parameterValues.add(strparameter);
				} else
					parameterValues.add("");
			}
		}
		return parameterValues.toArray(new String[0]);
	}

	/**
	 * The property id is looked up by name in the Pagina class's property list. When the property
	 * is not defined, 0 is returned.
	 */
	private static int getPagina_ControlText_PropId() {
		IndexedList<String, ClassePropriedade> paginaPropriedades = Classes.getPagina().getPropriedades();
		ClassePropriedade propControlText = paginaPropriedades.find("controlText");
		if (propControlText == null)
			return 0;
		return propControlText.getId();
	}

	private static int getPagina_Title_PropId() {
		IndexedList<String, ClassePropriedade> paginaPropriedades = Classes.getPagina().getPropriedades();
		ClassePropriedade propTitle = paginaPropriedades.find("title");
		if (propTitle == null)
			return 0;
		return propTitle.getId();
	}

	/**
	 * Only stores the component and the three property names; nothing is resolved until init.
	 */
	public NavigationInfo(Componente componente, String navigationTransactionPropertyname,
			String navigationParametersPropertyname, String navigationTextPropertyname) {
		this.componente = componente;
		this.navigationTransactionPropertyname = navigationTransactionPropertyname;
		this.navigationParametersPropertyname = navigationParametersPropertyname;
		this.navigationTextPropertyname = navigationTextPropertyname;
	}

	public String getNavigationTransactionPropertyName() {
		return navigationTransactionPropertyname;
	}

	public String getNavigationParametersPropertyName() {
		return navigationParametersPropertyname;
	}

	/**
	 * Returns the cached array itself. It is null before init, or when no transaction property is
	 * set.
	 */
	public String[] getNavigationParameterValues() {
		return navigationParameterValues;
	}

	public ExpressionTerminal[] getParameters() {
		return navigationParameters;
	}

	public String[] getNavigationParameterNames() {
		return navigationParameterNames;
	}

	public String getNavigationText() {
		return navigationText;
	}

	/**
	 * Resolves the application name to its id, then the transaction id. Callers treat a null
	 * result as "not in the layout database".
	 */
	private static UUID queryTransId(String aplicacao, String modulo, String transacao) throws SQLException {
		ILayoutConnection cn = LayoutConnection.get();
		Integer aplicacaoId = cn.queryAplicacaoId(aplicacao);
		return cn.queryTransId(aplicacaoId, modulo, transacao);
	}

	/**
	 * Reads controlText, then title, from the properties of the component/page layout element. If
	 * that element has no properties, the root's nome attribute is proper-cased instead. The
	 * result is null when neither property element exists.
	 */
	public static String getPageTitle(Document doc) {
		Element elemTransacao = ((Element) XmlLib.selectSingleNode(doc, "/transacao"));
		Element elemPageProperties = (Element) XmlLib.selectSingleNode(elemTransacao,
				"layout/componente[@classe='component/page']/propriedades");
		if (elemPageProperties == null)
			return StrLib.toProperCase(elemTransacao.getAttribute("nome"));
		String title = null;
		Element elemControlText = ((Element) XmlLib.selectSingleNode(elemPageProperties,
				"propriedade[@nome='controlText']"));
		if (elemControlText != null)
			title = elemControlText.getAttribute("valor");
		if (StrLib.isEmpty(title)) {
			Element elemTitle = ((Element) XmlLib.selectSingleNode(elemPageProperties, "propriedade[@nome='title']"));
			if (elemTitle != null)
				title = elemTitle.getAttribute("valor");
		}
		return title;
	}

	/**
	 * Builds one Parametro per parametro element, in document order. The order is numbered from 0,
	 * a missing tipo defaults to varchar, and every entry records the given pattern as a string.
	 */
	public static IndexedList<String, Parametro> getPageParameters(Document doc, PadTela padTela) {
		IndexedList<String, Parametro> list = new IndexedList<String, Parametro>();
		List<Element> elemsParametro = XmlLib.selectNodes(doc, "/transacao/parametros/parametro", Element.class);
		int ordem = 0;
		for (Element elemParametro : elemsParametro) {
			String nome = elemParametro.getAttribute("id");
			String tipo = elemParametro.getAttribute("tipo");
			if (StrLib.isEmpty(tipo))
				tipo = "varchar";
			list.add(new Parametro(nome, tipo, ordem++, padTela.toString()));
		}
		return list;
	}
}
