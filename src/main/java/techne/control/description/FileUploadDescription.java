/*
 * Receives an uploaded file for a control and passes it, with the control's other parameters, to a
 * Java bean method or to a stored procedure. The constructor reads the control properties in
 * loadData, parses and wraps the parameter string in loadClientReferences, then prepares either
 * the Java parameter types with FileTransferData added or the procedure metadata.
 * createRequestParameters combines these with the request's upload data, and handleRequest tries
 * the Java path first, then the database path. Results come back as FileUploadDescriptionResponse
 * with a success flag, title and message, plus OUT parameter values for procedures.
 */
package techne.control.description;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import techne.ArrayLib;
import techne.ClassLib;
import techne.Globals;
import techne.IBeanContainer;
import techne.TechneException;
import techne.ValueList;
import techne.control.FileUpload;
import techne.control.description.parameter.FileUploadParameters;
import techne.control.description.parameter.IParametersExtractor;
import techne.control.description.parameter.strategy.DefaultInvariantFormatter;
import techne.control.description.parameter.strategy.IGetClientParameter;
import techne.control.description.parameter.strategy.IInvariantFormatter;
import techne.control.description.parameter.strategy.NoPrefixedGetter;
import techne.control.description.response.DescriptionResponse;
import techne.control.description.response.FileUploadDescriptionResponse;
import techne.data.ArgumentMetaData;
import techne.data.FileTransferData;
import techne.data.StoredProcedureExecuter;
import techne.library.sql.structure.ExpressionTerminal;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.TechnePrincipal;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class FileUploadDescription extends ControlJsonDescription<FileUploadParameters> {

    private static final boolean OPTIONAL_PARAMETERS_ALLOWED = true;	

    // ClientReferences para parametros
    private IClientReference[] clientReferences;

    private ReferenceInfo referenceInfo;

    // tipos retornados pelos clientReferences
    private int[] clientReferencesTypes;

    // parse de um method signature
    private MethodSignatureParser parser;

    // procedimento armazenado em banco
    private StoredProcedureExecuter procedure;
    private ArgumentMetaData[] procedureParams;	
   
    /**
     * Number of IN parameters of the procedure, set by initStoredProcedureExecuter; stays 0 when a
     * parser is used.
     */
    private int paramCount;
    /**
     * Signature looked up in execJava: the parser's types plus FileTransferData.class for the
     * uploaded file.
     */
    private Class<?>[] parametersTypes;
    private List<ArgumentMetaData> outParamsMetaData;	
    /**
     * Refilled on each execRotina call with OUT values other than paramMensagem, and read right
     * after by execDb.
     */
    private Map<String, Object> outParamsValues;
    
    private String securityName;		
    private String applicationName;

	/**
	 * Last procedure message, written by execDb.
	 */
	private String message;
	private String rotina;	
	private String rotinaGrupo;
	/**
	 * Raw parameter expression from the control, parsed by loadClientReferences.
	 */
	private String parameters;
	private String paramMensagem;
	
	private List<IReference> getRotinaArgs(){
		return referenceInfo.getReferences();
	}
	
	/**
	 * Order matters: loadData must set parser and parameters before loadClientReferences parses
	 * and checks them. When a parser exists no procedure is loaded, even if a rotina is also set.
	 */
	public FileUploadDescription(FileUpload fileUpload, Descriptor descriptor) {
		this.loadData(fileUpload, descriptor);
		this.loadClientReferences(fileUpload, descriptor);
		if(parser != null){
        		parametersTypes = ArrayLib.insertItem(parser.getParameterTypes(), -1, FileTransferData.class);
        } else if(rotina != null){
        	paramCount = this.initStoredProcedureExecuter();
        }				
	}
	
    @Override
    public FileUploadParameters createRequestParameters(DescriptionInput input) {

        // Unlike downloads, the parser is preferred over the procedure as extractor.
        IParametersExtractor extractor = null;
        if (parser != null) {
            extractor = parser;
        } else if (procedure != null) {
            extractor = procedure;
        } else {
            LoggerFactory.getLogger(LinkMethodDescription.class.getName()).warn("extractor é null");
        }

        // Client values are read without a prefix.
        IGetClientParameter getter = new NoPrefixedGetter(clientReferences);	
        IInvariantFormatter invariantFormatter = new DefaultInvariantFormatter(getRotinaArgs(), clientReferencesTypes, extractor!=null? extractor.extractParameters() : null);

        return new FileUploadParameters(input, referenceInfo, parser, parametersTypes, rotina, getRotinaArgs(), paramCount, getter, invariantFormatter, input.getUploadData());
    }
    
	@Override
	protected void setPrintResponse(DescriptionOutput output, DescriptionResponse response) {
		output.setContentType("text/html");
		output.setCharacterEncoding("UTF-8");
		output.setResponse(response);
	}
	
    /**
     * Only TechneException becomes a failure response here; other runtime exceptions, such as a
     * missing bean or refused authorization, propagate to the caller.
     */
    @Override
    protected FileUploadDescriptionResponse handleRequest(FileUploadParameters parameters) {		
    		try {
    			if(parser != null){
    				return this.execJava(parameters);
    			}
    			else if(rotina != null){
    				return this.execDb(parameters, rotina);				
    			}
    			else{
    				throw new UnsupportedOperationException();
    			}
    		} catch (TechneException e){  			
            	return new FileUploadDescriptionResponse(false, "Erro", e.getMessage());
        }       
    }
    
	/**
	 * Any failure during method lookup or invocation becomes a failure response with the exception
	 * message after an HTML line break. The method's return value is ignored and success carries a
	 * fixed message; no transaction is opened on this path.
	 */
	private FileUploadDescriptionResponse execJava(FileUploadParameters descriptionParameters) {

	        String beanName = parser.getBeanName();
	                
	        Object dao;
	        try {
				dao = ClassLib.createBean(this.applicationName, beanName);
			} catch (IBeanContainer.BeanNotFoundException e) {
				throw new RuntimeException(e);
			}						
        
	        try {
	            Method method = parser.findMethod(parametersTypes);
	            Object[] parameters = descriptionParameters.getParameters();	            
	            ClassLib.invoke(method, dao, parameters);	            
	            
	            return new FileUploadDescriptionResponse(true, "Upload de Arquivo","Arquivo recebido com sucesso.");
	        } catch (Exception e) {	        	
	        	return new FileUploadDescriptionResponse(
	        			false,
	        			"Erro",
	        			"Houve um erro ao fazer o upload:" + "<br>" + e.getMessage());
	        }		
	}

	 private FileUploadDescriptionResponse execDb(FileUploadParameters descriptionParameters, String rotina) {	        
	        TechnePrincipal principal = Globals.getRequestPrincipal();            	
	        
	    	try {
	    		ISecurityConnection cnSec = ContextSecurityConnection.get();
				// Same rule as downloads: refused when there is no principal, or it is neither
				// privileged nor authorized, unless the routine starts with java: or db:.
				if((principal == null || !principal.isPrivilegiado()
						&& !cnSec.isAuthorizedMethod(
									principal.getName(), this.securityName, this.rotinaGrupo, rotina))
						&& !rotina.startsWith("java:") && !rotina.startsWith("db:")
				) 
				{
					throw new IllegalStateException("Execução não autorizada");
				}
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
	        	        
	        message = this.execRotina(this.rotinaGrupo, rotina, descriptionParameters);            	

	        // A blank message still counts as success but sends no title or text.
	        if (message == null || message.trim().equals("")) {
	            return new FileUploadDescriptionResponse(true, null, null, outParamsValues);
	        } else {
	        	return new FileUploadDescriptionResponse(true, "Upload de arquivo", message, outParamsValues);
	        }
	        
	}

	/**
	 * Resolves the signature (a db: prefix is stripped and used as is, otherwise it is looked up
	 * through the security connection), keeps OUT parameters in order and counts IN ones. A
	 * parameter flagged both IN and OUT lands in both. Example: (A IN, B IN, MSG OUT) returns 2
	 * and keeps only MSG. SQLException becomes TechneException naming the routine.
	 */
	private int initStoredProcedureExecuter(){
		try {
				ISecurityConnection cnSec = ContextSecurityConnection.get();
				String methodSignature; 
				
				if(this.rotina.startsWith("db:")){
					methodSignature = rotina.substring("db:".length());
				}
				else{
					methodSignature = cnSec.queryMethodFile(
						this.securityName, 
						this.rotinaGrupo,
						rotina);
				}
				
				this.procedureParams = StoredProcedureExecuter.getParameters(applicationName, methodSignature);		
				this.outParamsMetaData = new ArrayList<ArgumentMetaData>();
				
				int inParams = 0;
				int i = 0;
				for(i=0; i < procedureParams.length; i++){
					if(procedureParams[i].isOut()){
						outParamsMetaData.add(procedureParams[i]);
					}
					if(procedureParams[i].isIn()){
						inParams++;
					}
				}	
				
				procedure = StoredProcedureExecuter.create(applicationName, methodSignature);
				return inParams;
				
			} catch (SQLException e) {
				throw new TechneException("Não foi possivel executar a rotina '" + rotina + "' :" + e.getMessage());
			}
	}

	/**
	 * Executes once with one argument row and reads the first result row by position in
	 * outParamsMetaData order. The OUT parameter matching paramMensagem without regard to case
	 * becomes the message; every other OUT value goes into outParamsValues under its name.
	 */
	private String execRotina(String rotinaGrupo, String rotina, FileUploadParameters descriptionParameters) {
		Object[] parameters = descriptionParameters.getParameters();		
		try {
			List<Object[]> arguments = new ArrayList<Object[]>();
			arguments.add(parameters);
			outParamsValues = new HashMap<String, Object>();
			
			Connection cn = Globals.getRequestConnection(applicationName);			
			List<Object[]> results = procedure.execute(cn, arguments);
			
			int i = 0;
			String msg = null;
			for(ArgumentMetaData arg : this.outParamsMetaData){				
				if(arg.getArgumentName().equalsIgnoreCase(this.paramMensagem)){
					msg = results.get(0) != null ? (String)results.get(0)[i] : null;
				}
				else{
					outParamsValues.put(arg.getArgumentName(), results.get(0)[i]);
				}
				i++;
			}
			
			return msg;
		} catch (SQLException e) {
			throw new TechneException(e.getMessage());
		}
	}

	/**
	 * A null parameter string is treated as empty, and a null parse result is an error. With a
	 * parser, the number of wrapped references must equal the method's parameter count, which
	 * excludes the FileTransferData argument added in the constructor.
	 */
	private void loadClientReferences(FileUpload fileUpload, Descriptor descriptor) {
		this.parameters = this.parameters==null? "" : this.parameters;
		ExpressionTerminal[] paramTokens = ValueList.parseToEnd(this.parameters, true);
		if (paramTokens == null){
			throw new TechneException("Houve um erro na passagem de par\u00e2metros.");
		}
		this.referenceInfo = WrapLib.wrapAll(paramTokens, fileUpload, descriptor);
		this.clientReferences = ValueList.getClientReferences(referenceInfo.getReferences());
        this.clientReferencesTypes = ValueList.getDataTypes(this.clientReferences);

        //checa se os parametros sao compativeis
        if(parser != null){         	
        	int expectedLength = this.parser.getParameterTypes().length;
        	if (expectedLength != this.referenceInfo.getReferences().size()){
        		throw new IllegalArgumentException("Este método requer a passagem de um total de " + expectedLength + " parâmetro(s)");
        	}
        } 		
	}	
	
	/**
	 * Reads routine, group, parameter string and message parameter name from the control's
	 * properties; the parser comes from the control's exec method and may be null.
	 */
	private void loadData(FileUpload fileUpload, Descriptor descriptor){
		this.applicationName = fileUpload.getApplication(descriptor);
		this.rotina = fileUpload.getPropriedade("rotina");
		this.rotinaGrupo = fileUpload.getPropriedade("rotinaGrupo");
		this.parameters = fileUpload.getPropriedade("parameters");
		this.paramMensagem = fileUpload.getPropriedade("paramMensagem");	
				
        this.securityName = fileUpload.getApplicationDescription(descriptor).getSecurityName();
		this.parser = fileUpload.getExecMethod(descriptor).getMethod();
	}

}
