/*
 * Represents the root page component of a transaction screen (xtype "tpage"). It serves page-level
 * properties such as title, header, footer and menu visibility, and builds the ajax URL from
 * application path, module and transaction name. It builds and caches, per component id, the
 * control and event descriptions of the components in the descriptor's tree, and stores NONE
 * sentinels so components without a description are not rebuilt. Controllers are found by
 * reflection through method validators and cached on the instance, access checks go to a
 * PaginaAcessoControle created on first use, and static helpers resolve the pattern hierarchy,
 * parameters and index pages.
 */
package techne.control.base;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.IndexedList;
import techne.control.description.ControlDescription;
import techne.control.description.ControlJsonDescription;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.EventDescription;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.IHasEvent;
import techne.control.description.LinkReportDescription;
import techne.control.description.PaginaDescription;
import techne.control.description.TransacaoDescription;
import techne.control.description.parameter.IDescriptionParameters;
import techne.control.description.response.PaginaBeforeResponse;
import techne.cronos.Menu;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.layout.ComponenteTree;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.library.sql.structure.UserInfoIdentifier;
import techne.wrapper.SessionVariableIdentifierWrapper;

public class Pagina extends Root implements IHasDescription, IHasController {
	/**
	 * Created lazily by getPaginaAcessoControle, using the descriptor of the first call.
	 */
	private PaginaAcessoControle _paginaAcessoControle;

	private static final Logger LOGGER = LoggerFactory.getLogger(Pagina.class.getName());

	/**
	 * Tags the most detailed debug messages.
	 */
	private static final Marker FINEST = MarkerFactory.getMarker("FINEST");

	@Override
	public String getXType(ComponenteTree componentes) {
		return "tpage";
	}

	@Override
	public String getTitle(Descriptor descriptor) {
		// The "title" property wins; otherwise the descriptor's name is used.
		String title = this.getPropriedade("title");
		if (title != null) {
			return title;
		}
		return descriptor.getNome();
	}

	public String getMenuClass() {
		return this.getPropriedade("menuClass");
	}

	@Override
	public String getAjaxUrl(Descriptor descriptor) {
		// The descriptor must be a TransacaoDescription or the cast below fails. Example: path
		// "/app", module "vendas" and transaction "pedido" give "/app/vendas/pedido.ajax".
		String appPath = this.getApplicationDescription(descriptor).getPath();
		String modulo = ((TransacaoDescription) descriptor).getModulo();
		String transacao = descriptor.getNome();
		return String.format("%s/%s/%s.ajax", appPath, modulo, transacao);
	}

	@Override
	public String getHtmlHeader() {
		return this.getPropriedade("htmlHeader");
	}

	@Override
	public String getHtmlFooter() {
		return this.getPropriedade("htmlFooter");
	}

	/**
	 * Builds the page in memory without touching the database: a new instance of the registered
	 * page class, named after the transaction, with its page title set to the application name.
	 */
	public static Pagina queryIndex(TransacaoDescription transacaoDescription) throws SQLException {
		String sistema = transacaoDescription.getAplicacao();
		ClasseControle classePagina = Classes.getPagina();
		Pagina pagina = (Pagina) classePagina.newInstance();
		pagina.setNome(transacaoDescription.getNome());
		pagina.getPropriedades().add(new Propriedade(Classes.ClassePropriedade.getPageTitle(), sistema));
		return pagina;
	}

	/**
	 * Returns the pattern followed by FABRICA, e.g. [X, FABRICA], or [FABRICA, X] when reverse is
	 * set. FABRICA alone gives a one-element list, and reverse then has no effect.
	 */
	public static List<PadTela> queryPadraoHierarq(PadTela padrao, boolean reverse) {
		List<PadTela> padroes = new ArrayList<PadTela>();
		padroes.add(padrao);
		if (padrao != PadTela.FABRICA) {
			// cada tela herda do padrão de fábrica
			padroes.add(PadTela.FABRICA);
			if (reverse) {
				Collections.reverse(padroes);
			}
		}
		return padroes;
	}

	/*
	 * Obtem o padrão de tela que antecede logicamente a tela corrente.
	 */
	public static PadTela queryPadraoAncest(PadTela padrao) {
		if (padrao == PadTela.FABRICA) {
			throw new RuntimeException("O padrão default não possui ancestral");
		}

		// o ultimo é o mais próximo
		List<PadTela> hierarq = Pagina.queryPadraoHierarq(padrao, false);
		// With reverse false the list is [padrao, FABRICA], so index 1 is FABRICA for every
		// non-FABRICA pattern.
		return hierarq.get(1);
	}

