package techne.control.description.parameter.strategy;

/**
 * NoChange: Não faz conversão.
 */
public class NoChangeFormatter implements IInvariantFormatter {


    /**
     * Retorna os parâmetros sem conversão.
     * 
     * @param args
     *            : Um array de objeto.
     * @return: o mesmo array de objeto recebido.
     */
    public Object[] changeToInvariant(Object[] args) {
        // Returns the caller's own array, so later changes to it affect the input too.
        return args;
    }

}
