/*
 * Wraps exactly one delegate (a link-method, link-report or file-download description) and routes
 * each grid-field request to it. The untyped handleRequest sends report and download requests
 * straight to their delegates and otherwise falls back to the superclass. Parameter building and
 * the typed handleRequest cover the link-method case, with download also able to build parameters.
 */
package techne.control.description;

import techne.control.description.parameter.GridPanelFieldParameters;
import techne.control.description.response.ExecMethodResponse;

public class GridPanelFieldDescription extends ControlJsonDescription<GridPanelFieldParameters>{
	/**
	 * Each constructor sets one delegate; the fields it does not assign keep Java's default null,
	 * which the dispatch null-checks rely on.
	 */
	private LinkMethodDescription linkMethodDescription;
	private LinkReportDescription linkReportDescription;
	private FileDownloadDescription fileDownloadDescription;
	
	public GridPanelFieldDescription(LinkMethodDescription linkMethodDescription) {
		this.linkMethodDescription = linkMethodDescription;
		this.linkReportDescription = null;
	}
	
	public GridPanelFieldDescription(LinkReportDescription linkReportDescription) {
		this.linkReportDescription = linkReportDescription;
		this.linkMethodDescription = null;
	}
	
	public GridPanelFieldDescription(FileDownloadDescription fileDownloadDesc) {
		this.fileDownloadDescription = fileDownloadDesc;
		this.linkReportDescription = null;
	}

	public LinkMethodDescription getLinkMethodDescription(){
		return this.linkMethodDescription;
	}

	public LinkReportDescription getLinkReportDescription(){
		return this.linkReportDescription;
	}

	public FileDownloadDescription getFileDownloadDescription(){
		return this.fileDownloadDescription;
	}

	@Override
	public void handleRequest(final DescriptionInput input, final DescriptionOutput output){
		// Report is checked before download, so the report delegate takes precedence if both are
		// non-null.
		if(linkReportDescription != null){
			linkReportDescription.handleRequest(input, output);
		}else if(this.fileDownloadDescription != null){
			this.fileDownloadDescription.handleRequest(input, output);
		}else{
			super.handleRequest(input, output);
		}
	}
	
	@Override
	protected ExecMethodResponse handleRequest(GridPanelFieldParameters requestParameters) {
		// Only the link-method delegate yields an ExecMethodResponse; any other configuration
		// throws here.
		if(linkMethodDescription != null){
			return linkMethodDescription.handleRequest(requestParameters.getLinkMethodParameters());
		}else{
			throw new IllegalStateException();
		}
	}

	@Override
	public GridPanelFieldParameters createRequestParameters(final DescriptionInput input) {
		// A report-only configuration has no parameter type here and throws.
		if(linkMethodDescription != null){
			return new GridPanelFieldParameters(linkMethodDescription.createRequestParameters(input));
		}else if(fileDownloadDescription != null){
			return new GridPanelFieldParameters(fileDownloadDescription.createRequestParameters(input));
		}else{
			throw new IllegalStateException();
		}
	}
}
