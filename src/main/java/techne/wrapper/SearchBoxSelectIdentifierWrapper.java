/*
 * Client reference for search.value and search.description, whose length comes from the current
 * search box; its type is the inherited VARCHAR.
 */
package techne.wrapper;

import techne.control.SearchBoxBase;
import techne.control.base.Componente;
import techne.control2.SearchBox;

public class SearchBoxSelectIdentifierWrapper extends ReservedVariableIdentifierWrapper implements IClientReference {
	private int maxLength;
	
	public SearchBoxSelectIdentifierWrapper(String variavel, int maxLength) {
		super("search", variavel);
		this.maxLength = maxLength;
	}
	
	@Override
	public int getMaxLength() {
		return maxLength;
	}
	
	@Override
	public String toString() {
		return getFirst() + '.' + getSecond();
	}
	
	/**
	 * Takes the value or display length from a SearchBox or SearchBoxBase, then chooses between
	 * them by the case-insensitive second word. Any other word gives 0, as does a current
	 * component that is null or of another kind.
	 */
	public static int getMaxLength(Componente componenteCorrente, String parametro) {
		int maxLengthValue = 0;
		int maxLengthDescription = 0;
		
		if (componenteCorrente instanceof SearchBox) {
			maxLengthValue = ((SearchBox) componenteCorrente).getValueMaxLength();
			maxLengthDescription = ((SearchBox) componenteCorrente).getDisplayMaxLength();
		} else if (componenteCorrente instanceof SearchBoxBase) {
			maxLengthValue = ((SearchBoxBase) componenteCorrente).getValueMaxLength();
			maxLengthDescription = ((SearchBoxBase) componenteCorrente).getDisplayMaxLength();
		}
		
		int maxLength = 0;
		if ("value".equalsIgnoreCase(parametro)) {
			maxLength = maxLengthValue;
		} else if ("description".equalsIgnoreCase(parametro)) {
			maxLength = maxLengthDescription;
		}
		return maxLength;
	}
}
