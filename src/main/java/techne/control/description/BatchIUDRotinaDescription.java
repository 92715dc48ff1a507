/*
 * Runs one stored procedure over a batch of client records for deletes, updates and inserts, all
 * inside one savepoint, so a failing record undoes every operation of the request. The constructor
 * resolves the procedure's signature once through the security connection. handleRequest then
 * calls execProcedure for each operation. execProcedure checks authorization, maps each record
 * onto the procedure's IN arguments with getValues and, for updates and deletes, uses
 * verifyOriginal to compare the client's original values with the row now in the database before
 * executing. The lists built by fillVerifiableArguments and getClientVerifiableValues are both
 * ordered by index into fields, which lets verifyOriginal compare them position by position.
 */
package techne.control.description;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.ArrayLib;
import techne.Globals;
import techne.StrLib;
import techne.TechneException;
import techne.control.description.parameter.BatchRotinaParameters;
import techne.control.description.parameter.IBatchIUDParameters;
import techne.control.description.response.BatchError;
import techne.control.description.response.QueryableBatchIUDResponse;
import techne.control.impl.Manager;
import techne.data.ArgumentMetaData;
import techne.data.StoredProcedureExecuter;
import techne.data.description.ApplicationDescription;
import techne.library.Predicate;
import techne.library.TechneCollections;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.security.TechnePrincipal;

/**
 * Esta rotina deve ter:
 * parâmetro 'operacao' : tipo char(1): 'D' - deleção, 'U' - atualização; 'I' - inclusão;
 *                        significado das operações: 
 *                        - UPDATE: deve atualizar o registro sempre utilizando o parâmetro chave
 *                        - INSERT: deve fazer o insert normal ou, se existir, um update utilizando o parâmetro chave como 'where'
 *                        - DELETE: deve excluir o registro utilizando o parâmetro chave como 'where'
 * parâmetro com o nome 'operacao' : tipo char(1), significado: 'D' - deleção, 'U' - atualização; 'I' - inclusão
 * parâmetro com o nome 'paramList': receberá a lista de parâmetros
 * 
 * Ex.:
 * create or replace procedure w_s_int_teste (i_operacao char(1), i_cod integer, i_descricao varchar)
 * 
 */

/**
 * Esta rotina tem outro mecanismo de transação, que permite um rollback em caso de algum problema em qualquer registro; as operações de salvamento
 * recebem um conjunto de registros e este é feito por meio de uma única transação, afetando todos os registros ou nenhum.
 *
 */
public class BatchIUDRotinaDescription extends ControlJsonDescription<IBatchIUDParameters> implements IBatchIUDDescription
{

	// ================================================================================================================
	//    Atributos
	// ================================================================================================================
	// Variáveis de classe.
	// ----------------------------------------------------------------------------------------------------------------
	private final static Logger LOGGER =
		LoggerFactory.getLogger( BatchIUDRotinaDescription.class.getName() );
	// ----------------------------------------------------------------------------------------------------------------

	// Variáveis de instância.
	// ------------------------------------------------------------------------ ----------------------------------------
	private String application;
	/**
	 * Column names of every record, in the same order as each record's elements. IN arguments are
	 * matched against these names ignoring case, and the whole array is passed as the value of the
	 * list argument.
	 */
	private String valueProvider[];
	private final String rotina;
	private final String rotinaGrupo;
	private final String rotinaSistema;
	/**
	 * Name of the IN argument that receives the operation letter "D", "U" or "I"; it is matched
	 * ignoring case.
	 */
	private final String paramOperacao;
	/**
	 * Name of the IN argument that receives the valueProvider array instead of a value taken from
	 * the record.
	 */
	private final String paramParamList;
	private final boolean enableInsert;
	private final boolean enableUpdate;
	private final boolean enableDelete;
	private final String securityName;
	/**
	 * Procedure resolved once in the constructor. Its argument metadata sets the layout of every
	 * parameter row, and its OUT names are checked by isIdFieldOut.
	 */
	private final StoredProcedureExecuter procedure;
	/**
	 * Supplies idField and reads the current database row for concurrency checks; when null,
	 * createRequestParameters reports zero query parameters.
	 */
	private final IQueryDescription queryDescription;
	/**
	 * Field descriptions that link procedure arguments to the columns checked for concurrent
	 * changes; a field's position in this array fixes its position in every list of verifiable
	 * values.
	 */
	private final Manager.Field fields[];
	// ----------------------------------------------------------------------------------------------------------------
	//    Atributos
	// ================================================================================================================

