/*
 * Serves a file download for a control, producing the file either from a Java bean method
 * described by a MethodSignatureParser or from a stored procedure named by rotina. The constructor
 * checks the parameter count, or loads the procedure's metadata when there is no parser.
 * createRequestParameters builds FileDownloadParameters from the request, and
 * handleRequest(FileDownloadParameters) picks the Java or database path. handleRequest(input,
 * output) writes the resulting FileTransferData as an attachment through printFile, or sends a
 * text message when there is no data or an error occurs. OUT values other than the file fields are
 * held in outParamsValues between execution and building the response.
 */
package techne.control.description;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

import techne.ClassLib;
import techne.Globals;
import techne.IBeanContainer;
import techne.IDataMap;
import techne.StrLib;
import techne.TechneException;
import techne.ValueList;
import techne.control.description.parameter.FileDownloadParameters;
import techne.control.description.parameter.IParametersExtractor;
import techne.control.description.parameter.strategy.DefaultInvariantFormatter;
import techne.control.description.parameter.strategy.IGetClientParameter;
import techne.control.description.parameter.strategy.IInvariantFormatter;
import techne.control.description.parameter.strategy.PrefixedGetterDecodedValues;
import techne.control.description.response.DescriptionResponse;
import techne.control.description.response.FileDownloadDescriptionResponse;
import techne.data.ArgumentMetaData;
import techne.data.FileTransferData;
import techne.data.StoredProcedureExecuter;
import techne.data.description.ApplicationDescription;
import techne.layout.ComponenteTree;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.TechnePrincipal;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.NotInformedIdentifierWrapper;
import techne.wrapper.ReferenceInfo;

public class FileDownloadDescription extends ControlJsonDescription<FileDownloadParameters>{
	
	private IClientReference[] clientReferences;
	private ReferenceInfo referenceInfo;
	/**
	 * Data types of clientReferences, computed once in the constructor; their count is what
	 * getClientReferencesCount reports.
	 */
	private int[] clientReferencesTypes;
	private MethodSignatureParser parser;
	private StoredProcedureExecuter procedure;
	/**
	 * OUT parameters of the procedure in declaration order, filled by initStoredProcedureInfo;
	 * execRotina reads the result row by position against this list.
	 */
	private List<ArgumentMetaData> outParamsMetaData;
	/**
	 * Per-execution OUT values that are not the file name, type or data; execJava sets it to null,
	 * execRotina replaces it, and handleRequest passes it into the response.
	 */
	private Map<String, Object> outParamsValues;
	
	private String securityName;		
	private String applicationName;
	
	private String rotina;
	private String rotinaGrupo;
	/**
	 * Names of the procedure OUT parameters that carry the file name, the content type and the
	 * file Blob, matched without regard to case in execRotina.
	 */
	private String paramNome;
	private String paramTipo;
	private String paramArquivo;		
	private static final boolean OPTIONAL_PARAMETERS_ALLOWED = true;
	
	private List<IReference> getRotinaArgs(){
		return referenceInfo.getReferences();
	}		
	
	/**
	 * With a parser, the number of references must equal the Java method's parameter count,
	 * otherwise IllegalArgumentException. Without a parser but with a rotina, the procedure
	 * metadata is loaded here, replacing any procedure passed in.
	 */
	public FileDownloadDescription(String rotinaGrupo, 
			String rotina,
			String paramNome,
			String paramTipo,
			String paramArquivo,
			String applicationName,
			String securityName,
			MethodSignatureParser parser, 
			StoredProcedureExecuter procedure,
			ReferenceInfo referenceInfo,
			IClientReference[] clientReferences){
		
		this.rotinaGrupo = rotinaGrupo;
		this.rotina = rotina;
		this.paramNome = paramNome;
		this.paramTipo = paramTipo;
		this.paramArquivo = paramArquivo;
		this.applicationName = applicationName;
		this.securityName = securityName;
		this.parser = parser;
		this.procedure = procedure;
		this.referenceInfo = referenceInfo;
		this.clientReferences = clientReferences;
		this.clientReferencesTypes = ValueList.getDataTypes(clientReferences);
		
		//checa se os parametros são compativeis (ou carrega a rotina quando não há parser)
		if(parser != null)
		{
			int expectedLength = parser.getParameterTypes().length;
			if (expectedLength != this.referenceInfo.getReferences().size()){
				throw new IllegalArgumentException("Este método requer a passagem de um total de " + expectedLength + " parâmetro(s)");
			}			
		}	
		if(this.parser == null)
		{		
			if(this.rotina != null){
				initStoredProcedureInfo();
			}
		}
	}
	
