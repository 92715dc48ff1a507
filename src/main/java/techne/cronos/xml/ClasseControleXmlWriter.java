package techne.cronos.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.Globals;
import techne.XmlLib;
import techne.control.base.ClasseBloco;
import techne.control.base.ClasseControle;
import techne.control.base.ClassePropriedade;
import techne.control.base.ClassesTree;
import techne.control.base.NivelCustom;

/**
 * Writes a tree of control classes to a DOM document. The techne tree is used only to resolve
 * container names that the written tree lacks, and to decide whether the root's properties are
 * written.
 */
public class ClasseControleXmlWriter {
	
	private ClassesTree techneClasses; 				// Objeto m??ximo -> serve para carregar propriedades s?? do objeto global 'View'	
		
	private ClasseControleXmlWriter(ClassesTree techneClasses) {
		this.techneClasses = techneClasses;
	}
	
	/**
	 * Gera um XML a partir de uma hierarquia de objetos
	 * 
	 * @param techneClasses - hierarquia dos objetos de controle gen??ricos. Ser??o usadas apenas as fun????es e propriedades do objeto global 'View'
	 * @param applicationClasses - hierarquia dos objetos de controle da aplica????o, sendo escritos no XML
	 * @param mapContidoEm - cache de rela????es de conteineriza????o, indexadas pelo 'contido'
	 */
	public static Document write(ClassesTree techneClasses, ClassesTree applicationClasses, Map<ClasseControle, List<String>> mapContidoEm) {
		ClasseControleXmlWriter writer = new ClasseControleXmlWriter(techneClasses);
		return writer.write(applicationClasses, mapContidoEm);
	}

	private Document write(ClassesTree classes, Map<ClasseControle, List<String>> mapContidoEm) {
		
		// The caller's map is filled in place. Existing entries are kept and only missing
		// container names are appended, so a map from createContidoEm can be passed again without
		// creating duplicates.
		initializeMap(classes, mapContidoEm);
		
		ClasseControle rootClasse = classes.getRoot();
				
		Document doc = generateDocument(rootClasse, classes, mapContidoEm);
					
		return doc;		
	}

	private Document generateDocument(ClasseControle rootClasse, ClassesTree classes, Map<ClasseControle, List<String>> mapContidoEm) {
		Document doc = XmlLib.newDocument();
		
		// An empty tree gives a document with no root element, and toXml is never called.
		if (classes.size() > 0) {
			Element root = toXml(rootClasse, doc, classes, mapContidoEm);		
			doc.appendChild(root);		
		}	
		return doc;
	}

	/**
	 * Builds the containment cache from a single tree, in the same form that write expects.
	 */
	public static Map<ClasseControle, List<String>> createContidoEm(ClassesTree classes) {
		Map<ClasseControle, List<String>> map = new HashMap<ClasseControle, List<String>>();
		
		initializeMap(classes, map);
		
		return map;
	}	
	
	/**
	 * Inicializa um cache das rela????es de conteineriza????o. As rela????es 'podeConter' s??o indexadas por 'contido'.
	 * 
	 * @param list - ??rvore de objetos de controle da qual ser?? gerado o cache
	 * @param mapContidoEm - guarda o cache gerado
	 */
	private static void initializeMap(ClassesTree list, Map<ClasseControle, List<String>> mapContidoEm) {
		// The map is inverted: if both A and B list C in podeConter, C maps to the full names of A
		// and B. A linear contains check skips repeated names.
		for (ClasseControle classeControle : list) {
			for (ClasseControle contem : classeControle.getPodeConter()) {
				if (!mapContidoEm.containsKey(contem)) {
					mapContidoEm.put(contem, new ArrayList<String>());
				}
				if (!mapContidoEm.get(contem).contains(classeControle.getFullName())) {
					mapContidoEm.get(contem).add(classeControle.getFullName());
				}
			}
		}
	}