	// ================================================================================================================
	//    Construtor
	// ================================================================================================================
	public BatchIUDRotinaDescription( String application, String valueProvider[], String rotina,
		String rotinaGrupo, String rotinaSistema,
		String paramOperacao, String paramParamList,
		boolean enableInsert, boolean enableUpdate, boolean enableDelete,
		IQueryDescription queryDescription, Manager.Field fields[]
	)
	{
		this.application = application;
		this.valueProvider = valueProvider;
		this.rotina = rotina;
		this.rotinaGrupo = rotinaGrupo;
		this.rotinaSistema = rotinaSistema;
		this.paramOperacao = paramOperacao;
		this.paramParamList = paramParamList;
		this.enableDelete = enableDelete;
		this.enableInsert = enableInsert;
		this.enableUpdate = enableUpdate;
		this.queryDescription = queryDescription;
		this.fields = fields;

		// The application's security name is fixed here and reused for the procedure lookup and
		// for every authorization check in execProcedure.
		ApplicationDescription applicationDescription =
			ApplicationDescription.getApplication( application );
		this.securityName = applicationDescription.getSecurityName();

		StoredProcedureExecuter procedure = null;
		try
		{
			ISecurityConnection cnSec = ContextSecurityConnection.get();
			// A non-blank rotinaSistema selects the system under which the method signature is
			// looked up; otherwise the security name is used.
			if( rotinaSistema != null && !"".equals( rotinaSistema.trim() ) )
			{
				String methodSignature = cnSec.queryMethodFile( this.rotinaSistema, rotinaGrupo, rotina );
				procedure = StoredProcedureExecuter.create( this.rotinaSistema, methodSignature );
			}
			else
			{
				String methodSignature = cnSec.queryMethodFile( securityName, rotinaGrupo, rotina );
				procedure = StoredProcedureExecuter.create( securityName, methodSignature );
			}
		}
		catch( SQLException e )
		{
			// A failed signature lookup surfaces as an unchecked exception, so the description
			// cannot be built without a resolvable procedure.
			throw new RuntimeException( e );
		}
		this.procedure = procedure;
	}
	// ================================================================================================================
	//    Construtor
	// ================================================================================================================

	// ================================================================================================================
	//    Métodos
	// ================================================================================================================
	@Override
	public IBatchIUDParameters createRequestParameters( DescriptionInput input )
	{
		// The parameters object receives the number of record columns, the number of query
		// parameters and the flags that say which operations the client may send.
		return new BatchRotinaParameters(
			input, this.valueProvider.length,
			this.queryDescription != null ?
				this.queryDescription.getParameterCount( null) :
				0,
			enableInsert, enableUpdate, enableDelete
		);
	}

	/**
	 * Runs deletes, then updates, then inserts on the request connection, stopping at the first
	 * batch that returns an error. The savepoint taken before any work lets the finally block undo
	 * every batch whenever error is set, whether by a failing record or by a caught exception. On
	 * success nothing is rolled back here, and the response only reports true.
	 */
	@Override
	public QueryableBatchIUDResponse handleRequest( IBatchIUDParameters p )
	{
		BatchRotinaParameters parameters = (BatchRotinaParameters) p;
		Connection cn = null;
		Savepoint save = null;
		BatchError error = null;

		try
		{
			cn = Globals.getRequestConnection( this.application );
			save = cn.setSavepoint();

			BatchRotinaParameters.BatchParams params = parameters.getParameters();
			if( !params.delete.isEmpty() )
			{
				error = execProcedure( params, params.delete, "D", cn );
				if( error != null )
				{
					return new QueryableBatchIUDResponse( error );
				}
			}
			if( !params.update.isEmpty() )
			{
				error = execProcedure( params, params.update, "U", cn );
				if( error != null )
				{
					return new QueryableBatchIUDResponse( error );
				}
			}
			if( !params.insert.isEmpty() )
			{
				error = execProcedure( params, params.insert, "I", cn );
				if( error != null )
				{
					return new QueryableBatchIUDResponse( error );
				}
			}
		}
		catch( TechneException e )
		{
			// TechneException is unchecked, since getValues throws it without declaring it. It is
			// raised for missing arguments, unparsable values or a missing idField, and its own
			// message goes to the client.
			e.printStackTrace();
			error = new BatchError( e.getMessage() );
			return new QueryableBatchIUDResponse( error );
		}
		catch( Exception e )
		{
			// Any other failure, including the authorization refusal from execProcedure, gets a
			// fixed message; error is still set, so the finally block rolls back.
			e.printStackTrace();
			error = new BatchError( "Erro ao tentar fazer as operações no banco." );
			return new QueryableBatchIUDResponse( error );
		}
		finally
		{
			if( error != null )
			{
				// Rolling back to the savepoint discards the work of all batches done in this
				// request; a failure of the rollback itself is only printed.
				try{ cn.rollback( save ); }
				catch( Exception e ){ e.printStackTrace(); }
			}
		}
		return new QueryableBatchIUDResponse( true );
	}

