/*
 * Resolves upload.nome, upload.tipo and upload.arquivo on the server to the name, content type and
 * data of the upload held by the current thread's DescriptionInput. That input must first be set
 * through RequestParamsIdentifierWrapper.setDescriptionInput.
 */
package techne.wrapper;

import techne.data.FileTransferData;

public class FileUploadIdentifierWrapper extends ReservedVariableIdentifierWrapper implements IServerReference {

	private String variable;

	public FileUploadIdentifierWrapper(String variavel) {
		super("upload", variavel);

		this.variable = variavel;
	}

	@Override
	public Object getValue() {
		FileTransferData fileTransfer = getDescriptionInput().getUploadData();
		if (fileTransfer == null) {
			throw new IllegalStateException();
		}
		// The second word is matched case-insensitively and checked only when the value is read,
		// not at construction.
		if (variable.equalsIgnoreCase("nome")) {
			return fileTransfer.getFileName();
		} else if (variable.equalsIgnoreCase("tipo")) {
			return fileTransfer.getContentType();
		} else if (variable.equalsIgnoreCase("arquivo")) {
			return fileTransfer.getFileData();
		} else {
			throw new IllegalStateException("A segunda palavra pode ser 'nome' ou 'tipo' ou 'arquivo'");
		}
	}
}
