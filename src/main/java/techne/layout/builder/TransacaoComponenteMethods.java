/*
 * Supplies the callbacks through which ControleReader turns transaction records into components.
 * It builds a Componente from a control record, applies property records to it, links parents by
 * name and merges results into a ComponenteTree. Class lookups go through the shared ClassesTrees:
 * the global class tree first, then the block classes of the record's pattern.
 */
package techne.layout.builder;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import techne.IDataMap;
import techne.IndexedList;
import techne.control.base.ClasseBloco;
import techne.control.base.ClasseControle;
import techne.control.base.ClassePropriedade;
import techne.control.base.Classes;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.Pagina;
import techne.control.base.Propriedade;
import techne.cronos.PadTela;
import techne.layout.ComponenteTree;
import techne.library.Predicate;

public class TransacaoComponenteMethods implements ControleReader.Methods<Componente, ComponenteTree> {
	private ClassesTrees classest;
	/**
	 * Resolved once at construction; only instances of exactly this class are flagged as menu
	 * pages.
	 */
	private ClasseControle paginaMenu;

	public TransacaoComponenteMethods(ClassesTrees classest) {
		this.classest = classest;
		paginaMenu = Classes.getPaginaMenu(classest.getClasses());
	}

	@Override
	public ComponenteTree createArvore() {
		return new ComponenteTree();
	}

	@Override
	public Componente createComponente(IDataMap recComponente) {
		String padrao = (String)recComponente.get("padrao");
		PadTela padTela = PadTela.Converter.FROM_STRING.convert(padrao);

		Object classe = recComponente.get("classe");

		// 'classe' must already be a full-name String, as written by
		// TransacaoBuilder.replaceClasse; a UUID or null is rejected.
		if (!(classe instanceof String))
			throw new RuntimeException("Coluna 'classe' deve indicar full-name da classe");

		String fullName = (String)classe;

		ClasseControle classeControle = classest.getClasses().find(fullName);

		if (classeControle == null) {
			// Failing both the global tree and the blocks of the record's own pattern, the
			// exception message is the full name.
			classeControle = classest.findClasseBloco(padTela, ClasseBloco.Filter.byFullName(fullName));

			if (classeControle == null)
				throw new RuntimeException(fullName);
		}

		Componente componente = classeControle.newInstance();

		if (componente instanceof Pagina && classeControle == paginaMenu)
			((Pagina)componente).setMenu(true);

		componente.setDbId(recComponente.get("id", Integer.class));

		componente.setNome((String)recComponente.get("nome"));
		componente.setPadraoDeclara(padTela);

		return componente;
	}

	@Override
	public void setPropriedade(Componente componente, IDataMap recProperty) {
		String nome = (String)recProperty.get("propriedade");
		// The stored value is HTML-unescaped first, e.g. '&amp;' becomes '&'.
		String valor = StringEscapeUtils.unescapeHtml((String)recProperty.get("valor"));

		IndexedList<String, IPropriedade> propriedades = componente.getPropriedades();

		IPropriedade propriedade = propriedades.find(nome);

		// An existing property object only gets the new value, so a repeated record for the same
		// name overwrites it. Otherwise a Propriedade is built from the class's property
		// definition of that name and appended.
		if (propriedade != null)
			propriedade.setValor(valor);
		else {
			ClassesTree classes = classest.getClasses();

			ClasseControle classeControle = componente.getClasseControle();
			ClassePropriedade classePropriedade = (ClassePropriedade)classeControle.getPropriedades(classes).find(nome);

			propriedade = new Propriedade(classePropriedade, valor);
			propriedades.add(propriedade);
		}
	}

	@Override
	public Predicate<Componente> getName(String componenteNome) {
		return Componente.Filter.byNome(componenteNome);
	}

	/**
	 * The parent is identified by its name; a null parent passes null, making the component a
	 * root.
	 */
	public void setParent(Componente componente, Componente parent, ComponenteTree componentes) {
		if (parent != null)
			componentes.setParent(componente, parent.getNome());
		else
			componentes.setParent(componente, null);
	}

	@Override
	public void merge(ComponenteTree arvore, List<Componente> list, Map<Componente, String> parents, Map<Componente, Integer> orders) {
		arvore.merge(list, parents, orders);
	}
}
