package techne.control.description.parameter.strategy;

/**
 * Esta Interface necessita de um array de objetos Object O array de objetos é o
 * array de input de um método qualquer.
 */
public interface IInvariantFormatter {
    /**
     * Formata um arry de objetoes de input para invariantes do sistemas
     * @param args array de objetos para serem formatados
     * @return resultado do formatar objetos
     */
    Object[] changeToInvariant(Object[] args);
}
