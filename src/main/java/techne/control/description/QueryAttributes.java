package techne.control.description;

/**
 * Sort and paging that a fill method receives when it declares a QueryAttributes parameter. start
 * is the 0-based index of the first row; a count of 0 or less means no page limit.
 */
public class QueryAttributes {
	private String sort;
	private String sortDir;
	private int start;
	private int count;

	public QueryAttributes() {
	}

	public QueryAttributes(String sort, String sortDir, int start, int count) {
		this.sort = sort;
		this.sortDir = sortDir;
		this.start = start;
		this.count = count;
	}

	public String getSort() {
		return sort;
	}

	/**
	 * True for "DESC" in any case; null or anything else sorts ascending.
	 */
	public boolean isSortDescending() {
		return "DESC".equalsIgnoreCase(sortDir);
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