	public static IndexedList<String, Parametro> queryParametros(String sistema, String modulo, String transacao, PadTela padrao) throws SQLException {

		ILayoutConnection cnLayout = LayoutConnection.get();
		// Resolves the application by name to get the numeric id that the layout query needs.
		ApplicationDescription applicationDescription = ApplicationDescription.getApplication(sistema);
		Integer aplicacaoId = applicationDescription.getId();
		IndexedList<String, Parametro> list = new IndexedList<String, Parametro>();
		// Each record returned by the layout connection becomes one Parametro, in query order.
		for (Object[] rec : cnLayout.queryParametros(aplicacaoId, modulo, transacao, padrao)) {
			list.add(new Parametro(rec));
		}
		return list;
	}

	/**
	 * Returns null when the component has no description. Any exception is recorded on the
	 * component through setInternalError instead of being thrown, and whatever description was
	 * assigned before the failure, possibly null, is returned.
	 */
	public static ControlDescription createDescription(Componente componente, Descriptor descriptor) {
		ControlDescription description = null;
		try {
			if (componente instanceof IHasDescription) {
				IHasDescription componentedf = (IHasDescription) componente;
				description = componentedf.createDescription(descriptor);
				IHasController componentec = componente instanceof IHasController ? (IHasController) componente : null;
				ControlJsonDescription<?> descriptionj = description instanceof ControlJsonDescription ? (ControlJsonDescription<?>) description : null;
				// Controllers are attached only when the component supplies them and the
				// description is JSON-based.
				if (componentec != null && descriptionj != null) {
					descriptionj.setControllers(componentec.getControllerBefore(descriptor), componentec.getControllerAfter(descriptor));
					LOGGER.debug(FINEST, String.format("Description criado para o componente '%s': %s", componente.getNome(), description.getClass().getName()));
				}
				// LinkReport Descriptions
				if (description instanceof LinkReportDescription) {
					// Report link descriptions get only the before-controller.
					LinkReportDescription descriptionReport = (LinkReportDescription) description;
					if (componentec != null && descriptionReport != null) {
						descriptionReport.setControllers(componentec.getControllerBefore(descriptor));
					}
				}
			}
		} catch (Exception exc) {
			componente.setInternalError(exc);
		}
		return description;
	}

	public static EventDescription createEventDescription(Componente componente, Descriptor descriptor) {
		EventDescription description = null;
		// Returns null when the component does not handle events or supplies no handler.
		if (componente instanceof IHasEvent) {
			IHasEvent componentef = (IHasEvent) componente;
			Controller handler = componentef.getEventHandler(descriptor);
			description = handler == null ? null : new EventDescription(handler);
		}
		return description;
	}

	// USER INFO
	public void forceUserInfo(String userInfo, Descriptor descriptor) {
		getPaginaAcessoControle(descriptor).forceUserInfo(userInfo);
	}

	public Map<String, String> createUserInfoMap(Descriptor descriptor) {
		return getPaginaAcessoControle(descriptor).createUserInfoMap();
	}

	public List<String> getUnauthorizedLinks(boolean gridColumn, Descriptor descriptor) throws SQLException {
		// URLs
		return getPaginaAcessoControle(descriptor).getUnauthorizedLinks(gridColumn, getApplicationDescription(descriptor), descriptor);
	}

	/**
	 * Unlike the link check, method and report checks call static PaginaAcessoControle methods, so
	 * they do not create the per-page instance.
	 */
	public List<String> getUnauthorizedMethods(boolean gridColumn, Descriptor descriptor) throws SQLException {
		// Métodos
		return PaginaAcessoControle.getUnauthorizedMethods(gridColumn, getApplicationDescription(descriptor), descriptor);
	}
	
	public List<String> getUnauthorizedReports(boolean gridColumn, Descriptor descriptor) throws SQLException {
		// Relatórios
		return PaginaAcessoControle.getUnauthorizedReports(gridColumn, getApplicationDescription(descriptor), descriptor);
	}

	public boolean isResettable(Descriptor descriptor) throws SQLException {
		ILayoutConnection connection = LayoutConnection.get();
		// Requires a TransacaoDescription; the reset flag is looked up by transaction id and the
		// descriptor's pattern.
		return connection.isTransacaoResettable(((TransacaoDescription) descriptor).getId(), descriptor.getPadrao());
	}

	@Override
	public ControlDescription createDescription(Descriptor descriptor) {
		return new PaginaDescription();
	}

	/**
	 * getControllerBefore returns null, so the page's reflective before-controller is reachable
	 * only through this method.
	 */
	public Controller getControllerBeforeRender(Descriptor descriptor) {
		return _getControllerBeforePagina(descriptor);
	}

