package techne.control.description.parameter.strategy;

import techne.StrLib;
import techne.wrapper.IClientReference;

public abstract class ParameterGetterBase {
    
    /**
     * Manipula o parâmetro
     * @param clientReference referência do cliente
     * @param aparameter parâmetro obtido do request
     * @return objeto padronizado
     */
    protected Object handleParameter(IClientReference clientReference, String[] aparameter){
        // tipo de dado 2003: o parâmetro é mantido como array
        if (clientReference.getDataType() == 2003) {
            if (aparameter != null) { // extrato o conteudo do arry
                return StrLib.trunc(aparameter,
                        clientReference.getMaxLength());
            } else {
                return new String[] { };
            }
        } else {
            if (aparameter != null) { // extrato o conteudo do array
                return StrLib.trunc(aparameter[0],
                        clientReference.getMaxLength());
            } else { // N/I esta ausente
                return "\u0001\u0002";
            }
        }

    }    

}
