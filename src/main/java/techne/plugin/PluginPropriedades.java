package techne.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import techne.control.base.Componente;
import techne.plugin.instancias.ControllerEventRenamer;

/**
 * Chama a execução dos plugins para definição de propriedades em Controles.<br/>
 * Os plugins são definidos por classes que implementam a interface {@link IPluginPropriedades} e estão encapsuladas ou não.
 *
 */
public class PluginPropriedades {
	/**
	 * A single shared instance is enough because the comparator holds no state.
	 */
	private static final Comparator<IPluginPropriedades> COMPARATOR = new PluginDateComparator<IPluginPropriedades>();

	private final List<Class<? extends IPluginPropriedades>> plugins;

	/**
	 * Every entry must implement IPluginPropriedades and have an accessible no-argument
	 * constructor. Otherwise getPluginList reports it and skips it.
	 */
	private static Class<?>[] defaultPlugins = new Class<?>[] {
		ControllerEventRenamer.class
	};

	/**
	 * Cria uma nova instância da classe lendo da array das plugins.
	 * @see PluginPropriedades#PluginPropriedades(List)
	 */
	public PluginPropriedades() {
		plugins = getPlugins();
	}

	/**
	 * @param plugins Lista de plugins.
	 */
	public PluginPropriedades(List<Class<? extends IPluginPropriedades>> plugins) {
		// The given list is stored as is, not copied.
		this.plugins = plugins;
	}

	@SuppressWarnings("unchecked")
	private List<Class<? extends IPluginPropriedades>> getPlugins() {
		List<Class<? extends IPluginPropriedades>> plugins = new ArrayList<Class<? extends IPluginPropriedades>>();

		for(Class<?> plugin : defaultPlugins) {
			// This cast is unchecked; a wrong type only fails later, when the class is
			// instantiated.
			Class<? extends IPluginPropriedades> pluginClass = (Class<? extends IPluginPropriedades>)plugin;

			plugins.add(pluginClass);
		}

		return plugins;
	}

	/**
	 * Creates fresh plugin instances on every update call, so no plugin state carries over between
	 * calls.
	 */
	private List<IPluginPropriedades> getPluginList() {
		List<IPluginPropriedades> plugins = new ArrayList<IPluginPropriedades>(this.plugins.size());

		for(Class<? extends IPluginPropriedades> pluginClass : this.plugins) {
			IPluginPropriedades plugin;

			try {
				plugin = pluginClass.newInstance();
			} catch (Exception e) {
				System.err.println("Problema ao instanciar a classe de plugin: " + pluginClass.getCanonicalName());
				e.printStackTrace();
				// A plugin that fails to instantiate is skipped, and the rest still run.
				continue;
			}

			plugins.add(plugin);
		}

		// Sorts by date; the sort is stable, so equal dates keep their registration order.
		Collections.sort(plugins, COMPARATOR);

		return plugins;
	}

	/**
	 * Chamado para atualizar as propriedades.<br/>
	 * As plugins são executadas na ordem de suas datas.
	 *
	 * @param propriedades Propriedades para serem atualizadas.
	 * @see IPluginPropriedades#updatePropriedades(Map)
	 * @see IPluginPropriedades#getPluginDate()
	 */
	public void updatePropriedades(Map<String, String> propriedades) {
		for(IPluginPropriedades plugin : getPluginList()) {
			plugin.updatePropriedades(propriedades);
		}
	}

	/**
	 * Chamado para atualizar as propriedades do componente.
	 *
	 * @param componente Componente que possui a lista de propriedades.
	 * @see IPluginPropriedades#updatePropriedades(Componente)
	 */
	public void updatePropriedades(Componente componente) {
		for(IPluginPropriedades plugin : getPluginList()) {
			plugin.updatePropriedades(componente);
		}
	}

	/**
	 * Orders by ascending date, and two null dates compare equal.
	 */
	private static class PluginDateComparator<T extends IPluginPropriedades> implements Comparator<T> {
		/** {@inheritDoc} */
		@Override
		public int compare(T a, T b) {
			if(a.getPluginDate() == null) {
				if(b.getPluginDate() == null) {
					return 0;
				} else {
					return -1;
				}
			} else {
				return b.getPluginDate() == null ? 1 : a.getPluginDate().compareTo(b.getPluginDate());
			}
		}
	}
}
