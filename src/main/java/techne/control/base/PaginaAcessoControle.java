/*
 * Records which link-type components a page descriptor holds and which user-info identifiers they
 * reference, then reports which links, method links and report links the request principal may not
 * use. registerComponentes must run first: it fills the hyperlink lists, the method and report
 * flags and the user-info list that the has methods, createUserInfoMap and getUnauthorizedLinks
 * read. The method and report checks are static, scan the descriptor themselves and ask the
 * context security connection. A privileged principal always gets empty lists from all three
 * getUnauthorized methods.
 */
package techne.control.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.Binomial;
import techne.Globals;
import techne.StrLib;
import techne.ValueList;
import techne.control.HyperLink;
import techne.control.LinkMethod;
import techne.control.LinkReport;
import techne.control.description.Descriptor;
import techne.control.impl.ExecMethod;
import techne.control.impl.ExecReport;
import techne.control.impl.IExecMethod;
import techne.control.impl.IExecReport;
import techne.control2.GridPanelField;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ExpressionTerminal;
import techne.library.sql.structure.ReferenceIdentifier;
import techne.library.sql.structure.UserInfoIdentifier;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.TechnePrincipal;
import techne.wrapper.UserInfoIdentifierWrapper;

/**
 * Utilitário para lidar com a verificação de acesso dos usuários aos controles 
 * HyperLink, GridPanelField, LinkMethod e LinkReport.
 *
 */
public class PaginaAcessoControle {

	/**
	 * Hyperlink components in registration order; registering the same one twice throws, so
	 * registerComponentes runs once per instance.
	 */
	private ArrayList<HyperLink> hyperLinks = new ArrayList<HyperLink>();
	public boolean hasHyperLinks() {
		return hyperLinks.size() > 0;
	}

	/**
	 * Grid columns flagged as hyperlinks; unlike hyperLinks, no duplicate check is made here.
	 */
	private ArrayList<Componente> hyperLinkColumns = new ArrayList<Componente>();
	public boolean hasHyperLinkColumns() {
		return hyperLinkColumns.size() > 0;
	}

	private boolean hasLinkMethods = false;
	public boolean hasLinkMethods() {
		return hasLinkMethods;
	}

	private boolean hasLinkMethodColumns = false;
	public boolean hasLinkMethodColumns() {
		return hasLinkMethodColumns;
	}

	private boolean hasLinkReports = false;
	public boolean hasLinkReports() {
		return hasLinkReports;
	}

	private boolean hasLinkReportColumns = false;
	public boolean hasLinkReportColumns() {
		return hasLinkReportColumns;
	}

	/**
	 * Identifiers kept free of duplicates through contains (equals); the getter returns this list
	 * itself.
	 */
	private ArrayList<UserInfoIdentifier> userInfoIdentifiers = new ArrayList<UserInfoIdentifier>();
	public ArrayList<UserInfoIdentifier> getUserInfoIdentifiers() {
		return userInfoIdentifiers;
	}

	public PaginaAcessoControle() {
	}

	public void registerComponentes(Descriptor descriptor, PadTela padTela) {
		ComponenteTree componentes = descriptor.getComponentes();
		for (Componente componente: componentes.iterableTree) {
			registerComponente(componente, descriptor, padTela);
		}
	}

	/**
	 * Only the first matching branch applies, so a hyperlink grid column is never also flagged as
	 * a method or report column. Navigation parameters and any initial-value reference are
	 * gathered locally, and only those that are UserInfoIdentifier instances are kept.
	 */
	private void registerComponente(Componente componente, Descriptor descriptor, PadTela padTela) {
		ComponenteTree componentes = descriptor.getComponentes();
		List<ExpressionTerminal> parametros = new ArrayList<ExpressionTerminal>();

		if (componente instanceof HyperLink) {
			if (hyperLinks.contains(componente)) throw new IllegalStateException();
			hyperLinks.add((HyperLink)componente);

			if (((HyperLink) componente).getNavigationInfo(descriptor).getParameters() != null)
				for (ExpressionTerminal parametro : ((HyperLink)componente)
						.getNavigationInfo(descriptor).getParameters()) {
					parametros.add(parametro);
				}

		} else if (componente instanceof GridPanelField && ((GridPanelField)componente).isHyperLink()) {
			hyperLinkColumns.add(componente);

			if (((GridPanelField)componente).getNavigationInfo(descriptor).getParameters() != null)
				for (ExpressionTerminal parametro : ((GridPanelField)componente)
						.getNavigationInfo(descriptor).getParameters()) {
					parametros.add(parametro);
				}

		} else if (componente instanceof LinkMethod) {
			hasLinkMethods = true;

		} else if (componente instanceof LinkReport) {
			hasLinkReports = true;

		} else if (componente instanceof GridPanelField) {
			if (((GridPanelField)componente).isLinkMethod())
				hasLinkMethodColumns = true;
			else if (((GridPanelField)componente).isLinkReport())
				hasLinkReportColumns = true;

		}

		/*
		 * Componentes podem referenciar PROGRAM_AUTHOR, USER_ID etc na
		 * propriedade initialValue.
		 */
		addInitialValueUIReferences(componente, parametros, componentes);

		if (parametros != null)
			for (ExpressionTerminal parametro : parametros) {
				// Filtering across all components means each identifier appears once however many
				// components use it.
				if (parametro instanceof UserInfoIdentifier && !userInfoIdentifiers.contains(parametro)) {
					userInfoIdentifiers.add((UserInfoIdentifier)parametro);
				}
			}
	}

