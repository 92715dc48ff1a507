package techne.web;

import java.io.File;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.DbLib;
import techne.Globals;
import techne.control.base.Classes;
import techne.data.description.ApplicationDescription;

/**
 * Start of the web application: applies the context init parameters before any other class
 * reads them, registers the applications of applicationsPackages that the layout database holds
 * and loads their control classes.
 */
public class TechneListener implements ServletContextListener {

	private static Logger LOGGER = LoggerFactory.getLogger(TechneListener.class.getName());

	@Override
	public void contextInitialized(ServletContextEvent event) {
		ServletContext context = event.getServletContext();
		Map<String, String> initParameters = new HashMap<String, String>();
		for (String name : Collections.list(context.getInitParameterNames())) {
			initParameters.put(name, context.getInitParameter(name));
		}
		Globals.applyInitParameters(initParameters);
		Globals.STARTUP_TIME = System.currentTimeMillis();
		Globals.setTempFiledir((File) context.getAttribute(ServletContext.TEMPDIR));
		for (String homePackage : Globals.APPLICATIONS_PACKAGES) {
			try {
				Classes.init(ApplicationDescription.createFromDb(homePackage).getName());
			} catch (SQLException | ApplicationDescription.ApplicationNotFoundException e) {
				// not in the layout database yet: db.jsp creates it, apps.jsp loads the application
				LOGGER.warn(e.getMessage());
			}
		}
		try {
			DbLib.closeAllConnections();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}
}