	/**
	 * Builds one argument row per record, in the procedure's IN-argument order. The operation
	 * argument gets op, the list argument gets the valueProvider array, and every other argument
	 * takes the record element in the column whose name matches it, converted to the argument's
	 * SQL type. Example: with valueProvider {"cod","descricao"}, IN arguments (operacao, cod,
	 * descricao), record {"5","abc"} and op "U", the row is {"U", "5" typed as cod, "abc" typed as
	 * descricao}. An argument with no matching column throws TechneException.
	 */
	public List<Object[]> getValues( List<String[]> records, String op )
	{
		List<Object[]> values = new ArrayList<Object[]>( records.size() );
		List<Object> parameters;
		int i;

		boolean ignoreCase = true;
		for( String record[] : records )
		{
			parameters = new ArrayList<Object>();
			for( ArgumentMetaData argument : this.procedure.getParameters() )
			{
				if( argument.isIn() )
				{
					String argumentName = argument.getArgumentName();
					if( argumentName.equalsIgnoreCase( this.paramOperacao ) )
					{
						parameters.add( op );
					}
					else if( argumentName.equalsIgnoreCase( this.paramParamList ) )
					{
						parameters.add( this.valueProvider );
					}
					else
					{
						i = ArrayLib.find( argumentName, this.valueProvider, ignoreCase );
						if( i < 0 )
						{
							throw new TechneException(
								String.format( "O parâmetro '%s' da rotina '%s' não foi fornecido", argumentName, this.rotina )
							);
						}

						Object parameter;
						try
						{
							parameter = StrLib.typeInvariantValue(
								record[ i ], argument.getSqlType()
							);
						}
						catch( ParseException e )
						{
							throw new TechneException( "Problema ao processar o valor. " + e.getMessage() );
						}
						parameters.add( parameter );
					}
				}
			}
			values.add( parameters.toArray() );
		}

		return values;
	}

	/**
	 * For every IN argument that getVerifiableIndex links to a named field, collects that field
	 * and the argument's SQL type. Both go into the output lists sorted by index into fields, not
	 * by argument order. getClientVerifiableValues sorts the same way, so element i of each list
	 * describes the same column when verifyOriginal compares values.
	 */
	private void fillVerifiableArguments(
		ArrayList<Integer> sqlTypesArray, ArrayList<Manager.Field> verifiableFields, int size
	)
	{
		Map<Integer, Object> typedFieldsMap = new LinkedHashMap<Integer, Object>();
		int idxField;
		for( ArgumentMetaData argument : this.procedure.getParameters() )
		{
			if( argument.isIn() )
			{
				String argumentName = argument.getArgumentName();
				idxField = getVerifiableIndex( argumentName, true );

				if( idxField >= 0 )
				{
					Object[] typedField = new Object[ 2 ];
					typedField[ 0 ] = argument.getSqlType();
					typedField[ 1 ] = this.fields[ idxField ]; 

					// A later argument that resolves to the same field index replaces the earlier
					// entry.
					typedFieldsMap.put( idxField, typedField); 
				}
			}
		}
		SortedSet<Integer> keys = new TreeSet<Integer>( typedFieldsMap.keySet() );

		for( Integer key : keys )
		{
			Object[] objArray = (Object[]) typedFieldsMap.get( key );
			sqlTypesArray.add( (Integer) objArray[ 0 ] );
			verifiableFields.add( (Manager.Field) objArray[ 1 ] );
		}
	}

