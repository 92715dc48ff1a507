/*
 * Upload control, described on the client as 'fileupload', whose 'parameters' property lists the
 * values sent with the upload. getReferenceInfo parses that list, allowing optional parameters,
 * and wraps it into references. getClientReferences exposes those references. createDescription
 * checks their count against the server method's signature before building a
 * FileUploadDescription. Nothing is kept, so each call parses the property again.
 */
package techne.control;

import techne.TechneException;
import techne.ValueList;
import techne.control.base.Controle;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.FileUploadDescription;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.MethodSignatureParser;
import techne.control.impl.ExecMethod;
import techne.control.impl.IClientReferenceable;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

/** Componente para edição de dados em um controle de upload. */
public class FileUpload extends Controle implements
								IClientReferenceable, IHasDescription, IHasController {

	public FileUpload() { this( null ); }

	public FileUpload( String nome ) {
    	super( nome );
	}

	@Override
	public String getXType(ComponenteTree componentes) { return "fileupload"; }

	private ReferenceInfo getReferenceInfo( Descriptor descriptor ) {
        boolean optionalParametersAllowed = true;
        
        String parameters = getPropriedade( "parameters" );
        // A missing property counts as no parameters, so the parse works on an empty string
        // instead of failing on null.
        if(parameters == null){ parameters = ""; }
        
        ExpressionTerminal[] paramTokens = ValueList.parseToEnd( parameters, optionalParametersAllowed );

        // A null result from the parser signals a malformed parameter list.
        if ( paramTokens == null ) {
            throw new TechneException( "Houve um erro na passagem de parâmetros." );
        }
        
        return WrapLib.wrapAll(paramTokens, this, descriptor);
	}
	
	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		return ValueList.getClientReferences(getReferenceInfo(descriptor).getReferences());
	}

	@Override
	public FileUploadDescription createDescription(Descriptor descriptor) {
		ReferenceInfo referenceInfo = getReferenceInfo( descriptor );

		MethodSignatureParser parser = this.getExecMethod(descriptor).getMethod();
		// Without a method signature no count check is made. Example: a method taking 2 parameters
		// with 3 listed references throws IllegalArgumentException naming 2.
		if( parser != null ){
			int size = parser.getParameterTypes().length;
			if (size != referenceInfo.getReferences().size() ){
				throw new IllegalArgumentException("Este método requer a passagem de um total de " + size + " parâmetro(s)");	
			}
		}
		
		return new FileUploadDescription(this, descriptor);
	}	
	
	/** Nome do atributo no componente client-side que identifica uma 
	 * 	referência a outro componente.
	 */
	@Override
	public String getClientRefAttributeName() { return "follow"; }
	
	@Override
	public Controller getControllerBefore(Descriptor descriptor) {
		return _getControllerBefore( descriptor );
	}

	@Override
	public Controller getControllerAfter(Descriptor descriptor) {
		return _getControllerAfter( descriptor );
	}	

	public ExecMethod getExecMethod(Descriptor descriptor) {
		// A fresh ExecMethod is initialized on each call; createDescription uses it only to read
		// the method signature.
		ExecMethod execMethod = new ExecMethod( this );
		execMethod.init( descriptor );
		return execMethod;
	}

	// Sem efeito: as referências são obtidas de getClientReferences.
	public void setClientReferences (IClientReference[] clientReferences){
	}
		
}