	@Override
	public Controller getControllerBefore(Descriptor descriptor) {
		return null;
	}

	@Override
	public Controller getControllerAfter(Descriptor descriptor) {
		return _getControllerAfter(descriptor);
	}

	public Controller getMenuBeforeRender(Descriptor descriptor) throws SQLException {
		return _getMenuBeforeRender(descriptor);
	}

	// Controller Pagina
	private Controller _controllerBeforePagina = null;
	/**
	 * Both fields cache reflective lookups; Controller.EMPTY marks a lookup that found no matching
	 * method.
	 */
	private Controller _controllerMenuBeforeRender = null;

	protected Controller _getMenuBeforeRender(final Descriptor descriptor) throws SQLException {
		// An EMPTY result is not kept here, so the menu lookup runs again on every call until a
		// controller is found.
		if (_controllerMenuBeforeRender == null || _controllerMenuBeforeRender == Controller.EMPTY) {
			try {
				_controllerMenuBeforeRender = Controller.createMenu(this, "controllerBefore", new Controller.MethodValidator() {
					public boolean validate(Method method) {
						Class<?>[] parameterTypes = method.getParameterTypes();
						Class<?> returnType;
						// Accepts a single-argument method that takes a Menu (any return type), or
						// one that takes IDescriptionParameters and returns void or a
						// PaginaBeforeResponse.
						if (parameterTypes.length != 1) {
							return false;
						}
						if (Menu.class.isAssignableFrom(parameterTypes[0])) {
							return true;
						}
						if (!IDescriptionParameters.class.isAssignableFrom(parameterTypes[0])) {
							return false;
						}
						returnType = method.getReturnType();
						if (returnType == void.class) {
							return true;
						}
						if (PaginaBeforeResponse.class.isAssignableFrom(returnType)) {
							return true;
						}
						return false;
					}
				}, descriptor);
			} catch (RuntimeException e) {
				// Wraps the failure with this component's name and the root page's name for
				// context.
				throw new RuntimeException(String.format("Obtenção do Menu '%s' da página '%s'", getNome(), descriptor.getRoot().getNome()), e);
			}
		}
		// EMPTY is turned into null for callers.
		return _controllerMenuBeforeRender != Controller.EMPTY ? _controllerMenuBeforeRender : null;
	}

	protected Controller _getControllerBeforePagina(final Descriptor descriptor) {
		// Unlike the menu lookup, EMPTY is cached here, so a page without a matching method is
		// inspected only once.
		if (_controllerBeforePagina == null) {
			try {
				_controllerBeforePagina = Controller.create(this, "controllerBefore", new Controller.MethodValidator() {
					public boolean validate(Method method) {
						Class<?>[] parameterTypes = method.getParameterTypes();
						Class<?> returnType;
						// Same rules as the menu validator without the Menu case: one
						// IDescriptionParameters argument, returning void or a
						// PaginaBeforeResponse.
						if (parameterTypes.length != 1) {
							return false;
						}
						if (!IDescriptionParameters.class.isAssignableFrom(parameterTypes[0])) {
							return false;
						}
						returnType = method.getReturnType();
						if (returnType == void.class) {
							return true;
						}
						if (PaginaBeforeResponse.class.isAssignableFrom(returnType)) {
							return true;
						}
						return false;
					}
				}, descriptor);
			} catch (RuntimeException e) {
				throw new RuntimeException(String.format("Obtenção do controller BEFORE do controle '%s' da página '%s'", getNome(), descriptor.getRoot().getNome()), e);
			}
		}
		return _controllerBeforePagina != Controller.EMPTY ? _controllerBeforePagina : null;
	}

	// Pagina
	public Pagina() {
		// Delegates with a null name.
		this(null);
	}

	public Pagina(String nome) {
		super(nome);
	}

	private IndexedList<String, Parametro> parametros;

	@Override
	public IndexedList<String, Parametro> getParametros() {
		// Created on first access, so getParametros never returns null.
		if (parametros == null)
			parametros = new IndexedList<String, Parametro>();
		return parametros;
	}

	/**
	 * Per-id cache of control descriptions; ControlDescription.NONE records ids whose component
	 * produced no description.
	 */
	private HashMap<String, ControlDescription> controlDescriptions = new HashMap<String, ControlDescription>();