	/**
	 * Adiciona um objeto de controle ao xml, de forma recursiva, iniciando pelo objeto de controle 'View' (objeto raiz)
	 * 
	 * @param classeControle - objeto de controle a ser escrito
	 * @param doc - XMLDocument onde ser??o inclu??dos os objetos de controle
	 * @param classes - hierarquia dos objetos de controle sendo escritos no XML
	 * @param mapContidoEm - cache de rela????es de conteineriza????o, para fazer rela????o entre um controle 'contido' e seus controles 'conteiners'
	 * @return objeto de controle 
	 */
	private Element toXml(ClasseControle classeControle, Document doc, ClassesTree classes, Map<ClasseControle, List<String>> mapContidoEm) {
		
		// Block classes and their whole subtrees are left out. The recursive caller drops the null
		// result.
		if (classeControle instanceof ClasseBloco) {
			return null;
		}
		// Inicializa as tags b??sicas
		Element elemClasse = doc.createElement("classe");
		elemClasse.setAttribute("nome", classeControle.getNome());
		elemClasse.setAttribute(Globals.CRONOS_VERSION_ATTRIBUTE, Globals.CRONOS_VERSION.toString());
		if (classeControle.getClassName() != null) {
			elemClasse.setAttribute("className", classeControle.getClassName());
		}
		if (classeControle.getTemFilhos()) {
			elemClasse.setAttribute("temFilhos", "true");
		}
		if (classeControle.getTemLayout()) {
			elemClasse.setAttribute("temLayout", "true");
		}
		if (classeControle.getDbaccess() != null) {
			elemClasse.setAttribute("dbaccess", classeControle.getDbaccess());
		}
		if (classeControle.getPrefixo() != null) {
			elemClasse.setAttribute("prefixo", classeControle.getPrefixo());
		}
		if (classeControle.getDescricao() != null) {
			elemClasse.setAttribute("descricao", classeControle.getDescricao());
		}
									
		// Obtem as propriedades
		List<ClassePropriedade> propriedades = new ArrayList<ClassePropriedade>(); 
		for (ClassePropriedade p : classeControle.getPropriedadesDecl()) {
			propriedades.add(p);					
		}
		
		// Escreve as propriedades, como uma lista, se houver e se estiver de acordo com as regras dos v??rios tipos de objetos de controle
		boolean writePropriedades = (classes == techneClasses || classeControle != classes.getRoot());
		if (propriedades.size() > 0 && writePropriedades) {
			
			Element elemPropriedades = doc.createElement("propriedades");
			elemClasse.appendChild(elemPropriedades);
			
			// Ordena pelo nome
			Collections.sort(propriedades, new Comparator<ClassePropriedade>() {
				@Override
				public int compare(ClassePropriedade c1, ClassePropriedade c2) {
					return c1.getNome().compareTo(c2.getNome());
				}
			});
			
			// Escreve as propriedades
			for (ClassePropriedade p : propriedades) {
				final String nome = p.getNome();
				// Ignora propriedades com prefixo 'z~'
				if (nome.startsWith("z~")) {
					continue;
				}
				Element elemPropriedade = doc.createElement("propriedade");
				elemPropriedade.setAttribute("nome", nome);
				
				String tipo = p.getTipo();
				// A missing tipo attribute means varchar, so varchar is never written.
				if (!"varchar".equals(tipo)) {
					elemPropriedade.setAttribute("tipo", tipo);
				}
				
				String valorDefault = p.getValorDefault();
				if (valorDefault != null && !"".equals(valorDefault)) {
					elemPropriedade.setAttribute("valorDefault", valorDefault);
				}
				
				NivelCustom nivelCustom = p.getNivelCustom();
				// The default level is compared by reference with the reader's constant. A missing
				// attribute must therefore mean that default when the file is read back.
				if (nivelCustom != ClasseControleXmlReader.NIVELCUSTOM_DEF) {
					elemPropriedade.setAttribute("nivelCustom", nivelCustom.toString());
				}
									
				if (p.hasMultipleLines()) {
					elemPropriedade.setAttribute("multiline", "true");
				}
				if (p.isText()) {
					elemPropriedade.setAttribute("text", "true");
				}
				if (p.isPersistInFile()) { // propriedade da classe
					elemPropriedade.setAttribute("persistInFile", "true");
				}
				if (p.getDbaccess() != null && !p.getDbaccess().equals("")) {
					elemPropriedade.setAttribute("dbaccess", p.getDbaccess());
				}
				if (p.isEvent()) {
					elemPropriedade.setAttribute("event", "true");
				}
											
				// Insere o elemento propriedade na lista de propriedades
				elemPropriedades.appendChild(elemPropriedade);
			}
		}

		// Escreve as rela????es de containeriza????o
		List<String> listContidoEm = mapContidoEm.get(classeControle);
		if (listContidoEm != null && listContidoEm.size() > 0) {
			Element elemContem = doc.createElement("contidoEm");
			elemClasse.appendChild(elemContem);
			
			// This sorts the cached list itself, so the shared map keeps the new order. Sorting
			// keeps the output stable whatever order the tree had.
			Collections.sort(listContidoEm);

			// Insere o elemento que identifica os controles de containeriza????o e insere os controles de containeriza????o
			for (String contem : listContidoEm) {
				// Names not found in the written tree are looked up in the techne tree.
				ClasseControle cl = classes.find(contem);
				if (cl == null) {
					cl = techneClasses.find(contem);
				}
				
				Element elemContemClasse = doc.createElement("classe");
				elemContemClasse.setAttribute("fullName", cl.getFullName());
				elemContem.appendChild(elemContemClasse);
			}
		}
			
		// Escreve os elementos filhos
		List<ClasseControle> children = classes.getChildren(classeControle);
		if (children.size() > 0) {
			Element elemClasses = doc.createElement("classes");
			elemClasse.appendChild(elemClasses);
			
			// Ordena pelo nome
			Collections.sort(children, new Comparator<ClasseControle>() {
				@Override
				public int compare(ClasseControle c1, ClasseControle c2) {
					return c1.getNome().compareTo(c2.getNome());
				}
			});

			// Escreve as classes filhas, de forma recursiva
			for(ClasseControle c : children) {
				Element elemChild = toXml(c, doc, classes, mapContidoEm);
				// If every child is a block, an empty "classes" element is still written.
				if (elemChild != null) {
					elemClasses.appendChild(elemChild);
				}
			}
		}
					
		return elemClasse;
	}

}
