/*
 * Builds a ClasseBloco from a block layout document, reusing the given id when there is one and
 * otherwise using the no-argument constructor. ComponenteTreeXmlConverter reads the name, stamp,
 * component tree and layouts from the document, using the pattern and class trees passed in.
 */
package techne.cronos.xml;

import java.util.UUID;

import org.w3c.dom.Document;

import techne.control.base.ClasseBloco;
import techne.control.base.ClassesTrees;
import techne.cronos.PadTela;
import techne.layout.ComponenteTree;
import techne.layout.ComponenteTreeXmlConverter;

public class ClasseBlocoXmlReader {
	private ClassesTrees classest;
	
	public ClasseBlocoXmlReader(ClassesTrees classest) {
		this.classest = classest;
	}

	public ClasseBloco read(Document doc, String aplicacao, PadTela padrao, UUID blocoId) {
		ClasseBloco classeBloco = blocoId != null ? new ClasseBloco(blocoId) : new ClasseBloco();
		classeBloco.setAplicacao(aplicacao);
		classeBloco.setPadrao(padrao);
		ComponenteTreeXmlConverter converter = new ComponenteTreeXmlConverter(doc, padrao, classest);
		ComponenteTree componentes = converter.getComponentes();
		// A raiz da árvore de componentes tem o próprio bloco como classe de controle
		componentes.findRoot().setClasseControle(classeBloco);
		classeBloco.setNome(converter.getNome());
		classeBloco.setStamp(converter.getStamp());
		classeBloco.setComponentes(componentes);
		classeBloco.setLayouts(converter.getLayouts());
		return classeBloco;
	}

}
