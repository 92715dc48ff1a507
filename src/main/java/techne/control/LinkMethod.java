package techne.control;

import techne.control.base.Controle;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.IHasEvent;
import techne.control.description.LinkMethodDescription;
import techne.control.impl.ExecMethod;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IExecMethod;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;
import techne.wrapper.IClientReference;

/**
 * Componente que permite definir adapters para os eventos configuráveis definidos pelo usuário, no arquivo de eventos.
 * Por exemplo, um adapter para o evento proprio.chamaOutraCoisa poderia ser:
 * 
 * <pre>
 * chama.outra_coisa.noClick {
 * 	chama.minha_rotina ('mensagem-antes-chamada','mensagem-depois-chamada');
 * }
 * </pre>
 * 
 * <h3>Propriedades:</h3>
 * <li>follow: nome do bloco a seguir, se pertencente ao próprio menu.
 * <li>follow.text: Caption do botão para o bloco a seguir.
 * <li>follow.parameters: parâmetros a passar para o bloco a seguir
 */
public class LinkMethod extends Controle implements IValueControl, IExecMethod, IHasDescription, IHasController,
		IHasEvent, IClientReferenceable {
	private ValueControl valueControl = new ValueControl(this, true);

	@Override
	public LinkMethodDescription createDescription(Descriptor descriptor) {
		// Each call builds a fresh ExecMethod from the given descriptor. Routine group, routine,
		// references, exec and method all come from that one instance.
		ExecMethod execMethod = getExecMethod(descriptor);
		// Success message and message parameter are passed as raw properties and may be null.
		return LinkMethodDescription.create(getApplication(descriptor), execMethod.getRotinaGrupo(),
				execMethod.getRotina(), execMethod.getReferenceInfo(), execMethod.getClientReferences(descriptor),
				execMethod.getExec(), execMethod.getMethod(), getPropriedade("successMessage"), getPropriedade("paramMensagem"));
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

	public LinkMethod() {
		this(null);
	}

	public LinkMethod(String nome) {
		super(nome);
	}

	@Override
	public ValueControl getValueControl() {
		return valueControl;
	}

	@Override
	public ExecMethod getExecMethod(Descriptor descriptor) {
		ExecMethod execMethod = new ExecMethod(this);
		execMethod.init(descriptor);
		return execMethod;
	}

	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		// This builds its own ExecMethod too, so the references reflect the descriptor passed
		// here.
		ExecMethod linkMethod = getExecMethod(descriptor);
		return linkMethod.getClientReferences(descriptor);
	}

	@Override
	public String getClientRefAttributeName() {
		// Matches the 'follow' property documented above.
		return "follow";
	}
}