	/**
	 * Returns the client's original values for the verifiable arguments, ordered by field index.
	 * Updates take them from oUpdate, while delete records are their own originals. Returns null
	 * for inserts or when no originals were sent.
	 */
	private List<Object[]> getClientVerifiableValues( BatchRotinaParameters.BatchParams params, String op )
	{
		List<String[]> records = getOriginals( params, op );

		List<Object[]> values = null;
		if( records!= null && !records.isEmpty() )
		{
			List<Object> listParameters;
			int i;
			Object parameter;

			values = new ArrayList<Object[]>( records.size() );
			// The map lives across records and each record overwrites the same field-index keys,
			// so every row comes out in the same order as fillVerifiableArguments.
			Map<Integer, Object> valuesMap = new LinkedHashMap<Integer, Object>();
	
			for( String record[] : records )
			{
				for( ArgumentMetaData argument : this.procedure.getParameters() )
				{
					if( argument.isIn() )
					{
						String argumentName = argument.getArgumentName();

						// The record column comes from the valueProvider index, while the map key
						// is the field index, so each value lands where its field sits in the
						// verifiable lists.
						i = getVerifiableIndex( argumentName, false );

						if( i >= 0 )
						{
							parameter = new Object();
							try
							{
								parameter = StrLib.typeInvariantValue(
									record[ i ], argument.getSqlType()
								);
							}
							catch( ParseException e )
							{
								throw new TechneException( "Problema ao processar o valor. " + e.getMessage(), e );
							}
							valuesMap.put( getVerifiableIndex( argumentName, true ), parameter );
						}
					}
				}

				listParameters = new ArrayList<Object>();
				SortedSet<Integer> keys = new TreeSet<Integer>( valuesMap.keySet() );
				for( Integer key : keys )
				{
					listParameters.add( valuesMap.get( key ) );
				}

				values.add( listParameters.toArray() );
			}
		}

		return values;
	}

	/**
	 * Returns -1 for the operation and list parameters, for arguments without a column in
	 * valueProvider or without a field, and for arguments whose field has no name. Otherwise it returns the index
	 * into fields when isField is true, or into valueProvider when it is false.
	 */
	private int getVerifiableIndex( String argumentName, boolean isField )
	{
		boolean ignoreCase;
		int i;
		ignoreCase = true;
		i = ArrayLib.find( argumentName, this.valueProvider, ignoreCase );

		if( argumentName.equalsIgnoreCase( this.paramOperacao ) ||
			argumentName.equalsIgnoreCase( this.paramParamList )
		)
		{
			return -1;
		}
		if( i < 0 )
		{
			LOGGER.warn( String.format(
				"'fieldTarget' para parâmetro '%s' não encontrado.", argumentName
			) );
			return -1;
		}

		// The field is found with Manager.Field.EqualsFieldTarget built from the argument name.
		// Only fields that also carry a field name count, because getRowIdIndex later matches by
		// that name.
		int idxField = TechneCollections.indexOf( this.fields, new Manager.Field.EqualsFieldTarget( argumentName ) );
		if( idxField < 0 )
		{
			return -1;
		}
		if( idxField >= 0 )
		{
			String fieldName = this.fields[ idxField ].getFieldName();
			if( fieldName == null || "".equals(fieldName ) )
			{
				LOGGER.warn( String.format(
					"'field' para parâmetro '%s' nÃ£o informado.", argumentName
				) );

				return -1;
			}
		}
		
		return isField ? idxField : i;
	}

