/*
 * Exposes read-only database metadata for a named application over REST: schemas, tables, views,
 * columns, keys, procedures, functions, connection details and checks of SELECT text. Each GET or
 * POST endpoint delegates to a public underscore-prefixed helper and turns any exception into an
 * error ResponseList, so clients always get a ResponseList body. Every helper follows the same
 * order: obtain the request connection for the application, read through DatabaseMetadataMiner,
 * wrap the result, then call DbLib.closeAllConnections. The helpers are public and throw
 * SQLException, so other services can call them and handle the failure themselves.
 */
package techne.rest.service;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.apache.commons.codec.binary.Base64;

import techne.DbLib;
import techne.Globals;
import techne.data.ConnectionBase;
import techne.data.mining.DatabaseMetadataMiner;
import techne.rest.model.db.ConnectionInformation;
import techne.rest.model.db.Table;
import techne.rest.model.db.View;
import techne.rest.response.ResponseList;

@Path("/db/meta")
@Produces("application/json;charset=utf-8")
public class MetaService {

	/**
	 * Lists schemas for the application, passing the connection's current schema as the third
	 * argument to getSchemas, whereas _getSchemas passes null there. The connection sits in
	 * try-with-resources, so it is closed even if mining throws.
	 */
	public ResponseList _getSchemaByApplication(String application) throws SQLException {
		try (Connection conn = Globals.getRequestConnection(application)) {
			DatabaseMetaData meta = conn.getMetaData();
			// The current schema is read before the miner call because it is one of the miner's
			// inputs.
			String currentSchema = ConnectionBase.getCurrentSchema(conn);
			ResponseList r = new ResponseList(DatabaseMetadataMiner.getSchemas(meta, null, currentSchema));
			// The ResponseList is fully built before connections are closed, because the miner
			// reads through the open connection's metadata.
			DbLib.closeAllConnections();
			return r;
	    }
	}
	
	/**
	 * Same as _getSchemaByApplication but with both filter arguments null.
	 */
	public ResponseList _getSchemas(String application) throws SQLException {
		Connection conn = Globals.getRequestConnection(application);
		ResponseList r = new ResponseList(DatabaseMetadataMiner.getSchemas(conn.getMetaData(), null, null));
		DbLib.closeAllConnections();
		return r;
	}
	
	/**
	 * Lists tables of the given schema; the null third argument is passed to the miner unchanged.
	 */
	public ResponseList _getTables(String application, String schema) throws SQLException {
		Connection conn = Globals.getRequestConnection(application);
		ResponseList r = new ResponseList(DatabaseMetadataMiner.getTables(conn.getMetaData(), schema, null));
		DbLib.closeAllConnections();
		return r;
	}	
	
	/**
	 * Merges tables and views into one list, which compiles only because View is assignable to
	 * Table.
	 */
	public ResponseList _getTablesAndViews(String application, String schema) throws SQLException {
		Connection conn = Globals.getRequestConnection(application);
		List<Table> tables = DatabaseMetadataMiner.getTables(conn.getMetaData(), schema, null);
		// Fetches the metadata object a second time from the same connection rather than reusing
		// the first one.
		List<View> views = DatabaseMetadataMiner.getViews(conn.getMetaData(), schema, null);		
		// Tables come first, then views. For example, 3 tables and 2 views give 5 entries, with
		// the views at positions 3 and 4.
		List<Table> all = new ArrayList<>();		
		all.addAll(tables);
		all.addAll(views);		
		ResponseList r = new ResponseList(all);
		DbLib.closeAllConnections();
		return r;
	}
	
