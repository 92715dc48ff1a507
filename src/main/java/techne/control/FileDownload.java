/*
 * Download control, described on the client as 'filedownload', that runs a server routine chosen
 * by properties. createDescription combines the routine group, routine name, parameter name, type
 * and file properties with the application and its security name. It adds the method, execution
 * target, reference info and client references of an ExecMethod. getExecMethod builds and
 * initializes a new ExecMethod on every call, so getClientReferences and createDescription each
 * work from their own instance.
 */
package techne.control;

import techne.control.base.Controle;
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

/**Define o server-component correspondente ao client-component FileDownload,
 *  e aplica suas propriedades num Descriptor.
 */
public class FileDownload extends Controle implements IClientReferenceable, 
                  IHasDescription, IHasController, IHasEvent, IExecMethod{
	
	public FileDownload() { this( null ); }

	public FileDownload( String nome ) {
    	super( nome );
	}

	@Override
	public String getXType(ComponenteTree componentes) { return "filedownload"; }

	@Override
	public String getClientRefAttributeName() { return "follow"; }

	@Override
	public ControlDescription createDescription(Descriptor descriptor) {
		// One ExecMethod supplies all four values below, so method, execution target and
		// references come from a single initialization.
		ExecMethod execMethod = getExecMethod(descriptor);
		return new FileDownloadDescription( getPropriedade( "rotinaGrupo" ),
							   				getPropriedade( "rotina" ), 
							   				getPropriedade( "paramNome" ),
							   				getPropriedade( "paramTipo" ),
							   				getPropriedade( "paramArquivo" ),
								               getApplication(descriptor),
							   				getApplicationDescription( descriptor ).getSecurityName(),
							   				execMethod.getMethod(),
							   				execMethod.getExec(),
							   				execMethod.getReferenceInfo(),
							   				execMethod.getClientReferences(descriptor)
		);
	}

	
	@Override
	public Controller getControllerBefore(Descriptor descriptor) {
		return _getControllerBefore( descriptor );
	}

	@Override
	public Controller getControllerAfter(Descriptor descriptor) {
		return _getControllerAfter( descriptor );
	}

	@Override
	public Controller getEventHandler(Descriptor descriptor) {
		return _getEventHandler( descriptor );
	}	
	
	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		return getExecMethod( descriptor ).getClientReferences( descriptor );
	}	
	
	@Override
	public ExecMethod getExecMethod(Descriptor descriptor) {
		// init runs before the instance is returned, so callers always receive an initialized
		// ExecMethod; the instance is not kept.
		ExecMethod execMethod = new ExecMethod(this);
		execMethod.init(descriptor);
		return execMethod;
	}
	
}