	/*
	 * Obtem a descriçao do controle dado pelo id considerando o controle da
	 * tela corrente.
	 */
	public ControlDescription getControlDescription(String id, Descriptor descriptor) {
		// Only the first request for an id consults the descriptor; later calls reuse the cached
		// entry, whatever descriptor they pass.
		if (!controlDescriptions.containsKey(id)) {
			Componente componente = descriptor.getComponentes().find(id);
			if (componente == null) {
				// Nothing is cached for an unknown id, so each later call with it throws again.
				throw new RuntimeException("Controle não existente");
			}
			ControlDescription controlDescription = createDescription(componente, descriptor);
			if (controlDescription != null) {
				controlDescriptions.put(id, controlDescription);
			} else {
				// Also reached when createDescription swallowed an exception, so that component is
				// not retried.
				controlDescriptions.put(id, ControlDescription.NONE);
			}
		}
		ControlDescription controlDescription = controlDescriptions.get(id);
		if (controlDescription == ControlDescription.NONE)
			return null;
		return controlDescription;
	}

	// Events
	private final HashMap<String, EventDescription> eventDescriptions = new HashMap<String, EventDescription>();

	/*
	 * Obtem a descriçao do evento para o controle e o evento dado pelo id
	 * considerando o controle da tela corrente.
	 */
	public EventDescription getEventDescription(String id, TransacaoDescription transacaoDescription) {
		// Same caching scheme as getControlDescription, with EventDescription.NONE for components
		// that have no handler.
		if (!eventDescriptions.containsKey(id)) {
			Componente componente = transacaoDescription.getComponentes().find(id);
			if (componente == null) {
				throw new RuntimeException("Controle não existente");
			}
			EventDescription eventDescription = createEventDescription(componente, transacaoDescription);
			if (eventDescription != null) {
				eventDescriptions.put(id, eventDescription);
			} else {
				eventDescriptions.put(id, EventDescription.NONE);
			}
		}
		EventDescription eventDescription = eventDescriptions.get(id);
		if (eventDescription == EventDescription.NONE)
			return null;
		return eventDescription;
	}

	private PaginaAcessoControle getPaginaAcessoControle(Descriptor descriptor) {
		// Components are registered once, from the first descriptor passed and the pattern from
		// getPadraoDeclara; later descriptors do not re-register.
		if (_paginaAcessoControle == null) {
			_paginaAcessoControle = new PaginaAcessoControle();
			_paginaAcessoControle.registerComponentes(descriptor, getPadraoDeclara());
		}
		return _paginaAcessoControle;
	}

	public boolean hasHyperLinks(Descriptor descriptor) {
		return getPaginaAcessoControle(descriptor).hasHyperLinks();
	}

	public boolean hasHyperLinkColumns(Descriptor descriptor) {
		return getPaginaAcessoControle(descriptor).hasHyperLinkColumns();
	}

	public boolean hasLinkMethods(Descriptor descriptor) {
		return getPaginaAcessoControle(descriptor).hasLinkMethods();
	}

	public boolean hasLinkMethodColumns(Descriptor descriptor) {
		return getPaginaAcessoControle(descriptor).hasLinkMethodColumns();
	}

	public boolean hasLinkReports(Descriptor descriptor) {
		return getPaginaAcessoControle(descriptor).hasLinkReports();
	}

	public boolean hasLinkReportColumns(Descriptor descriptor) {
		return getPaginaAcessoControle(descriptor).hasLinkReportColumns();
	}

	public ArrayList<UserInfoIdentifier> getUserInfoIdentifiers(Descriptor descriptor) {
		return getPaginaAcessoControle(descriptor).getUserInfoIdentifiers();
	}

	/**
	 * Kept in insertion order, without entries that are equal to one already added.
	 */
	private ArrayList<SessionVariableIdentifierWrapper> sessionVariableIdentifiers = new ArrayList<SessionVariableIdentifierWrapper>();

	public Map<String, Object> getSessionReferences() {
		Map<String, Object> retObj = new HashMap<String, Object>();
		// If two wrappers share an id, the later one's value overwrites the earlier one in the
		// map.
		for (SessionVariableIdentifierWrapper svIdentifier : sessionVariableIdentifiers) {
			retObj.put(svIdentifier.getId(), svIdentifier.getValue());
		}
		return retObj;
	}

	public void addSessionReference(SessionVariableIdentifierWrapper sIdentifier) {
		// contains uses equals, so an equal wrapper is not added twice.
		if (!sessionVariableIdentifiers.contains(sIdentifier))
			sessionVariableIdentifiers.add(sIdentifier);
	}

	/**
	 * A flag set by callers; showMenu does not read it.
	 */
	private boolean menu = false;

	public boolean isMenu() {
		return menu;
	}

	public void setMenu(boolean menu) {
		this.menu = menu;
	}

	@Override
	public boolean showMenu() {
		// The menu is shown unless the "showMenu" property equals "false", ignoring case; a
		// missing property also shows it.
		return !"false".equalsIgnoreCase(this.getPropriedade("showMenu"));
	}
}
