/*
 * Query description contract: fill answers a request with a response, queryById fetches one row by
 * its id, and query runs on a connection the caller supplies. The remaining methods expose the
 * parameter count, the id field and the update SQL.
 */
package techne.control.description;

import java.sql.Connection;
import java.sql.SQLException;

import techne.control.description.parameter.IQueryDescriptionParameters;
import techne.control.description.response.QueryDescriptionResponse;
import techne.control.impl.Manager;
import techne.layout.ComponenteTree;

public interface IQueryDescription extends ControlDescription {
    public int getParameterCount(ComponenteTree arvoreComp);
    public QueryDescriptionResponse fill(IQueryDescriptionParameters requestParameters);
    public Object[] queryById(String[] requestParameters, String rowId);
    public Object[] query(Connection cn, Object[] parameters, String rowId, Manager.Field[] fields) throws SQLException;
    public String getIdField();
    public String getSqlForUpdate();
}
