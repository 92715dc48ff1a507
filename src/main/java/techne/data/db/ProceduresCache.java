package techne.data.db;

import java.util.ArrayList;

import techne.DataMap;
import techne.IDataMap;
import techne.control.description.IPartialList;
import techne.control.description.PartialList;
import techne.data.description.ApplicationDescription;

/**
 * Exposes the database procedure names cached by each registered ApplicationDescription as one
 * flat list of maps, and removes a single entry from one application's cache.
 */
public class ProceduresCache {

	// obtem as stored procedures em cache de cada aplicação
	public IPartialList<IDataMap> getCache() {
		// Each map holds the application name under "application" and the procedure under
		// "procedure". The whole list is wrapped in a PartialList with 0 and the list size.
		ArrayList<IDataMap> list = new ArrayList<IDataMap>();
		for (ApplicationDescription description : ApplicationDescription.getApplicationMap().values()) {
			for (String procedure : description.getDatabaseProcedureDescriptions()) {
				DataMap map = new DataMap();
				map.put("application", description.getName());
				map.put("procedure", procedure);
				list.add(map);
			}
		}
		return new PartialList<IDataMap>(list, 0, list.size());
	}

	// remove uma stored procedure do cache da aplicação
	public void remove(String application, String procedure) {
		// Looks the application up by name and delegates the removal to it.
		ApplicationDescription applicationDescription = ApplicationDescription.getApplication(application);
		applicationDescription.removeDatabaseProcedureDescription(procedure);
	}

}
