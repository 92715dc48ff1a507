/*
 * Builds a ClassesTree from three record lists: class rows, property rows, and rows saying which
 * class may contain which. The no-argument read fetches the lists through the layout connection
 * and hands them to the list-based read, which runs readClasses, initFullName and initPodeConter
 * in that order. Each class gets the property records whose class UUID matches its id, and each
 * property's options come from one more query. Rows for the Block Java class are left out, and
 * SQLExceptions are rethrown unchecked.
 */
package techne.control.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import techne.IDataMap;
import techne.StrLib;
import techne.control.Block;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.layout.propriedade.PropriedadeLayoutDbWrapper;
import techne.library.Predicate;
import techne.library.TechneCollections;

/**
 * Esta classe é responsável por ler os dados do banco e preparar uma lista enriquecida em ClasseControle.
 */
public class ClasseControleDatabaseReader {
	
	/**
	 * Carregar a lista de classes do banco de dados
	 */
	public static ClassesTree read() {
		try {
			ILayoutConnection cn = LayoutConnection.get();
			PropriedadeLayoutDbWrapper pcn = new PropriedadeLayoutDbWrapper(cn);
			// The property records go through PropriedadeLayoutDbWrapper over the same connection
			// as the other two queries.
			List<IDataMap> recsClasses = cn.querymClasses();
			List<IDataMap> recsPropriedades = pcn.querymClassesPropriedades();
			List<IDataMap> recsControleContainer = cn.querymControleContainer();
			return read(recsClasses, recsPropriedades, recsControleContainer);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param recsClasses Registros das classes
	 * @param recsPropriedades Registros das propriedades declaradas em cada classe
	 * @param recsControleContainer Registros de quais classes cada controle pode conter
	 * @return Retorna uma lista enriquecida em ClasseControle
	 */
	public static ClassesTree read(
			List<IDataMap> recsClasses,
			List<IDataMap> recsPropriedades,
			List<IDataMap> recsControleContainer) {
		// Full names need the parent links from readClasses, and container links need every class
		// already in the tree, so this order must be kept.
		ClassesTree classes = readClasses(recsClasses, recsPropriedades);
		initFullName(classes);
		initPodeConter(classes, recsControleContainer);
		return classes;
	}
	
	/**
	 * Records with a null "classe" never match.
	 */
	private static Predicate<IDataMap> recPropriedadeByClasse(final UUID classe) {
		return new Predicate<IDataMap>() {
			public boolean apply(IDataMap rec) {
				UUID valor = (UUID) rec.get("classe", UUID.class);
				return valor != null && valor.equals(classe);
			}
		};
	}

	private static List<ClassePropriedade> readPropriedades(List<IDataMap> recsPropriedades, UUID classe) {
		ArrayList<ClassePropriedade> list = new ArrayList<ClassePropriedade>();
		// The whole property list is filtered once per class, keeping record order.
		List<IDataMap> recs = TechneCollections.filter(recsPropriedades, recPropriedadeByClasse(classe));
		for (IDataMap r: recs) {
			ClassePropriedade classePropriedade = createClassePropriedade(r);
			list.add(classePropriedade);
		}
		return list;
	}

	/**
	 * @param recsClasses Registros das classes
	 * @param recsPropriedades Registros das propriedades declaradas em cada classe
	 * @return Retorna uma árvore de classes
	 */
	private static ClassesTree readClasses(List<IDataMap> recsClasses, List<IDataMap> recsPropriedades) {
		// Maps each class to the UUID in its "parentid" column. ClasseControle does not override
		// equals or hashCode, so classes are keyed by identity.
		HashMap<ClasseControle, UUID> parents = new HashMap<ClasseControle, UUID>();
		for (IDataMap rec: recsClasses) {
			String className = (String)rec.get("nomeclasse");

			// A classe Block não é carregada na árvore
			if ((className != null) && className.equals(Block.class.getName())) {
				continue;
			}

			// May run extra queries to resolve the class's application.
			ClasseControle classeControle = createClasseControle(rec);
			parents.put(classeControle, (UUID)rec.get("parentid", UUID.class));
			
			// lê as propriedades/variáveis de cada classe
			List<ClassePropriedade> listPropriedades = readPropriedades(recsPropriedades, classeControle.getId());
			classeControle.getPropriedadesDecl().addAll(listPropriedades);

		}
		ClassesTree classes = new ClassesTree();
		// Second pass: each parent UUID is resolved to a class read in the first pass. A parent
		// UUID with no match throws, including when the parent row was a skipped Block class. The
		// HashMap gives no fixed order.
		for (Map.Entry<ClasseControle, UUID> entry: parents.entrySet()) {
			ClasseControle classeControle = entry.getKey();
			UUID parentDbId = entry.getValue();
			ClasseControle parent;
			if (parentDbId == null) {
				parent = null;
			} else {
				parent = TechneCollections.find(parents.keySet(), ClasseControle.Filter.byId(parentDbId));
				if (parent == null) {
					throw new RuntimeException();
				}
			}
			classes.add(classeControle, parent);
		}
		return classes;
	}
	
	/**
	 * Calcula nome completo da classe, tipo "ClassePrincipal/ClasseSuperior/ClasseAtual"
	 * @param classes
	 */
	private static void initFullName(ClassesTree classes) {
		// Reads the parent's full name, so this relies on the tree yielding each parent before its
		// children.
		for (ClasseControle classeControle: classes) {
			ClasseControle parent = classes.getParent(classeControle);
			String fullName;
			if (parent == null) {
				fullName = classeControle.getNome();
			} else {
				// Parent "Base/Tela" and name "Grade" give "Base/Tela/Grade".
				fullName = String.format("%s/%s", parent.getFullName(), classeControle.getNome());
			}
			classeControle.setFullName(fullName);
		}
	}

	private static ClasseControle createClasseControle(IDataMap rec) {
		Integer aplicacaoId = (Integer)rec.get("aplicacaoid", Integer.class);
		String aplicacao;
		// A class row without "aplicacaoid" gets a null application and skips every lookup.
		if (aplicacaoId == null) {
			aplicacao = null;
		} else {
			// The application is looked up by id first, then by the name read from the database,
			// and finally built from its home package. A failed name query is rethrown unchecked,
			// keeping its cause.
			ApplicationDescription applicationDescription = ApplicationDescription.getApplicationById(aplicacaoId);
			if (applicationDescription == null) {
				ILayoutConnection cn;
				String appNome = "";
				try {
					cn = LayoutConnection.get();
				} catch (SQLException ex) {
					throw new RuntimeException(ex);
				}
				try {
					appNome = cn.queryAplicacao(aplicacaoId);
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
				// An empty name from the database aborts reading with an exception naming the id.
				if (StrLib.isEmpty(appNome)) {
					throw new RuntimeException(String.format("AplicationDescription [%s] não encontrado]", aplicacaoId));
				} else {
					applicationDescription = ApplicationDescription.getApplication(appNome, false);
					if (applicationDescription == null) {
						try {
							applicationDescription = ApplicationDescription.createFromDb(cn.queryAplicacaoHomePackage(aplicacaoId));
							// Besides building the description, this also calls Classes.init with
							// the new application's name during reading.
							Classes.init(applicationDescription.getName());
						} catch (SQLException e) {
							throw new RuntimeException(String.format("AplicationDescription [%s] não carregado do banco]", aplicacaoId));
						}
					}
				}
			}
			aplicacao = applicationDescription.getName();
		}
		String padrao = (String)rec.get("padrao");
		PadTela padTela = PadTela.Converter.FROM_STRING.convert(padrao);
		
		// The "id" column must hold a UUID, because the constructor rejects null.
		ClasseControle classeControle = new ClasseControle((UUID)rec.get("id", UUID.class));
		classeControle.setNome((String)rec.get("nome"));
		classeControle.setClassName((String)rec.get("nomeclasse"));
		classeControle.setDbaccess((String)rec.get("dbaccess"));
		classeControle.setPrefixo((String)rec.get("prefixo"));
		classeControle.setDescricao((String)rec.get("descricao"));

		// Only the exact string "S" counts as true; any other value, including null, gives false.
		classeControle.setTemFilhos("S".equals(rec.get("temfilhos")));
		classeControle.setTemLayout("S".equals(rec.get("temlayout")));
		
		classeControle.setAplicacao(aplicacao);
		classeControle.setPadrao(padTela);
		
		return classeControle;
	}
	
	private static ClassePropriedade createClassePropriedade(IDataMap rec) {
		UUID classe = (UUID) rec.get("classe", UUID.class);
		// The value is unboxed into an int, so a null "propriedade" throws NullPointerException.
		int id = (Integer)rec.get("propriedade", Integer.class);
		String nome = (String)rec.get("nome");
		String tipo = (String)rec.get("tipo");
		String valorDefault = (String)rec.get("valordefault");
		String nivelCustom = (String)rec.get("nivelcustom");
		String dbaccess = (String)rec.get("dbaccess");
		String descricao = (String)rec.get("descricao");
		boolean requerido = "S".equals(rec.get("req"));
		boolean multiline = "S".equals(rec.get("multiline"));
		boolean text = "S".equals(rec.get("text"));
		boolean persistInFile = "S".equals(rec.get("persistinfile"));
		boolean event = "S".equals(rec.get("event"));
		ClassePropriedade classePropriedade = new ClassePropriedade(classe, id, nome, tipo, requerido, valorDefault, nivelCustom, multiline, text, persistInFile, dbaccess, event, descricao);
		// dbId starts as the key read from the record; the writer replaces it with the key
		// returned on insert.
		classePropriedade.setDbId(id);

		// Issues one options query per property.
		fillOptionsProperties(classePropriedade);

		return classePropriedade;
	}

	/**
	 * Lê as opções da propriedade que está setada no classePropriedade
	 * e monta uma lista de objetos ClassePropriedadeOpcao
	 * @param classePropriedade
	 */
	private static void fillOptionsProperties(ClassePropriedade classePropriedade) {
		try {
			PropriedadeLayoutDbWrapper pcn = new PropriedadeLayoutDbWrapper(LayoutConnection.get());
			// The options query takes the property key as a string.
			String idPropriedade = "" + classePropriedade.getId();
			classePropriedade.setOpcoes(pcn.queryClassePropriedadeOpcoes(idPropriedade));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Rows missing either UUID, or whose containing class is not in the tree, are skipped, but a
	 * contained class that is missing throws. contains() uses identity here, so a repeated pair is
	 * added only once.
	 */
	private static void initPodeConter(ClassesTree classes, List<IDataMap> recsControleContainer) {
		for (IDataMap rec: recsControleContainer) {
			UUID classeId = (UUID)rec.get("controle", UUID.class);
			if (classeId == null) {
				continue;
			}
			UUID contemId = (UUID)rec.get("contem", UUID.class);
			if (contemId == null) {
				continue;
			}
			ClasseControle classe = classes.find(ClasseControle.Filter.byId(classeId));
			if (classe == null) {
				continue;
			}
			ClasseControle contem = classes.find(ClasseControle.Filter.byId(contemId));
			if (contem == null) {
				throw new RuntimeException(String.format("Classe não encontrada: %s", contemId));
			}
			if (!classe.getPodeConter().contains(contem)) {
				classe.getPodeConter().add(contem);
			}
		}
	}
	
}
