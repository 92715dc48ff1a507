package techne.control.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.layout.ClasseBlocoList;
import techne.library.Predicate;
import techne.library.TechneCollections;

public class ClassesTrees {
	private ClassesTree classes;

	public ClassesTree getClasses() {
		return classes;
	}

	public void setClasses(ClassesTree classes) {
		this.classes = classes;
	}

	/**
	 * <H1>HashMap<PadTela, List<ClasseBloco>></H1>
	 * <b>HashMap<PadTela</b> - Padrão da aplicação.<br>
	 * <b>List<ClasseBloco></b> - Lista dos blocos cadastrados para este padrão.
	 */
	private HashMap<PadTela, List<ClasseBloco>> blocos = new HashMap<PadTela, List<ClasseBloco>>();

	/**
	 * Cria um novo objeto ClassesTrees.
	 */
	public ClassesTrees() {
	}

	/**
	 * Cria um novo objeto ClassesTrees e define a árvore de classes.
	 * @param classes - Árvore.
	 */
	public ClassesTrees(ClassesTree classes) {
		this();
		this.classes = classes;
	}

	/**
	 * Retorna a lista de blocos simples associada ao padrão especificado.
	 */
	public List<ClasseBloco> getBlocos(PadTela padrao) {
		// A pattern with no blocks yields an immutable empty list, never null. Otherwise the
		// stored list itself is returned, and replaceBlocos removes from it directly.
		List<ClasseBloco> blocos = Collections.emptyList();
		if(this.blocos.get(padrao) != null) {
			blocos = this.blocos.get(padrao);
		}
		return blocos;
	}

	/**
	 * Retorna a lista de blocos simples associada ao padrão especificado e que são visíveis dentro da aplicação informada.
	 */
	public List<ClasseBloco> getBlocos(String aplicacao, PadTela padrao) {
		List<ClasseBloco> blocos = Collections.emptyList();
		if(this.blocos.get(padrao) != null) {
			blocos = this.blocos.get(padrao);
		}
		// The application lookup runs only when there are blocks to filter. The result is a new
		// list, unlike the single-argument form.
		if(!blocos.isEmpty()) {
			List<String> appList = ApplicationDescription.getApplication(aplicacao).getReferences(aplicacao);
			List<ClasseBloco> filteredBlocks = new ArrayList<ClasseBloco>();
			for(Iterator<ClasseBloco> iterator = blocos.iterator(); iterator.hasNext();) {
				ClasseBloco classeBloco = iterator.next();
				// A block is kept if it has no application, belongs to aplicacao, or belongs to an
				// application in its reference list. Null entries are dropped.
				if(classeBloco != null && ( classeBloco.getAplicacao() == null
				                         || classeBloco.getAplicacao().equals(aplicacao)
				                         || (appList != null && appList.contains(classeBloco.getAplicacao())) ) ) {
					filteredBlocks.add(classeBloco);
				}
			}
			blocos = filteredBlocks;
		}
		return blocos;
	}

	/**
	 * Adiciona um novo bloco, verificando primeiro se a lista
	 * associada ao padrão a ser lido já foi inicialisada.<br>
	 * Se não foi, inicialisa, e depois adiciona.
	 */
	public void addBloco(PadTela padrao, ClasseBloco classeBloco) {
		// Neither null blocks nor duplicates are rejected.
		List<ClasseBloco> list;
		if(blocos.containsKey(padrao)) {
			list = blocos.get(padrao);
		}
		else {
			list = new ArrayList<ClasseBloco>();
			blocos.put(padrao, list);
		}
		list.add(classeBloco);
	}

	public boolean containsKey(PadTela padrao) {
		return classes != null;
	}

	public Collection<PadTela> keySet() {
		return blocos.keySet();
	}

	/**
	 * Remove os blocos do padrão especificado e retorna a árvore de classes.
	 */
	public ClassesTree remove(PadTela padrao) {
		blocos.remove(padrao);
		return classes;
	}

	/**
	 * Limpa os blocos e define a Fábrica como não carregada.
	 */
	public void clear() {
		classes = null;
		blocos.clear();
	}

	/**
	 * Limpa os blocos.
	 */
	public void clearBlocos() {
		blocos.clear();
	}

	public void clearTreeBlocos(PadTela padrao) {
		if(padrao == PadTela.FABRICA) {
			clearBlocos();
		}
		else {
			// The root pattern drops every block. Any other pattern removes the blocks of each
			// pattern returned by queryPadraoHierarq.
			List<PadTela> padroes = Pagina.queryPadraoHierarq(padrao, false);
			for(PadTela p : padroes) {
				blocos.remove(p);
			}
		}
	}

