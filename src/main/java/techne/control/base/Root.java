/*
 * Abstract root component standing for a whole document, adding lazily created parameters, a
 * version lookup and the ordered list of screen patterns to search. Subclasses supply the title,
 * Ajax URL, HTML header and footer and menu visibility.
 */
package techne.control.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import techne.IndexedList;
import techne.control.description.Descriptor;
import techne.cronos.PadTela;

/**
 * Componente especial que representa o documento completo.
 *
 */
public abstract class Root extends Componente {
	
	protected IndexedList<String, Parametro> parametros;
	
	public Root(String name) {
		super(name);
	}

	/**
	 * The list is created on first access, so callers never get null.
	 */
	public IndexedList<String, Parametro> getParametros() {
		if (parametros == null)
			parametros = new IndexedList<>();
		return parametros;
	}

	/**
	 * Retorna a versão definida na aplicação; se não houver,
	 * usa a versão de exibição da aplicação.
	 */
	public String getDisplayVersion(Descriptor descriptor) {
		String version = getApplicationDescription(descriptor).getVersion();
		if (version == null)
			version = getApplicationDescription(descriptor).getDisplayVersion();
		return version;
	}


	/**
	 * Returns the given pattern followed by FABRICA, or the reverse when asked: [p, FABRICA]
	 * becomes [FABRICA, p]. When the pattern already is FABRICA it appears once.
	 */
	public static List<PadTela> queryPadraoHierarq(PadTela padrao, boolean reverse) throws SQLException {
		List<PadTela> padroes = new ArrayList<PadTela>();
		padroes.add(padrao);
		if (padrao != PadTela.FABRICA) {
			padroes.add(PadTela.FABRICA);
			if (reverse) Collections.reverse(padroes);
		}
		return padroes;
	}


	abstract public String getTitle(Descriptor descriptor);

	abstract public String getAjaxUrl(Descriptor descriptor);

	abstract public String getHtmlHeader();
	
	abstract public String getHtmlFooter();
	
	abstract public boolean showMenu();

}
