/*
 * Builds the column metadata of a value control's list from its 'sql' property. The constructor
 * parses 'sqlParameters' into wrapped references, derives their client references and one SQL type
 * per reference, then asks DataLib for the statement's column names and types in the component's
 * application. The getters afterwards only serve these cached arrays.
 */
package techne.control.impl;

import java.sql.SQLException;

import techne.ArrayLib;
import techne.DataLib;
import techne.ValueList;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.data.description.ApplicationDescription;
import techne.data.description.ITypeDescription;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class ListInfoSelect extends ListInfo implements IClientReferenceable
{

	@Override
	protected Componente getComponente()
	{
		return this.componente;
	}

	private Componente componente;
    private ValueControl valueControl;
    
    private ReferenceInfo referenceInfo;
    private IClientReference[] clientReferences;
    
    /**
     * One SQL type per wrapped parameter reference; its length is also the parameter count sent to
     * DataLib.
     */
    private int[] getParamTypes;
	
	private String[] fieldNames;
	private ITypeDescription[] fieldTypes;
	
	/**
	 * Index 0 holds the String[] column names and index 1 the ITypeDescription[] types in the same
	 * order; getType reads both by position.
	 */
	private Object[] metaData;
	
	
	public ListInfoSelect(Componente componente, boolean useSqlFrom, Descriptor descriptor)
	{
		super(componente, false);
		
		// A null column name in getType falls back to the value control, so any component that is
		// not an IValueControl is rejected here.
		if (!(componente instanceof IValueControl))
			throw new IllegalArgumentException();
		
		this.componente = componente;
		this.valueControl = ((IValueControl)componente).getValueControl();
		
		String sqlParameters = componente.getPropriedade("sqlParameters");
		
		if (sqlParameters == null)
			sqlParameters = "";
		else
			sqlParameters = sqlParameters.trim();
		
		String sql = this.componente.getPropriedade("sql");
		if (sql == null || "".equals(sql.trim()))
		{
			throw new RuntimeException("Propriedade 'sql' não informada");
		}
		sql = sql.trim();
		
		// get parameter types
		ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);
		
		
		// Order matters: client references are taken from the wrapped references, and the
		// parameter types are interpolated from both.
		referenceInfo = WrapLib.wrapAll(paramTokens, componente, descriptor);
		clientReferences = ValueList.getClientReferences(referenceInfo.getReferences());
		getParamTypes = ValueList.getInterpolatedDataType(referenceInfo.getReferences(), clientReferences);
		
		metaData = null;
		
		try
		{
			ApplicationDescription applicationDescription; 
			
			try 
			{
				applicationDescription = componente.getApplicationDescription(descriptor);
			} 
			catch (ApplicationDescription.ApplicationNotFoundException e) 
			{
				throw new RuntimeException(String.format("Houve um problema com o componente %s", componente.getNome()), e);
			}

			metaData = DataLib.getMetaData(applicationDescription.getName(), sql, getParamTypes.length, getParamTypes);
		}	
		catch (SQLException e)
		{
			
			// Checked SQL errors are printed and rethrown unchecked, so a failed query aborts
			// construction.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		this.fieldNames = (String[]) (String[]) metaData[0];
		this.fieldTypes = (ITypeDescription[]) (ITypeDescription[]) metaData[1];
		
	}
	
	public ITypeDescription getType(String columnName, Descriptor descriptor)
	{
		// A null column name asks for the control's own value type rather than a query column.
		if (columnName == null)
			return valueControl.getType(descriptor);
		
		int pos = ArrayLib.find(columnName, (String[]) metaData[0], true);
		return ((ITypeDescription[]) metaData[1])[pos];
	}
	
	
	public String[] getFieldNames(Descriptor d) 
	{
		return this.fieldNames;
	}

	public ITypeDescription getValueType(Descriptor d) 
	{
		return this.fieldTypes[0];
	}
	
	
	public ITypeDescription[] getFieldTypes()
	{
		return fieldTypes;
	}
	
	public IClientReference[] getClientReferences(Descriptor d) 
	{
		return clientReferences;
	}

	/**
	 * Both attribute names hand out the same reference array; only the attribute name differs.
	 */
	public String getClientRefAttributeName() 
	{
		return "follow";
	}

	public IClientReference[] getSelectClientReferences() 
	{
		return clientReferences;
	}

	public String getSelectClientRefAttributeName() 
	{
		return "followSelect";
	}
	
}
