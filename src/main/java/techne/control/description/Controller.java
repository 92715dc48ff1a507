/*
 * Binds a page component to a public method on an application bean and invokes it reflectively. A
 * component property in the form "bean.method(args)" names it explicitly; otherwise a default bean
 * (the page, block or "Menu") and a method named after the component are tried. Resolution happens
 * once in create or createMenu, which also resolve the application and check that the bean and
 * exactly one validated method exist. Each exec creates a fresh bean and invokes the stored
 * Method. When no default binding exists, the shared EMPTY sentinel is returned, and calling exec
 * on it fails.
 */
package techne.control.description;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.ClassLib;
import techne.Globals;
import techne.IAttributesHandler;
import techne.IBeanContainer;
import techne.IController;
import techne.ValueList;
import techne.control.base.ClasseBloco;
import techne.control.base.Componente;
import techne.control.base.Pagina;
import techne.control.description.parameter.EventParameters;
import techne.control.description.parameter.IDescriptionParameters;
import techne.control.description.parameter.PaginaDescriptionParameters;
import techne.control.description.response.DescriptionResponse;
import techne.control.description.response.EventResponse;
import techne.control.description.response.PaginaBeforeResponse;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ExpressionTerminal;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.TechnePrincipal;
import techne.wrapper.IReference;
import techne.wrapper.IServerReference;
import techne.wrapper.WrapLib;

public class Controller {
	private static final Logger LOGGER = LoggerFactory.getLogger(Controller.class.getName());
	private String applicationName;
	private String beanName;
	private String methodName;
	/**
	 * Set only by createMenu, when a method was found.
	 */
	public boolean menuController = false;
	/**
	 * True when the component property named a bean explicitly; failure to find that bean or
	 * method then throws instead of returning EMPTY.
	 */
	private boolean nonDefault;
	/**
	 * Arguments parsed from the "(args)" suffix of the property; each exec re-reads their values
	 * through getParameters.
	 */
	private IServerReference[] references;
	private Method method;

	public Method getMethod() {
		return method;
	}

	protected Controller() {
		references = new IServerReference[0];
	}

	/**
	 * Takes the text between the first '(' and the next ')' and parses it as an expression list. A
	 * '(' without ')' throws. Every wrapped reference must be a server reference, so client
	 * references are rejected.
	 */
	private static IServerReference[] getReferences(Componente componente, String propControllerName,
			Descriptor descriptor) {
		int q = (propControllerName != null ? propControllerName.indexOf('(') : -1);
		if (q < 0) {
			return new IServerReference[0];
		}
		int r = propControllerName.indexOf(')', q);
		if (r < 0) {
			throw new RuntimeException("Erro de sintaxe");
		}
		String argumentList = propControllerName.substring(q + 1, r);
		ExpressionTerminal[] arguments = ValueList.parseToEnd(argumentList);
		List<IReference> references = WrapLib.wrapAll(arguments, componente, descriptor).getReferences();
		IServerReference[] serverReferences = new IServerReference[references.size()];
		for (int i = 0; i < references.size(); i++) {
			if (!(references.get(i) instanceof IServerReference)) {
				throw new RuntimeException("Somente constantes e server references são pemitidos");
			}
			serverReferences[i] = (IServerReference) references.get(i);
		}
		return serverReferences;
	}

	public Object[] getParameters() {
		Object[] referencesValues = new Object[references.length];
		for (int i = 0; i < references.length; i++) {
			referencesValues[i] = references[i].getValue();
		}
		return referencesValues;
	}

	/**
	 * A missing bean yields null. With assertions enabled, the assert below turns that into an
	 * AssertionError, so create's null check applies only when assertions are off.
	 */
	public Object createBean() {
		Object bean;
		try {
			bean = ClassLib.createBean(applicationName, beanName);
		} catch (IBeanContainer.BeanNotFoundException e) {
			bean = null;
		}
		assert (bean != null);
		return bean;
	}

