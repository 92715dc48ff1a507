package exemplo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import techne.DataMap;
import techne.IDataMap;
import techne.TechneException;
import techne.data.FileTransferData;

/**
 * Rotinas ARQUIVOS.ENVIAR e ARQUIVOS.BAIXAR da página cadastro/controles (EX_ROTINA): o upload
 * grava o arquivo recebido na tabela ARQUIVO; o download devolve o IDataMap (fileName,
 * contentType, data) que o FileDownloadDescription lê. Os erros são TechneException, cuja mensagem
 * o ClassLib.invoke repassa sem encapsular.
 */
public class ArquivosServico {

	public void enviar(FileTransferData arquivo) throws SQLException {
		if (arquivo == null) {
			throw new TechneException("Nenhum arquivo enviado");
		}
		try (PreparedStatement st = Banco.prepara("INSERT INTO ARQUIVO (NOME, TIPO, DADOS) VALUES (?, ?, ?)",
				arquivo.getFileName(), arquivo.getContentType(), arquivo.getFileData())) {
			st.executeUpdate();
		}
	}

	public IDataMap baixar(Long id) throws SQLException {
		try (PreparedStatement st = Banco.prepara("SELECT NOME, TIPO, DADOS FROM ARQUIVO WHERE ID = ?", id); ResultSet rs = st.executeQuery()) {
			if (!rs.next()) {
				throw new TechneException(String.format("Arquivo não encontrado: %s", id));
			}
			IDataMap arquivo = new DataMap();
			arquivo.put("fileName", rs.getString(1));
			arquivo.put("contentType", rs.getString(2));
			arquivo.put("data", rs.getBytes(3));
			return arquivo;
		}
	}
}
