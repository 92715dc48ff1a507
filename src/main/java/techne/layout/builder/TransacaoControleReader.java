/*
 * Reads the component tree of one transaction pattern, then adds the transaction's parameters and
 * per-block inner control properties. Parameter records are converted once, in the constructor.
 * read attaches them to the root page and gives each block two property maps from the block
 * property records: one for the factory pattern, one for the requested pattern.
 */
package techne.layout.builder;

import java.util.List;
import java.util.Map;

import techne.IDataMap;
import techne.StrLib;
import techne.control.Block;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.Pagina;
import techne.control.base.Parametro;
import techne.cronos.PadTela;
import techne.layout.ComponenteTree;
import techne.library.TechneCollections;

public class TransacaoControleReader extends ControleReader<Componente, ComponenteTree> {
	private List<Parametro> parametros;
	private List<IDataMap> recsPropB;

	public List<Parametro> getParametros() {
		return parametros;
	}

	public TransacaoControleReader(List<IDataMap> recsComponente, List<IDataMap> recsPropC, List<IDataMap> recsPropB, List<IDataMap> recsParametro, ClassesTrees classest, PadTela padTela) {
		super(recsComponente, recsPropC, new TransacaoComponenteMethods(classest));

		this.recsPropB = recsPropB;

		parametros = TechneCollections.convert(recsParametro, new StrLib.ItemConverter<IDataMap, Parametro>() {
			@Override
			public Parametro convert(IDataMap item) {
				String nome = (String)item.get("nome");
				String tipo = (String)item.get("tipo");
				// 'ordem' is unboxed into an int, so every parameter record must carry it.
				int ordem = item.get("ordem", Integer.class);
				return new Parametro(nome, tipo, ordem, null);
			}
		});
	}

	/**
	 * Le componentes de uma transacao num determinado padrao
	 */
	@Override
	public ComponenteTree read(PadTela padTela) {
		ComponenteTree componentes = super.read(padTela);

		// A root, when present, must be a Pagina; without a root no parameters are attached.
		// addAll appends, so each read on the same reader adds them again.
		Pagina root = (Pagina)componentes.findRoot();

		if (root != null)
			root.getParametros().addAll(getParametros());

		for (Block block : componentes.filterBlocks()) {
			// The factory map is set even when padTela is FABRICA, in which case both maps come
			// from the same pattern.
			Map<String, Map<String, String>> fabricaControlProperties = createControlProperties(block, PadTela.FABRICA, recsPropB);
			block.setFactoryInnerControlProperties(fabricaControlProperties);

			Map<String, Map<String, String>> controlProperties = createControlProperties(block, padTela, recsPropB);
			block.setInnerControlProperties(controlProperties);
		}

		return componentes;
	}
}
