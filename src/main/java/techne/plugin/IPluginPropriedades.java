package techne.plugin;

import java.util.Date;
import java.util.Map;

import techne.control.base.Componente;

/**
 * Interface para classes que atualizam propriedades de controles.
 * Classes que implementam esta interface devem ser registradas na array <code>defaultPlugins</code> da classe {@link PluginPropriedades}
 *
 */
public interface IPluginPropriedades {
	/**
	 * Retorna a data em que a plugin foi criada ou <code>null</code> se não existe data a ser definida.<br>
	 * As plugins são ordenadas por esta data antes de serem executadas.
	 *
	 * @return Data de criação ou <code>null</code>.
	 */
	Date getPluginDate();

	/**
	 * Atualiza as propriedades do controle ou classe controle fornecida por parâmetro.<br>
	 * A operação deve ser aplicada para cada classe controle, portanto os métodos deverão ser mais específicos possíveis.
	 * @param propriedades Lista de propriedades.
	 */
	void updatePropriedades(Map<String, String> propriedades);

	/**
	 * Atualiza as propriedades do controle ou classe controle fornecida por parâmetro.<br>
	 * A operação deve ser aplicada para cada classe controle, portanto os métodos deverão ser mais específicos possíveis.
	 * @param componente Componente que possui a lista de propriedades.
	 */
	void updatePropriedades(Componente componente);

}
