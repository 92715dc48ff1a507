/*
 * Loads control class definitions from classes XML into a ClassesTree. Reading recurses from the
 * root classe element through classes/classe; each class gets a slash-joined full name, its
 * declared properties with their options, and the FABRICA pattern. contidoEm entries are only
 * collected in a map while reading, and commit resolves them, so commit must run after every
 * document whose classes they name has been read. The static read overloads find and parse the XML
 * files, from disk or, when the base path is empty, through the class loader.
 */
package techne.cronos.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import techne.Globals;
import techne.IndexedList;
import techne.StrLib;
import techne.XmlLib;
import techne.control.base.ClasseControle;
import techne.control.base.ClassePropriedade;
import techne.control.base.ClassePropriedadeOpcao;
import techne.control.base.ClassesTree;
import techne.control.base.NivelCustom;
import techne.cronos.PadTela;
import techne.cronos.impexp.Paths;
import techne.data.description.ApplicationDescription;
import techne.data.description.IApplication;

/**
 * Leitura de {@link ClassesTree}
 */
public class ClasseControleXmlReader {
	/**
	 * Custom level given to properties whose nivelCustom attribute is absent or empty.
	 */
	public static final NivelCustom NIVELCUSTOM_DEF = NivelCustom.POR_PADRAO;

	/**
	 * Property sequence shared by all readers in the JVM; it only grows, and it is also used up by
	 * properties of classes that are later dropped as duplicates.
	 */
	private static int seqProp = 0;

	private ClassesTree list;

	/**
	 * Maps a class's full name to the full names listed under its contidoEm element, until commit
	 * resolves them.
	 */
	private HashMap<String, List<String>> mapContidoEm = new HashMap<>();

	public Map<String, List<String>> getContidoEm() {
		// Returns a copy of the map so callers cannot change the pending entries, but the lists
		// inside are shared.
		return new HashMap<>(mapContidoEm);
	}

	public ClasseControleXmlReader(ClassesTree list) {
		this.list = list;
	}

	public static ClassesTree readClasses(Document doc) {
		ClassesTree classes = new ClassesTree();
		new ClasseControleXmlReader(classes).read(doc);
		return classes;
	}

	/**
	 * Conveniência para leitura direta de um arquivo
	 */
	public static ClassesTree readClasses(String basePath, String homePackage) {
		Document doc = read(basePath, homePackage);
		return readClasses(doc);
	}

	public void read(Document doc) {
		read(doc, null);
	}
	
	public void read(Document doc, String aplicacao) {
		Node root = XmlLib.selectSingleNode(doc, "/classe");
		readClasseNode(list, (Element)root, null, aplicacao);
	}

	public void commit() {
		// Each entry's key class is added to the podeConter list of every class the entry names;
		// if a named class is missing from the tree this throws, and entries handled before the
		// failure stay applied.
		for (Map.Entry<String, List<String>> en: mapContidoEm.entrySet()) {
			ClasseControle contem = list.find(en.getKey());
			for (String fullName: en.getValue()) {
				ClasseControle contidoEm = list.find(fullName);
				if (contidoEm == null) {
					throw new RuntimeException(String.format("Classe não existente (%s) contém '%s'", fullName, contem.getFullName()));
				}
				List<ClasseControle> podeConter = contidoEm.getPodeConter();
				if (!podeConter.contains(contem)) {
					podeConter.add(contem);
				}
			}
		}
		// Clearing lets the same reader take more documents and commit again without applying old
		// entries a second time.
		mapContidoEm.clear();
	}

