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
	String queryValorPropriedade(UUID transId, String controle, int propriedade) throws SQLException;
	String queryValorPropriedadePadrao(UUID transId, String controle, int propriedade, String padrao) throws SQLException;
	List<IDataMap> querymClassesPropriedades() throws SQLException;
	List<ClassePropriedadeOpcao> queryClassePropriedadeOpcoes(String idPropriedade) throws SQLException;
	void insertPropriedade(UUID transId, String controle, int propriedade, String valorOriginal, String valor) throws SQLException;
	/**
	 * propriedadeclasse is a plain int here, while insertPropriedadeBlPadrao takes both an int
	 * propriedadeclassebl and a PadTela padrao. Keep the two kinds apart.
	 */
	void insertPropriedadeBl(UUID transId, String controle, String blocoControle, int propriedadeclasse, String valor, String valorOriginal) throws SQLException;
	void insertPropriedadeBlPadrao(UUID transId, String controle, String blocoControle, int propriedadeclassebl, PadTela padrao, String valor) throws SQLException;
	/**
	 * propriedade is an int and padrao is a PadTela. They sit side by side and must not be confused.
	 */
	void insertPropriedadePadrao(UUID transId, String controle, int propriedade, PadTela padrao, String valor) throws SQLException;
	int insertPropriedadeClasse(UUID classe, String nome, boolean requerido, String tipo, String nivelCustom, String valorDefault, boolean multiline, boolean text, boolean persistInFile, String dbaccess, boolean event, String descricao) throws SQLException;
	void insertPropriedadeClasseBl(UUID classe, String blocoControleNome, int propriedadeClasse, String valor) throws SQLException;
	void insertPropriedadeClasseBlPadrao(UUID classeBloco, String controleNome, int propriedadeId, String proposedValor, PadTela padrao) throws SQLException;
	void insertPropriedadeClasseOpcao(ClassePropriedadeOpcao cpi) throws SQLException;
	void updatePropriedade(UUID transId, String controle, int propriedade, String valor) throws SQLException;
}
