package techne.control.description;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a result: the rows of the page, the index of its first row within the full result
 * and the number of rows of the full result.
 */
public class PartialList<E> extends ArrayList<E> implements IPartialList<E> {
	private static final long serialVersionUID = 1L;

	private final int firstRowIndex;
	private final int total;

	public PartialList(List<E> list, int firstRowIndex, int total) {
		super(list);
		this.firstRowIndex = firstRowIndex;
		this.total = total;
	}

	@Override
	public int getTotal() {
		return total;
	}

	@Override
	public int getFirstRowIndex() {
		return firstRowIndex;
	}
}
