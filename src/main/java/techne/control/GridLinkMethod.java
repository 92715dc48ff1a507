/*
 * Grid button that runs a remote method. createDescription reads the routine group, routine,
 * reference info, client references, execution target and method from a freshly initialized
 * ExecMethod. It adds the 'successMessage' and 'paramMensagem' properties. Design mode shows
 * bracketed placeholder routine names.
 */
package techne.control;

import java.util.Map;

import techne.control.base.Controle;
import techne.control.description.Descriptor;
import techne.control.description.IHasDescription;
import techne.control.description.LinkMethodDescription;
import techne.control.impl.ExecMethod;
import techne.control.impl.IExecMethod;

/** Componente usado como botão em um grid para executar método remoto. */
public class GridLinkMethod extends Controle implements IExecMethod, IHasDescription {

	@Override
	public LinkMethodDescription createDescription(
			Descriptor descriptor) {
		
		ExecMethod execMethod = getExecMethod(descriptor);

		return LinkMethodDescription.create(getApplication(descriptor), 
								execMethod.getRotinaGrupo(),
								execMethod.getRotina(),
								execMethod.getReferenceInfo(),
								execMethod.getClientReferences(descriptor),
								execMethod.getExec(),
								execMethod.getMethod(),
								getPropriedade("successMessage"),
								getPropriedade("paramMensagem")
		);
	}
	
	@Override
	protected void initDesignProperties(Map<String,String> desingProperties){
		desingProperties.put("rotinaGrupo", "[rotinaGrupo]");
		desingProperties.put("rotina", "[rotina]");
	}

	public GridLinkMethod() { this(null); }

	public GridLinkMethod( String nome ) {
    	super( nome );
	}
	
	@Override	
	public ExecMethod getExecMethod(Descriptor descriptor){
		// Each call creates and initializes a new instance, so values read from one returned
		// instance share a single initialization.
		ExecMethod execMethod = new ExecMethod( this );
		execMethod.init( descriptor );
		return execMethod;
	}
}