	/**
	 * @param parent Nó pai da classe lida
	 * @param elemClasse Nó do elemento lido do XML
	 */
	private void readClasseNode(ClassesTree list, Element elemClasse, ClasseControle parent, String aplicacao) {
		ClasseControle newClasseControle = readClasseControle(elemClasse, parent, aplicacao, list);
		// Classes are matched by full name; on a duplicate the existing class is kept, its
		// contidoEm is not read again, and the XML children are still read under the existing
		// class.
		ClasseControle classeControle = list.find(newClasseControle.getFullName());
		if (classeControle == null) {
			classeControle = newClasseControle;
			list.add(classeControle, parent);
			readClasseContidoEm(elemClasse, classeControle, list);
		} else {
			LoggerFactory.getLogger(ClasseControleXmlReader.class.getName()).warn(String.format("Classe duplicada: %s", classeControle.getFullName()));
		}
		NodeList itChildren = XmlLib.selectNodeList(elemClasse, "classes/classe");
		int len = itChildren.getLength();
		for (int i = 0; i < len; i++) {
			Node ch = itChildren.item(i);
			readClasseNode(list, (Element)ch, classeControle, aplicacao);
		}
	}

	private ClasseControle readClasseControle(Element elemClasse, ClasseControle parent, String aplicacao, ClassesTree classes) {
		String nome = elemClasse.getAttribute("nome");
		// Flags are true only for the exact text true; DOM returns an empty string for an absent
		// attribute, so the checks below treat absent and empty the same and turn both into null.
		boolean temFilhos = "true".equals(elemClasse.getAttribute("temFilhos"));
		boolean temLayout = "true".equals(elemClasse.getAttribute("temLayout"));
		String className = elemClasse.getAttribute("className");
		if ("".equals(className)) {
			className = null;
		}
		String dbaccess = elemClasse.getAttribute("dbaccess");
		if ("".equals(dbaccess)) {
			dbaccess = null;
		}
		String prefixo = elemClasse.getAttribute("prefixo");
		if ("".equals(prefixo)) {
			prefixo = null;
		}
		String descricao = elemClasse.getAttribute("descricao");
		if ("".equals(descricao)) {
			descricao = null;
		}
		ClasseControle classeControle = new ClasseControle();
		classeControle.setNome(nome);
		classeControle.setTemFilhos(temFilhos);
		classeControle.setTemLayout(temLayout);
		classeControle.setClassName(className);
		classeControle.setPadrao(PadTela.FABRICA);
		classeControle.setDbaccess(dbaccess);
		classeControle.setAplicacao(aplicacao);
		classeControle.setPrefixo(prefixo);
		classeControle.setDescricao(descricao);
		/*
		 * O nome completo inclui o caminho da classe pai, se houver
		 */
		if (parent != null) {
			// For example, a parent full name of Grid/Coluna and a nome of Titulo give
			// Grid/Coluna/Titulo.
			classeControle.setFullName(String.format("%s/%s", parent.getFullName(), nome));
		} else {
			classeControle.setFullName(nome);
		}
		classeControle.getPropriedadesDecl().addAll(readClassePropriedades(elemClasse, classeControle.getId()));
		return classeControle;
	}

