/*
 * Runs read-only listing queries on the "Cronos" request connection and returns one page of rows
 * with a total count. Each getter passes a fixed SELECT to query. query may add an ORDER BY,
 * fetches the page and then counts the unsorted query.
 */
package techne.cronos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import techne.Globals;
import techne.control.description.IPartialList;
import techne.control.description.PartialList;
import techne.control.description.QueryAttributes;
import techne.cronos.Aplicacao;
import techne.cronos.Modulo;
import techne.cronos.Versao;
import techne.data.ConnectionBase;

public class Admin {
	public static final String APLICACAO = "Cronos";

	public IPartialList<Aplicacao> getAplicacoes(QueryAttributes queryAttributes) throws SQLException {
		return query(queryAttributes, Aplicacao.class, "SELECT DISTINCT aplicacao FROM aplicacao");
	}

	public IPartialList<Versao> getVersoes(String aplicacao, QueryAttributes queryAttributes) throws SQLException {
		return query(queryAttributes, Versao.class, "SELECT aplicacao, versao, nome, congelada, loadinfo FROM aplicacao WHERE aplicacao = ?", aplicacao);
	}

	public IPartialList<Modulo> getModulos(String aplicacao, String versao, QueryAttributes queryAttributes) throws SQLException {
		return query(queryAttributes, Modulo.class, "SELECT aplicacao, versao, modulo, descricao, ordemtab FROM modulo WHERE aplicacao = ? AND versao = ?", aplicacao, versao);
	}

	/**
	 * With null queryAttributes nothing is sorted and all rows come back, since firstRow stays 1
	 * and count stays -1.
	 */
	public static <T> IPartialList<T> query(QueryAttributes queryAttributes, Class<T> c, String sqlSelect, Object... parameters) throws SQLException {
		Connection cn = Globals.getRequestConnection(APLICACAO);
		String _sqlSelect;
		String sort = queryAttributes != null ? queryAttributes.getSort() : null;
		if (sort != null && sort.length() > 0) {
			_sqlSelect = String.format("%s ORDER BY %s %s", sqlSelect, sortColumn(cn, sqlSelect, sort, parameters), queryAttributes.isSortDescending() ? "DESC" : "");
		} else {
			_sqlSelect = sqlSelect;
		}

		int firstRow = 1;
		int count = -1;
		if (queryAttributes != null) {
			// Start is zero-based and firstRow one-based, so start 20 with count 10 asks for rows
			// 21 to 30.
			firstRow = queryAttributes.getStart() + 1;
			count = queryAttributes.getCount();
		}
		List<T> recs = ConnectionBase.query(cn, c, firstRow, count, _sqlSelect, parameters);
		// The total wraps the original sqlSelect, so the COUNT(*) query never carries the ORDER
		// BY.
		int total = count(sqlSelect, parameters);
		return new PartialList<T>(recs, 0, total);
	}

	/**
	 * Runs the select wrapped with WHERE 1 = 0 only to read its column labels. The match ignores
	 * case, and the label comes back as the database spells it. An unknown name throws instead of
	 * reaching the ORDER BY.
	 */
	private static String sortColumn(Connection cn, String sqlSelect, String sort, Object... parameters) throws SQLException {
		String name = sort.trim();
		try (PreparedStatement ps = cn.prepareStatement(String.format("SELECT * FROM (%s) t WHERE 1 = 0", sqlSelect))) {
			if (parameters != null) {
				for (int i = 0; i < parameters.length; i++) {
					ps.setObject(i + 1, parameters[i]);
				}
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String label = md.getColumnLabel(i);
					if (label != null && label.equalsIgnoreCase(name)) return label;
				}
			}
		}
		throw new SQLException("Coluna de ordenação desconhecida: " + name);
	}

	public static int count(String sqlSelect, Object... parameters) throws SQLException {
		return (Integer)ConnectionBase.execScalar(Globals.getRequestConnection(APLICACAO), String.format("SELECT COUNT(*) FROM (%s) t", sqlSelect), parameters);
	}
}