	/**
	 * method is the default method name used when the property names no bean; defaultBeanName is
	 * the bean tried in that case.
	 */
	private static Controller create(Componente componente, String method, String controllerPropertyName,
			MethodValidator validator, String defaultBeanName, Descriptor descriptor) {
		Controller controller = new Controller();

		String propControllerName = componente.getPropriedade(controllerPropertyName);
		int q = (propControllerName != null ? propControllerName.indexOf('(') : -1);
		// For "pkg.Bean.salvar(x)", the references come from "x" and the name is cut to
		// "pkg.Bean.salvar".
		if (q >= 0) {
			controller.references = getReferences(componente, propControllerName, descriptor);
			propControllerName = propControllerName.substring(0, q);
		}
		controller.nonDefault = (propControllerName != null && propControllerName.trim().length() > 0);
		if (controller.nonDefault) {
			// Splits at the last dot, so "pkg.Bean.salvar" gives bean "pkg.Bean" and method
			// "salvar"; a name with no dot is rejected.
			int p = propControllerName.lastIndexOf('.');
			if (p < 0) {
				throw new RuntimeException("Formato inválido");
			}
			controller.beanName = propControllerName.substring(0, p);
			controller.methodName = propControllerName.substring(p + 1);
		} else {
			controller.beanName = defaultBeanName;
			// Dots become underscores, so a component "bloco.campo" maps to method "bloco_campo".
			controller.methodName = method.replace(".", "_");
		}

		controller.applicationName = getApplicationName(componente, descriptor);

		Object bean = controller.createBean();
		if (bean == null) {
			if (controller.nonDefault) {
				throw new RuntimeException(String.format("O bean '%s' não existe", controller.beanName));
			}
			return EMPTY;
		}

		// getMethods includes inherited public methods. Two same-named methods accepted by the
		// validator are rejected as an ambiguous overload, even if one is inherited.
		for (Method m : bean.getClass().getMethods()) {
			if (controller.methodName.equals(m.getName())) {
				if (validator.validate(m)) {
					if (controller.method != null) {
						throw new RuntimeException(String.format("O método '%s' possui mais de um overload",
								controller.methodName));
					}
					controller.method = m;
				}
			}
		}
		if (controller.method == null) {
			if (controller.nonDefault) {
				throw new RuntimeException(String.format("O método '%s' não existe no bean '%s'", controller.methodName,
						controller.beanName));
			}
			return EMPTY;
		}
		return controller;
	}

	/**
	 * The "controllerApplication" property wins. Otherwise, non-FABRICA screens use the
	 * application's custom system name, but only if that application is registered, and FABRICA
	 * screens use the descriptor's application. The component's own application is the last
	 * fallback.
	 */
	private static String getApplicationName(Componente componente, Descriptor descriptor) {
		String applicationName = componente.getPropriedade("controllerApplication");
		if (applicationName == null) {
			if (descriptor.getPadrao() != PadTela.FABRICA) {
				ApplicationDescription myApplication = ApplicationDescription
						.getApplication(descriptor.getAplicacao());
				applicationName = myApplication.getCustomSystemName();
				if (ApplicationDescription.findApplication(applicationName) == null) {
					applicationName = null;
				}
			} else {
				applicationName = descriptor.getAplicacao();
			}
		}
		if (applicationName == null) {
			applicationName = componente.getApplication(descriptor);
		}
		return applicationName;
	}

	/**
	 * The first attempt uses the page bean, named "modulo.rootName" when the root is a Pagina and
	 * the root name otherwise. It uses the full component name as the method.
	 */
	public static Controller create(Componente componente, String controllerPropertyName, MethodValidator validator,
			Descriptor descriptor) {
		ComponenteTree componentes = descriptor.getComponentes();
		Componente root = componentes.findRoot();
		Pagina pagina = (root instanceof Pagina ? (Pagina) root : null);
		String moduloPagina = pagina != null
				? String.format("%s.%s", ((TransacaoDescription) descriptor).getModulo(), root.getNome())
				: null;
		String paginaNome;
		if (pagina != null) {
			paginaNome = moduloPagina;
		} else {
			paginaNome = root.getNome();
		}
		Controller controller = create(componente, componente.getNome(), controllerPropertyName, validator, paginaNome,
				descriptor);
		if (controller != EMPTY) {
			LOGGER.info(String.format("Método registrado para o controle '%s' da página '%s': %s.%s()",
					componente.getNome(), paginaNome, controller.method.getDeclaringClass().getName(),
					controller.method.getName()));
		} else {
			// Fallback for components inside a block: the block's control class name becomes the
			// bean, and the component name after its first dot becomes the method, so
			// "bloco.campo" tries "campo".
			Componente parentBlock = componentes.getParentBlock(componente);
			if (parentBlock != null) {
				Componente c = componentes.find(parentBlock.getNome());
				ClasseBloco classeBloco = (ClasseBloco) c.getClasseControle();
				String componenteNome = componente.getNome();
				int p = componenteNome.indexOf('.');
				String method = componenteNome.substring(p + 1, componenteNome.length());
				controller = create(componente, method, controllerPropertyName, validator, classeBloco.getNome(),
						descriptor);
				if (controller != EMPTY) {
					LOGGER.info(String.format("Método registrado para o controle '%s' do bloco '%s': %s.%s()",
							componente.getNome(), classeBloco.getNome(), controller.method.getDeclaringClass().getName(),
							controller.method.getName()));
				}
			} else if (controller.nonDefault) {
				throw new RuntimeException(String.format("O método '%s' não existe no bean '%s'", controller.methodName,
						controller.beanName));
			}
		}
		return controller;
	}

