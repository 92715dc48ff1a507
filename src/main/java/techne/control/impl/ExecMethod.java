/*
 * Resolves a control's configured routine into either a Java method signature parser or a stored
 * procedure executer, and collects the client references found in its parameter list. The
 * constructor stores the component and builds its NavigationInfo; init must run before the other
 * getters return anything but null. init does its work once: the inited flag is set in a finally
 * block, even when parsing or lookup throws. The routine text picks the path: a routine looked up
 * through the security connection, a "java:" signature, or a database procedure. Navigation info
 * is initialized on each request, and errors are recorded on the component rather than thrown.
 */
package techne.control.impl;

import java.sql.SQLException;

import techne.StrLib;
import techne.ValueList;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control.description.MethodSignatureParser;
import techne.data.StoredProcedureExecuter;
import techne.library.sql.structure.ExpressionTerminal;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class ExecMethod implements IClientReferenceable, INavigationInfo {
	
	/**
	 * Passed to ValueList.parseToEnd so the parameter list may contain optional parameters.
	 */
	private static final boolean OPTIONAL_PARAMETERS_ALLOWED = true;
	
	private NavigationInfo navInfo;
	
	public void init(Descriptor descriptor) {
		init(descriptor, "parameters", "rotinaGrupo", "rotina", "rotinaApplication");
	}

	/**
	 * Set in init's finally block, so a failed init is not retried and later calls return at once.
	 */
	private boolean inited = false;
	private Componente componente;
	private ReferenceInfo referenceInfo;
	private String rotinaApplication;
	private String rotinaGrupo;
	private String rotina;
	private IClientReference[] clientReferences;
	
	/**
	 * Relies on componente having been set by the constructor; the four arguments are property
	 * names, not values.
	 */
	public void init(Descriptor descriptor,
			String propParameters,
			String propRotinaGrupo,
			String propRotina,
			String propRotinaApplication
	) {
		if (inited) return;
		try {
			String parameters = componente.getPropriedade(propParameters);
			// A missing parameters property is treated as an empty list.
			if (parameters == null) parameters = "";
			ExpressionTerminal[] paramTokens = ValueList.parseToEnd(parameters, OPTIONAL_PARAMETERS_ALLOWED);  // paramTokens: null em caso de erro de sintaxe
			if (paramTokens == null) throw new IllegalStateException("Erro de sintaxe na lista de parâmetros do controle " + componente.getNome() + ": " + parameters);
			String aplicacao = componente.getApplication(descriptor);
			
			referenceInfo = WrapLib.wrapAll(paramTokens, componente, descriptor);
			clientReferences = ValueList.getClientReferences(referenceInfo.getReferences());
			rotinaGrupo = componente.getPropriedade(propRotinaGrupo);
			rotina = componente.getPropriedade(propRotina);
			// Falls back to the component's application when the property is absent.
			rotinaApplication = componente.getPropriedade(propRotinaApplication) !=null ? 
					componente.getPropriedade(propRotinaApplication) : aplicacao;
					
			try {
				// With both group and routine empty, neither method nor exec is assigned, so both
				// getters return null.
				boolean indesign = StrLib.isEmpty(rotinaGrupo) && StrLib.isEmpty(rotina);
				if (indesign){
					//Iniciando a classe sem metadado
					method = null;
				}
				else {
					// The signature is looked up through the security connection using
					// application, group and routine.
					if (StoredProcedureExecuter.isRotina(rotina)) {
						ISecurityConnection cnSec = ContextSecurityConnection.get();
						String methodSignature = cnSec.queryMethodFile(rotinaApplication, rotinaGrupo, rotina);
						if (StoredProcedureExecuter.isJava(methodSignature)) {
							// Strips the prefix, e.g. "java:  Foo.bar()" leaves "Foo.bar()" after
							// trim.
							String javaSignature = methodSignature.substring("java:".length());
							method = new MethodSignatureParser(aplicacao, javaSignature.trim());
						}
						// method is still null here only when the looked-up signature had no java
						// prefix, so at most one of method and exec is set.
						if (method == null) {
							exec = StoredProcedureExecuter.create(aplicacao, methodSignature);
						}
					}
					else if (StoredProcedureExecuter.isJava(rotina)) {
						String javaSignature = rotina.substring("java:".length());
						method = new MethodSignatureParser(aplicacao, javaSignature.trim());
					}
					else {
						// Drops the first "db:".length() characters (three) of the routine before
						// trimming.
						String storedProcedure = rotina.substring("db:".length());
						exec = StoredProcedureExecuter.create(aplicacao, storedProcedure.trim());
					}
				}
			}
			catch (java.sql.SQLException e) {
				// Wrapped unchecked; the finally block still marks the object as inited.
				throw new RuntimeException(e);
			}
		} finally {
			inited = true;
		}
	}
	
	/**
	 * A "?" label is replaced by the component name in design mode, otherwise by the "method"
	 * property.
	 */
	public String getLabel() {
		String label = componente.getPropriedade("label");
		if ("?".equals(label)) {
			if (componente.inDesignMode()) {
				label = componente.getNome();
			} else {
				label = componente.getPropriedade("method");
			}
		}
		return label;
	}

	
	public String[] getOutNames() {
		// Empty when no executer exists: design mode, a Java routine, or init not yet run.
		return exec != null ? exec.getOutNames() : new String[0];
	}

	public ExecMethod(Componente componente) {
		this.componente = componente;
		// Navigation reads the navigationTransaction, navigationParameters and label properties.
		navInfo = new NavigationInfo(componente, "navigationTransaction", "navigationParameters", "label");
	}

	
	public ReferenceInfo getReferenceInfo() {
		return referenceInfo;
	}

	public String getRotinaApplication() {
		return rotinaApplication;
	}

	public String getRotinaGrupo() {
		return rotinaGrupo;
	}

	public String getRotina() {
		return rotina;
	}
	
	/**
	 * The descriptor is ignored; returns the array built by init, null before init.
	 */
	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		return clientReferences;
	}
	
	private StoredProcedureExecuter exec = null;
	
	public StoredProcedureExecuter getExec() {
		return exec;
	}
	
	private MethodSignatureParser method = null;
	
	public MethodSignatureParser getMethod() {
		return method;
	}

	@Override
	public String getClientRefAttributeName() {
		return "follow";
	}

	@Override
	public NavigationInfo getNavigationInfo(Descriptor descriptor) {
		// Failures are stored with setInternalError and navInfo is still returned, so callers
		// always get an object.
		try {
			navInfo.init(descriptor);
		} catch (Exception e) {
			componente.setInternalError(e);
		}
		return navInfo;
	}

	@Override
	public NavigationInfo getNavigationInfoReload(Descriptor descriptor) {
		try {
			navInfo.initReload(descriptor);
		} catch (Exception e) {
			componente.setInternalError(e);
		}
		return navInfo;
	}


}
