package techne.data;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.DataLib;
import techne.DataMap;
import techne.IDataMap;
import techne.JsonLib;
import techne.StrLib;
import techne.TechneException;
import techne.control.description.IPartialList;
import techne.control.description.PartialList;

/**
 * Base for data-access objects that wrap one JDBC Connection, plus static helpers that work on any
 * Connection. Each instance tracks two flags, pending execution and marked rollback, which control
 * commit() and close().
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class ConnectionBase implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionBase.class.getName());
    private static final Marker CRONOSDB = MarkerFactory.getMarker("CRONOSDB");


    // começo de OO
    protected List<Object[]> query(String sqlSelect) throws SQLException {
        return query(cn, sqlSelect);
    }
    protected List<Object[]> query(String sqlSelect, Object... parameters) throws SQLException {
        return query(cn, sqlSelect, parameters);
    }
    protected <T> List<T> query(String sqlSelect, Object[] parameters, Class<T> c) throws SQLException {
        return query(sqlSelect, parameters, c, false);
    }
    @SuppressWarnings("ConstantConditions")
    private <T> List<T> query(String sqlSelect, Object[] parameters, Class<T> c, boolean firstOnly) throws SQLException {
        Constructor<T> ctor;
        try {
            // c must have a public constructor taking Object[]. Without one, the
            // NoSuchMethodException is rethrown unchecked.
            ctor = c.getConstructor(Object[].class);
        } catch (NoSuchMethodException ex) {
            throw new RuntimeException(ex);
        }
        
        List<T> list;
        try (PreparedStatement st = cn.prepareStatement(sqlSelect)) {
            for (int i=0; i<parameters.length; i++) {
                st.setObject(i+1, parameters[i]);
            }
            
            try (ResultSet rs = st.executeQuery()) {
                int count = rs.getMetaData().getColumnCount();                

                list = new ArrayList<>();        

                Object[] values;
                
                while (rs.next()) {
                    values = new Object[count];
                    for (int i=0; i<count; i++) {
                        values[i] = rs.getObject(i+1);
                    }
                    
                    try {
                        // The array is wrapped because newInstance is varargs. Passing values
                        // directly would spread its elements into separate constructor arguments.
                        list.add(ctor.newInstance(new Object[] { values }));
                    } catch (InstantiationException | IllegalAccessException | InvocationTargetException ex) {
                        throw new RuntimeException(ex);
                    }
                    
                    if (firstOnly) {
                        break;
                    }
                }
            }
        }
        return list;
    }
    protected <T extends IDataMap> List<T> query(Class<T> c, String sql, Object[] parameters) throws SQLException {
        // count -1 means every row; first 0 skips none.
        return query(c, sql, parameters, 0, -1);
    }
    protected <T extends IDataMap> T queryFirstRow(Class<T> c, String sql, Object[] parameters) throws SQLException {
        List<T> list = query(c, sql, parameters, 0, 1);
        
        return (list.size() == 0) ? null : list.get(0);
    }
    protected <T extends IDataMap> IPartialList<T> query(Class<T> c, String sql, Object[] parameters, int start, int count) throws SQLException {
        return query(cn, c, sql, parameters, start, count);
    }
    @SuppressWarnings("ConstantConditions")
    public static <T extends IDataMap> IPartialList<T> query(Connection cn, Class<T> c, String sql, Object[] parameters, int first, int count) throws SQLException {
        if (first < 0) {
            throw new IllegalArgumentException();
        }
        
        Constructor<T> ctor;
        try {
            ctor = c.getConstructor();
        } catch (NoSuchMethodException ex) {
            throw new RuntimeException(ex);
        }
        
        IPartialList<T> list;
        try (PreparedStatement st = cn.prepareStatement(sql)) {
            for (int i=0; i<parameters.length; i++) {
                st.setObject(i+1, parameters[i]);
            }
            
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                int colCount = meta.getColumnCount();                

                // conta as linhas efetivamente puladas antes da primeira desejada
                int previous = 0;
                // The bound is tested before rs.next(), so once first is reached the loop stops
                // without fetching another row. Swapping the operands would silently drop the
                // first wanted row. If the result has fewer than first rows, previous ends at the
                // row count and no records follow.
                while (previous < first && rs.next()) {
                    previous++;
                }
                
                List<T> recs = new ArrayList<>();        
                // With count 0 no rows are mapped; all remaining rows fall through to the counting
                // loop below.
                if (count != 0) {
                    while (rs.next()) {
                        T rec;
                        try {
                            rec = ctor.newInstance();
                        } catch (InstantiationException | IllegalAccessException | InvocationTargetException ex) {
                            throw new RuntimeException(ex);
                        }
                        for (int i=0; i<colCount; i++) {
                            rec.put(meta.getColumnName(i+1), rs.getObject(i+1));
                        }
                        recs.add(rec);

                        // The check runs after the add, so count 1 yields exactly one record.
                        if ((count >= 0) && (recs.size() >= count)) {
                            break;
                        }
                    }
                }
                // The rest of the cursor is read only to count it, so building one page costs a
                // read of the whole result set.
                int newLength = 0;
                while (rs.next()) {
                    newLength++;
                }
                // The total covers every row of the result: skipped plus returned plus drained.
                // For 25 rows with first 10 and count 5: previous 10, recs 5, newLength 10, total
                // 25. The list is built with the requested first, not with previous, even when
                // fewer rows existed.
                list = new PartialList<>(recs, first, previous + recs.size() + newLength);
            }
        }
        return list;
    }
    protected List<IDataMap> querym(String sql, Object[] parameters) throws SQLException {
        return querym(cn, sql, parameters);
    }
    public static List<IDataMap> querym(Connection cn, String sql, Object[] parameters) throws SQLException {
        List<IDataMap> recs;
        try (PreparedStatement st = createPreparedStatement(cn, sql, parameters)) {            
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                recs = new ArrayList<>();
                while (rs.next()) {
                    // Each row gets its own insertion-ordered map, keyed by getColumnName.
                    IDataMap rec = new DataMap(new LinkedHashMap<String, Object>());
                    int count = meta.getColumnCount();
                    for (int i = 0; i < count; i++) {
                        rec.put(meta.getColumnName(i+1), rs.getObject(i+1));
                    }
                    recs.add(rec);
                }
            }
        }
        return recs;
    }
    protected IDataMap querymFirstRow(String sql, Object[] parameters) throws SQLException {
        List<IDataMap> list = querym(sql, parameters);
        
        // Loads every row of the result before taking the first.
        return list.isEmpty() ? null : list.get(0);
    }
    protected Object[] queryFirstRow(String sql, Object[] parameters) throws SQLException {
        return queryFirstRow(cn, sql, parameters);
    }
    protected <T> T queryFirstRow(String sql, Object[] parameters, Class<T> c) throws SQLException {
        // firstOnly stops reading after one row instead of loading the whole result.
        List<T> list = query(sql, parameters, c, true);
        
        return list.isEmpty() ? null : list.get(0);
    }
    protected <T> List<T> queryFirstColumn(String sql, Object[] parameters, Class<T> c) throws SQLException {
     	return queryFirstColumn(cn, sql, parameters, c);
    }
    // Returns the generated key of pkColumnName, read as an int.
    protected Integer execId(String sql, Object[] parameters, String pkColumnName) throws SQLException {
        Integer id = null;
    	// On SQL Server the statement is prefixed with "set nocount off", so its row count reaches
    	// the driver even when the session had counting turned off.
    	if (isSqlServer(cn)) {
    		sql = "set nocount off " + sql;
    	}
    	
        if (LOGGER.isTraceEnabled(CRONOSDB)) {
            // Only the logged text has "?" turned into "{}" placeholders for SLF4J. A "?" inside a
            // literal is replaced in the log as well; the executed SQL is unchanged.
            String sqlFormat = sql.replace("?", "{}");
            LOGGER.trace(CRONOSDB, sqlFormat, parameters);
        }

    	try (PreparedStatement ps = cn.prepareStatement(sql, new String[]{pkColumnName})) {
    		setParameters(ps, parameters, null);
    		ps.execute();
    		try (ResultSet rs = ps.getGeneratedKeys()) {
    			// Only the first generated row is read.
    			rs.next();
    			id = rs.getInt(1);
    		}
        }
        catch (SQLException ex) {
            // The trace is printed to stderr and the same exception is rethrown.
            ex.printStackTrace();
            throw ex;
    	}
    	return id;
    }
    protected boolean exec(String sql) throws SQLException{ 
        return exec(cn, sql); 
    }
    protected boolean exec(String sql, Object[] parameters) throws SQLException{ 
        return exec(cn, sql, parameters); 
    }
    protected boolean exec(String sql, Object[] parameters, boolean[] outParam, int[] paramTypes) throws SQLException{ 
        return exec(cn, sql, parameters, outParam, paramTypes); 
    }
    protected Object execScalar(String sql) throws SQLException{ 
        return execScalar(cn, sql); 
    }
    protected Object execScalar(String sql, Object... parameters) throws SQLException{ 
        return execScalar(cn, sql, parameters); 
    }
    protected PreparedStatement prepareStatement(String sql) throws SQLException {
        return cn.prepareStatement(sql);
    }

    public static Connection openAnonymousConnection(String jndiName) throws java.sql.SQLException {
        
        Connection cn;      //isso é para eu conseguir escrever o cn.setAutoCommit() fora do try.                   

        try {
            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource)ctx.lookup(jndiName);
            if (ds == null) {
                // A null lookup result and a NamingException both surface as RuntimeException. The
                // only checked exception left to callers is SQLException from getConnection.
                throw new RuntimeException(String.format("Conexão não encontrada: %s", jndiName));
            }
            cn = ds.getConnection();

        } catch (NamingException ex) {
            throw new RuntimeException(ex);
        }
        
        // Connections from here have auto-commit off, so nothing persists until commit.
        // finalizeConnection commits before closing.
        cn.setAutoCommit(false);
        return cn;
        
    }
    
    // começo de static

    /**
     * Chama o método query com conexão, query SQL sem parâmetros, primeira linha e quantidade máxima de registros sem definição
     * @param cn Conexão com o banco de dados
     * @param sqlSelect Query a ser executada no banco de dados
     * @return Retorna lista de tuples com os resultados
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static List<Object[]> query(Connection cn, String sqlSelect) throws SQLException{
        return query(cn, sqlSelect, new Object[0]);
    }
    /**
     * Chama o método query com conexão, query SQL com parâmetros, primeira linha e quantidade máxima de registros sem definição
     * @param cn Conexão com o banco de dados
     * @param sqlSelect Query a ser executada no banco de dados
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @return Retorna lista de tuples com os resultados
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static List<Object[]> query(Connection cn, String sqlSelect, Object[] parameters) throws SQLException{
        // firstRow 1 with count -1 returns every row.
        return query(cn, sqlSelect, parameters, 1, -1);
    }
    /**
     * Chama o método  query com conexão, query SQL com parâmetros de tipo definido, primeira linha e quantidade máxima de registros sem definição
     * @param cn Conexão com o banco de dados
     * @param sqlSelect Query a ser executada no banco de dados
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @param parametersTypes Tipo de dados de cada parâmetro. Recomendado que seja setado quando a consulta for em Oracle.
     * If left null, the method will try to determine a proper conversion by examining the type of the parameter. 
     * If the value is a date, it is converted to a java.sql.Timestamp; other types are passed as objects. 
     * Under very rare circumstances, the method call may fail because the system failed to correctly determine a value.
     * @return Retorna lista de tuples com os resultados
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static List<Object[]> query(Connection cn, String sqlSelect, Object[] parameters, int[] parametersTypes) throws SQLException{
        return query(cn, sqlSelect, parameters, parametersTypes, 1, -1);
    }
    /**
     * Chama o método  query com conexão, query SQL com parâmetros, primeira linha e quantidade máxima de registros definidos
     * @param cn Conexão com o banco de dados
     * @param sqlSelect Query a ser executada no banco de dados
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @param firstRow Primeira linha a ser retornada
     * @param count Numero de linhas após a definida em firstRow a serem retornadas
     * @return Retorna lista de tuples com os resultados
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static List<Object[]> query(Connection cn, String sqlSelect, Object[] parameters, int firstRow, int count) throws SQLException{
        return query(cn, sqlSelect, parameters, null, firstRow, count);
    }
    /**
     * Chama o método  query com conexão, query SQL com parâmetros de tipo definido, primeira linha e quantidade máxima de registros definidos
     * @param cn Conexão com o banco de dados
     * @param sqlSelect Query a ser executada no banco de dados
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @param parametersTypes Tipo de dados de cada parâmetro. Recomendado que seja setado quando a consulta for em Oracle.
     * If left null, the method will try to determine a proper conversion by examining the type of the parameter. 
     * If the value is a date, it is converted to a java.sql.Timestamp; other types are passed as objects. 
     * Under very rare circumstances, the method call may fail because the system failed to correctly determine a value.
     * @param firstRow Primeira linha a ser retornada
     * @param count Numero de linhas após a definida em firstRow a serem retornadas
     * @return Retorna lista de tuples com os resultados
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static List<Object[]> query(Connection cn, String sqlSelect, Object[] parameters, int[] parametersTypes, int firstRow, int count) throws SQLException{
        return query(cn, sqlSelect, null, parameters, parametersTypes, firstRow, count);
    }
    /**
     * Chama o método  query com conexão, query SQL com parâmetros, primeira linha e quantidade máxima de registros definidos e nome das colunas
     * @param cn Conexão com o banco de dados
     * @param sqlSelect Query a ser executada no banco de dados
     * @param columns Lista com o nome das colunas que serão usadas para gerar a lista
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @param firstRow Primeira linha a ser retornada
     * @param count Numero de linhas após a definida em firstRow a serem retornadas
     * @return Retorna lista de tuples com os resultados
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static List<Object[]> query(Connection cn, String sqlSelect, String[] columns, Object[] parameters, int firstRow, int count) throws SQLException{
        return query(cn, sqlSelect, columns, parameters, null, firstRow, count);
    }
    
    /* Exclusiva para bases Oracle: duplica a lista de parâmetros (e a de tipos, se informada)
     * antes de executar a consulta, devolvendo todas as linhas retornadas.
     */
    public static List<Object[]> paginationQuery(Connection cn, String sqlSelect, String[] columns, Object[] parameters, int[] parametersTypes) throws SQLException{
        
        // When the driver is not Oracle, this logs and throws before any statement is prepared.
        if (!isOracle(cn)) {
            String errorMessage = "Este procedimento é exclusivo para bases ORACLE!";
            LoggerFactory.getLogger("techne").error(errorMessage);
            throw new TechneException(errorMessage);
        }
        
        // The SQL given here is expected to use the caller's placeholders twice in a row: [a, b]
        // becomes [a, b, a, b]. The types array, when given, is doubled the same way so positions
        // stay aligned. No paging is applied; every row is returned.
        if (parameters != null) {
            Object[] tempParams = Arrays.copyOf(parameters, parameters.length * 2);;
            for (int i = parameters.length; i < tempParams.length; i++) {
                tempParams[i] = parameters[i - parameters.length];
            }

            parameters = tempParams;
        }

        if(parametersTypes != null) {
            int[] tempParamsTypes = Arrays.copyOf(parametersTypes, parametersTypes.length * 2);;
            for (int i = parametersTypes.length; i < tempParamsTypes.length; i++) {
                tempParamsTypes[i] = parametersTypes[i - parametersTypes.length];
            }

            parametersTypes = tempParamsTypes;
        }

        final List<Object[]> records = new ArrayList<>();
        
        PreparedStatement st;
        if(parametersTypes != null){
            st = createPreparedStatement(cn, sqlSelect, parameters, parametersTypes);
        } else {
            st = createPreparedStatement(cn, sqlSelect, parameters);
        }
        
		// From here on, the statement is closed by this block on every path.
		try (st) {			
            ResultSet rs;
			try {
				rs = st.executeQuery();
			}
			catch (SQLException ex) {
				LoggerFactory.getLogger("techne").warn(String.format("Problema na execução da consulta:%nParameters: %s%nSQL: %s", JsonLib.toJson(parameters, false), sqlSelect), ex);
				throw ex;
			}
			try (rs) {
				if (columns == null) {
					int columnCount = rs.getMetaData().getColumnCount();
					
					while (rs.next()) {
						Object[] record = new Object[columnCount];
						for (int i=0; i<columnCount; i++) {
							record[i] = rs.getObject(i+1);
						}
						records.add(record);
					}
				}
				else {
                    int columnCount = columns.length;
					
					while (rs.next()) {
						Object[] record = new Object[columnCount];
                        for(int i = 0; i < columnCount; i++) {
                            try {
                                record[i] = rs.getObject(columns[i]);
                            } catch(SQLException ex) {
                                throw new SQLException(String.format("Coluna '%s' não encontrada em %s", columns[i], sqlSelect), ex);
                            }
                        }
						records.add(record);
					}
				}
			}
		}  
        
        return records;
    }
    
    /**
     * Chama o método  query com conexão, query SQL com parâmetros, primeira linha e quantidade máxima de registros definidos, nome, tipo e valores das colunas
     * @param cn Conexão com o banco de dados
     * @param sqlSelect Query a ser executada no banco de dados
     * @param columns Lista com o nome das colunas que serão usadas para gerar a lista
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @param parametersTypes Tipo de dados de cada parâmetro. Recomendado que seja setado quando a consulta for em Oracle.
     * If left null, the method will try to determine a proper conversion by examining the type of the parameter. 
     * If the value is a date, it is converted to a java.sql.Timestamp; other types are passed as objects. 
     * Under very rare circumstances, the method call may fail because the system failed to correctly determine a value.
     * @param firstRow Primeira linha a ser retornada
     * @param count Numero de linhas após a definida em firstRow a serem retornadas
     * @return Retorna lista de tuples com os resultados
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static List<Object[]> query(Connection cn, String sqlSelect, String[] columns, Object[] parameters, int[] parametersTypes, int firstRow, int count) throws SQLException{
        // firstRow is 1-based: 1 is the first row, and any negative value means no lower bound. 0
        // is rejected rather than being given either meaning.
        if(firstRow == 0){
            throw new IllegalArgumentException("Informe firstRow <= 0 para não restringir o primeiro registro (firstRow é 1-based)");
        }
        boolean oracle = isOracle(cn);
        String auxSql;
        Object[] auxParams;
        if(oracle){
            // On Oracle the caller's parameters must be non-null, because they are copied into a
            // list that receives the paging values.
            List<Object> tempParams = new ArrayList<>(Arrays.asList(parameters));
            //Atenção à query: a feature "select a.*, expression_rnum asName" irá adicionar uma coluna com o nome definido em asName.
            auxSql = "SELECT a.*, ROWNUM \"" + ROWNUM + "\" FROM (" + sqlSelect + ") a";
            if(count > 0){
                // The upper bound is exclusive: ROWNUM < start + count. For firstRow 11 and count
                // 10 the bound is 21, keeping rows 1..20. With a negative firstRow and count 5 the
                // bound is 6, keeping rows 1..5. The paging values are appended after the caller's
                // parameters, matching their placeholders, which the wrapper places last.
                auxSql += " WHERE ROWNUM < ?";
                //Ao usar um intervalo, o último registro é definido pelo primeiro + o tamanho
                tempParams.add(((firstRow < 0) ? 1 : firstRow) + count);
            }

            // The lower bound filters on the aliased column of the inner query, whose values are
            // already fixed, not on ROWNUM of the outer query. In the example above, firstRow 11
            // then keeps rows 11..20. firstRow 1 still adds this filter.
            if(firstRow > 0){
                auxSql = "SELECT * FROM (" + auxSql + ") " +
                        "WHERE \"" + ROWNUM + "\" >= ?";
                //Ao usar um intervalo, o primeiro registro é propriamente informado
                tempParams.add(firstRow);
            }
            
            auxParams = tempParams.toArray();
            if(parametersTypes != null){
                // Types are padded to the new parameter count, and the added paging parameters are
                // typed NUMERIC. Two caller types with both bounds give [t0, t1, NUMERIC,
                // NUMERIC]. When parametersTypes is null the appended Integers are bound untyped.
                int[] tempParamsTypes = Arrays.copyOf(parametersTypes, auxParams.length);;
                for (int i = parametersTypes.length; i < auxParams.length; i++) {
                    tempParamsTypes[i] = java.sql.Types.NUMERIC;
                }
                
                parametersTypes = tempParamsTypes;
            }
        } else {
            auxSql = sqlSelect;
            auxParams = parameters;
        }

        List<Object[]> records = new ArrayList<Object[]>();
        
        PreparedStatement st;
        if(parametersTypes != null){
            st = createPreparedStatement(cn, auxSql, auxParams, parametersTypes);
        } else {
            st = createPreparedStatement(cn, auxSql, auxParams);
        }
        try (st) {			
            ResultSet rs;
            try {
                rs = st.executeQuery();
            }
            catch (SQLException ex) {
                // The logged parameters include the appended paging values.
                LoggerFactory.getLogger("techne").warn(String.format("Problema na execução da consulta:%nParameters: %s%nSQL: %s", JsonLib.toJson(auxParams, false), auxSql), ex);
                throw ex;
            }
            try (rs) {
                if (columns == null) {
                    int columnCount = rs.getMetaData().getColumnCount();
                    if(oracle)
                        columnCount--; //Oracle devolve também a coluna de rownum
                    while (rs.next()) {
                        Object[] record = new Object[columnCount];
                        for (int i=0; i<columnCount; i++) {
                            record[i] = rs.getObject(i+1);
                        }
                        records.add(record);
                    }
                }
                else {
                    // With explicit column names, values are fetched by name, so the row-number
                    // column is never read and needs no adjustment.
                    int columnCount = columns.length;
                    while (rs.next()) {
                        Object[] record = new Object[columnCount];
                        for(int i = 0; i < columnCount; i++) {
                            try {
                                record[i] = rs.getObject(columns[i]);
                            } catch(SQLException ex) {
                                // Building this message runs another query on cn to find the
                                // schema.
                                throw new SQLException(String.format("Coluna '%s' não encontrada em %s no schema %s", columns[i], sqlSelect, getCurrentSchema(cn)), ex);
                            }
                        }
                        records.add(record);
                    }
                }
            }
        }    

        // Other databases return the whole result, which is then paged in memory with the same
        // 1-based rules. With 25 rows, firstRow 11 and count 10 give subList(10, 20). With 15 rows
        // they give subList(10, 15). A firstRow past the end gives an empty list.
        if(!oracle){
            int start = (firstRow > 0) ? firstRow - 1 : 0;
            if(start > records.size()){
                start = records.size();
            }
            // A count <= 0 takes everything from start to the end.
            int endExcl = start + ((count > 0) ? count : records.size());

            if(endExcl > records.size()){
                endExcl = records.size();
            }

            // The result is a view backed by the full list, so the rows not returned stay
            // referenced while it is held.
            records = records.subList(start, endExcl);
        }
        
        return records;
    }
    
    /**
     * Chama o método  query com conexão, query SQL com parâmetros, classe de retorno, primeira linha e quantidade máxima de registros sem definição
     * @param <T> Tipo do retorno
     * @param cn Conexão com o banco de dados
	 * @param c Classe de retorno
     * @param sql Query a ser executada no banco de dados
     * @param parameters Valores a serem usados na query SQL
     * @return Lista de objetos instanciados com resultados
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
	public static <T> List<T> query(Connection cn, final Class<T> c, String sql, Object... parameters) throws SQLException {
		return query(cn, c, 1, -1, sql, parameters);
	}
    /**
     * Chama o método  query com conexão, query SQL com parâmetros, classe de retorno, primeira linha e quantidade máxima de registros definidos
     * @param <T> Tipo do retorno
     * @param cn Conexão com o banco de dados
	 * @param c Classe de retorno
     * @param sql Query a ser executada no banco de dados
     * @param parameters Valores a serem usados na query SQL
     * @param firstRow Primeira linha a ser retornada
     * @param count Numero de linhas após a definida em firstRow a serem retornadas
     * @return Lista de objetos instanciados com resultados
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
	public static <T> List<T> query(Connection cn, final Class<T> c, int firstRow, int count, String sql, Object... parameters) throws SQLException {
		Constructor<T> ctor;
        try {
            ctor = c.getConstructor(Object[].class);
        } catch (NoSuchMethodException ex) {
            throw new RuntimeException(ex);
        }
        
		ArrayList<T> list = new ArrayList<>();
		// Records come from the 1-based paging query, so on Oracle without column names the
		// row-number column is already dropped.
		for (Object[] rec : query(cn, sql, parameters, firstRow, count)) {
			try {
				// Same varargs wrapping as above: each record becomes the single Object[]
				// argument.
				list.add(ctor.newInstance(new Object[]{rec}));
			} catch (InstantiationException | IllegalAccessException | InvocationTargetException ex) {
				throw new RuntimeException(ex);
			}
		}
		return list;
	}

    /** 
     * Chama o método queryFirstRow com conexão, query SQL com parâmetros e tipo de dados 
     * @param cn Conexão com o banco de dados
     * @param sql Query a ser executada no banco de dados
     * @param paramTypes Tipo de dados de cada parâmetro. Recomendado que seja setado quando a consulta for em Oracle.
     * If left null, the method will try to determine a proper conversion by examining the type of the parameter. 
     * If the value is a date, it is converted to a java.sql.Timestamp; other types are passed as objects. 
     * Under very rare circumstances, the method call may fail because the system failed to correctly determine a value.
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @return Uma tupla, ou null se não houver linhas
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static Object[] queryFirstRow(Connection cn, String sql, Object[] parameters, int[] paramTypes) throws SQLException{
        return queryFirstRow(cn, sql, null, parameters, paramTypes);
    }
    /**
     * Chama o método queryFirstRow com conexão, query SQL com parâmetros
     * @param cn Conexão com o banco de dados
     * @param sql Query a ser executada no banco de dados
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @return Uma tupla, ou null se não houver linhas
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static Object[] queryFirstRow(Connection cn, String sql, Object[] parameters) throws SQLException{
        return queryFirstRow(cn, sql, null, parameters, null);
    }
    /**
     * Chama o método queryFirstRow com conexão, query SQL com parâmetros, tipo de dados e nome das colunas
     * @param cn Conexão com o banco de dados
     * @param sql Query a ser executada no banco de dados
     * @param columnNames Nome das colunas que serão utilizadas na montagem dos registros
     * @param paramTypes Tipo de dados de cada parâmetro. Recomendado que seja setado quando a consulta for em Oracle.
     * If left null, the method will try to determine a proper conversion by examining the type of the parameter. 
     * If the value is a date, it is converted to a java.sql.Timestamp; other types are passed as objects. 
     * Under very rare circumstances, the method call may fail because the system failed to correctly determine a value.
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @return Uma tupla, ou null se não houver linhas
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static Object[] queryFirstRow(Connection cn, String sql, String[] columnNames, Object[] parameters, int[] paramTypes) throws SQLException{
        try (PreparedStatement st = createPreparedStatement(cn, sql, parameters, paramTypes)) {
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData rsMetaData = rs.getMetaData();
                // Only the first row is read; the rest of the result is closed along with the
                // statement.
                if (rs.next()) {
                    int columnCount;

                    // With columnNames, the tuple has one entry per name, fetched by name in the
                    // order given. Otherwise it holds every column of the result.
                    if(columnNames != null)
                        columnCount = columnNames.length;
                    else
                        columnCount = rsMetaData.getColumnCount();

                    Object[] ret = new Object[columnCount];
                    if(columnNames == null){
                        for (int i=0, n = columnCount; i<n; i++) {
                            ret[i] = rs.getObject(i+1);
                        }   
                    } else {
                        for (int i=0, n = columnCount; i<n; i++) {
                            ret[i] = rs.getObject(columnNames[i]);
                        }
                    }

                    return ret;
                }
            }
         }   
        return null;
    }
    /**
     * Retorna a primeira coluna, de todas as linhas retornadas, na query
     * @param <T> Tipo do retorno
     * @param cn Conexão com o banco de dados
     * @param sql Query a ser executada no banco de dados
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @param c Classe de retorno
     * @return Lista de objetos
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static <T> List<T> queryFirstColumn(Connection cn, String sql, Object[] parameters, Class<T> c) throws SQLException{
        List<T> list = new ArrayList<T>();
        // Uses the 1-based defaults (all rows) and takes rec[0] of each row. On Oracle the
        // row-number column is the one dropped, at the end, so index 0 is still the first selected
        // column.
        List<Object[]> recs = query(cn, sql, parameters);
        
        // Number targets go through DataLib.fixType. Every other class is an unchecked cast, so a
        // wrong c shows up only as a ClassCastException where an element is used.
        if (Number.class.isAssignableFrom(c)) {
            for (Object[] rec : recs) {
                list.add(DataLib.fixType(rec[0], c));
            }
        }
        else {
            for (Object[] rec : recs) {
                list.add((T)rec[0]);
            }
        }
        
        return list;
    }
    /** 
     * Executa uma query sem necessidade de retorno
     * @param cn Conexão com o banco de dados
     * @param sql Query a ser executada
     * @return Retorna TRUE se alguma linha foi afetada
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static boolean exec(Connection cn, String sql) throws SQLException{
        return exec(cn, sql, new Object[0]);
    }
    /** 
     * Executa uma query sem necessidade de retorno
     * @param cn Conexão com o banco de dados
     * @param sql Query a ser executada
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @return Retorna TRUE se alguma linha foi afetada
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static boolean exec(Connection cn, String sql, Object[] parameters) throws SQLException{
        
    	if(isSqlServer(cn)) {
    		sql = "set nocount off " + sql;
    	}

        try (PreparedStatement st = createPreparedStatement(cn, sql, parameters)) {
            // True only when at least one row was affected. A statement that touches no rows
            // returns false, not an error.
            return st.executeUpdate() > 0;
        } catch (SQLException ex) {
            System.err.printf("Erro no comando: %s - %s%n", sql, Arrays.toString(parameters));
            ex.printStackTrace();
            throw ex;
        }
    }
    
    /** 
     * Executa uma query sem necessidade de retorno (preparada para procedures com parâmetros de saída).
     * @param cn Conexão com o banco de dados
     * @param sql Query a ser executada
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @param outParam Array com indicação de parâmetros de saída
     * @param paramTypes Array contendo os tipos dos parâmetros
     * @return Sempre TRUE
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static boolean exec(Connection cn, String sql, Object[] parameters, boolean[] outParam, int[] paramTypes) throws SQLException{
        if (LOGGER.isTraceEnabled(CRONOSDB)) {
            String sqlFormat = sql.replace("?", "{}");
            LOGGER.trace(CRONOSDB, sqlFormat, parameters);
        }          
        try (CallableStatement st = cn.prepareCall(sql)) {
            setParameters(st, parameters, paramTypes);

            // outParam, when given, must be at least as long as parameters. paramTypes must hold
            // the SQL type of each out position. Registration happens after the inputs are bound.
            for (int i = 0; i < parameters.length; i++) {
                if (outParam != null && outParam[i]) {
                    st.registerOutParameter(i + 1, paramTypes[i]);
                }
            }

            boolean hasResults = st.execute();
            // Out values are written back into the caller's parameters array at the out positions.
            // This only happens when execute reported no result set first.
            if (!hasResults && outParam != null) {
                for (int i = 0; i < parameters.length; i++) {
                    if (outParam[i]) {
                        parameters[i] = st.getObject(i + 1);
                    }
                }
            }
        }

        // Always true; results travel back through the parameters array.
        return true;
    }     
    /**
     * Executa a query e retorna o primeiro campo da primeira linha do resultado
     * @param cn Conexão com o banco de dados
     * @param sql Query a ser executada no banco de dados
     * @return É o 1º campo do recordset como um objeto
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static Object execScalar(Connection cn, String sql) throws SQLException{
        return execScalar(cn, sql, new Object[0]);
    }
    /**
     * Executa a query e retorna o primeiro campo da primeira linha do resultado
     * @param cn Conexão com o banco de dados
     * @param sql Query a ser executada no banco de dados
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @return É o 1º campo do recordset como um objeto
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static Object execScalar(Connection cn, String sql, Object[] parameters) throws SQLException{
        Object[] rec = queryFirstRow(cn, sql, parameters);
        return rec != null ? rec[0] : null;    
    }
    /** 
     * Executa a query e retorna o primeiro campo da primeira linha do resultado
     * @param cn Conexão com o banco de dados
     * @param sql Query a ser executada no banco de dados
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @param paramTypes Tipo de dados de cada parâmetro. Recomendado que seja setado quando a consulta for em Oracle.
     * If left null, the method will try to determine a proper conversion by examining the type of the parameter. 
     * If the value is a date, it is converted to a java.sql.Timestamp; other types are passed as objects. 
     * Under very rare circumstances, the method call may fail because the system failed to correctly determine a value.
     * @return É o 1º campo do recordset como um objeto
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static Object execScalar(Connection cn, String sql, Object[] parameters, int[] paramTypes) throws SQLException{
        Object[] rec = queryFirstRow(cn, sql, parameters, paramTypes);
        return rec != null ? rec[0] : null;    
    }
    
    // begin preparedstatements
    /**
     * Procedimento usado para preparar um statement com os parâmetros informados
     * @param cn Conexão com o banco de dados
     * @param sql Query a ser executada no banco de dados
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @param parametersTypes Tipo de dados de cada parâmetro. Recomendado que seja setado quando a consulta for em Oracle.
     * If left null, the method will try to determine a proper conversion by examining the type of the parameter. 
     * If the value is a date, it is converted to a java.sql.Timestamp; other types are passed as objects. 
     * Under very rare circumstances, the method call may fail because the system failed to correctly determine a value.
     * @return O statement, convertido e preparado para futuros atributos.
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static PreparedStatement createPreparedStatement(Connection cn, String sql, Object[] parameters, int[] parametersTypes) throws SQLException{ 
        // Trace output is gated on the CRONOSDB marker, so the SQL is only reformatted when that
        // level is enabled.
        if (LOGGER.isTraceEnabled(CRONOSDB)) {
            String sqlFormat = sql.replace("?", "{}");
            LOGGER.trace(CRONOSDB, sqlFormat, parameters);
        }  
    	// The statement is returned open; the caller owns it and must close it.
    	PreparedStatement st = cn.prepareStatement(sql);
        try {
            setParameters(st, parameters, parametersTypes);
        } catch (SQLException | RuntimeException ex) {
            st.close();
            throw ex;
        }
        return st; 
    }
    /**
     * Procedimento usado para preparar um statement com os parâmetros informados
     * @param cn Conexão com o banco de dados
     * @param sql Query a ser executada no banco de dados
     * @param parameters Lista de parâmetros que contém os valores a serem usados na query SQL
     * @return O statement, convertido e preparado para futuros atributos.
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    public static PreparedStatement createPreparedStatement(Connection cn, String sql, Object[] parameters) throws SQLException{
        return createPreparedStatement(cn, sql, parameters, null);
    }
    // Binds the values untyped, by the same rules as setParameters without types, then queues the
    // row. Executing the batch is left to the caller.
    public static void addBatch(PreparedStatement st, Object[] parameters) throws SQLException {
        setParameters(st, parameters, null);
        st.addBatch();
    }
    
    /**
     * Procedimento privado que seta a lista de parâmetros em um statement preparado
     * @param statement Statement a ser preenchido com os parâmetros
     * @param parameters Parâmetros que serão usados no statement
     * @param paramTypes Tipo de dados de cada parâmetro. Recomendado que seja setado quando a consulta for em Oracle.
     * @throws SQLException Exceção nativa do driver de conexão com o banco de dados
     */
    private static void setParameters(PreparedStatement statement, Object[] parameters, int[] paramTypes) throws SQLException {
        for (int i = 0; i < parameters.length; i++) {
            if (paramTypes == null) {
                if (parameters[i] != null) {
                    // Without types, an Object[] argument is replaced by its first element, and the
                    // replacement is written back into the caller's array. It must have at least
                    // one element. Primitive arrays such as byte[] are bound whole.
                    if (parameters[i] instanceof Object[]) parameters[i] = ((Object[])parameters[i])[0];
                    // Every java.util.Date, including the java.sql subclasses, is bound as a
                    // Timestamp carrying its milliseconds.
                    if (parameters[i] instanceof Date) {
                        Timestamp ts = new Timestamp(((Date) parameters[i]).getTime());
                        statement.setTimestamp(i + 1, ts);
                    }
                    else {
                        // demais tipos: o setObject faz a conversão
                        statement.setObject(i + 1, parameters[i]);
                    }
                }
                else {
                    // tentar inferir o tipo
                    try {
                        // A null without a declared type is bound through setObject. If the driver
                        // refuses it, this becomes a RuntimeException.
                        statement.setObject(i + 1, null);
                    }
                    catch (SQLException e) {
                        throw new RuntimeException("Não foi possível inferir o tipo de dado para parâmetro null da consulta efetuada.", e);
                    }
                }
            }
            else {
                // This runs on each iteration: when both arrays are non-empty, their lengths must
                // match.
                if (parameters.length > 0 && paramTypes.length > 0 && parameters.length != paramTypes.length)
                    throw new RuntimeException("Lista de parâmetros e lista de tipos dos parâmetros com tamanhos diferentes.");
            
                if (parameters[i] != null) {
                    // DATE and TIMESTAMP are both bound as a Timestamp, so a DATE parameter
                    // carries the time of day too.
                    if (paramTypes[i] == java.sql.Types.DATE || paramTypes[i] == java.sql.Types.TIMESTAMP) {
                        if (parameters[i] instanceof Date) {
                            Timestamp ts = new Timestamp(((Date) parameters[i]).getTime());
                            statement.setTimestamp(i + 1, ts);
                        }
                        else {
                            // valor não é Date: converte String (ou primeiro item do array) para Timestamp
                            Timestamp ts = null;
                            // Arrays use their first element: a non-empty String is parsed with
                            // StrLib.parseInvariantDate and a Date is converted. Anything else,
                            // including an empty string, becomes null.
                            if (parameters[i].getClass().isArray()) {
                                if (((Object[])parameters[i])[0] instanceof String && !"".equals(((Object[])parameters[i])[0]) )
                                    ts = new Timestamp(StrLib.parseInvariantDate((String)((Object[])parameters[i])[0]).getTime());
                                else if (((Object[])parameters[i])[0] instanceof Date && ((Object[])parameters[i])[0] != null)
                                    ts = new Timestamp(((Date)((Object[])parameters[i])[0]).getTime());
                                else statement.setNull(i + 1, paramTypes[i]);
                            }
                            else if (parameters[i] instanceof String) {
                                // The string must be in a format StrLib.parseInvariantDate
                                // accepts.
                                ts = new Timestamp(StrLib.parseInvariantDate((String) parameters[i]).getTime());
                            }
                            else if (parameters[i] != null) {
                                statement.setObject(i + 1, parameters[i], paramTypes[i]);
                                continue;
                            } else {
                                statement.setNull(i + 1, paramTypes[i]);
                            }
                            // This runs on every other branch. Where setNull ran, ts is still null,
                            // and the parameter is bound as a null Timestamp.
                            statement.setTimestamp(i + 1, ts);
                        }
                    }
                    else if (paramTypes[i] == java.sql.Types.CLOB) {
                        statement.setObject(i + 1, parameters[i]);
                    }
                    // 10000, 10001 e 10002 são tipos de array tratados por OracleSpecific
                    else if (parameters[i] instanceof Object[]) {
                        // Array arguments with an array type go whole to OracleSpecific. With any
                        // other type, only the first element is bound, using that type.
                        if (paramTypes[i] == DataLib.ARRAY_NUMBER || paramTypes[i] == DataLib.ARRAY_VARCHAR || paramTypes[i] == DataLib.ARRAY_DATE || paramTypes[i] == java.sql.Types.ARRAY){
                            OracleSpecific.setArray(statement, i + 1, parameters[i], paramTypes[i]);
                        }
                        else {
                            statement.setObject(i + 1, ((Object[])parameters[i])[0], paramTypes[i]);
                        }
                    }
                    else if (paramTypes[i] == DataLib.ARRAY_NUMBER || paramTypes[i] == DataLib.ARRAY_VARCHAR || paramTypes[i] == DataLib.ARRAY_DATE || paramTypes[i] == java.sql.Types.ARRAY) {
                        OracleSpecific.setArray(statement, i + 1, parameters[i], paramTypes[i]);
                    }
                    else {
                        statement.setObject(i + 1, parameters[i], paramTypes[i]);
                    }
                }
                else {
                    // Null TIME, TIMESTAMP and DATE values are all bound through setTimestamp.
                    // Null arrays go to OracleSpecific with ARRAY as the SQL type.
                    if (paramTypes[i] == java.sql.Types.TIME || paramTypes[i] == java.sql.Types.TIMESTAMP || paramTypes[i] == java.sql.Types.DATE) statement.setTimestamp(i + 1, null);
                    else if (paramTypes[i] == DataLib.ARRAY_NUMBER || paramTypes[i] == DataLib.ARRAY_VARCHAR || paramTypes[i] == DataLib.ARRAY_DATE || paramTypes[i] == java.sql.Types.ARRAY) OracleSpecific.setNull(statement, i + 1, java.sql.Types.ARRAY, paramTypes[i]);
                    else statement.setNull(i + 1, paramTypes[i]);
                }
            }
        }
    }
    // end preparedstatements
    
    // comandos de verificação de driver
    public static boolean isOracle(Connection cn) throws SQLException{ 
        // Each check reads the driver name from the metadata on every call. Oracle matches a
        // case-sensitive prefix, SQL Server a case-insensitive substring, and H2 a
        // case-insensitive prefix.
        return cn.getMetaData().getDriverName().startsWith("Oracle"); 
    }
    public static boolean isSqlServer(Connection cn) throws SQLException{ 
    	return cn.getMetaData().getDriverName().toLowerCase().contains("sql server"); 
    }
    public static boolean isH2(Connection cn) throws SQLException {
        return cn.getMetaData().getDriverName().toLowerCase().startsWith("h2");
    }
    // On Oracle the schema is taken to be the user name. SQL Server and H2 ask the server; any
    // other driver gives null.
    public static String getCurrentSchema(Connection conn) throws SQLException {
        String schemaName = null;
        Statement st = conn.createStatement();
        ResultSet rs = null;
        try {
        if (isOracle(conn)) {
            schemaName = conn.getMetaData().getUserName();
        } else if(isSqlServer(conn)) {
            rs = st.executeQuery("SELECT SCHEMA_NAME()");
            rs.next();
            schemaName = rs.getString(1);
        } else if(isH2(conn)) {
            rs = st.executeQuery("SELECT SCHEMA()");
            rs.next();
            schemaName = rs.getString(1);
        }
        
        } finally {
            // Both are closed on every path. The helpers log close failures instead of throwing.
            closeStatement(st);
            closeResultSet(rs);
        }
        return schemaName;
    }

    public static void closeResultSet(ResultSet res) {
        try {
            if (res != null) {
                res.close();
            }
        } catch (java.sql.SQLException e) {
            writeMessage(e, "ConnectionBase: Erro ao executar closeResultSet()");
        }
    }
    
    public static void closeStatement(Statement stm) {
        try {
            if (stm != null) {
                stm.close();
            }
        } catch (java.sql.SQLException e) {
            writeMessage(e, "ConnectionBase: Erro ao executar closeStatement()");
        }
    }
    
    public static void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (java.sql.SQLException e) {
            writeMessage(e, "ConnectionBase: Erro ao executar closeConnection()");
        }
    }
    
    public static void commitConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.commit();
            }
        } catch (java.sql.SQLException e) {
            writeMessage(e, "ConnectionBase: Erro ao executar commitConnection()");
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Finaliza a conexão, executando um commit antes de fechá-la.
     * 
     * @param conn Conexão a ser finalizada.
     */
    static public void finalizeConnection(Connection conn) {
        // Null and already-closed connections are ignored. The commit comes first so work done
        // with auto-commit off is kept. A failure in either step is only written to stderr.
        if (conn == null) {
            return;
        }
        
        try {
            if (!conn.isClosed()) {
                try {
                    conn.commit();
                } finally {
                    conn.close();
                }
            }
        }
        catch (java.sql.SQLException e) {
            writeMessage(e, "ConnectionBase: Erro ao executar finalizeConnection()");
        }
        
    }
    
    /**
     * Imprime, na saída de erro padrão (stderr), a mensagem de erro enviada.
     * 
     * @param e Exceção a ser impressa
     * @param message Mensagem de erro a ser mostrada.
     */
    static public void writeMessage(Exception e, String message) {
        System.err.println("*** Error: " + message + ". ***");
        e.printStackTrace(System.err);
    }

    @Override
    public void close() throws SQLException {
        // Closing is refused while work is pending or a rollback is marked, and the connection
        // then stays open. Call commit or rollback first.
        if (rollback || executed) {
            // não fecha com execução pendente de commit ou com rollback marcado
            throw new RuntimeException();
        }

        if (!cn.isClosed()) {
            cn.close();
        }
    }

    public void commit() throws SQLException {
        // A marked rollback blocks commit; only rollback() clears the mark.
        if (rollback) {
            throw new RuntimeException();
        }
        cn.commit();
        // A successful commit clears the pending flag. If cn.commit throws, the flag stays set.
        executed = false;
    }

    public void rollback() throws SQLException {
        // Both flags are cleared only after the database rollback succeeds.
        cn.rollback();
        executed = false;
        rollback = false;
    }
    
    /**
     * Indica execução pendente de commit ou rollback; enquanto marcada, close() lança exceção.
     */
    private boolean executed = false;
    // This is a flag only; nothing in this class sets it except setExecuted.
    public boolean isExecuted() {
        return executed;
    }
    
    public void setExecuted() {
        executed = true;
    }
    
    private boolean rollback = false;
    public boolean isRollback() {
        return rollback;
    }
        
    public void setRollback() {
        rollback = true;
    }
    
    private Connection cn;
    protected void setConnection(Connection cn) {
        this.cn = cn;
    }

    protected void setConnection(ConnectionBase db) {
        // Both objects then share one Connection, so closing or committing through one affects the
        // other.
        cn = db.cn;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return cn.getMetaData();
    }
    
    // Alias for the Oracle row-number column. It contains spaces, so the SQL always quotes it,
    // which also makes it case-sensitive.
    private static final String ROWNUM = "_ rnum _";

    public static class Converter {

        /**
         * Malformed input makes UUID.fromString throw IllegalArgumentException.
         */
        static public final StrLib.ItemConverter<String, UUID> TO_UUID = new StrLib.ItemConverter<String, UUID>() {
            @Override
            public UUID convert(String item) {
                return UUID.fromString(item);
            }
        };

    }

    
}
