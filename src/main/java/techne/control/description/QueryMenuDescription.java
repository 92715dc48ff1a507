/*
 * Builds the navigation menu for a system and sends it to the browser as JSON.
 * `loadCacheableMenuObject` turns the components of a menu transaction (module `__menu`) into
 * `MenuItem`s and caches the result per system, menu name and screen pattern. Link text is
 * resolved through a chain of fallbacks: the component's own properties, the parent-pattern
 * declaration, layout database properties, the target page's title and finally the transaction
 * name. `getMenu` then removes links the principal is not authorized for, unless the principal is
 * privileged. It then runs a configurable menu handler. `handleRequest` picks the menu name for
 * the current principal and prints the JSON.
 */
package techne.control.description;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.w3c.dom.Document;

import techne.DataLib;
import techne.IndexedList;
import techne.StrLib;
import techne.control.ExternalLink;
import techne.control.HyperLink;
import techne.control.HyperLinkList;
import techne.control.base.ClasseControle;
import techne.control.base.ClassePropriedade;
import techne.control.base.Classes;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.Pagina;
import techne.control.impl.NavigationInfo;
import techne.cronos.Menu;
import techne.cronos.MenuCache;
import techne.cronos.MenuItem;
import techne.cronos.PadTela;
import techne.cronos.Transacao;
import techne.data.description.ApplicationDescription;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.IPropriedadeLayout;
import techne.layout.db.LayoutConnection;
import techne.layout.propriedade.PropriedadeLayoutDbWrapper;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.TechnePrincipal;

public class QueryMenuDescription implements IAjaxHandler {

	private static Logger logger = LoggerFactory.getLogger(QueryMenuDescription.class.getName());

	/**
	 * Marker attached to the "menu not found" log entry in `loadCacheableMenuObject`.
	 */
	private static final Marker FINEST = MarkerFactory.getMarker("FINEST");
	private static final String MODULO_MENU = "__menu";

	/**
	 * Page-class properties shared by every instance. They are resolved once by
	 * `initStaticProperties` and read by `getMenuText`.
	 */
	private static ClassePropriedade propControlText;
	private static ClassePropriedade propTitle;

	private String sistema;
	private TechnePrincipal principal;

	/**
	 * Shared across all instances and replaced on every construction.
	 */
	private static ClassesTrees classest;

	public QueryMenuDescription(String sistema, TechnePrincipal principal, ClassesTrees classest) {
		this.sistema = sistema;
		this.principal = principal;
		initStaticProperties(classest);
	}

	/**
	 * `classest` is always overwritten. The two page properties, however, are looked up only while
	 * both are still null, so later calls keep the first lookup.
	 */
	public static void initStaticProperties(ClassesTrees classestrees) {
		classest = classestrees;
		if (propControlText != null || propTitle != null)
			return;
		ClasseControle cmpPage = Classes.getPagina(classest.getClasses());
		IndexedList<String, ClassePropriedade> cmpPageProperties = cmpPage.getPropriedades(classest.getClasses());
		propControlText = cmpPageProperties.find("controlText");
		propTitle = cmpPageProperties.find("title");
	}

	/**
	 * Returns null when the target transaction has no id. Otherwise the order is: when the pattern
	 * is not `FABRICA`, the pattern's default value of `controlText`, then of `title`; then the
	 * plain value of `controlText`, then of `title`. The first non-null value wins.
	 */
	private static String getMenuText(Integer id, String modulo, String hypTransName, PadTela padTela)
			throws SQLException {
		String text = null;
		ILayoutConnection cn = LayoutConnection.get();
		UUID transId = cn.queryTransId(id, modulo, hypTransName);
		if (transId != null) {
			IPropriedadeLayout propLayout = new PropriedadeLayoutDbWrapper(cn);
			if (!PadTela.FABRICA.equals(padTela)) {
				if (propControlText != null)
					text = propLayout.queryValorPropriedadePadrao(transId, hypTransName, propControlText.getDbId(),
							padTela.getNome());
				if (text == null && propTitle != null)
					text = propLayout.queryValorPropriedadePadrao(transId, hypTransName, propTitle.getDbId(),
							padTela.getNome());
			}
			if (text == null && propControlText != null)
				text = propLayout.queryValorPropriedade(transId, hypTransName, propControlText.getDbId());
			if (text == null && propTitle != null)
				text = propLayout.queryValorPropriedade(transId, hypTransName, propTitle.getDbId());
		}
		return text;
	}

