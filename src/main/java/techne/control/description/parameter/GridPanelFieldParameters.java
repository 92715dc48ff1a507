/*
 * Holds the parameters of a grid panel field action, either link-method or file-download. Which
 * one is set depends on the constructor used, and the other getter returns null.
 */
package techne.control.description.parameter;

public class GridPanelFieldParameters extends DescriptionParameters {
	private LinkMethodParameters linkMethodParameters;
	private FileDownloadParameters fileDownloadParameters;
	
	public GridPanelFieldParameters(LinkMethodParameters linkMethodParameters) {
		this.linkMethodParameters = linkMethodParameters;
	}

	public GridPanelFieldParameters(FileDownloadParameters fileDownloadParameters) {
		this.fileDownloadParameters = fileDownloadParameters;
	}
	
	public LinkMethodParameters getLinkMethodParameters() {
		return linkMethodParameters;
	}

	public FileDownloadParameters getFileDownloadParameters() {
		return fileDownloadParameters;
	}
}
