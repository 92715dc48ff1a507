/*
 * Menu lookups that ILayoutConnection inherits: rows per aplicacao id, optionally per modulo, one
 * menu by its string id, a Date per modulo and PadTela, and menu modulos.
 */
package techne.layout.db;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import techne.cronos.PadTela;

public interface IMenuLayout {
	List<Object[]> queryMenu(Integer aplicacaoId) throws SQLException;
	List<Object[]> queryMenu(Integer aplicacaoId, String modulo) throws SQLException;
	Date queryMenuAlteracao(String modulo, PadTela padrao) throws SQLException;
	String queryMenuId(String menu) throws SQLException;
	Object[] queryMenu(String menuTransId) throws SQLException;
	List<Object[]> queryMenuModulos(Integer aplicacaoId) throws SQLException;
}
