/*
 * Wraps an attribute map keyed by Atributo and exposes typed getters that cast each entry. The map
 * is held by reference, not copied, so later changes to it show through. Two derived values are
 * looked up on first use and cached.
 */
package techne.layout.propriedade;

import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;

import techne.control.base.ClassePropriedade;
import techne.control.base.Classes;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;

/**
 * Atributo cache e encapsula o contexto necessário para o tratamento de uma propriedade. Consolida a transacao, nome do componente, blocoId e classe propriedade.
 */
public class Context
{
	private Map<Atributo, Object> map;
	private UUID transId;
	private UUID classeComponenteDbId;

	public UUID getClasseComponenteDbId() {
		// Resolved from the pattern and component class on the first call; later calls reuse it
		// even if the map has changed.
		if (classeComponenteDbId == null)
			classeComponenteDbId = Classes.find(getPadrao(), getClasseComponente()).getId();
		return classeComponenteDbId;
	}
	public Context(Map<Atributo, Object> map) throws SQLException {
		this.map = map;
	}

	public String getTransacao()
	{
		return (String) map.get(Atributo.transacao);
	}

	public String getNomeComponente()
	{
		return (String) map.get(Atributo.nomeComponente);
	}

	public String getAplicacao()
	{
		return (String) map.get(Atributo.aplicacao);
	}

	public String getModulo() { return (String) map.get(Atributo.modulo); }

	public String getPropriedadeNome()
	{
		return (String) map.get(Atributo.propriedadeNome);
	}

	public UUID getTransId()
	{
		// A failed query leaves transId null, so the next call queries again rather than caching
		// the failure.
		if (transId == null)
		{
			try
			{
				transId = TransacaoDescription.queryTransId(getAplicacao(), getModulo(), getTransacao());
			}
			catch (SQLException e)
			{
				transId = null;
			}
		}
		return transId;
	}

	//TODO refactor, Preconditions
	public ClassePropriedade getClassePropriedade() { return (ClassePropriedade) map.get(Atributo.classePropriedade); }

	public PadTela getPadrao()
	{
		return (PadTela) map.get(Atributo.padTela);
	}

	public PadTela getPadComponente()
	{
		return (PadTela) map.get(Atributo.padComponente);
	}

	public UUID getBlocoId()
	{
		return (UUID) map.get(Atributo.blocoId);
	}

	public String getNomeClasseControleBl()
	{
		return (String) map.get(Atributo.nomeClasseControleBl);
	}

	public String getClasseComponente()
	{
		return (String) map.get(Atributo.classeComponente);
	}
}
