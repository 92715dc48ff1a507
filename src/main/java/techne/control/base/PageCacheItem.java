/*
 * Row bean for the page-cache listing, filled by PageCache.fill with values copied from a cached
 * transaction description.
 */
package techne.control.base;

import techne.cronos.PadTela;

public class PageCacheItem {
	private String aplicacao;
	private String transacao;
	private String modulo;
	private PadTela padrao;
	/**
	 * Last-change time already formatted as text; null when the description has no stamp.
	 */
	private String alterada;
	/**
	 * Render time, also formatted as text in the default date-time format.
	 */
	private String renderizada;

	public String getAplicacao() {
		return aplicacao;
	}

	public void setAplicacao(String aplicacao) {
		this.aplicacao = aplicacao;
	}

	public String getTransacao() {
		return transacao;
	}

	public void setTransacao(String transacao) {
		this.transacao = transacao;
	}

	public String getModulo() {
		return modulo;
	}

	public void setModulo(String modulo) {
		this.modulo = modulo;
	}

	public PadTela getPadrao() {
		return padrao;
	}

	public void setPadrao(PadTela padrao) {
		this.padrao = padrao;
	}

	public String getAlterada() {
		return alterada;
	}

	public void setAlterada(String alterada) {
		this.alterada = alterada;
	}

	public String getRenderizada() {
		return renderizada;
	}

	public void setRenderizada(String renderizada) {
		this.renderizada = renderizada;
	}
}
