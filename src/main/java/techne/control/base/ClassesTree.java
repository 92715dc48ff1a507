package techne.control.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.IndexedList;
import techne.MapLib;
import techne.Tree;
import techne.library.Predicate;
import techne.library.TechneCollections;

public class ClassesTree extends Tree<ClasseControle> {//TODO IMPL Será que vale a pena implementar uma interface estilo ClassesTree<T extends ClasseControle> extends Tree<T>?

	/**
	 * Retorna a instância de ClasseControle contida nesta árvore e cujo FQN é equivalente
	 * ao informado.<br>
	 * Se não localizar uma classe, retorna null.
	 * @param fullName - FQN da classe a ser retornada
	 */
	public ClasseControle find(String fullName) {
		if(fullName == null) throw new IllegalArgumentException();
		for(ClasseControle c : this) {
			if(fullName.equals(c.getFullName())) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Returns every node whose runtime class is classe or a subclass of it, in tree iteration
	 * order. The list is empty when nothing matches, and the unchecked cast is backed by the
	 * isAssignableFrom test.
	 */
	public <T extends ClasseControle> List<T> find(Class<T> classe) {
		ArrayList<T> list = new ArrayList<T>();
		for(ClasseControle c : this) {
			if(classe.isAssignableFrom(c.getClass())) {
				list.add((T)c);
			}
		}
		return list;
	}

	public ClassesTree filter(Predicate<ClasseControle> condition) {
		ClassesTree result = new ClassesTree();
		Collection<ClasseControle> filterResult = TechneCollections.filter(this, condition);

		// Matching nodes go in first, each with its parent in this tree.
		for(ClasseControle c : filterResult) {
			result.add(c, getParent(c));
		}

		// Then each match's ancestors are added so its path to the root is kept. The contains
		// check stops an ancestor shared by several matches from being added twice.
		for(ClasseControle c : filterResult) {
			for(ClasseControle ancestor : findAncestors(c)) {
				if(ancestor != null && !result.contains(ancestor)) {
					result.add(ancestor, getParent(ancestor));
				}
			}
		}
		return result;
	}

	/**
	 * Cria mapa elemento pontual -> elementos-foco, identificando para cada elemento
	 * pontual os elementos-foco que podem contê-lo.
	 */
	public Map<String, List<String>> createContidoEmMap(Predicate<ClasseControle> filter) {
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		//para cada elemento-foco
		for(ClasseControle container : this) {
			//verifica se deve ser considerado
			if(filter != null && !filter.apply(container)) continue;
			//inverte os relacionamentos elemento-foco->elemento pontual
			String containerFullName = container.getFullName();
			// A null filter keeps everything. Otherwise a pair is recorded only when both the
			// container and the item pass, so each item name maps to the containers that list it.
			for(ClasseControle item : container.getPodeConter()) {
				//verifica se deve ser considerado
				if(filter != null && !filter.apply(item)) continue;
				//adiciona o relacionamento no mapa
				String itemFullName = item.getFullName();
				MapLib.add(map, itemFullName, containerFullName);
			}
		}
		return map;
	}

	public IndexedList<String, ClassePropriedade> getRootProperties() {
		IndexedList<String, ClassePropriedade> propriedades = getRoot().getPropriedades(this);
		// Each call returns a new IndexedList built from the root's properties.
		return new IndexedList<String, ClassePropriedade>(propriedades);
	}

}