	private IndexedList<String, ClassePropriedade> readClassePropriedades(Element elemClasse, UUID classeControle) {
		IndexedList<String, ClassePropriedade> list = new IndexedList<>();
		NodeList itPropriedades = XmlLib.selectNodeList(elemClasse, "propriedades/propriedade");
		int len = itPropriedades.getLength();
		for (int i = 0; i < len; i++) {
			Element p = (Element)itPropriedades.item(i);
			String tipo = p.getAttribute("tipo");
			if (tipo == null || "".equals(tipo)) {
				tipo = "varchar";
			}
			// Properties read here are never marked as required.
			boolean requerido = false;
			String valorDefault = p.getAttribute("valorDefault");
			// Unlike dbaccess and descricao, which stay empty strings when absent, an empty
			// valorDefault becomes null.
			if (valorDefault != null && valorDefault.length() == 0) {
				valorDefault = null;
			}
			String nivelCustom = p.getAttribute("nivelCustom");
			if (nivelCustom == null || "".equals(nivelCustom)) {
				nivelCustom = NIVELCUSTOM_DEF.toString();
			}
			ClassePropriedade classePropriedade = new ClassePropriedade(classeControle, ++seqProp,
					p.getAttribute("nome"), tipo, requerido,
					valorDefault, nivelCustom,
					"true".equals(p.getAttribute("multiline")),
					"true".equals(p.getAttribute("text")),
					"true".equals(p.getAttribute("persistInFile")),
					p.getAttribute("dbaccess"),
					"true".equals(p.getAttribute("event")),
					p.getAttribute("descricao"));
			/*
			 * Opções da propriedade
			 */
			NodeList itOpcoes = XmlLib.selectNodeList(p, "opcoes/opcao");
			int lenOpcoes = itOpcoes.getLength();
			for (int j = 0; j < lenOpcoes; j++) {
				Element o = (Element)itOpcoes.item(j);
				String valor = o.getAttribute("valor");
				String descricao = o.getAttribute("descricao");
				// Each option gets a random UUID as its id, so the ids differ each time the same
				// file is read.
				ClassePropriedadeOpcao cpi = new ClassePropriedadeOpcao(UUID.randomUUID().toString(), valor, descricao, classePropriedade);
				classePropriedade.getOpcoes().add(cpi);
			}
			list.add(classePropriedade);
		}
		return list;
	}

	private void readClasseContidoEm(Element elemClasse, ClasseControle classeControle, ClassesTree list) {
		ArrayList<String> listContidoEm = new ArrayList<>();
		NodeList itContem = XmlLib.selectNodeList(elemClasse, "contidoEm/classe");
		int len = itContem.getLength();
		for (int i = 0; i < len; i++) {
			Element elemContidoEm = (Element)itContem.item(i);
			// Checked only when contidoEm entries exist; it relies on the add in readClasseNode
			// having put the class into the reader's own tree.
			if (!this.list.contains(classeControle)) {
				throw new RuntimeException(String.format("A classe '%s' (id: %s) não faz parte da árvore de classes. Possivelmente há duplicação.", classeControle.getNome(), classeControle.getId()));
			}
			listContidoEm.add(elemContidoEm.getAttribute("fullName"));
		}
		if (listContidoEm.size() > 0) {
			mapContidoEm.put(classeControle.getFullName(), listContidoEm);
		}
	}

	/**
	 * Documentos de classes da base Techne (chave null) e de cada aplicação, pelo nome da aplicação
	 */
	public static Map<String, Document> read(String updatePath, String technePackage, boolean loadBaseClasses) {
		HashMap<String, Document> map = new HashMap<>();
		// Base classes are stored under the null key; when loadBaseClasses is false the base path
		// is null, so they come from the class loader instead of updatePath.
		addToMap(map, loadBaseClasses ? updatePath : null, technePackage, null);
		ApplicationDescription[] apps = ApplicationDescription.getApplications();
		int len = apps.length;
		for (int i = 0; i < len; i++) {
			IApplication application = apps[i];
			String homePackage = application.getHomePackage();
			// Applications are always read from updatePath and keyed by name; a document that
			// comes back null is left out of the map.
			addToMap(map, updatePath, homePackage, application.getName());
		}
		return map;
	}

	private static void addToMap(HashMap<String, Document> map,
			String basePath, String homePackage, String applicationName) {
		Document doc = read(basePath, homePackage);
		if (doc != null) {
			map.put(applicationName, doc);
		}
	}

	public static Document read(String basePath, String homePackage) {
		String classesXmlFilePath = Paths.getClassesXmlFilePath(homePackage, basePath);
		// An empty base path means the file is a class path resource loaded through
		// Globals.classLoader; otherwise the path is parsed as a file.
		if (StrLib.isEmpty(basePath)) {
			return XmlLib.parseXml(classesXmlFilePath, Globals.classLoader);	
		}
		return XmlLib.parseXml(classesXmlFilePath);
	}
}
