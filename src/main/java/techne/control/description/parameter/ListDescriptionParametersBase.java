/*
 * Reads list-search request data: whether the search goes by exact value or by description, the
 * truncated query text, the paging start, and the "_p_" client parameters truncated against the
 * client references. Both maximum lengths stay 0 until their setters are called.
 */
package techne.control.description.parameter;

import techne.StrLib;
import techne.control.description.DescriptionInput;
import techne.wrapper.IClientReference;

public abstract class ListDescriptionParametersBase extends DescriptionParameters {
	private IClientReference[] clientReferences;

	public ListDescriptionParametersBase(DescriptionInput input, IClientReference[] clientReferences) {
		super(input);
		this.clientReferences = clientReferences;
	}

	private int valueMaxLength = 0;

	public void setValueMaxLength(int valueMaxLength) {
		this.valueMaxLength = valueMaxLength;
	}

	private int displayMaxLength = 0;

	public void setDisplayMaxLength(int displayMaxLength) {
		this.displayMaxLength = displayMaxLength;
	}

	//se isso preenchido o search eh por valor,
	//caso contrario o search eh por descr
	public boolean findValue() {
		// Only whether a non-null entry exists is tested; its content is never read.
		return parameterMap.get("_exact") != null;
	}

	public String getQueryString() {
		String paramName = findValue() ? "_value" : "_descr";
		if (!parameterMap.containsKey(paramName)) return null;
		String param = parameterMap.get(paramName)[0];
		// A value search reads "_value" and truncates with valueMaxLength; a description search
		// reads "_descr" and truncates with displayMaxLength.
		return StrLib.trunc(param, findValue() ? valueMaxLength : displayMaxLength);
	}

	public int getStart() {
		// Exact-value searches return -1 whatever "start" holds. Otherwise a missing "start" gives
		// 0, and non-numeric text throws NumberFormatException.
		if (findValue()) return -1;
		if (!parameterMap.containsKey("start")) return 0;
		String start = parameterMap.get("start")[0];
		return Integer.parseInt(start);
	}

	public Object[] getClientParameters() {
		Object[] clientParameters = getClientParameters("_p_", clientReferences.length, true); 
		String[] values = StrLib.convertToStringArray(clientParameters);
		return truncValues(clientReferences, values);
	}
	
}
