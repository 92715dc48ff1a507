package techne.data;

import java.io.InputStream;

/**
 * Representação de um arquivo para tranferência entre cliente e servidor.
 *
 */
public class FileTransferData {
	
	private String fileName;
	private String contentType;
	private byte[] fileData;
	private InputStream fileDataStream;

	/**
	 * Cria uma representação de um arquivo para tranferência entre cliente e servidor.
	 * @param filename O nome do arquivo.
	 * @param contentType O tipo MIME, como "image/jpeg".
	 * @param fileData O conteúdo do arquivo.
	 */
	public FileTransferData(String filename, String contentType, byte[] fileData) {
		// Byte-backed variant. getFileDataStream returns null for it.
		fileName = filename;
		this.contentType = contentType;
		this.fileData = fileData;
	}

	/**
	 * Stream-backed variant. getFileData returns null for it, and the stream is only held here,
	 * not read or closed.
	 */
	public FileTransferData(String filename, String contentType, InputStream fileDataStream){
		fileName = filename;
		this.contentType = contentType;
		this.fileDataStream = fileDataStream;
	}
	
	/**
	 * Retorna o nome do arquivo.
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Retorna o tipo MIME.
	 * @return
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Retorna o conteúdo do arquivo.
	 * @return
	 */
	public byte[] getFileData() {
		return fileData;
	}
	
	public InputStream getFileDataStream(){
		return this.fileDataStream;
	}
	
}
