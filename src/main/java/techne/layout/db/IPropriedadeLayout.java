package techne.layout.db;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import techne.IDataMap;
import techne.control.base.ClassePropriedadeOpcao;
import techne.cronos.PadTela;

/**
 * Mixed into ILayoutConnection, so every layout connection implements these property operations.
 */
public interface IPropriedadeLayout {
	String queryValorPropriedade(UUID controleId, String classe, int propriedadeId) throws SQLException;
	String queryValorPropriedadePadrao(UUID controleId, String classe, int propriedadeId, String valor) throws SQLException;
	List<IDataMap> querymClassesPropriedades() throws SQLException;
	List<ClassePropriedadeOpcao> queryClassePropriedadeOpcoes(String classePropriedadeTipo) throws SQLException;
	void insertPropriedade(UUID controleId, String classe, int propriedadeId, String tipo, String valor) throws SQLException;
	/**
	 * padTela is a plain int here, while insertPropriedadeBlPadrao takes both an int padTela and a
	 * PadTela padTela2. Keep the two kinds apart.
	 */
	void insertPropriedadeBl(UUID bloqueioId, String classe, String propriedade, int padTela, String valor, String classe1) throws SQLException;
	void insertPropriedadeBlPadrao(UUID bloqueioId, String classe, String propriedade, int padTela, PadTela padTela2, String valor) throws SQLException;
	/**
	 * pTelaId is an int and padTela is a PadTela. They sit side by side and must not be confused.
	 */
	void insertPropriedadePadrao(UUID controleId, String classe, int pTelaId, PadTela padTela, String valor) throws SQLException;
	int insertPropriedadeClasse(UUID classeId, String classe, boolean obrigatorio, String pTela, String tipo, String caption, boolean expandido, boolean temBloqueio, boolean multiplo, String valor, boolean modificado, String classe1) throws SQLException;
	void insertPropriedadeClasseBl(UUID bloqueioId, String classe, int propriedadeId, String valor) throws SQLException;
	void insertPropriedadeClasseBlPadrao(UUID bloqueioId, String classe, int propriedadeId, String valor, PadTela padTela) throws SQLException;
	void insertPropriedadeClasseOpcao(ClassePropriedadeOpcao opcao) throws SQLException;
	void updatePropriedade(UUID controleId, String nome, int pTelaId, String valor) throws SQLException;
}