	/**
	 * Pads missing procedure IN arguments before building the request parameters. Example: a
	 * procedure with 3 IN parameters and 1 reference gets a NotInformedIdentifierWrapper inserted
	 * at positions 1 and 2.
	 */
	@Override
	public FileDownloadParameters createRequestParameters(DescriptionInput input) {
		if(procedure != null) {
			int inParams = 0;
			for(ArgumentMetaData argsMD: procedure.getParameters()) {
				if(argsMD.isIn()) {
					inParams++;
				}
			}
			List<IReference> rotinaArgs = getRotinaArgs();
			if(rotinaArgs != null && rotinaArgs.size() != inParams ) {
				// completa os parametros de entrada nao informados
				for(int j = rotinaArgs.size(); j < inParams; j++) {
					referenceInfo.insertReferenceAt(new NotInformedIdentifierWrapper(), j);
				}
			}			
		}
		
		// The procedure takes precedence over the parser as parameter extractor; with neither, the
		// formatter gets null parameters and only a warning is logged.
		IParametersExtractor extractor = null;		
		if(procedure != null) {
			extractor = procedure;
		}
		else if(parser != null) {			
			extractor = parser;
		}
		else {
			LoggerFactory.getLogger(LinkMethodDescription.class.getName()).warn("extractor é null");
		}			
		
		// Client values are read with the "_p_" prefix.
		IGetClientParameter getter = new PrefixedGetterDecodedValues("_p_", clientReferences);	
		IInvariantFormatter invariantFormatter = new DefaultInvariantFormatter(getRotinaArgs(), clientReferencesTypes, extractor!=null? extractor.extractParameters() : null);
		return new FileDownloadParameters(input, referenceInfo, this.parser, this.rotina, getRotinaArgs(), getter, invariantFormatter);
		}

	public int getClientReferencesCount() {
		return clientReferencesTypes != null ? clientReferencesTypes.length : 0;
	}
	
	public IClientReference[] getClientReferences(ComponenteTree componentes) {
		return clientReferences;
	}
	
	/**
	 * The parser is checked first, so a Java method wins when both a parser and a rotina are set.
	 */
	@Override
	protected DescriptionResponse handleRequest(FileDownloadParameters descriptionParameters) {
		Object[] parameters = descriptionParameters.getParameters();				
		FileTransferData downloadData;				
		if(parser != null) {
			downloadData = execJava(parameters);
		}				
		else if(rotina != null){
			downloadData = execDb(parameters, rotina);
		}
		else {
			throw new UnsupportedOperationException("handleRequest: parser e rotinas iguais a null");
		}
		return new FileDownloadDescriptionResponse(downloadData, outParamsValues);
	}

	@Override
	public void handleRequest(DescriptionInput input, DescriptionOutput output) {
		// The token cookie is set before anything else, so it accompanies both the file and any
		// error message.
		output.setHeader("Set-Cookie", getCookieString(input));
		try {
			// Any exception, including refused authorization, is turned into a message response
			// and its stack trace printed instead of being propagated.
			FileDownloadDescriptionResponse response = (FileDownloadDescriptionResponse)this.handleRequest(input);
			// A null transfer, from a Java result without data or a procedure returning no Blob,
			// yields a fixed empty-file message.
			if(response.getTransferData() == null){
				this.setResponseMessage(output, "O arquivo retornado est\u00e1 vazio.");
				return;
			}
			this.printFile(output, response.getTransferData());
		} catch (Exception re) {
			String exceptionMessage = TechneException.getProperExceptionMessage(re);
			this.setResponseMessage(output, exceptionMessage);
			re.printStackTrace();
		}		
	}	
	
