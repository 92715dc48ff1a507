package exemplo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import techne.Globals;
import techne.TechneApplicationException;
import techne.TechneException;

/**
 * Acesso às tabelas do exemplo pela conexão da aplicação no pedido corrente
 * (Globals.getRequestConnection("exemplo")), a mesma que as descrições dos controles usam; o pedido
 * a confirma e fecha ao terminar.
 */
final class Banco {

	private Banco() {
	}

	static Connection conexao() {
		try {
			return Globals.getRequestConnection(ExemploSecurityConnection.APLICACAO);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** As linhas da consulta, uma Object[] por linha. */
	static List<Object[]> consulta(String sql, Object... parametros) {
		try (PreparedStatement st = prepara(sql, parametros); ResultSet rs = st.executeQuery()) {
			List<Object[]> linhas = new ArrayList<>();
			int colunas = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] linha = new Object[colunas];
				for (int i = 0; i < colunas; i++) {
					linha[i] = rs.getObject(i + 1);
				}
				linhas.add(linha);
			}
			return linhas;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A primeira linha da consulta, ou null. */
	static Object[] linha(String sql, Object... parametros) {
		List<Object[]> linhas = consulta(sql, parametros);
		return linhas.isEmpty() ? null : linhas.get(0);
	}

	/** O número de linhas alteradas. */
	static int executa(String sql, Object... parametros) {
		try (PreparedStatement st = prepara(sql, parametros)) {
			return st.executeUpdate();
		} catch (SQLException e) {
			throw new TechneException(e.getMessage(), e);
		}
	}

	/** Insere e devolve a chave gerada (coluna AUTO_INCREMENT). */
	static Long insere(String sql, Object... parametros) {
		try (PreparedStatement st = conexao().prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < parametros.length; i++) {
				st.setObject(i + 1, parametros[i]);
			}
			st.executeUpdate();
			try (ResultSet rs = st.getGeneratedKeys()) {
				rs.next();
				return rs.getLong(1);
			}
		} catch (SQLException e) {
			throw new TechneException(e.getMessage(), e);
		}
	}

	/** O comando com os seus parâmetros; quem o pede o fecha. */
	static PreparedStatement prepara(String sql, Object... parametros) throws SQLException {
		PreparedStatement st = conexao().prepareStatement(sql);
		try {
			for (int i = 0; i < parametros.length; i++) {
				st.setObject(i + 1, parametros[i]);
			}
		} catch (SQLException | RuntimeException e) {
			st.close();
			throw e;
		}
		return st;
	}

	static Long longo(Object valor) {
		return valor == null ? null : ((Number) valor).longValue();
	}

	/** Exige um texto não vazio; a mensagem é a resposta do controle. */
	static String exige(String valor, String mensagem) {
		if (valor == null || valor.trim().isEmpty()) {
			throw new TechneApplicationException(mensagem);
		}
		return valor.trim();
	}
}
