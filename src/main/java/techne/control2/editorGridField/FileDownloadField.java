/*
 * Editor grid field reporting xtype filedownload. Its description combines the rotinaGrupo, rotina
 * and param properties with the method, exec and references resolved by an ExecMethod.
 * getExecMethod builds and initialises a fresh ExecMethod on each call, so createDescription and
 * getClientReferences resolve theirs independently. Client references are exposed under the follow
 * attribute, and controller and event lookups reuse the inherited helpers.
 */
package techne.control2.editorGridField;

import techne.control.description.ControlDescription;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.FileDownloadDescription;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.IHasEvent;
import techne.control.impl.ExecMethod;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IExecMethod;
import techne.layout.ComponenteTree;
import techne.wrapper.IClientReference;

public class FileDownloadField extends EditorGridField
		implements IClientReferenceable, IHasDescription, IHasController, IHasEvent, IExecMethod {
	public FileDownloadField() {
		this(null);
	}
	public FileDownloadField(String nome) {
		super(nome);
	}
	@Override
	public String getXType(ComponenteTree componentes) {
		return "filedownload";
	}
	@Override
	public String getClientRefAttributeName() {
		return "follow";
	}
	@Override
	public ControlDescription createDescription(Descriptor descriptor) {
		// One ExecMethod supplies every execution-related argument below, so they all come from
		// the same initialisation.
		ExecMethod execMethod = getExecMethod(descriptor);
		return new FileDownloadDescription(getPropriedade("rotinaGrupo"),
				getPropriedade("rotina"),
				getPropriedade("paramNome"),
				getPropriedade("paramTipo"),
				getPropriedade("paramArquivo"), getApplication(descriptor),
				getApplicationDescription(descriptor).getSecurityName(), 
				execMethod.getMethod(), execMethod.getExec(),
				execMethod.getReferenceInfo(), 
				execMethod.getClientReferences(descriptor));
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
	/**
	 * Builds its own ExecMethod, separate from the one used by createDescription.
	 */
	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		return getExecMethod(descriptor).getClientReferences(descriptor);
	}
	@Override
	public ExecMethod getExecMethod(Descriptor descriptor) {
		ExecMethod execMethod = new ExecMethod(this);
		execMethod.init(descriptor);
		return execMethod;
	}
}
