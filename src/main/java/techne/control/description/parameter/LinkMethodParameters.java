/*
 * Supplies the parameter rows for a link action that runs either a Java method or a stored
 * procedure. getParameters takes its rows from the inherited getParametersList. With a method
 * parser, each row is converted to the method's parameter types. With only an executer, the rows
 * pass through unchanged, and with neither, the returned list is empty.
 */
package techne.control.description.parameter;

import java.util.ArrayList;
import java.util.List;

import techne.DataLib;
import techne.control.description.DescriptionInput;
import techne.control.description.MethodSignatureParser;
import techne.control.description.parameter.strategy.IGetClientParameter;
import techne.control.description.parameter.strategy.IInvariantFormatter;
import techne.data.StoredProcedureExecuter;
import techne.wrapper.ReferenceInfo;

public class LinkMethodParameters extends ExecDescriptionParameters implements IExecMethodParameters {
	private StoredProcedureExecuter exec;
	private MethodSignatureParser method;
	
	public LinkMethodParameters(DescriptionInput input, ReferenceInfo referenceInfo, StoredProcedureExecuter exec, MethodSignatureParser method, IGetClientParameter getter, IInvariantFormatter invariantFormatter) {
		super(input, referenceInfo, getter, invariantFormatter);
		this.exec = exec;
		this.method = method;
	}

	public List<Object[]> getParameters() {
    	ArrayList<Object[]> list = new ArrayList<Object[]>();
		List<Object[]> parametersList = getParametersList();
    	// The method parser takes precedence when both it and the executer are set.
    	if (method != null) {
    		Class<?>[] parameterTypes = method.getParameterTypes();
        	for (Object[] p: parametersList)
        		list.add(DataLib.fixTypes(p, parameterTypes));
        } else if (exec != null) {
        	list.addAll(parametersList);
        }
    	return list;
	}
}
