/*
 * Builds the argument array for an upload action from the first client parameter row, which comes
 * from the inherited getParametersList. With a method parser it adds the upload data to that row
 * and converts the values to parametersTypes. With a stored routine name it checks the argument
 * count and marks the arguments that were not informed. With neither, it throws
 * UnsupportedOperationException.
 */
package techne.control.description.parameter;

import java.util.List;

import techne.ArrayLib;
import techne.DataLib;
import techne.control.description.DescriptionInput;
import techne.control.description.MethodSignatureParser;
import techne.control.description.parameter.strategy.IGetClientParameter;
import techne.control.description.parameter.strategy.IInvariantFormatter;
import techne.data.FileTransferData;
import techne.data.StoredProcedureExecuter;
import techne.wrapper.IReference;
import techne.wrapper.NotInformedIdentifierWrapper;
import techne.wrapper.ReferenceInfo;

public class FileUploadParameters extends ExecDescriptionParameters {
	private FileTransferData uploadData;
	private MethodSignatureParser parser;
	private Class<?>[] parametersTypes;
	private String rotina;
	private List<IReference> rotinaArgs;
	private int paramCount;
	
	public FileUploadParameters(DescriptionInput input, ReferenceInfo referenceInfo, MethodSignatureParser parser, Class<?>[] parametersTypes,
		String rotina, List<IReference> rotinaArgs, int paramCount,
		IGetClientParameter getter, IInvariantFormatter invariantFormatter, FileTransferData uploadData)
	{
		super(input, referenceInfo, getter, invariantFormatter);
		this.parser = parser;
		this.parametersTypes = parametersTypes;
		this.rotina = rotina;
		this.rotinaArgs = rotinaArgs;
		this.paramCount = paramCount;
		this.uploadData = uploadData;
	}

	public Object[] getParameters() {
		Object[] typedParams = getParametersList().get(0);
    	if (parser != null) {
    		// The upload data joins the row before typing, so parametersTypes is matched against
    		// the row that already holds that extra item.
    		typedParams = ArrayLib.insertItem(typedParams, -1, uploadData);
    		return DataLib.fixTypes(typedParams, parametersTypes);
    	} else if (rotina != null) {
    		// The count check runs before the loop, so rotinaArgs.get(i) is only reached for i
    		// below paramCount. Example: paramCount 3 with a row of 2 values throws "Foram
    		// passados 2 argumentos quando a rotina esperava 3".
    		if (paramCount != typedParams.length) {
                throw new RuntimeException(String.format("Foram passados %s argumentos quando a rotina esperava %s",
                		Integer.valueOf(typedParams.length), Integer.valueOf(paramCount)));
            }
    		for (int i = 0; i < typedParams.length; i++) {
    			// Each position whose declared reference is a NotInformedIdentifierWrapper gets
    			// the NOT_INFORMED marker in place of the client value, and the row array is
    			// changed in place.
    			if (rotinaArgs.get(i) instanceof NotInformedIdentifierWrapper)
    				typedParams[i] = StoredProcedureExecuter.NOT_INFORMED;
    		}
    		return typedParams;
    	}
        throw new UnsupportedOperationException();
	}
}
