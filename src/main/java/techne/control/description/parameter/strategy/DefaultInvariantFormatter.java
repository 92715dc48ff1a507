package techne.control.description.parameter.strategy;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import techne.Globals;
import techne.StrLib;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;

/**
 * DefaultChanger Esta Classe faz a conversão de valores qualquer posição do
 * array para invariante
 * 
 */
public class DefaultInvariantFormatter implements IInvariantFormatter {

    private IReference[] methodArguments;
    private int[] clientReferenceTypes;
    private List<Integer> typesArray;

    /**
     * Construtor padrão
     * 
     * @param methodArguments
     *            array de argumentos do método
     * @param clientReferenceTypes
     *            array de referências para o cliente
     * @param typesArray
     *            array de tipos para o cliente
     */
    public DefaultInvariantFormatter(List<IReference> methodArguments,
            int[] clientReferenceTypes, List<Integer> typesArray) {
        this.methodArguments = methodArguments.toArray(new IReference[] {});
        this.clientReferenceTypes = clientReferenceTypes;
        this.typesArray = typesArray;
    }

    
    /**
     * Converte um array de objetos em seus respectivos tipos
     * invariantes para exec método
     * 
     * @param args argumentos a serem convertidos 
     * @return array de objetos convertidos
     */
    public Object[] changeToInvariant(Object[] args) {
        List<Object> parameters = new ArrayList<Object>();
        int j = 0;
        for (int i = 0; i < methodArguments.length; i++) {
            if (methodArguments[i] instanceof IClientReference) {
                Object clientMethodParameter = args[i];
                Object typedValue = clientMethodParameter;
                try {
                    // faz a conversao para Object invariante
                    if ("\u0001\u0002"
                            .equals(clientMethodParameter)) {
                        // retorna codigo N/I no formato da tabela de mapeamento
                        // dos tipos de dados de cada plataforma de banco de
                        // dados
                        typedValue = Globals.getNotInformedValue(
                                clientReferenceTypes[j++]);
                    } else if (clientMethodParameter instanceof String) {
                        // "NaN" vindo do cliente passa a ser "1"
                        if (clientMethodParameter.toString()
                                .compareToIgnoreCase("NaN") == 0) {
                            clientMethodParameter = "1";
                        }
                        typedValue = StrLib.typeInvariantValue(
                                (String) clientMethodParameter,
                                clientReferenceTypes[j++]);
                    } else {// Caso exista mais de uma planta ao enviar os
                            // codigos do enderecos para o servidor,
                        // podemos iterar sobre o Object [] na qual nos
                        // possuiremos mais que 1 codigo de endereço e
                        // realizar o cast Object para String e preencher
                        // o Object onde sera armazenado o valor convertido
                        if (clientMethodParameter instanceof String[]) {
                            if (typesArray == null) {
                                throw new IllegalStateException(
                                        "O Extractor não foi inicializado corretamente.");
                            }

                            if (typesArray.size() > i) {
                                int type = typesArray.get(i);
                                typedValue = StrLib.typeInvariantValue(
                                        (Object[]) clientMethodParameter, type);
                            }
                            j++;
                        }
                    }
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
                parameters.add(typedValue);
            } else {
                parameters.add(args[i]);
            }
        }
        return parameters.toArray();
    }
}