	/**
	 * Derives downloadToken from the MD5 of the request URI joined with the first _id and
	 * _timestamp values. Example: URI /app/dl, _id btn1, _timestamp 42 hashes
	 * "/app/dl?_id=btn1&_timestamp=42". Returns null when the map or either parameter is missing.
	 */
	private String getCookieString(DescriptionInput input)
	{
		Map<String, String[]> parameterMap = input.getParameterMap();
		if(parameterMap != null)
		{
			String[] idParameter = parameterMap.get("_id");
			String[] stampParameter = parameterMap.get("_timestamp");
			if(idParameter!=null && stampParameter != null)
			{
				String controlId = idParameter[0];
				String timestamp = stampParameter[0];
				String requestURI = input.getRequestURI();			
				
				return "downloadToken=" + StrLib.MD5(requestURI + "?_id=" + controlId + "&_timestamp=" + timestamp);
			}
		}
		return null;
	}		
	
	/**
	 * Invokes the parser's method inside a bean container transaction that is finished by
	 * commitOrRollback in finally. Without a bean name the target object stays null. The result
	 * must be an IDataMap: a non-null dataStream wins over data, and with neither, null is
	 * returned. Any failure is rethrown as a RuntimeException carrying only the message.
	 */
	private FileTransferData execJava(Object[] parameters) {
        String beanName = parser.getBeanName(); 
                
        Object obj = null;
        outParamsValues = null;
        if(beanName != null){
        	try {
				obj = ClassLib.createBean(applicationName, beanName);
			} catch (IBeanContainer.BeanNotFoundException e) {
				throw new RuntimeException(e);
			}            	
        }
        
        IBeanContainer beanContainer = ApplicationDescription.getApplication(applicationName).getBeanContainer();		
        TransactionStatus transactionStatus = null;
        
		try {
	        Class<?>[] parametersTypes = parser.getParameterTypes();            
	        // Checked before beginTransaction, so a count mismatch never starts a transaction.
	        if(parameters.length != parametersTypes.length){
	        	throw new IllegalArgumentException("N\u00famero inv\u00e1lido de par\u00e2metros");
	        }
	        
	        Method method = parser.findMethod(parametersTypes);           

	        transactionStatus = beanContainer.beginTransaction();
	        
			Object result = ClassLib.invoke(method, obj, parameters);
			IDataMap map = (IDataMap) result;
			if(map.get("dataStream") != null)
			{
				return new FileTransferData((String)map.get("fileName"), (String)map.get("contentType"), (InputStream)(map.get("dataStream")));
			}
			else if(map.get("data") == null){
				return null;
			}
			else{
				return new FileTransferData((String)map.get("fileName"), (String)map.get("contentType"), (byte[]) (byte[])map.get("data"));
			}
			
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
		finally {
			beanContainer.commitOrRollback(transactionStatus);
		}
	}	
	
	/**
	 * Refuses the call when there is no principal, or the principal is neither privileged nor
	 * authorized for this security name, group and routine; routines starting with java: or db:
	 * skip this check entirely.
	 */
	private FileTransferData execDb(Object[] parameters, String rotina) {	        
		TechnePrincipal principal = Globals.getRequestPrincipal();            	
        
    	try {
    		ISecurityConnection cnSec = ContextSecurityConnection.get();
			if((principal == null || !principal.isPrivilegiado()
					&& !cnSec.isAuthorizedMethod(principal.getName(), this.securityName, this.rotinaGrupo, rotina))
					&& !rotina.startsWith("java:") && !rotina.startsWith("db:")
			) 
			{
				throw new IllegalStateException("Execução não autorizada");
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}            	
        
        try {  
        	// A result without file bytes becomes null, which handleRequest reports as an empty
        	// file; exceptions keep only their message.
        	FileTransferData file = this.execRotina(this.rotinaGrupo, rotina, parameters);
        	if(file.getFileData() != null)
        	{
        		return file;
        	}            	
        } catch (Exception e) {
        	throw new RuntimeException(e.getMessage());
        }
        return null;
	}
	
	/**
	 * Content-Type is set only when known, and the file name goes into an attachment
	 * Content-Disposition. A stream is piped and closed by try-with-resources, otherwise the byte
	 * array is written; IOException surfaces as TechneException.
	 */
	private void printFile(DescriptionOutput output, FileTransferData file) {
		try {            	
			if(file.getContentType() != null)
			{
				output.setContentType(file.getContentType());
			}
        	output.setHeader("Content-Disposition",
        			String.format("attachment; filename=\"%s\"", file.getFileName()));        	
        	
        	if(file.getFileDataStream() != null)
        	{	
        		try(InputStream input = file.getFileDataStream()){        			
        			output.pipe(input);	        		
        		}
        	}
        	else {
        		output.write(file.getFileData());
        	}
        	
		} catch (IOException e) {
			throw new TechneException(e.getMessage(), e);
		}		
	}
	
	/**
	 * Only sets HTML with UTF-8; setResponseMessage attaches the response itself.
	 */
	@Override
	protected void setPrintResponse(DescriptionOutput output, DescriptionResponse response){
		output.setContentType("text/html");				
		output.setCharacterEncoding("UTF-8");
	}
	
	private void setResponseMessage(DescriptionOutput output, String msg){
		FileDownloadDescriptionResponse response = new FileDownloadDescriptionResponse(msg);
		this.setPrintResponse(output, response);
		output.setResponse(response);			
	}
	
	/**
	 * A rotina starting with db: is itself the signature, e.g. db:PKG.GERA becomes PKG.GERA; any
	 * other name is resolved through the security connection. OUT parameters are collected in
	 * order for execRotina before the executer is created, and SQLException becomes
	 * TechneException.
	 */
	private void initStoredProcedureInfo(){
		try {
			String methodSignature;
			ISecurityConnection cnSec = ContextSecurityConnection.get();
			
			if(this.rotina.startsWith("db:")){				
				methodSignature = rotina.substring("db:".length());
			}
			else{
				methodSignature = cnSec.queryMethodFile(
					this.securityName, 
					this.rotinaGrupo,
					rotina);
			}
			
			ArgumentMetaData[] procedureParams = StoredProcedureExecuter.getParameters(applicationName, methodSignature);		
			outParamsMetaData = new ArrayList<ArgumentMetaData>();
			int i = 0;
			for(i=0; i < procedureParams.length; i++){
				if(procedureParams[i].isOut()){
					outParamsMetaData.add(procedureParams[i]);
				}
			}	
			
			procedure = StoredProcedureExecuter.create(applicationName, methodSignature);
				
		} catch (SQLException e) {
			throw new TechneException(e.getMessage(), e);
		}
	}

	/**
	 * Runs the procedure once with a single argument row on the request connection and reads the
	 * first result row by position in outParamsMetaData order. Example: OUT parameters NOME, TIPO,
	 * ARQ, MSG with matching names give fileName res[0], fileType res[1], bytes from Blob res[2],
	 * and MSG res[3] into outParamsValues. Unmatched file fields stay an empty string or null.
	 */
	private FileTransferData execRotina(String rotinaGrupo, String rotina, Object[] parameters) {
		try {
			List<Object[]> arguments = new ArrayList<Object[]>();
			arguments.add(parameters);
			outParamsValues = new HashMap<String, Object>();
			
			Connection cn = Globals.getRequestConnection(applicationName);			
			List<Object[]> results = procedure.execute(cn, arguments);
			Object[] res = results.get(0);
			
			String fileName = "";
			String fileType = "";
			byte[] fileData = null;
			int i = 0;
			for(ArgumentMetaData arg : this.outParamsMetaData){				
				if(arg.getArgumentName().equalsIgnoreCase(this.paramNome)){
					fileName = (String)res[i];
				}
				else if(arg.getArgumentName().equalsIgnoreCase(this.paramTipo))
				{
					fileType = (String)res[i];
				}
				else if(arg.getArgumentName().equalsIgnoreCase(this.paramArquivo))
				{
					fileData = this.getBytes((Blob)res[i]);	
				}				
				else{
					outParamsValues.put(arg.getArgumentName(), res[i]);
				}
				i++;
			}
						
			return new FileTransferData(fileName, fileType, fileData);			
		} catch (SQLException e) {
			throw new TechneException(e.getMessage(),e);
		}
	}
	
	/**
	 * JDBC Blob positions start at 1, so this reads the whole Blob; a null Blob gives null, which
	 * execDb treats as no file.
	 */
	private byte[] getBytes(Blob blob) {
		try {
			return blob != null ? blob.getBytes(1, (int)blob.length()) : null;
		} catch (SQLException e) {
			throw new TechneException("Houve um erro ao ler o objeto Blob retornado:" + e.getMessage());
		}
	}

}
