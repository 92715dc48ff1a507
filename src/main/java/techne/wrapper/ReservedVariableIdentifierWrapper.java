/*
 * Base for two-word reserved variables such as upload.nome or search.value; it holds both words
 * and defaults the type to VARCHAR. The static wrap picks the concrete wrapper from the words.
 * Server-side subclasses read request state through the inherited thread-bound DescriptionInput.
 */
package techne.wrapper;

import java.sql.Types;

import techne.control.TreeView;
import techne.control.base.Componente;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ReservedVariableIdentifier;

public abstract class ReservedVariableIdentifierWrapper extends RequestParamsIdentifierWrapper {
	
	private String first;
	private String second;
	
	public ReservedVariableIdentifierWrapper(String referencia, String parametro) {
		this.first = referencia;
		this.second = parametro;
	}
	
	public String getFirst() {
		return first;
	}
	
	public String getSecond() {
		return second;
	}
	
	public int getDataType() {
		return Types.VARCHAR;
	}
	
	public static ReservedVariableIdentifierWrapper wrap(ReservedVariableIdentifier reservedVariableIdentifier,
			Componente componenteCorrente,
			ComponenteTree componentes) {
		
		// Order matters: words are compared case-insensitively and the first match wins. So
		// "panel.values" becomes a text-panel reference, even though its second word would also
		// select the grid branch. Any other first word paired with "checked" or "values", e.g.
		// "grid.checked", becomes a grid reference.
		if (reservedVariableIdentifier.getFirstWord().equalsIgnoreCase("upload")) {
			return new FileUploadIdentifierWrapper(reservedVariableIdentifier.getSecondWord());
		}
		else if (reservedVariableIdentifier.getFirstWord().equalsIgnoreCase("panel")) {
			return new TextPanelIdentifierWrapper(reservedVariableIdentifier.getSecondWord());
		}
		else if (reservedVariableIdentifier.getSecondWord().equalsIgnoreCase("checked")
				|| reservedVariableIdentifier.getSecondWord().equalsIgnoreCase("values")) {
			int maxLength = GridPanelIdentifierWrapper.getMaxLength(reservedVariableIdentifier, componentes);
			return new GridPanelIdentifierWrapper(reservedVariableIdentifier.getFirstWord(),
					reservedVariableIdentifier.getSecondWord(),
					maxLength);
		}
		else if (reservedVariableIdentifier.getFirstWord().equalsIgnoreCase("search")) {
			String secondWord = reservedVariableIdentifier.getSecondWord();
			int maxLength = SearchBoxSelectIdentifierWrapper.getMaxLength(componenteCorrente, secondWord);
			return new SearchBoxSelectIdentifierWrapper(secondWord, maxLength);
		}
		else if (reservedVariableIdentifier.getFirstWord().equalsIgnoreCase("page")) {
			return new PageVariableIdentifierWrapper(reservedVariableIdentifier.getSecondWord());
		}
		else if (reservedVariableIdentifier.getFirstWord().equalsIgnoreCase("tree")) {
			// A tree reference needs a current component whose container is a TreeView; that
			// container is handed to the wrapper for its later metadata lookup.
			if (componenteCorrente == null || componentes == null || componentes.getContainer(componenteCorrente) == null ||
					! (componentes.getContainer(componenteCorrente) instanceof TreeView)) {
				throw new UnsupportedOperationException("A referência \"tree.\" só pode ser usada em controles filhos de uma TreeView.");
			}
			return new TreeNodeSelectIdentifierWrapper(componentes.getContainer(componenteCorrente),
					reservedVariableIdentifier.getSecondWord());
		}
		else {
			// Unrecognized combinations throw without a message.
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * The default value is the reference text itself, e.g. "search.value"; server-side subclasses
	 * override it.
	 */
	public Object getValue() {
		return first + "." + second;
	}
	
}
