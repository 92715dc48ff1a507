/*
 * Produces query metadata as a two-element Object[] of column names and matching ITypeDescription
 * types. The metadata is either built in place for a fixed value/description pair list or fetched
 * through DataLib.getMetaData for a component's SQL. fromDataTable runs without parameters, while
 * fromSelect also types parameters from 'sqlParameters'.
 */
package techne.control.impl;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.DataLib;
import techne.ValueList;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.data.description.ApplicationDescription;
import techne.data.description.ITypeDescription;
import techne.layout.ComponenteTree;
import techne.wrapper.ColumnValueIdentifierWrapper;
import techne.wrapper.ControlIdentifierWrapper;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class MetaData 
{
	public static Object[] fromPairedList(final Componente componente)
	{
		String strDataType = componente.getPropriedade("dataType");
		if (strDataType == null)
			strDataType = "VARCHAR";
		
		// Precision and scale default to -1, so a NUMERIC dataType passes only when both are
		// given, as in NUMERIC with precision 10 and scale 2; other types accept the defaults, and
		// a missing dataType means VARCHAR.
		final int firstColumnDataType = DataLib.toSqlType(strDataType);
		final int precision = componente.getPropriedadeInt("precision", -1);
    	final int scale = componente.getPropriedadeInt("scale", -1);

		if (firstColumnDataType == Types.NUMERIC && (precision < 0 || scale < 0))
			throw new IllegalStateException("PRECISION e SCALE devem ser informados quando dateType é NUMERIC");
		
		// Names sit at index 0 and parallel types at index 1, the same shape DataLib returns; the
		// second column is always VARCHAR with zero precision and scale.
		return new Object[] 
          {
			new String[] { "value", "description" },
			new ITypeDescription[] 
              {
            	new ITypeDescription()
            	{
					public int getType() {
						return firstColumnDataType;
					}

					public int getPrecision() {
						return precision;
					}

					public int getScale() {
						return scale;
					}
            	},
				new ITypeDescription()
				{
					public int getType() {
						return Types.VARCHAR;
					}

					public int getPrecision() {
						return 0;
					}

					public int getScale() {
						return 0;
					}
	            }
	         }
           };
	}
	
	/**
	 * Obtem os metadados de um select montado a partir de 'sqlSelect' e, opcionalmente, 'sqlFrom'.
	 * 
	 * @throws SQLException
	 */
	public static Object[] fromDataTable(Componente componente, boolean useSqlFrom, Descriptor descriptor) throws SQLException
	{
		String sqlSelect = componente.getPropriedade("sqlSelect");
		if (sqlSelect == null)
		{
			throw new RuntimeException("Propriedade 'sqlSelect' não informada");
		}

		String sqlFrom = componente.getPropriedade("sqlFrom");
    	if (useSqlFrom && sqlFrom == null)
		{
			throw new RuntimeException("Propriedade 'sqlFrom' não informada");
		}
		// With sqlSelect 'SELECT a, b', sqlFrom 't' and useSqlFrom true this yields 'SELECT a, b
		// FROM t'; when useSqlFrom is false any sqlFrom is ignored.
		sqlSelect = String.format("%s%s", sqlSelect, (useSqlFrom ? " FROM " + sqlFrom : "")); 
		
		return MetaData.getMetaData(componente, sqlSelect, descriptor);
	}
	
	/**
	 * Obtem os metadados através da execução de um select em linha.
	 * 
	 * @throws SQLException
	 */
	public static Object[] fromSelect(Componente componente, Descriptor descriptor) throws SQLException
	{
		ComponenteTree componentes = descriptor.getComponentes();
		int paramCount = 0;
		
		String sqlSelect = componente.getPropriedade("sqlSelect");
		
		// Declared parameter types are read from 'sqlParametersTypes' and consulted only when a
		// parameter refers back to this component.
		String sqlParameterTypes = componente.getPropriedade("sqlParametersTypes");
		
		String sqlParameters = componente.getPropriedade("sqlParameters");
		
		if (sqlSelect == null)
		{
			throw new RuntimeException("Propriedade 'sqlSelect' não informada");
		}
		
    	int[] paramTypes = null;

		List<IReference> sqlParams = null;
    	if (sqlParameters!= null && !"".equals(sqlParameters)) 
    	{
		    ReferenceInfo referenceInfo = WrapLib.wrapAll(ValueList.parseToEnd(sqlParameters), componente, descriptor);
		    sqlParams = referenceInfo.getReferences();
    	
			// When any parameter points back at this component, all types must be declared as a
			// comma-separated list whose length equals the parameter count; three parameters with
			// 'INTEGER,VARCHAR' fail as too few.
			if (hasAutoReference(sqlParams, componente, componentes))
			{
				if (sqlParameterTypes == null || "".equals(sqlParameterTypes))
					throw new RuntimeException("Propriedade 'sqlParameterTypes' é obrigatória quando há auto-referência");
				String[] tempParamTypes = sqlParameterTypes.split(",");
				
				Map<Integer, IReference> refs = new HashMap<Integer, IReference>();
				Map<Integer, IReference> autoRefs = new HashMap<Integer, IReference>();
				// Each parameter is filed under its original position: control or column-value
				// references resolving to this component go to autoRefs and all others to refs, so
				// the interpolation can place each type at its index.
				for(int i=0; i < sqlParams.size(); i++)
				{
					IReference ref = sqlParams.get(i);
					boolean isControlRef = ref instanceof ControlIdentifierWrapper || ref instanceof ColumnValueIdentifierWrapper;
					if (!isControlRef || !componentes.find(getControlId(ref)).equals(componente))
					{
						refs.put(i, sqlParams.get(i));
					} else
					{
						autoRefs.put(i, sqlParams.get(i));
					}
				}
				
				paramTypes = new int[sqlParams.size()]; 
				paramCount = sqlParams.size();

				if (tempParamTypes.length < sqlParams.size())
					throw new RuntimeException("É obrigatório informar todos os tipos dos parâmetros na propriedade 'sqlParameterTypes' quando há auto-referência.");

				if (tempParamTypes.length > sqlParams.size())
					throw new RuntimeException("Há definição de tipos de parâmetros a mais informados na propriedade 'sqlParameterTypes'.");
				
				paramTypes = ValueList.getInterpolatedDataType(refs, autoRefs, tempParamTypes, sqlParams);
			} else 
			{
				paramCount = sqlParams.size();
				paramTypes = ValueList.getInterpolatedDataType(sqlParams, ValueList.getClientReferences(sqlParams));
			}
    	}
    	else
    	{
    		// Null or empty 'sqlParameters' means a statement with no parameters.
    		paramCount = 0;
    		paramTypes = new int[0];
    	}
		
		return MetaData.getMetaData(componente, sqlSelect, paramCount, paramTypes, descriptor);
		
	}

	private static boolean hasAutoReference(List<IReference> sqlParams, Componente componente, ComponenteTree componentes) 
	{
		boolean hasAutoReference = false;
		// Stops at the first control or column-value reference whose owning control resolves to
		// this component; other references leave the flag false.
		for (IReference reference : sqlParams)
		{
			if (reference instanceof  ControlIdentifierWrapper || reference instanceof ColumnValueIdentifierWrapper)
			{
				 hasAutoReference = componentes.find(getControlId(reference)).equals(componente);
			}
			if (hasAutoReference)
				break;
		}
		return hasAutoReference;
	}
	
	private static String getControlId(IReference reference)
	{
		String id;
		if (reference instanceof ColumnValueIdentifierWrapper)
		{
			id = ((ColumnValueIdentifierWrapper)reference).getId();
			// Keeps the text before the first dot when that dot is not the first character:
			// 'grid.col' becomes 'grid', while '.x' and 'grid' stay unchanged.
			if (id.indexOf('.') > 0)
				id = id.substring(0, id.indexOf('.'));
		} else
		{
			id = ((ControlIdentifierWrapper)reference).getId();
			if (id.indexOf('.') > 0)
				id = id.substring(0, id.indexOf('.'));
		}
		return id;
	}
	
	private static Object[] getMetaData(Componente componente, String sqlSelect, Descriptor descriptor) throws SQLException
	{
		// Statements without parameters pass a zero count and an empty type array.
		return getMetaData(componente, sqlSelect, 0, new int[0], descriptor);
	}
	
	private static Object[] getMetaData(Componente componente, String sqlSelect, int paramCount, int[] paramTypes, Descriptor descriptor) throws SQLException
	{
		ApplicationDescription applicationDescription; 
		try 
		{
			// DataLib needs the application name, so the application is resolved first; an unknown
			// application becomes an unchecked error naming the component, with the cause kept.
			applicationDescription = componente.getApplicationDescription(descriptor);
		} 
		catch (ApplicationDescription.ApplicationNotFoundException e) 
		{
			throw new RuntimeException(String.format("Houve um problema com o componente %s", componente.getNome()), e);
		}

		Object[] metadata = DataLib.getMetaData(applicationDescription.getName(), sqlSelect, paramCount, paramTypes);
		return metadata;
	}
	
}
