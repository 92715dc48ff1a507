package techne.layout.db;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import techne.cronos.PadTela;

/**
 * Mixed into ILayoutConnection, so every layout connection also answers these menu queries.
 */
public interface IMenuLayout {
	List<Object[]> queryMenu(Integer aplicacaoId) throws SQLException;
	List<Object[]> queryMenu(Integer aplicacaoId, String menuPai) throws SQLException;
	Date queryMenuAlteracao(String menuPai, PadTela padTela) throws SQLException;
	String queryMenuId(String classeMenu) throws SQLException;
	Object[] queryMenu(String classe) throws SQLException;
	List<Object[]> queryMenuModulos(Integer aplicacaoId) throws SQLException;
}