	/**
	 * Checks that the caller may run the routine, builds the argument rows and the concurrency
	 * metadata, then executes the procedure once per record in list order. The first SQLException,
	 * from the procedure or from verifyOriginal, becomes a BatchError that carries the record's
	 * pValues entry and index under the current operation; the remaining records are not run. A
	 * null result means every record succeeded.
	 */
	private BatchError execProcedure(
		BatchRotinaParameters.BatchParams params, List<String[]> records, String op, Connection cn
	)
	{
		TechnePrincipal principal = Globals.getRequestPrincipal();
		try
		{
			ISecurityConnection cnSec = ContextSecurityConnection.get();
			// Routines whose name starts with "db:" skip this check. Any other routine needs a
			// principal who is privileged or authorized for this method under securityName and
			// rotinaGrupo.
			if(
				!this.rotina.startsWith( "db:" ) &&
				(
					principal == null ||
					!(
						principal.isPrivilegiado() ||
						cnSec.isAuthorizedMethod( principal.getName(), this.securityName, this.rotinaGrupo, this.rotina )
					)
				)
			)
				throw new IllegalStateException( "Execução não autorizada" );
		}
		catch( SQLException e )
		{
			throw new RuntimeException( e );
		}

		List<Object[]> values = getValues( records, op );
		ArrayList<Manager.Field> verifiableFields = new ArrayList<Manager.Field>();
		ArrayList<Integer> sqlTypesArray = new ArrayList<Integer>();
		// handleRequest only calls this with non-empty lists, so the first record always exists.
		fillVerifiableArguments( sqlTypesArray, verifiableFields,
			records.get( 0 ).length - 1
		);

		List<Object[]> oValues = getClientVerifiableValues( params, op );

		// Inserts always proceed. Updates and deletes need one original row per record, so three
		// updates require exactly three oUpdate rows; otherwise the whole batch fails with a
		// compatibility error. Deletes meet this whenever any were sent, since their originals are
		// the delete rows themselves.
		if( ( !("U".equals( op ) || "D".equals( op ))
			|| (oValues != null && !oValues.isEmpty() && oValues.size() == values.size())) )
		{
			for( int j = 0; j < values.size(); j++ )
			{
				try
				{
					verifyOriginal( cn, op, sqlTypesArray, verifiableFields, params.qValues, oValues, j );
					// Each record runs as its own single-row call, so a failure can be traced to
					// exactly one record.
					this.procedure.execute( cn, Collections.singletonList( values.get( j ) ) );
				}
				catch( SQLException e )
				{
					BatchError error = new BatchError( e.getMessage() );
					// recordIndex maps the record back to its position in the client's data, and
					// that position selects the pValues entry reported with the error.
					int index = params.recordIndex.get( records.get( j ) );
					if( "I".equals( op ) )
					{
						error.addInsertError( params.pValues.get( index ), index );
					}
					else if( "U".equals( op ) )
					{
						error.addUpdateError( params.pValues.get( index ), index );
					}
					else if( "D".equals( op ) )
					{
						error.addDeleteError( params.pValues.get( index ), index );
					}

					return error;
				}
			}
		}
		else
		{
			throw new RuntimeException( "Há um problema de compatibilidade entre os dados enviados e os dados esperados." );
		}

		return null;
	}

