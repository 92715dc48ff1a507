/*
 * Serves security routine data for an application over REST, and can merge it with the database
 * procedures of the application's schema. Routines are loaded through the security connection
 * class configured in Globals, and procedures through MetaService. The combined endpoint adds one
 * routine per procedure and sorts the result.
 */
package techne.rest.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import techne.Globals;
import techne.cronos.Rotina;
import techne.rest.model.db.Procedure;
import techne.rest.model.db.Schema;
import techne.rest.response.ResponseList;
import techne.security.ISecurityConnection;
import techne.security.SecurityConnection;

@Path("/db/security")
@Produces("application/json;charset=utf-8")
public class SecurityService {

	@GET
    @Path("/{application}/routines")
	public ResponseList getRoutines(@PathParam(value = "application") String application) {
		try {
			// Inner catch turns checked and runtime exceptions into an error ResponseList, while
			// the outer catch rethrows any other Throwable unchanged.
			try {
				ISecurityConnection sc = SecurityConnection.open(Globals.SECURITY_CONNECTION_CLASS);
				List<Rotina> rotinas = sc.queryRoutines(application, null);
				return new ResponseList(rotinas);
			} catch (Exception e) {
				return new ResponseList(e);
			}
		}
		catch (Throwable e) {
			throw e;
		}
	}
	
	@GET
    @Path("/{application}/routinesAndProcedures")
	public ResponseList getRoutinesAndProcedures(@PathParam(value = "application") String application) {
		try {
			ResponseList rlRoutines = getRoutines(application);
			// The routines are copied into a new ArrayList so procedure entries can be appended
			// whatever list type queryRoutines returned, and the copy replaces the list in the
			// response.
			List<Rotina> lRoutines = new ArrayList<Rotina>((List<Rotina>)rlRoutines.getList());
			rlRoutines.setList(lRoutines);
			
			MetaService ms = new MetaService();
			// Procedures are added only when a schema is found; the first entry of the schema list
			// is taken as the schema to search.
			if (!ms.getSchemaByApplication(application).getList().isEmpty()) {				
				String schema = null;
				schema = ((Schema)ms.getSchemaByApplication(application).getList().get(0)).getName();
				
				ResponseList rlProcedures = new MetaService().getProcedures(application, schema);			
				List<Procedure> lProcedures = (List<Procedure>)rlProcedures.getList();				
				for (Procedure p : lProcedures) {
					// Each procedure becomes a Rotina under the "db:" marker, with its name used
					// for both of the last two constructor arguments.
					Rotina r = new Rotina(application, "db:", p.getName(), p.getName());
					lRoutines.add(r);
				}			
			}
			
			// Sorting happens after the merge, so routines and procedure entries are interleaved
			// in RotinaComparator order rather than grouped by source.
			Collections.sort(lRoutines, new Rotina.RotinaComparator());
			
			return rlRoutines;
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}
}
