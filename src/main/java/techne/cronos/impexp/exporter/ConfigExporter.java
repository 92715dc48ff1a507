/*
 * Holds a base path; export only prints that path to standard output.
 */
package techne.cronos.impexp.exporter;

import java.sql.SQLException;

import techne.data.description.ApplicationDescription;

public class ConfigExporter {
	private String basePath;
	
	public ConfigExporter(String basePath) {
		this.basePath = basePath;
	}

	public void export(ApplicationDescription applicationDescription) throws SQLException {
		 System.out.println("sendo implementada exportação de configuração:" + basePath);
		
	}

}