	/**
	 * Each endpoint catches Exception rather than SQLException, so runtime failures such as an
	 * unknown application also become an error ResponseList.
	 */
	@GET
    @Path("/{application}/schema")
	public ResponseList getSchemaByApplication(@PathParam(value = "application") String application) {
		try {
			return _getSchemaByApplication(application);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}	
	
	@GET
    @Path("/{application}/schemas")
	public ResponseList getSchemas(@PathParam(value = "application") String application) {
		try {
			return _getSchemas(application);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}		
	
	@GET
    @Path("/{application}/{schema}/tables")
	public ResponseList getTables(@PathParam(value = "application") String application, 
								  @PathParam(value = "schema") String schema) {		
		try {
			return _getTables(application, schema);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}
	
	@GET
    @Path("/{application}/{schema}/tablesAndViews")
	public ResponseList getTablesAndViews(@PathParam(value = "application") String application, 
										  @PathParam(value = "schema") String schema) {		
		try {
			return _getTablesAndViews(application, schema);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}		
	
	/**
	 * Columns of one table, found by schema and table name taken from the path.
	 */
	public ResponseList _getColumns(String application, String schema, String table) throws SQLException {
		Connection conn = Globals.getRequestConnection(application);
		ResponseList r = new ResponseList(DatabaseMetadataMiner.getColumns(conn.getMetaData(), schema, table));
		DbLib.closeAllConnections();
		return r;
	}	
	
	/**
	 * Path segments map in order: application, schema, table, then the literal "columns".
	 */
	@GET
    @Path("/{application}/{schema}/{table}/columns")
	public ResponseList getColumns(@PathParam(value = "application") String application, 
								   @PathParam(value = "schema") String schema,
								   @PathParam(value = "table") String table) {		
		try {
			return _getColumns(application, schema, table);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}
	
	/**
	 * Primary-key columns of one table, read through the miner's getPrimaryKeys.
	 */
	public ResponseList _getColumnsPrimaryKey(String application, String schema, String table) throws SQLException {
		Connection conn = Globals.getRequestConnection(application);
		ResponseList r = new ResponseList(DatabaseMetadataMiner.getPrimaryKeys(conn.getMetaData(), schema, table));
		DbLib.closeAllConnections();
		return r;
	}	
	
	@GET
    @Path("/{application}/{schema}/{table}/pk")
	public ResponseList getColumnsPrimaryKey(@PathParam(value = "application") String application, 
											 @PathParam(value = "schema") String schema,
											 @PathParam(value = "table") String table) {		
		try {
			return _getColumnsPrimaryKey(application, schema, table);			
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}	
	
	/**
	 * Foreign-key columns of one table, read through the miner's getForeignKeys.
	 */
	public ResponseList _getColumnsForeignKey(String application, String schema, String table) throws SQLException {
		Connection conn = Globals.getRequestConnection(application);
		ResponseList r = new ResponseList(DatabaseMetadataMiner.getForeignKeys(conn.getMetaData(), schema, table));
		DbLib.closeAllConnections();
		return r;
	}
	
	@GET
    @Path("/{application}/{schema}/{table}/fk")
	public ResponseList getColumnsForeignKey(@PathParam(value = "application") String application, 
											 @PathParam(value = "schema") String schema,
											 @PathParam(value = "table") String table) {		
		try {
			return _getColumnsForeignKey(application, schema, table);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}	
	
	/**
	 * Builds a single ConnectionInformation entry and wraps it in a one-element list, because
	 * ResponseList is built from a list.
	 */
	public ResponseList _getInfoConnection(String application) throws SQLException {
		Connection conn = Globals.getRequestConnection(application);
		List<ConnectionInformation> list = new ArrayList<>();
		list.add(DatabaseMetadataMiner.infoConnection(conn.getMetaData()));
		ResponseList r = new ResponseList(list);
		DbLib.closeAllConnections();
		return r;
	}
	
	@GET
    @Path("/{application}/info")
	public ResponseList getInfoConnection(@PathParam(value = "application") String application) {		
		try {
			return _getInfoConnection(application);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}
	
	/**
	 * The query arrives Base64-encoded; its decoded text is passed with the live connection to
	 * parseSelect, and the list that returns becomes the response.
	 */
	public ResponseList _getColumnsByQuery(String application, String schema, String query) throws SQLException {
		Connection conn = Globals.getRequestConnection(application);
		// Decoded bytes are read as UTF-8, so the client must encode UTF-8 bytes of the SQL text
		// before Base64-encoding it.
		String queryDecoded = new String(Base64.decodeBase64(query), StandardCharsets.UTF_8);
		ResponseList r = new ResponseList(DatabaseMetadataMiner.parseSelect(conn, queryDecoded));
		DbLib.closeAllConnections();
		return r;
	}
	
	/**
	 * POST with a form field carries the query in the request body; the schema path segment is
	 * received but not used by the helper.
	 */
	@SuppressWarnings("unused")	
	@POST
    @Path("/{application}/{schema}/query/columns")
	public ResponseList getColumnsByQuery(@PathParam(value = "application") String application, 
										  @PathParam(value = "schema") String schema,
										  @FormParam("query") String query) {		
		try {
			return _getColumnsByQuery(application, schema, query);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}	
	
	/**
	 * Runs the same parse as _getColumnsByQuery but discards the result.
	 */
	public ResponseList _getParseSelect(String application, String schema, String query) throws SQLException {
		Connection conn = Globals.getRequestConnection(application);
		String queryDecoded = new String(Base64.decodeBase64(query), StandardCharsets.UTF_8);
		DatabaseMetadataMiner.parseSelect(conn, queryDecoded);
		// An empty ResponseList means the parse did not throw. A failing parse surfaces as an
		// exception, which the endpoint turns into an error response.
		ResponseList r = new ResponseList();
		DbLib.closeAllConnections();
		return r;
	}
	
	@SuppressWarnings("unused")
	@POST
    @Path("/{application}/{schema}/query/verify")
	public ResponseList getParseSelect(@PathParam(value = "application") String application, 
									   @PathParam(value = "schema") String schema,
									   @FormParam("query") String query) {		
		try {
			return _getParseSelect(application, schema, query);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}	
	
	/**
	 * Procedures of a schema, passing null and false as the miner's last two arguments.
	 */
	public ResponseList _getProcedures(String application, String schema) throws SQLException {
		Connection conn = Globals.getRequestConnection(application);
		ResponseList r = new ResponseList(DatabaseMetadataMiner.getProcedures(conn.getMetaData(), schema, null, false));
		DbLib.closeAllConnections();
		return r;
	}
	
	@GET
    @Path("/{application}/{schema}/procedures")
	public ResponseList getProcedures(@PathParam(value = "application") String application, 
									  @PathParam(value = "schema") String schema) {		
		try {
			return _getProcedures(application, schema);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}	
	
	/**
	 * Functions of a schema, with a null third argument to the miner.
	 */
	public ResponseList _getFunctions(String application, String schema) throws SQLException {
		Connection conn = Globals.getRequestConnection(application);
		ResponseList r = new ResponseList(DatabaseMetadataMiner.getFunctions(conn.getMetaData(), schema, null));
		DbLib.closeAllConnections();
		return r;
	}
	
	@GET
    @Path("/{application}/{schema}/functions")
	public ResponseList getFunctions(@PathParam(value = "application") String application, 
									 @PathParam(value = "schema") String schema) {		
		try {
			return _getFunctions(application, schema);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}	
	
	/**
	 * Lists the parameter columns of one named procedure in the schema.
	 */
	public ResponseList _getProcedure(String application, String schema, String procedure) throws SQLException {
		Connection conn = Globals.getRequestConnection(application);
		ResponseList r = new ResponseList(DatabaseMetadataMiner.getProcedureColumns(conn.getMetaData(), schema, procedure, null));
		DbLib.closeAllConnections();
		return r;
	}
	
	/**
	 * The procedure name comes from the last path segment after the literal "procedure".
	 */
	@GET
    @Path("/{application}/{schema}/procedure/{procedure}")
	public ResponseList getProcedure(@PathParam(value = "application") String application, 
									 @PathParam(value = "schema") String schema,
									 @PathParam(value = "procedure") String procedure) {		
		try {
			return _getProcedure(application, schema, procedure);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}
}