	/**
	 * Optimistic concurrency check for one update or delete: reads the current row by its key and
	 * throws SQLException when the row is gone or its verifiable values differ from the client's
	 * originals, and execProcedure reports that as the record's error. Inserts return at once. The
	 * check is also skipped when the key is only an OUT argument or has no value.
	 */
	private void verifyOriginal(
		Connection cn, String op, ArrayList<Integer> sqlTypesArray, ArrayList<Manager.Field> vFields,
		Object[] qValues, List<Object[]> oValues, int idx
	) throws SQLException
	{
		if( !"U".equals( op ) && !"D".equals( op ) )
		{
			return;
		}

		Object[] original = oValues.get( idx );
		String idField = this.queryDescription.getIdField();
		if( idField == null || idField.isEmpty() )
		{
			throw new TechneException( "Propriedade mandatória 'idField' não informada." );
		}

		Manager.Field[] verifiableFields = vFields.toArray( new Manager.Field[] {} );
		// The key must be one of the verifiable fields, matched by field name ignoring case,
		// because its position picks the key value out of original.
		int posRowId = getRowIdIndex( verifiableFields, idField );
		if( posRowId < 0 )
		{
			if( isIdFieldOut( idField ) )
			{
				return;
			}
			throw new TechneException( String.format(
				"Não existe um campo com a propriedade '%s' indicada na propriedade 'idField'.", idField
			) );
		}
		// The key value is passed on as text. Without a key there is nothing to look up, so the
		// check is skipped rather than failed.
		String rowId = original[ posRowId ] == null ? null : original[ posRowId ].toString();
		if( rowId== null || "".equals( rowId ) )
		{
			LOGGER.info( String.format(
				"Parâmetro chave '%s' não tem valor associado, logo não há verificação de concorrência.", idField
			) );
			return;
		}
		// Each element of the returned row is converted with the SQL type at the same position and
		// compared with original position by position.
		Object[] currDB = this.queryDescription.query( cn, qValues, rowId, verifiableFields );

		if( currDB == null )
		{
			throw new SQLException(
				"Este registro foi excluído em outra sessão. Refaça a consulta."
			);
		}
		int[] sqlTypes = new int[ sqlTypesArray.size() ];
		for( int i = 0; i < sqlTypes.length; i ++ )
		{
			sqlTypes[ i ] = sqlTypesArray.get( i );
		}
		ArrayList<Object> array = new ArrayList<Object>();
		for( int i = 0; i < currDB.length; i ++ )
		{
			try
			{
				// Database values go through the same conversion routine as client values, so
				// Arrays.equals compares values of the same kind.
				array.add( StrLib.typeInvariantValue( currDB[ i ], sqlTypes[ i ] ) );
			}
			catch( ParseException e )
			{
				throw new RuntimeException( String.format(
					"Erro ao tipar o parâmetro da coluna '%d'; valor: '%s'", i, currDB[ i ] ), e
				);
			}
		}
		Object[] current = array.toArray();
		// A difference in any verifiable column counts as a concurrent change. A detailed listing,
		// with changed values marked by an asterisk, goes to standard output, while the client
		// gets only the short message.
		if( !Arrays.equals( original, current ) )
		{
			String msg = "Este registro foi alterado em outra sessão. Refaça a consulta.";
			String diff;

			msg += "\noriginal:\n";
			if( original != null )
			{
				for( int i = 0; i < original.length; i ++  )
				{
					Object o = original[ i ];
					msg += verifiableFields[ i ] + ": " + (o == null ? "null" : o.toString()) + "\n";
				}
			}
			msg += "\n\n" + "current (diferenças marcadas com *):\n";
			if( current != null )
			{
				for( int i = 0; i < original.length; i ++  )
				{
					Object o = current[ i ];
					diff = original[ i ] != null ?
						( original[ i ].equals( current[ i ] ) ? "" : " *" ) :
						"";
					msg += verifiableFields[ i ] + ": " + (o == null ? "null" : o.toString()) + 
						"\n" + 
						diff +
						"\n";
				}
			}

			System.out.println( msg );

			throw new SQLException( "Este registro foi alterado em outra sessão. Refaça a consulta." );
		}
	}

	/**
	 * True when idField matches one of the procedure's OUT argument names, ignoring case;
	 * verifyOriginal then skips the comparison instead of failing.
	 */
	private boolean isIdFieldOut( String idField )
	{
		boolean idFieldOut = false;
		for( String outParam : this.procedure.getOutNames() )
		{
			if( idField != null && !"".equals( idField ) && idField.equalsIgnoreCase( outParam ) )
			{
				LOGGER.info( String.format(
					"Parâmetro chave '%s' é utilizado somente como output, logo não há verificação de concorrência.", idField
				) );
				idFieldOut = true;

				break;
			}
		}
		return idFieldOut;
	}

	/**
	 * Updates compare against the separately sent oUpdate rows and deletes against the delete rows
	 * themselves; inserts have no originals and get null.
	 */
	private List<String[]> getOriginals( BatchRotinaParameters.BatchParams params, String op )
	{
		if( "U".equals( op ) )
		{
			return params.oUpdate;
		}
		else if( "D".equals( op ) )
		{
			return params.delete;
		}

		return null;
	}

	/**
	 * Looks for the field whose name equals idField ignoring case, and the caller treats a
	 * negative result as not found. getFieldName is never null here, because getVerifiableIndex
	 * drops fields without a name.
	 */
	private int getRowIdIndex( Manager.Field[] verifiableFields, final String idField )
	{
		return TechneCollections.indexOf( verifiableFields, new Predicate<Manager.Field>()
		{
			@Override
			public boolean apply( Manager.Field f ){ return f.getFieldName().equalsIgnoreCase( idField ); }
		} );
	}
	// ----------------------------------------------------------------------------------------------------------------
	//    Métodos
	// ================================================================================================================
}
