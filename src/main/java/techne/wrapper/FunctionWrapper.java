/*
 * Records that a function was applied to a range of references, stored as first and last argument
 * indices into a reference list. ReferenceInfo keeps these indices in step with its list. updateBy
 * shifts both ends by the same amount, so a function over 0..1 becomes 3..4 after being joined
 * behind a three-item list.
 */
package techne.wrapper;

public class FunctionWrapper {
	
	private String funcName;
	
	private int firstArgIndex;
	
	private int lastArgIndex;
	
	public FunctionWrapper(String funcName, int firstArgIndex, int lastArgIndex) {
		super();
		this.funcName = funcName;
		this.firstArgIndex = firstArgIndex;
		this.lastArgIndex = lastArgIndex;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public int getFirstArgIndex() {
		return firstArgIndex;
	}

	public void setFirstArgIndex(int firstArgIndex) {
		this.firstArgIndex = firstArgIndex;
	}

	public int getLastArgIndex() {
		return lastArgIndex;
	}

	public void setLastArgIndex(int lastArgIndex) {
		this.lastArgIndex = lastArgIndex;
	}

	public void updateBy(int diff) {
		firstArgIndex += diff;
		lastArgIndex += diff;
	}

	@Override
	public String toString() {
		return "[function " + funcName + " from " + firstArgIndex + " to " + lastArgIndex + "]";
	}

}
