package techne;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.cronos.design.Dummy;
import techne.data.description.ApplicationDescription;

/**
 * Fábrica de beans capaz de retornar um Bean de acordo com uma aplicação carregada.
 */
public class BeanFactory {
	
	/** Logger padrão */
	private static Logger LOGGER = LoggerFactory.getLogger(BeanFactory.class.getName());
	/** Marcador padrão */
	private static final Marker FINE = MarkerFactory.getMarker("FINE");
	
	/**
	 * Procura um bean em uma aplicação específica
	 * @param applicationName Nome da aplicação
	 * @param beanName Nome do bean
	 * @return se o beanName for igual a {@linkplain techne.cronos.design.Dummy} retorna uma nova
	 * instância de Dummy; caso contrário, o bean obtido do container da aplicação.
	 */
	private static Object searchBean(String applicationName, String beanName) throws IBeanContainer.BeanNotFoundException {
		ApplicationDescription applicationDescription = ApplicationDescription.getApplication(applicationName);

		if(applicationDescription == null) {
			throw new RuntimeException(String.format("Aplicação não encontrada: %s", applicationName));
		}
		
		IBeanContainer beanContainer = applicationDescription.getBeanContainer();

		// This check follows the application lookup, so an unknown application throws even for
		// this name. The container is not consulted for it.
		if("techne.cronos.design.Dummy".equals(beanName)) {
			return new Dummy();
		}

		return beanContainer.getBean(beanName);
	}

	/**
	 * Procura pelo bean na aplicação corrente, se o bean não for encontrato procura na aplicação
	 * parente se houver.
     * @param applicationName Nome da aplicação onde procurar pelo bean
	 * @param beanName Nome do bean a ser procurado
	 * @return Instância do bean
	 */
	public static Object createBean(String applicationName, String beanName) throws IBeanContainer.BeanNotFoundException {
		Object bean = null;

		try {
			LOGGER.info(FINE, String.format("Buscando bean %s na aplicação corrente %s", beanName, applicationName));

			bean = searchBean(applicationName, beanName);
		} catch(IBeanContainer.BeanNotFoundException e) {
			// Only a custom application falls back. Otherwise the original BeanNotFoundException
			// is rethrown.
			ApplicationDescription applicationDescription = ApplicationDescription.getApplication(applicationName);

			if(applicationDescription == null || !applicationDescription.isCustom()) {
				// The application-not-found RuntimeException from searchBean is not caught here
				// and propagates.
				throw e;
			}

			// The fallback looks one level only, in the system named by getTechneSystemName. A
			// second miss propagates to the caller.
			applicationName = applicationDescription.getTechneSystemName();
			LOGGER.info(FINE, String.format("Buscando bean %s na aplicação \"parent\" %s", beanName, applicationName));

			bean = searchBean(applicationName, beanName);
		}

		return bean;
	}

}
