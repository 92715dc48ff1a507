/*
 * Holds the description of one control class: a UUID identity, a name, a Java class name, child
 * and layout flags, a screen pattern, a db access, a prefix and a description. It also holds the
 * properties declared on the class and the list of classes it may contain. getPropriedades merges
 * the class's own properties with those of its ancestors, found through a ClassesTree, and caches
 * the result. newInstance loads the Java class named by className and builds a Componente with its
 * public no-argument constructor. The static getId and getFullName convert between a
 * slash-separated full name and a database key by walking parent links through an
 * ILayoutConnection.
 */
package techne.control.base;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import techne.DataLib;
import techne.Globals;
import techne.IndexedList;
import techne.StrLib;
import techne.cronos.PadTela;
import techne.layout.db.ILayoutConnection;
import techne.library.Predicate;
import techne.library.TechneCollections;

/**
 * Representa a classe base do sistema.
 * 
 */
public class ClasseControle {
	private String aplicacao;
	private String nome;
	private boolean temFilhos;
	private boolean temLayout;
	/**
	 * Slash-joined names from the root down to this class, for example "A/B/C"; derivaDe depends
	 * on it being set.
	 */
	private String fullName;
	private PadTela padrao;
	private String dbaccess;
	private String prefixo;
	private String descricao;
	
	/**
	 * A null id is rejected with IllegalArgumentException; the no-argument constructor supplies a
	 * random UUID instead.
	 */
	public ClasseControle(UUID id) {
		if (id == null) {
			throw new IllegalArgumentException();
		}
		this.id = id;
	}
	
	public ClasseControle() {
		this(UUID.randomUUID());
	}
	
	public String getAplicacao() {
		return aplicacao;
	}

	public void setAplicacao(String aplicacao) {
		this.aplicacao = aplicacao;
	}
	
	/**
	 * Identity matched by Filter.byId; compara ignores it.
	 */
	private UUID id;
	
	public UUID getId() {
		return id;
	}
	
	/**
	 * Makes this object share c's UUID, so both match the same byId filter; c must not be null.
	 */
	public void copyIdFrom(ClasseControle c) {
		this.id = c.id;
	}
	
	public String getNome() {
		return nome;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public boolean getTemFilhos() {
		return temFilhos;
	}
	
	public void setTemFilhos(boolean temFilhos) {
		this.temFilhos = temFilhos;
	}
	
	public boolean getTemLayout() {
		return temLayout;
	}
	
	public void setTemLayout(boolean temLayout) {
		this.temLayout = temLayout;
	}
	
	private String className;
	
	public String getClassName() {
		return className;
	}
	
	/**
	 * One leading "+" is stripped, so "+x.Y" and "x.Y" store the same value; null is stored as
	 * null.
	 */
	public void setClassName(String className) {
		if (className != null && className.startsWith("+")) {
			this.className = className.substring(1);
		} else {
			this.className = className;
		}
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public PadTela getPadrao() {
		return padrao;
	}
	
	public void setPadrao(PadTela padrao) {
		this.padrao = padrao;
	}
	
	public String getDbaccess() {
		return dbaccess;
	}
	
	public void setDbaccess(String dbaccess) {
		this.dbaccess = dbaccess;
	}
	
	public String getPrefixo() {
		return prefixo;
	}
	
	public void setPrefixo(String prefixo) {
		this.prefixo = prefixo;
	}
	
	/**
	 * Classes this one may contain; the getter returns this live list, which
	 * ClasseControleDatabaseReader fills and ClasseControleDatabaseWriter reads.
	 */
	private List<ClasseControle> podeConter = new ArrayList<ClasseControle>();
	
	public List<ClasseControle> getPodeConter() {
		return podeConter;
	}

	/**
	 * Only the properties declared on this class itself, without inherited ones.
	 */
	private IndexedList<String, ClassePropriedade> propriedadesDecl =
			new IndexedList<String, ClassePropriedade>();

	public IndexedList<String, ClassePropriedade> getPropriedadesDecl() {
		return propriedadesDecl;
	}

	/**
	 * Cache of the merged property list, null until the first getPropriedades call; once built it
	 * is returned for any tree passed later and is not rebuilt when propriedadesDecl changes.
	 */
	private IndexedList<String, ClassePropriedade> propriedadesRecurs = null;
	
	public IndexedList<String, ClassePropriedade> getPropriedades() {
		return getPropriedades(Classes.getClasses());
	}
	
	/**
	 * Own declared properties come first, then each ancestor property whose name is not already a
	 * key, so a same-named entry lower in the tree hides the inherited one. Example: own {a},
	 * parent {a, b} gives {own a, parent b}. The recursion climbs until a class has no parent.
	 */
	public IndexedList<String, ClassePropriedade> getPropriedades(ClassesTree tree) {
		if (propriedadesRecurs == null) {
			IndexedList<String, ClassePropriedade> list = new IndexedList<String, ClassePropriedade>();
			list.addAll(propriedadesDecl);
			ClasseControle parent = tree.getParent(this);
			if (parent != null) {
				for (ClassePropriedade propriedadePai : parent.getPropriedades(tree)) {
					if (list.indexOfKey(propriedadePai.getNome()) < 0) {
						list.add(propriedadePai);
					}
				}
			}
			propriedadesRecurs = list;
		}
		return propriedadesRecurs;
	}
	
	public ClassePropriedade findPropriedade(int propriedade) {
		return findPropriedade(propriedade, Classes.getClasses());
	}
	
	/**
	 * Linear scan of the merged list comparing getId; the first match wins, and null means none.
	 */
	public ClassePropriedade findPropriedade(int propriedade, ClassesTree classes) {
		for (ClassePropriedade classePropriedade : getPropriedades(classes)) {
			if (propriedade == classePropriedade.getId()) {
				return classePropriedade;
			}
		}
		return null;
	}
	
	public ClassePropriedade findPropriedade(Predicate<ClassePropriedade> filter, ClassesTree classes) {
		return (ClassePropriedade)TechneCollections.find(getPropriedades(classes), filter);
	}
	
	/**
	 * Verifica se o fullName da classe começa com o que é passado no parâmetro
	 */
	public boolean derivaDe(String fullName) {
		// A plain prefix test, so "A/B" also matches a class whose full name is "A/BC"; fullName
		// must already be set.
		return getFullName().startsWith(fullName);
	}
	
	@Override
	public String toString() {
		return nome;
	}
	
	/**
	 * Compares name, class name, db access, both flags and padrao (by identity). id, aplicacao,
	 * fullName, prefixo, descricao and the property lists are not compared.
	 */
	public boolean compara(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof ClasseControle))
			return false;
		ClasseControle outra = (ClasseControle) obj;
		return (StrLib.equalsString(getNome(), outra.getNome()))
			&& (StrLib.equalsString(getClassName(), outra.getClassName()))
			&& (StrLib.equalsString(getDbaccess(), outra.getDbaccess()))
			&& (getTemFilhos() == outra.getTemFilhos())
			&& (getTemLayout() == outra.getTemLayout())
			&& (getPadrao() == outra.getPadrao());
	}