	/**
	 * Placeholder values of an `ExternalLink` (url "#", text "extlink") count as unset. An unset
	 * property of a component declared in a pattern other than `padrao` is read from the
	 * same-named component in the parent menu transaction.
	 */
	private static Object getPropParentMenu(TransacaoDescription parentMenuTD, PadTela padrao, Componente cmp,
			String prop) {
		String value = cmp.getPropriedade(prop);
		if (cmp instanceof ExternalLink && value != null) {
			if ("url".equals(prop) && "#".equals(value))
				value = null;
			else if ("text".equals(prop) && "extlink".equals(value))
				value = null;
		}
		if (value == null && !padrao.equals(cmp.getPadraoDeclara()) && parentMenuTD != null)
			value = parentMenuTD.getComponentes().find(cmp.getNome()).getPropriedade(prop);
		return value;
	}

	/**
	 * Cache first. On a miss or an empty menu, the transaction is loaded. If it resolves to
	 * another pattern, that pattern's cached menu is tried before building. A freshly built menu
	 * is cached under the requested `padTela`.
	 */
	public static Menu loadCacheableMenuObject(String menuSistema, String menuName, PadTela padTela)
			throws SQLException {
		Classes.QueryMenuDescription.init();
		Menu menu = MenuCache.get(menuSistema, menuName, padTela);
		if (menu == null || menu.isEmpty()) {
			TransacaoDescription transacaoMenu = TransacaoDescription.getTransacaoDescription(menuSistema, MODULO_MENU,
					menuName, padTela);
			if (transacaoMenu == null) {
				logger.info(FINEST, String.format("Menu %s.%s.%s:%s não encontrado.", menuSistema, MODULO_MENU,
						menuName, padTela));
				return null;
			}
			if (transacaoMenu.getPadrao() != padTela) {
				menu = MenuCache.get(menuSistema, menuName, transacaoMenu.getPadrao());
				if (menu != null && !menu.isEmpty())
					return menu;
			}
			menu = new Menu(transacaoMenu);
			HashMap<String, ApplicationDescription> applicationMap = ApplicationDescription.getApplicationMap();
			ComponenteTree componentes = transacaoMenu.getComponentes();
			LayoutTree layouts = transacaoMenu.getLayouts();
			// se padrao não FABRICA, ordena itens do menu pela ordem de layout
			if (!PadTela.FABRICA.equals(padTela)) {
				if (TransacaoDescription.getTransacaoDescription(menuSistema, MODULO_MENU, menuName,
						PadTela.FABRICA) != null) {
					if (layouts.size() > 1) {
						for (Layout layout : layouts) {
							Componente cmp = componentes.find(layout.getComponenteNome());
							if (cmp != null
									&& !cmp.getPadraoDeclara().equals(padTela)
									&& ("LINK".equals(layout.getTipo()) || "LLIST".equals(layout.getTipo()))
									&& layouts.getOrder(layout) > -1
									&& layouts.getOrder(layout) != componentes.getOrder(cmp))
								componentes.setOrder(cmp, layouts.getOrder(layout));
						}
					}
				}
			}
			ApplicationDescription hypTargetApp = null;
			TransacaoDescription parentMenuTD = null;
			String basePath = System.getProperty("cronos.dataroot");
			for (Componente cmp : componentes) {
				String mItemPai = componentes.getParent(cmp);
				String hypTransName = null, modulo = null, url = null, target = null;
				String text = null;
				Boolean visible = "S".equalsIgnoreCase(cmp.getPropriedade("visible"));
				Integer order = componentes.getOrder(cmp);
				try {
					// Reloaded per component, using the pattern that declared it, so
					// `getPropParentMenu` falls back to the right declaration.
					parentMenuTD = TransacaoDescription.getTransacaoDescription(menuSistema, MODULO_MENU, menuName,
							cmp.getPadraoDeclara());
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
				if (cmp instanceof HyperLink) {
					String transacaoProp = (String) getPropParentMenu(parentMenuTD, padTela, cmp, "transacao");
					// `transacao` is `module.name` split at the first dot. For example,
					// "cad.clientes" gives module "cad" and name "clientes". A value with no dot
					// or a leading dot leaves both null.
					if (transacaoProp != null && transacaoProp.indexOf(".") > 0) {
						modulo = transacaoProp.substring(0, transacaoProp.indexOf("."));
						hypTransName = transacaoProp.substring(transacaoProp.indexOf(".") + 1);
					}
					text = (String) getPropParentMenu(parentMenuTD, padTela, cmp, "text");
					// Target application precedence: `linkApplication`, then `application`, then
					// the menu transaction's own application. Empty strings are skipped.
					String targetApp = transacaoMenu.getAplicacao();
					String linkApp = (String) getPropParentMenu(parentMenuTD, padTela, cmp, "linkApplication");
					if (linkApp != null && !"".equals(linkApp))
						targetApp = linkApp;
					else {
						linkApp = (String) getPropParentMenu(parentMenuTD, padTela, cmp, "application");
						if (linkApp != null && !"".equals(linkApp))
							targetApp = linkApp;
					}
					hypTargetApp = applicationMap.get(targetApp);
					if (text == null && hypTargetApp != null)
						text = getMenuText(hypTargetApp.getId(), modulo, hypTransName, padTela);
					// busca transacao e confere padrão
					Document doc = null;
					// Searches the page XML across the pattern hierarchy from `padTela` and stops
					// at the first one found.
					for (PadTela pad : Pagina.queryPadraoHierarq(padTela, false)) {
						doc = hypTargetApp == null ? null
								: TransacaoDescription.readXml(hypTargetApp.getName(), modulo, hypTransName, pad, basePath);
						if (doc != null)
							break;
					}
					if (doc != null && text == null)
						text = NavigationInfo.getPageTitle(doc);
					if (text == null)
						text = StrLib.toProperCase(hypTransName);
					// A link with no page XML, and with either no known application or no
					// transaction id, gets "ERROR_LINK:" prefixed to its name and module. The
					// prefixed name also becomes its text.
					if (doc == null && (hypTargetApp == null || TransacaoDescription.queryTransId(targetApp, modulo, hypTransName) == null)) {
						hypTransName = String.format("ERROR_LINK:%s", hypTransName);
						modulo = String.format("ERROR_LINK:%s", modulo);
						text = hypTransName;
					}
				} else if (cmp instanceof ExternalLink) {
					url = (String) getPropParentMenu(parentMenuTD, padTela, cmp, "url");
					target = (String) getPropParentMenu(parentMenuTD, padTela, cmp, "target");
					text = (String) getPropParentMenu(parentMenuTD, padTela, cmp, "text");
					// External links are always visible, whatever their `visible` property says.
					visible = true;
					if (text == null)
						text = url;
				} else if (cmp instanceof HyperLinkList) {
					text = (String) getPropParentMenu(parentMenuTD, padTela, cmp, "caption");
				} else if (cmp instanceof Pagina)
					continue;
				else
					throw new IllegalStateException("Transação de Menu possui componentes não suportados.");
				Transacao trans = StrLib.isEmpty(hypTransName) ? null : new Transacao(
						hypTargetApp != null ? hypTargetApp.getName() : null, modulo, hypTransName, null);
				MenuItem mParent = null;
				MenuItem mItem = new MenuItem(menu, cmp.getKey(), mParent, trans, DataLib.fixType(order, Integer.class),
						text, null, null, null, visible, padTela, url, target);
				// Items whose parent is the menu root itself, or that have no parent, are added at
				// top level; all others are added under their parent key.
				if (mItemPai != null && !menu.getMenu().equals(mItemPai))
					menu.add(mItem, mItemPai);
				else
					menu.add(mItem);
			}
			MenuCache.set(menu, padTela);
		}
		return menu;
	}

	/**
	 * A name without a dot uses this instance's system. For example, "app1.menu1" gives system
	 * "app1" and menu "menu1".
	 */
	public Menu getMenu(String menuFullName) {
		PadTela padTela = principal.getPadTela();
		int ix = menuFullName.indexOf('.');
		String menuSistema, menuName;
		if (ix < 0) {
			menuSistema = sistema;
			menuName = menuFullName;
		} else {
			menuSistema = menuFullName.substring(0, ix);
			menuName = menuFullName.substring(ix + 1);
		}
		try {
			Menu menu = loadCacheableMenuObject(menuSistema, menuName, padTela);
			if (menu != null) {
				if (!principal.isPrivilegiado()) {
					List<MenuItem> menuItens = getHyperlinkMenuItens(menu);
					List<String[]> hyperlinks = new ArrayList<String[]>(menuItens.size());
					// `hyperlinks` keeps the same order as `menuItens` because both contain only
					// items with a transaction. The boolean results are therefore matched to items
					// by index.
					for (MenuItem menuItem : menuItens) {
						// considera somente itens com transação
						if (menuItem.getTransacao() != null)
							hyperlinks.add(new String[] { principal.getName(), menuItem.getTransacao().getAplicacao(),
									menuItem.getTransacao().getTransacao() });
					}
					ISecurityConnection cnSec = ContextSecurityConnection.get();
					// Without a security connection, no item is removed.
					if (cnSec != null) {
						boolean[] isAuth = cnSec.isAuthorized(hyperlinks);
						for (int i = 0; i < isAuth.length; i++)
							if (!isAuth[i])
								menu.remove(menuItens.get(i));
					}
				}
				try {
					filterByMenuHandler(menuName, menu);
				} catch (IllegalArgumentException | SecurityException | ClassNotFoundException | InstantiationException
						| IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
					throw new RuntimeException(e);
				}
			}
			return menu;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	private List<MenuItem> getHyperlinkMenuItens(Menu menu) {
		ArrayList<MenuItem> hyperlinkMenuItens = new ArrayList<MenuItem>();
		// Iterates over a snapshot list of the menu rather than the menu itself.
		ArrayList<MenuItem> menuItens = new ArrayList<MenuItem>(menu);
		for (MenuItem menuItem : menuItens)
			if (menuItem.getTransacao() != null)
				hyperlinkMenuItens.add(menuItem);
		return hyperlinkMenuItens;
	}

	@Override
	public void handleRequest(DescriptionInput input, DescriptionOutput output) {
		String menuName;
		try {
			ISecurityConnection cnSec = ContextSecurityConnection.get();
			// The principal's configured menu takes priority. The application's default menu is
			// used when none is set.
			menuName = cnSec != null ? cnSec.queryMenuName(principal, sistema) : null;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		if (StrLib.isEmpty(menuName)) {
			ApplicationDescription app = ApplicationDescription.findApplication(sistema);
			if (app != null)
				menuName = app.getDefaultMenu();
		}

		JSONObject json;
		try {
			// The JSON parser accepts single quotes, so this yields an empty menu name and an
			// empty `roots` array. It is sent as is when no menu name resolves or the menu is not
			// found.
			json = new JSONObject("{menu:'',roots:[]}");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		if (!StrLib.isEmpty(menuName)) {
			Menu menu = getMenu(menuName);
			if (menu != null)
				json = menu.toJson();
			else
				logger.warn(String.format("Menu '%s' não encontrado (sistema: %s)", menuName, sistema));
		}

		output.print(json.toString());
	}

	/**
	 * Filters the menu by calling a user defined handler with the resolved Menu instance.
	 * 
	 * First it looks up a handler class configured for the menu name and instantiates it with the
	 * menu; if none is configured, the global menu handler method is invoked, when present.
	 * 
	 * @param menuName
	 *            the short menu name, example: menu name is 'menu1' and fully qualified name is
	 *            'app1.menu1'
	 * @param menu
	 *            the instance of the handled menu ready for filtering
	 */
	public void filterByMenuHandler(String menuName, Menu menu) throws SQLException, ClassNotFoundException,
			IllegalArgumentException, SecurityException, InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {

		// A class configured for this menu name takes precedence over the global handler.
		String classMenu = LayoutConnection.get().queryClassMenu(menuName, "menuClass");

		if (classMenu != null) {
			// blind invocation
			Class<?> menuHandler = Class.forName(classMenu, true, getClass().getClassLoader());
			// The handler class needs a public constructor taking a `Menu`. The instance is
			// discarded, so any filtering must happen in that constructor.
			menuHandler.getConstructor(Menu.class).newInstance(menu);
		} else {
			if (TransacaoDescription.menuHandler != null) {
				Class<?> menuHandler = TransacaoDescription.menuHandler.getDeclaringClass();
				// Needs a no-argument constructor in the method's declaring class. A fresh
				// instance is created for each call.
				TransacaoDescription.menuHandler.invoke(menuHandler.newInstance(), menu);
			}
		}
	}
}