	/**
	 * Prefers the menu name from the security connection for the current principal. It falls back
	 * to the application's default menu and returns "" when neither exists.
	 */
	private static String getMenuName(String sistema) throws SQLException {
		ISecurityConnection cnSec = ContextSecurityConnection.get();
		TechnePrincipal tp = Globals.getRequestPrincipal();
		String name = cnSec != null ? cnSec.queryMenuName(tp, sistema) : null;
		if (name == null) {
			ApplicationDescription app = ApplicationDescription.getApplication(sistema);
			name = app == null ? null : app.getDefaultMenu();
		}

		return name != null ? name : "";
	}

	/**
	 * The menu name is used as the default method name on a bean called "Menu".
	 */
	public static Controller createMenu(Componente componente, String controllerPropertyName,
			MethodValidator validator, Descriptor descriptor) throws SQLException {
		String name = getMenuName(componente.getApplication(descriptor));
		String paginaNome = "Menu";
		Controller controller = create(componente, name, controllerPropertyName, validator, paginaNome, descriptor);
		if (controller != EMPTY) {
			LOGGER.info(String.format("Método registrado para o menu '%s' da página '%s': %s.%s()",
					componente.getNome(), paginaNome, controller.method.getDeclaringClass().getName(),
					controller.method.getName()));
		} else if (controller.nonDefault) {
			throw new RuntimeException(String.format("O método '%s' não existe no bean '%s'", controller.methodName,
					controller.beanName));
		}
		if (controller.method != null) {
			controller.menuController = true;
		}
		return controller;

	}

	/*
	 * Exec methods
	 */

	/** Exec controller before. */
	public DescriptionResponse exec(IDescriptionParameters parameters, IAttributesHandler handler) {
		// Used as the before-controller: the bean method receives only the parameters.
		return (DescriptionResponse) exec(handler, parameters);
	}

	public PaginaBeforeResponse exec(PaginaDescriptionParameters parameters, IAttributesHandler handler) {
		return (PaginaBeforeResponse) exec(handler, parameters);
	}

	/** Exec controller after. */
	public DescriptionResponse exec(IDescriptionParameters parameters, DescriptionResponse response,
			IAttributesHandler handler) {
		// Used as the after-controller: the bean method receives the parameters and the response
		// produced so far.
		return (DescriptionResponse) exec(handler, parameters, response);
	}

	/** Exec event controller; never returns null. */
	public EventResponse exec(EventParameters parameters, IAttributesHandler handler) {
		EventResponse response = (EventResponse) exec(handler, parameters);
		// A null result from the bean method becomes an empty EventResponse.
		return response == null ? new EventResponse() : response;
	}

	/**
	 * Execute method.
	 * 
	 * @param handler Attributes handler.
	 * @param parameters Parameters.
	 * @return Response.
	 */
	private Object exec(IAttributesHandler handler, Object... parameters) {
		// Resolution returns EMPTY when nothing was found, so callers must check for it before
		// executing.
		if (this == EMPTY) {
			throw new IllegalStateException();
		}

		Object response;
		// A new bean instance is created on every call. IController beans receive the attributes
		// handler before the method runs.
		Object bean = createBean();
		if (bean instanceof IController) {
			((IController) bean).setAttributesHandler(handler);
		}
		Method method = getMethod();
		try {
			// The parameters array is passed as the argument list, so the bound method's signature
			// must match the exec overload that called it.
			response = method.invoke(bean, parameters);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(method.toString(), e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so the bean's own exception is the cause.
			throw new RuntimeException(e.getTargetException());
		}

		return response;
	}

	/** Controller empty */
	public static final Controller EMPTY = new Controller() {

		@Override
		public Object createBean() {
			throw new IllegalStateException();
		}

		@Override
		public Method getMethod() {
			throw new IllegalStateException();
		}

	};

	public void setAttributesHandler(IAttributesHandler handler) {

	}

	/**
	 * Filters candidate methods, typically by signature, during the method scan in create.
	 */
	public interface MethodValidator {
		boolean validate(Method method);
	}

}