	public Componente newInstance() {
		Componente componente = newInstance(className);
		// Links the new component back to this description.
		componente.setClasseControle(this);
		return componente;
	}
	
	/**
	 * className must be non-null and non-empty, because charAt(0) is read first. Every reflection
	 * failure is wrapped in RuntimeException, and a loaded class that is not a Componente fails at
	 * the cast.
	 */
	public static Componente newInstance(String className) {
		if (className.charAt(0) == '+') {
			className = className.substring(1);
		}
		try {
			Class<?> c = Globals.classLoader.loadClass(className);
			Constructor<?> ctor = c.getConstructor();
			return (Componente) ctor.newInstance();
		} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Encontra a chave correspondente no banco de dados dado o nome da entrada
	 * 
	 * @param cn Conexão
	 * @param fullName  Nome da entrada
	 * @return  Chave encontrada, ou null se não encontrada
	 * @throws SQLException Em caso de algum erro ao acessar o banco
	 */
	public static Integer getId(ILayoutConnection cn,String fullName) throws SQLException {
		// Resolves one segment per level, each under the previous key: for "A/B" it finds A with
		// parent null, say key 10, then B under 10. The first segment not found returns null.
		String[] classNames = fullName.split("/");
		Integer parent = null;
		Integer id = null;
		for (String className: classNames) {
			id = cn.queryClasse(parent, className);
			if (id == null) {
				return null;
			}
			parent = id;
		}
		return id;
	}
	
	/**
	 * Follows parent keys upward and collects names, where record element 0 is the name and
	 * element 1 the parent key. The list is then reversed: 30 (C, parent 20), 20 (B, parent 10),
	 * 10 (A, no parent) gives "A/B/C". An unknown starting key returns null, and a missing
	 * ancestor throws.
	 */
	public static String getFullName(ILayoutConnection cn, int classe) throws SQLException {
		ArrayList<String> nomes = new ArrayList<String>();
		while (true) {
			Object[] recClasse = cn.queryClasse(classe);
			if (recClasse == null) {
				if (nomes.size() == 0) {
					return null;
				} else {
					throw new RuntimeException();
				}
			}
			String nome = (String) recClasse[0];
			Integer parent = DataLib.fixType(recClasse[1], Integer.class);
			nomes.add(nome);
			if (parent == null) {
				break;
			}
			classe = parent;
		}
		Collections.reverse(nomes);
		return StrLib.listToStr(nomes, "/");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	public static class Filter {
		/**
		 * A null id matches only items whose id is null; otherwise it uses UUID equality.
		 */
		public static Predicate<ClasseControle> byId(final UUID id) {
			return new Predicate<ClasseControle>() {
				public boolean apply(ClasseControle item) {
					if (id == null) {
						return item.getId() == null;
					}
					return id.equals(item.getId());
				}
			};
		}
	}
	
}
