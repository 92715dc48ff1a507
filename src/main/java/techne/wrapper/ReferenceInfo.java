package techne.wrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Flat list of references plus the functions applied to index ranges within it.
 */
public class ReferenceInfo {
	
	private List<IReference> references;
	
	private List<FunctionWrapper> functionsApplied;
	
	/**
	 * Constrói uma referencia que não é resultante de uma análise com possíveis
	 * funções chamadas em volta
	 */
	public ReferenceInfo(List<IReference> references) {
		this.references = references;
		this.functionsApplied = new ArrayList<FunctionWrapper>();
	}
	
	public ReferenceInfo(List<IReference> references, List<FunctionWrapper> functionsApplied) {
		this.references = references;
		this.functionsApplied = functionsApplied == null ? new ArrayList<FunctionWrapper>()
				: functionsApplied;
	}
	
	/**
	 * Appends the other list to this object's list, which is changed in place. The result shares
	 * this object's lists, and the other object's function indices are shifted in place. For
	 * example, with 3 references here, another object's function over 0..1 becomes 3..4.
	 */
	public ReferenceInfo join(ReferenceInfo other) {
		int originalLength = this.references.size();
		
		for (FunctionWrapper funcWrap : other.functionsApplied) {
			funcWrap.updateBy(originalLength);
		}
		
		List<IReference> fullList = this.references;
		fullList.addAll(other.references);
		
		ReferenceInfo result = new ReferenceInfo(fullList, functionsApplied);
		result.functionsApplied.addAll(other.functionsApplied);
		return result;
	}
	
	/**
	 * Insere uma referencia em uma determinada posicao da lista Atualiza o
	 * indice das funcoes afetadas pela insercao
	 */
	public void insertReferenceAt(IReference ref, int i) {
		// A negative position is ignored without error.
		if (i < 0) {
			return;
		}
		this.references.add(i, ref);

		for (FunctionWrapper funcWrap : functionsApplied) {
			// Functions starting at or after the insertion point are shifted, and a function whose
			// range holds the insertion point grows by one.
			if (funcWrap.getFirstArgIndex() >= i) {
				funcWrap.updateBy(1);
			} else if (funcWrap.getLastArgIndex() >= i) {
				funcWrap.setLastArgIndex(funcWrap.getLastArgIndex() + 1);
			}
		}
	}

	public List<IReference> getReferences() {
		return Collections.unmodifiableList(references);
	}

	public List<FunctionWrapper> getFunctionsApplied() {
		return functionsApplied;
	}

	@Override
	public String toString() {
		return "ReferenceInfo [references=" + references + ", functionsApplied=" + functionsApplied + "]";
	}
	
}