	/**
	 * Adds the first parsed token of a non-empty initial value only when it is a
	 * ReferenceIdentifier, so literal initial values add nothing. Parse failures are printed and
	 * swallowed so one bad value does not stop registration.
	 */
	private static void addInitialValueUIReferences(Componente componente,
			List<ExpressionTerminal> parametros, ComponenteTree componentes) {

		ExpressionTerminal[] tokens = null;
		String initialValue = componente.getInitialValue(componentes);
		if (initialValue != null && !"".equals(initialValue)) {
			try {
				tokens = ValueList.parseToEnd(initialValue);
				// An empty token array makes tokens[0] throw, and the catch below absorbs that as
				// a RuntimeException.
				if (tokens != null && tokens[0] != null
						&& tokens[0] instanceof ReferenceIdentifier)
					parametros.add((ReferenceIdentifier)tokens[0]);
			} catch (RuntimeException re) {
				// Erros de análise do initialValue são apenas registrados.
				re.printStackTrace();
			}
		}
	}

	/**
	 * Lets a caller add an identifier that no component references, so its value still appears in
	 * createUserInfoMap; duplicates are skipped through equals.
	 */
	public void forceUserInfo(String userInfo) {
		UserInfoIdentifier userInfoIdentifier = new UserInfoIdentifier(userInfo);
		if (!userInfoIdentifiers.contains(userInfoIdentifier))
			userInfoIdentifiers.add(userInfoIdentifier);
	}


	/**
	 * Resolves each registered identifier through its wrapper and stores the value as an invariant
	 * string under the identifier id. The map holds only what was registered or forced beforehand,
	 * and an IllegalStateException from any identifier aborts the whole map.
	 */
	public Map<String, String> createUserInfoMap() {
		HashMap<String, String> mapUserInfo = new HashMap<String, String>();
		for (UserInfoIdentifier userInfoIdentifier : userInfoIdentifiers) {
			try {
				Object value = UserInfoIdentifierWrapper.wrap(userInfoIdentifier).getValue();
				String strvalue = StrLib.toInvariantString(value);
				mapUserInfo.put(userInfoIdentifier.getId(), strvalue);
			} catch (IllegalStateException e) {
				throw new RuntimeException(e);
			}
		}
		return mapUserInfo;
	}

	/**
	 * Uses the hyperlinks or, with gridColumn, the hyperlink columns registered earlier. Grid
	 * columns read linkTransacao, other links read transacao, and only the second part of the
	 * Binomial split is checked against the component's application.
	 */
	public List<String> getUnauthorizedLinks(
			boolean gridColumn, ApplicationDescription applicationDescription, Descriptor descriptor) throws SQLException {
		
		TechnePrincipal principal = Globals.getRequestPrincipal();
		List<? extends Componente> hyperLinks = (gridColumn) ?
				this.hyperLinkColumns :
				this.hyperLinks;
		ArrayList<String> list = new ArrayList<String>();

		if (!principal.isPrivilegiado()) {
			for (Componente hyperLink : hyperLinks) {
				Binomial transacao = null;
				if (hyperLink instanceof GridPanelField) {
					transacao = Binomial.split(hyperLink.getPropriedade("linkTransacao"));
				} else {
					transacao = Binomial.split(hyperLink.getPropriedade("transacao"));
				}
				if (!principal.hasAuthorization(transacao.getSecond(), hyperLink.getApplication(descriptor)))
					list.add(hyperLink.getNome());
			}
		}

		return list;
	}

