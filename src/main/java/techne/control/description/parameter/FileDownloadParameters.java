/*
 * Turns the cached client parameters into typed arguments for a download. When a method signature
 * parser is set, the values are converted to its declared parameter types. Otherwise, when a
 * rotina name is set, each position whose rotinaArgs entry is a NotInformedIdentifierWrapper is
 * given StoredProcedureExecuter.NOT_INFORMED. With neither, the call throws
 * UnsupportedOperationException.
 */
package techne.control.description.parameter;

import java.util.List;

import techne.DataLib;
import techne.control.description.DescriptionInput;
import techne.control.description.MethodSignatureParser;
import techne.control.description.parameter.strategy.IGetClientParameter;
import techne.control.description.parameter.strategy.IInvariantFormatter;
import techne.data.StoredProcedureExecuter;
import techne.wrapper.IReference;
import techne.wrapper.NotInformedIdentifierWrapper;
import techne.wrapper.ReferenceInfo;

public class FileDownloadParameters extends ExecDescriptionParameters {
    private MethodSignatureParser parser;
    private String rotina;
    private List<IReference> rotinaArgs;
    
    public FileDownloadParameters(DescriptionInput input, ReferenceInfo referenceInfo, MethodSignatureParser parser,
                                  String rotina, List<IReference> rotinaArgs, IGetClientParameter getter,
                                  IInvariantFormatter invariantFormatter) {
        super(input, referenceInfo, getter, invariantFormatter);
        this.parser = parser;
        this.rotina = rotina;
        this.rotinaArgs = rotinaArgs;
    }

    public Object[] getParameters() {
        final Object[] typedParams = this.getTypedParams();
        // The parser takes precedence, so rotina and rotinaArgs are ignored whenever a parser is
        // present.
        if (this.parser != null) {
            final Class<?>[] parametersTypes = this.parser.getParameterTypes();
            return DataLib.fixTypes(typedParams, parametersTypes);
        }
        if (this.rotina != null) {
            // rotinaArgs must have at least as many entries as typedParams. The substitution
            // writes into the array cached by getParametersList, so later calls see the
            // substituted values.
            for (int i = 0; i < typedParams.length; i++) {
                if (this.rotinaArgs.get(i) instanceof NotInformedIdentifierWrapper) {
                    typedParams[i] = StoredProcedureExecuter.NOT_INFORMED;
                }
            }
            return typedParams;
        }
        throw new UnsupportedOperationException();        
    }
    
    private Object[] getTypedParams() {
        final List<Object[]> parametersList = this.getParametersList();
        // getParametersList always holds one entry, so element 0 is the full argument array,
        // returned by reference rather than copied.
        final Object[] typedParams = parametersList.get(0);           
        return typedParams;
    }
}
