/*
 * Reads a batch request made of a row count, per-row operation codes under _op_, current row
 * values under _p_ and original row values under _o_. Each row has valueProviderCount values. The
 * parameter map and the getClientParameters helpers come from the parent class.
 */
package techne.control.description.parameter;

import java.util.List;

import techne.control.description.DescriptionInput;

public class BatchIUDParameters extends DescriptionParameters implements IBatchIUDParameters {
	
	private final int valueProviderCount;
	private int queryValueProviderCount;
	private final int count;

	public BatchIUDParameters(DescriptionInput i, int valueProviderCount) {
		super(i);
		this.valueProviderCount = valueProviderCount;
		// Only the first _count value is read. A missing key means zero operations, and a
		// non-numeric value throws NumberFormatException.
		if (this.parameterMap.containsKey("_count")) {
			this.count = Integer.parseInt(this.parameterMap.get("_count")[0]);
		}
		else {
			this.count = 0;
		}
	}
	
	public BatchIUDParameters(DescriptionInput i, int valueProviderCount, int queryValueProviderCount) {
		this(i, valueProviderCount);
		// queryValueProviderCount stays 0 when the two-argument constructor is used.
		this.queryValueProviderCount = queryValueProviderCount;
	}

	@Override
	public Object[] getOp() {
		return getClientParameters("_op_", this.count, false);
	}

	@Override
	public List<String[]> getPValues() {
		List<String[]> list = getClientParametersBidimensional("_p_", this.valueProviderCount);
		// An empty result is refused, so callers can rely on at least one row.
		if (list.size() < 1) throw new IllegalStateException();
		return list;
	}

	@Override
	public List<String[]> getOValues() {
		List<String[]> list = getClientParametersBidimensional("_o_", this.valueProviderCount);
		if (list.size() < 1) throw new IllegalStateException();
		return list;	
	}

	public Object[] getQValues() {
		if (this.valueProviderCount < 0) throw new RuntimeException();
		return getClientParameters("_p_", this.queryValueProviderCount, true);
	}

}