	public List<PadTela> getDescendentes(PadTela padrao) {
		ArrayList<PadTela> list = new ArrayList<PadTela>();
		// Only FABRICA has descendants here: every other pattern that has blocks. Any other
		// argument gives an empty list.
		if(padrao == PadTela.FABRICA) {
			for(PadTela p : blocos.keySet()) {
				if(p != PadTela.FABRICA) {
					list.add(p);
				}
			}
		}
		return list;
	}

	/**
	 * Localiza e retorna a classe com o identificador informado, procurando primeiro na árvore
	 * de classes e depois nos blocos do padrão e de seus ascendentes.<br>
	 * Se não localizar, retorna null.
	 * @param id - Identificador da classe que se deseja localizar.
	 */
	public ClasseControle get(PadTela padrao, UUID id) {
		// Needs a tree to be set. After the tree, the loop climbs through queryPadraoAncest and
		// ends only on a match or at FABRICA.
		ClasseControle classeControle = classes.find(ClasseControle.Filter.byId(id));
		if(classeControle == null) {
			while(true) {
				//Procura na árvore do padrão
				List<ClasseBloco> blocos = getBlocos(padrao);
				classeControle = blocos != null
				               ? TechneCollections.find(blocos, ClasseControle.Filter.byId(id))
				               : null;
				//Verifica se encontrou algo
				if(classeControle != null) {
					break;
				}
				else {
					//Se não encontrou, verifica se chegou no padrão raiz
					if(padrao == PadTela.FABRICA) {
						break;
					}
					//Se não chegou no padrão raiz, sobe mais um nível (para realizar uma nova busca)
					else {
						padrao = Pagina.queryPadraoAncest(padrao);
					}
				}
			}
		}
		return classeControle;
	}

	public void replaceBlocos(ClasseBlocoList classeBlocoList) {
		String blocoNome = classeBlocoList.getBloco();
		for(ClasseBloco b : classeBlocoList) {
			// For a pattern with no list, find gets the empty list and returns null, so nothing is
			// removed and addBloco creates the list. Only the first block with that name is
			// removed before b is appended.
			List<ClasseBloco> blocos = getBlocos(b.getPadrao());
			ClasseBloco classeBloco = TechneCollections.find(blocos, ClasseBloco.Filter.byName(blocoNome));
			if(classeBloco != null) {
				blocos.remove(classeBloco);
			}
			addBloco(b.getPadrao(), b);
		}
	}

	public ClasseBlocoList createClasseBlocoList(String blocoNome) {
		ClasseBlocoList list = new ClasseBlocoList(this);
		// At most one block per pattern, the first with that name. The order follows HashMap
		// iteration and is unspecified.
		for(List<ClasseBloco> blocos : this.blocos.values()) {
			ClasseBloco classeBloco = TechneCollections.find(blocos, ClasseBloco.Filter.byName(blocoNome));
			if(classeBloco != null) {
				list.add(classeBloco);
			}
		}
		return list;
	}

	/**
	 * Retorna a instância de ClasseControle contida nesta árvore e cujo FQN é equivalente
	 * ao informado.<br>
	 * Navega de forma ascendente a partir do padrão especificado, se não localizar o elemento.<br>
	 * Se não localizar uma classe, retorna null.
	 * @param fullName - FQN da classe a ser retornada
	 */
	public ClasseControle find(PadTela padrao, final String fullName) {
		if(fullName == null) throw new IllegalArgumentException();
		if(!containsKey(padrao)) throw new RuntimeException(String.format("As classes do padrão '%s' não foram carregadas", padrao));
		Predicate<ClasseControle> condition = new Predicate<ClasseControle>() {
			@Override
			public boolean apply(ClasseControle c) {
				return fullName.equals(c.getFullName());
			}
		};
		ClasseControle c = TechneCollections.find(classes, condition);
		if(c == null) {
			List<ClasseBloco> blocos = getBlocos(padrao);
			if(blocos != null) {
				c = TechneCollections.find(blocos, ClasseBloco.Filter.byFullName(fullName));
			}
		}
		// The recursion searches each ancestor's blocks in turn and stops at FABRICA.
		if(c == null && padrao != PadTela.FABRICA) {
			return find(Pagina.queryPadraoAncest(padrao), fullName);
		}
		return c;
	}

	public ClasseBloco findClasseBloco(PadTela padrao, Predicate<? super ClasseBloco> filter) {
		do {
			// Patterns without a stored list are skipped. The climb returns null once FABRICA has
			// been checked.
			if(blocos.containsKey(padrao)) {
				ClasseBloco classeBloco = TechneCollections.find(getBlocos(padrao), filter);
				if(classeBloco != null) {
					return classeBloco;
				}
			}
			if(padrao == PadTela.FABRICA) {
				return null;
			}
			padrao = Pagina.queryPadraoAncest(padrao);
		} while(true);
	}

}
