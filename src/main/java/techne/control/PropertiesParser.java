package techne.control;

import techne.control.base.ClasseBloco;
import techne.control.base.ClasseControle;
import techne.control.base.Componente;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ReferenceIdentifier;

/**
 * Oferece miscelânea de rotinas estáticas para tratamento dos nomes de controles referenciados nas propriedades dos
 * blocos.
 */

public class PropertiesParser {

	/**
	 * Procura o controle raiz de currentComponente. Ex: painel.combo = painel.
	 */
	private static Componente findComponenteRoot(Componente currentComponente, ComponenteTree componentes) {
		Componente componenteBloco = null;
		// Only the first dot-separated segment counts: 'painel.combo' looks up 'painel'. A missing
		// root throws instead of returning null.
		String[] nomeControleSplitted = currentComponente.getNome().split("\\.");
		componenteBloco = componentes.find(nomeControleSplitted[0]);
		if (componenteBloco == null) {
			throw new RuntimeException(String.format("Não existe o controle %s na árvore de controles.",
					nomeControleSplitted[0]));
		}
		return componenteBloco;
	}

	/**
	 * Coloca no id o nome do controle root do parâmetro componente.
	 */
	// O id vem sem nome do bloco, ex: searchBox.value.
	public static String addBlockName(ReferenceIdentifier identifier, Componente currentComponente, ComponenteTree componentes) {
		// The control name is the identifier's first segment. For example, 'searchBox.value' gives
		// 'searchBox', and the full id is kept as the old reference.
		return addBlockName(extractComponenteNome(identifier), identifier.getId(), currentComponente, componentes);
	}

	/**
	 * Funcionamento igual ao anterior, porém, usando direto string e não o ReferenceIdentifier.
	 */
	public static String addBlockName(String controle, String oldReference, Componente currentComponente,
			ComponenteTree componentes) {
		// A null control name returns null without touching the tree.
		if (controle != null) {
			Componente componenteBloco = findComponenteRoot(currentComponente, componentes);
			ClasseBloco bloco = null;
			ClasseControle classeControle = componenteBloco.getClasseControle();
			// Only a root whose class is a ClasseBloco can qualify. Otherwise bloco stays null and
			// the result is null.
			if (classeControle instanceof ClasseBloco) {
				bloco = (ClasseBloco) classeControle;
			}
			return getCorrectName(controle, oldReference, componenteBloco.getNome(), bloco);
		} else {
			return null;
		}
	}

	/**
	 * A partir de um ReferenceIdentifier, pega o prefixo do identifier. Ex: search.value, retorna search.
	 */
	private static String extractComponenteNome(ReferenceIdentifier identifier) {
		String controle = identifier.getId();
		String[] nomeControleParse = controle.split("\\.");
		return nomeControleParse[0];
	}

	/**
	 * Monta o id com o prefixo corrigido.
	 */
	public static String getCorrectName(String controle, String oldReference, String componenteBloco, ClasseBloco bloco) {
		// Matching is by exact name among the block's direct components. Example: controle
		// 'searchBox', oldReference 'searchBox.value' and componenteBloco 'painel' give
		// 'painel.searchBox.value'. No match returns null.
		if (bloco != null) {
			for (Componente inner : bloco.getComponentes()) {
				if (controle.equals(inner.getNome())) {
					return String.format("%s.%s", componenteBloco, oldReference);
				}
			}
		}
		return null;
	}

}
