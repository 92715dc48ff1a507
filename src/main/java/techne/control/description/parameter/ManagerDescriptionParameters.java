/*
 * Supplies manager operations with their request data: the "_op" code, the proposed ("_p_") and
 * original ("_o_") value rows, and the "_q_p_" query parameters. The value rows are sized by the
 * value-provider count and the query parameters by the query count, both fixed at construction.
 */
package techne.control.description.parameter;

import java.util.List;

import techne.control.description.DescriptionInput;

public abstract class ManagerDescriptionParameters extends DescriptionParameters
		implements IManagerDescriptionParameters {
	private int valueProviderCount;
	private int queryValueProviderCount;

	
	public ManagerDescriptionParameters(DescriptionInput input, 
			int valueProviderCount, int queryValueProviderCount) {
		super(input);
		this.valueProviderCount = valueProviderCount;
		this.queryValueProviderCount = queryValueProviderCount;
	}

	@Override
	public String getOp() {
		if (!parameterMap.containsKey("_op")) throw new RuntimeException("Operação não suportada");
		return parameterMap.get("_op")[0];
	}

	@Override
	public String[] getPValues() {
		List<String[]> list = getClientParametersBidimensional("_p_", valueProviderCount);
		// Exactly one row is accepted; zero rows or several rows throw IllegalStateException.
		if (list.size() != 1) throw new IllegalStateException();
		return list.get(0);
	}

	@Override
	public String[] getOValues() {
		List<String[]> list = getClientParametersBidimensional("_o_", valueProviderCount);
		if (list.size() != 1) throw new IllegalStateException();
		return list.get(0);
	}

	@Override
	public Object[] getQValues() {
		// A negative query count is rejected before anything is read, and select-all is always
		// passed as allowed.
		if (queryValueProviderCount < 0) throw new RuntimeException();
		boolean selectAllAllowed = true;
		return getClientParameters("_q_p_", 
				queryValueProviderCount, selectAllAllowed);
	}

}
