/*
 * Control that triggers a report and describes it to the client from its report data. Each call to
 * getExecReport builds a fresh ExecReport that reads the 'parameters' and 'parameterNames'
 * properties and initializes it from the descriptor, so nothing is cached between descriptors.
 * createDescription combines that report with the application and the 'reportFormat' property. The
 * controller and event lookups are delegated unchanged to the base class.
 */
package techne.control;

import java.util.Map;

import techne.control.base.Controle;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.IHasEvent;
import techne.control.description.LinkReportDescription;
import techne.control.impl.ExecReport;
import techne.control.impl.IExecReport;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;

/**
 * <h3>Propriedades:</h3> <li>reportFormat: formato do relatório: pdf,doc,xls,rtf 
 * <li>relatorio: nome do bloco a seguir, menu.submenu.transacao ou pacote mais nome da classe
 * <li>relatorio.text: Caption do botão para o bloco a seguir <li>relatorio.parameters: parâmetros a
 * passar para o bloco a seguir
 */

public class LinkReport extends Controle implements IValueControl, IExecReport, IHasDescription, IHasController,
		IHasEvent {
	private ValueControl valueControl = new ValueControl(this);

	@Override
	public LinkReportDescription createDescription(Descriptor descriptor) {
		// reportFormat is passed on as read, with no default or check applied here.
		return LinkReportDescription.create(getApplication(descriptor), getExecReport(descriptor),
				getPropriedade("reportFormat"), descriptor);
	}

	@Override
	protected void initDesignProperties(Map<String, String> designProperties) {
		// At design time 'relatorio' gets the placeholder reference '[relatorio]' instead of a
		// real report name.
		designProperties.put("relatorio", "[relatorio]");
	}

	public LinkReport() {
		this(null);
	}

	public LinkReport(String nome) {
		super(nome);
	}

	@Override
	public ValueControl getValueControl() {
		return valueControl;
	}

	@Override
	public ExecReport getExecReport(Descriptor descriptor) {
		ExecReport execReport = new ExecReport(this, "parameters", "parameterNames");
		// Initialization must happen before the report is handed out, since createDescription uses
		// the returned report directly.
		execReport.initComponentReportData(descriptor);
		return execReport;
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
}
