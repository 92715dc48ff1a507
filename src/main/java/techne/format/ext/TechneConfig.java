/*
 * Holds the settings for the client-side Techne runtime as a single JAXB root element; with no
 * accessor annotation, JAXB binds each public field to an element of the same name.
 */
package techne.format.ext;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.PagePermissionsConfig;
import techne.format.ext.pojo.SessionReferencesConfig;
import techne.format.ext.pojo.UserInfoConfig;
import techne.format.ext.pojo.UserPreferencesConfig;
import techne.format.ext.pojo.ViewPortConfig;

@XmlRootElement
public class TechneConfig {
	
	/* Config property container */
	
	public ViewPortConfig viewPort;
	public ViewPortConfig viewPortForFrame;
	public List<ExtConfig> viewPortItems;
	
	public UserInfoConfig userInfo;
	public SessionReferencesConfig sessionReferences;
	
	public List<String> unauthorizedModules;
	public List<String> unauthorizedLinks;
	public List<String> unauthorizedLinkColumns;
	public List<String> unauthorizedLinkMethods;
	public List<String> unauthorizedLinkMethodColumns;
	public List<String> unauthorizedLinkReports;
	public List<String> unauthorizedLinkReportColumns;
	
	/**
	 * Wrapper types instead of primitives let each setting be null, and JAXB leaves null fields
	 * out of the marshalled XML.
	 */
	public Boolean alteraLayout;
	public List<String> cssPadAces;
	public String cssPadTela;
	
	public PagePermissionsConfig pagePermissions;
	public Long timestamp;
	
	public UserPreferencesConfig userPreferences;
	public Boolean debugMode;
	public Integer ajaxTimeout;
	public String contextRoot;
	public String appPath;
	public String ajaxUrl;
	public String helpUrl;
	
}
