package techne.control.description.parameter.strategy;

import java.util.List;

import techne.data.ReportParameterData;

/**
 * Esta Classe é o invariante para o relatorio do CDA.
 */
public class ReportInvariantFormatter implements IInvariantFormatter {

    private List<ReportParameterData> paramInfos;
    private String serverType;

    /**
     * Construtor padrão
     * @param paramInfos lista de informações sobre parâmetros
     * @param serverType tipo do servidor
     */
    public ReportInvariantFormatter(List<ReportParameterData> paramInfos, String serverType) {
        this.paramInfos = paramInfos;
        this.serverType = serverType;
    }

    public Object[] changeToInvariant(Object[] args) {
        // There must be exactly one registered ReportParameterData per argument, matched by
        // position.
        if (paramInfos.size() != args.length) {
            throw new IllegalArgumentException(
                    "Número de parâmetros registrados para o relatório é diferente "
                    + "do número de parâmetros recebido.");
        }
        
        Object[] result = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Argument i is formatted by paramInfos element i for the configured server type.
            result[i] = paramInfos.get(i).getPrintValue(args[i], serverType);
        }

        return result;
    }
}