	/**
	 * Scans the descriptor directly, so it works without registerComponentes. With gridColumn it
	 * checks method and download columns, otherwise LinkMethod components and subclasses. Routines
	 * prefixed java: or db: are skipped, as is any whose routine or group parses to a reference,
	 * because only fixed values can be checked.
	 */
	public static List<String> getUnauthorizedMethods(
			boolean gridColumn, ApplicationDescription applicationDescription, Descriptor descriptor) throws SQLException {
		
		TechnePrincipal principal = Globals.getRequestPrincipal();
		ArrayList<String> list = new ArrayList<String>();

		if (!principal.isPrivilegiado()) {
			ISecurityConnection cnSec = ContextSecurityConnection.get();
			for (Componente componente : descriptor.getComponentes()) {
				if (gridColumn && componente instanceof GridPanelField &&
						(((GridPanelField)componente).isLinkMethod() ||
						 ((GridPanelField)componente).isLinkDownload())) {
					ExecMethod execMethod = ((GridPanelField)componente).getExecMethod(descriptor);
					String rotina = execMethod.getRotina();

					if (rotina != null && (rotina.trim().startsWith("java:") || rotina.trim().startsWith("db:")))
						continue;

					// A blank routine or group yields null, which isCronosReference treats as a
					// fixed value.
					ExpressionTerminal rotinaExp = (rotina != null && !"".equals(rotina.trim())) ?
							ValueList.typeValue(rotina) : null;
					String rotinaGrupo = execMethod.getRotinaGrupo();
					ExpressionTerminal rotinaGrupoExp = (rotinaGrupo != null && !"".equals(rotinaGrupo.trim())) ?
							ValueList.typeValue(rotinaGrupo) : null;

					if (!isCronosReference(rotinaExp, rotinaGrupoExp) &&
							!cnSec.isAuthorizedMethod(principal.getName(), execMethod.getRotinaApplication(),
								execMethod.getRotinaGrupo(), execMethod.getRotina())) {
						list.add(componente.getNome());
					}
				} else if (!gridColumn &&
						LinkMethod.class.isAssignableFrom(componente.getClass())) {
					ExecMethod execMethod = ((IExecMethod)componente).getExecMethod(descriptor);
					ExpressionTerminal rotinaExp = null;
					ExpressionTerminal rotinaGrupoExp = null;
					// A method link without an ExecMethod is never reported.
					if (execMethod != null) {
						String rotina = execMethod.getRotina();

						if (rotina != null && !"".equals(rotina.trim())) {
							// java:com.empresa.Classe.metodo()
							if (rotina.trim().startsWith("java:") || rotina.trim().startsWith("db:")) {
								continue;
							} else {
								rotinaExp = ValueList.typeValue(rotina);
							}
						}
						String rotinaGrupo = execMethod.getRotinaGrupo();
						if (rotinaGrupo != null && !"".equals(rotinaGrupo.trim())) {
							rotinaGrupoExp = ValueList.typeValue(rotinaGrupo);
						}
						
						if (!isCronosReference(rotinaExp, rotinaGrupoExp) &&
								!cnSec.isAuthorizedMethod(principal.getName(), execMethod.getRotinaApplication(),
									execMethod.getRotinaGrupo(), execMethod.getRotina())) {
							list.add(componente.getNome());
						}
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Checks report columns with gridColumn, otherwise LinkReport components; other components
	 * leave execReport null and are skipped.
	 */
	public static List<String> getUnauthorizedReports(
			boolean gridColumn, ApplicationDescription applicationDescription, Descriptor descriptor) throws SQLException {
		
		TechnePrincipal principal = Globals.getRequestPrincipal();
		ArrayList<String> list = new ArrayList<String>();

		if (!principal.isPrivilegiado()) {
			ISecurityConnection cnSec = ContextSecurityConnection.get();
			for (Componente componente : descriptor.getComponentes()) {
				ExecReport execReport = null;
				if (gridColumn && componente instanceof GridPanelField && ((GridPanelField)componente).isLinkReport()) {
					execReport = ((GridPanelField)componente).getExecReport(descriptor);
				} else if (!gridColumn &&
						LinkReport.class.isAssignableFrom(componente.getClass())) {
					execReport = ((IExecReport)componente).getExecReport(descriptor);
				}
				
				// Verifica o relatório apenas se for verificável:
				// somente valores fixos (sem referências) podem ser verificados.
				if (execReport != null && isVerifiableReport(execReport) && !cnSec.isAuthorizedReport(principal.getName(), execReport.getReportSis(),
							execReport.getReportGroup(), execReport.getRelatorio())) {
						list.add(componente.getNome());
				}

			}
		}
		
		return list;
	}

	/**
	 * If the system, group or report name parses to a reference identifier, the caller does not
	 * check that report, so it is never listed.
	 */
	private static boolean isVerifiableReport(ExecReport execReport) {
		ExpressionTerminal reportSystemName = ValueList.typeValue(execReport.getReportSis());
		ExpressionTerminal reportGroupName = ValueList.typeValue(execReport.getReportGroup());
		ExpressionTerminal reportName = ValueList.typeValue(execReport.getRelatorio());
		
		if (isCronosReference(reportSystemName, reportGroupName, reportName)) return false;
		
		return true;
	}

	/**
	 * Null arguments count as fixed values: (null, reference) gives true, and (null, null) gives
	 * false.
	 */
	private static boolean isCronosReference(ExpressionTerminal... expression) {
		for (int i=0; i < expression.length; i++) {
			if (expression[i] != null && expression[i] instanceof ReferenceIdentifier)
				return true;
		}
		return false;
	}

}
