/*
 * Makes a grid panel column act as one kind of link, chosen by which properties are set: a
 * navigation hyperlink (linkTransacao), a method call, a report or a file download, with url
 * marking an external link. createDescription checks the kind flags and then builds the matching
 * description from an ExecMethod or ExecReport helper. The kind flags, the report helper and the
 * parsed url are each computed on first use and kept on the instance, so property changes made
 * after that are not seen.
 */
package techne.control2;

import techne.control.ExternalLink;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.FileDownloadDescription;
import techne.control.description.GridPanelFieldDescription;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.IHasEvent;
import techne.control.description.LinkMethodDescription;
import techne.control.description.LinkReportDescription;
import techne.control.impl.ExecMethod;
import techne.control.impl.ExecReport;
import techne.control.impl.IExecMethod;
import techne.control.impl.IExecReport;
import techne.control.impl.INavigationInfo;
import techne.control.impl.NavigationInfo;

public class GridPanelField
		extends
		GridPanelFieldBase
		implements
		IExecMethod,
		IExecReport,
		INavigationInfo,
		IHasDescription,
		IHasController,
		IHasEvent {

	public GridPanelField() {
		this(null);
	}

	public GridPanelField(String nome) {
		super(nome);
	}

	@Override
	public GridPanelFieldDescription createDescription(Descriptor descriptor) {

		// XOR of the four flags is true for an odd count. With only linkTransacao set,
		// true^false^false^false passes. With rotina plus relatorio the result is false and it
		// throws, as it does with no kind set. Three kinds pass, and the branch order below then
		// picks method, then report, then download.
		if (!(isHyperLink() ^ isLinkMethod() ^ isLinkDownload() ^ isLinkReport())) {
			throw new IllegalStateException("Preencher apenas parâmetros do LinkMethod ou LinkReport ou FileDownload");
		}

		if (isLinkMethod()) {
			ExecMethod execMethod = getExecMethod(descriptor);
			return new GridPanelFieldDescription(LinkMethodDescription.create(getApplication(descriptor),
					execMethod.getRotinaGrupo(), execMethod.getRotina(), execMethod.getReferenceInfo(),
					execMethod.getClientReferences(descriptor), execMethod.getExec(), execMethod.getMethod(),
					getPropriedade("successMessage"), getPropriedade("paramMensagem")));
		} else if (isLinkReport()) {
			ExecReport execReport = getExecReport(descriptor);
			return new GridPanelFieldDescription(LinkReportDescription.create(getApplication(descriptor), execReport,
					getPropriedade("relatorioFormato"), descriptor));
		} else if (isLinkDownload()) {
			ExecMethod execMethod = getExecMethod(descriptor);
			return new GridPanelFieldDescription(
					new FileDownloadDescription(
							getPropriedade("downloadRotinaGrupo"),
							getPropriedade("downloadRotina"),
							getPropriedade("downloadParamNome"),
							getPropriedade("downloadParamTipo"),
							getPropriedade("downloadParamArquivo"),
							getApplication(descriptor),
							getApplicationDescription(descriptor).getSecurityName(),
							execMethod.getMethod(),
							execMethod.getExec(),
							execMethod.getReferenceInfo(),
							execMethod.getClientReferences(descriptor)));
		} else {
			// Given the check above, this is reached only when the hyperlink is the sole kind, so
			// plain hyperlinks get no description here.
			return null;
		}
	}

	@Override
	public Controller getControllerBefore(Descriptor descriptor) {
		return _getControllerBefore(descriptor);
	}

	@Override
	public Controller getControllerAfter(Descriptor descriptor) {
		return _getControllerAfter(descriptor);
	}

	@Override
	public Controller getEventHandler(Descriptor descriptor) {
		return _getEventHandler(descriptor);
	}

	@Override
	public ExecMethod getExecMethod(Descriptor descriptor) {
		// A fresh ExecMethod is built on every call, unlike the cached ExecReport.
		ExecMethod execMethod = new ExecMethod(this);
		// Only downloadRotina switches init to the download property names, so a download link
		// with just downloadRotinaGrupo set falls back to the default names.
		if (getPropriedade("downloadRotina") != null) {
			execMethod.init(descriptor,
					"downloadParameters", "downloadRotinaGrupo", "downloadRotina", "application");
		} else {
			execMethod.init(descriptor);
		}
		return execMethod;
	}

	@Override
	public NavigationInfo getNavigationInfo(Descriptor descriptor) {
		NavigationInfo navigationInfo = new NavigationInfo(this, "linkTransacao", "linkParametros", "");
		// Init failures are recorded through setInternalError instead of being thrown, and the
		// partly initialized object is still returned.
		try {
			navigationInfo.init(descriptor);
		} catch (Exception e) {
			setInternalError(e);
		}
		return navigationInfo;
	}

	@Override
	public NavigationInfo getNavigationInfoReload(Descriptor descriptor) {
		NavigationInfo navigationInfo = new NavigationInfo(this, "linkTransacao", "linkParametros", "");
		try {
			navigationInfo.initReload(descriptor);
		} catch (Exception e) {
			setInternalError(e);
		}
		return navigationInfo;
	}

	private ExecReport execReport;

	@Override
	public ExecReport getExecReport(Descriptor descriptor) {
		if (execReport == null) {
			// Built once with the first descriptor given; later calls reuse it whatever descriptor
			// they pass.
			execReport = new ExecReport(this, "relatorioParametros", "parameterNames");
			execReport.initComponentReportData(descriptor);
		}
		return execReport;
	}

	private Boolean _isHyperLink = null;

	public boolean isHyperLink() {
		if (_isHyperLink == null) {
			_isHyperLink = getPropriedade("linkTransacao") != null;
		}
		return _isHyperLink;
	}

	private Boolean _isLinkMethod = null;

	public boolean isLinkMethod() {
		if (_isLinkMethod == null) {
			// Any routine or parameters property makes this a method link. onResponse alone makes
			// it one only when no url, hyperlink, download or report is set. isLinkDownload and
			// isLinkReport do not call back here, so there is no recursion.
			_isLinkMethod = getPropriedade("rotina") != null
				|| getPropriedade("rotinaGrupo") != null
				|| getPropriedade("parameters") != null
				|| (!isExternalLink()
					&& !isHyperLink()
					&& !isLinkDownload()
					&& !isLinkReport()
					&& getPropriedade("onResponse") != null);
		}
		return _isLinkMethod;
	}

	private Boolean _isLinkReport = null;

	public boolean isLinkReport() {
		if (_isLinkReport == null) {
			_isLinkReport = getPropriedade("relatorio") != null;
		}
		return _isLinkReport;
	}

	private Boolean _isLinkDownload = null;

	// Link que serve para download de arquivo
	public boolean isLinkDownload() {
		if (_isLinkDownload == null) {
			_isLinkDownload = getPropriedade("downloadRotinaGrupo") != null || getPropriedade("downloadRotina") != null;
		}
		return _isLinkDownload;
	}

	private Boolean _isExternalLink = null;

	public boolean isExternalLink() {
		if (_isExternalLink == null) {
			_isExternalLink = getPropriedade("url") != null;
		}
		return _isExternalLink;
	}

	private ExternalLink.ParsedURL url = null; // valor do "url="

	public ExternalLink.ParsedURL getParsedUrl() {
		// Returns null when there is no url property; otherwise the value is parsed once and the
		// result reused.
		if (isExternalLink()) {
			if (url == null) {
				String value = getPropriedade("url");
				url = ExternalLink.ParsedURL.parse(value);
			}
			return url;
		}
		return null;
	}

}
