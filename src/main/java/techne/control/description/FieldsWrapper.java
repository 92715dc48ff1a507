/*
 * Turns records into rows of values, one column per field of the wrapped ArrayField. Subclasses
 * decide through getValue how a field's value is read from a record. insertDescriptions maps each
 * record through queryChildDescriptions and keeps the collection's iteration order. The other
 * methods map a sort control to its field name, filter out static fields and expose the
 * invariant-format flag.
 */
package techne.control.description;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import techne.control.impl.Manager.Field;

public abstract class FieldsWrapper
{
	private ArrayField arrayField;
	private Field[] nonStaticFields;
	private boolean invariantOutputFormat;
	

	public FieldsWrapper( ArrayField arrayField, boolean invariantOutputFormat )
	{
		this.arrayField = arrayField;
		this.invariantOutputFormat = invariantOutputFormat;
	}
	
	
	protected abstract Object getValue( Field f, Object record );
	
	
	public List<Object[]> insertDescriptions( Collection<?> records )
	{
		ArrayList<Object[]> list = new ArrayList<Object[]>( );
		
		Iterator<?> i = records.iterator( );
		while( i.hasNext( ) )
		{
			Object rec = i.next( );
			
			Object[] childDescriptions = queryChildDescriptions( rec );

			list.add( childDescriptions );				
		}
		
		return list;
	}
	
	
	/**
	 * Columns follow the order of arrayField.getFields().
	 */
	public Object[] queryChildDescriptions( Object rec )
	{
		ArrayList<Object> list = new ArrayList<Object>( );
		
		for( Field f : arrayField.getFields( ) )
		{
			Object value = getValue( f, rec );
			
			list.add( value );
		}
		
		return list.toArray( );
	}
	


	/**
	 * A null sort control returns null. An unknown control, or a field without a field name,
	 * throws an unchecked exception.
	 */
	public String getSortField( String sortControl )
	{
		if( sortControl == null )
		{
			return null;
		}
		Field field = Field.find( arrayField.getFields( ), sortControl );
		if( field == null )
		{
			throw new RuntimeException( );
		}
		String sort = field.getFieldName( );
		if( sort == null )
		{
			throw new RuntimeException( );
		}
		return sort;
	}
	
	
	public Field[] getFields( )
	{
		return arrayField.getFields( );
	}
	
	
	/**
	 * Built on first call and cached, so later changes to the ArrayField's fields are not
	 * reflected.
	 */
	public Field[] getNonStaticFields( )
	{
		if( nonStaticFields == null )
		{
			List<Field> fields = new ArrayList<Field>( );
			for( Field f : arrayField.getFields( ) )
			{
				if( !f.isStaticField( ) )
				{
					fields.add( f );
				}
			}
			nonStaticFields = fields.toArray( new Field[ fields.size( ) ] );
		}
		return nonStaticFields;
	}
	
	
	public boolean isInvariantOutputFormat( )
	{
		return invariantOutputFormat;
	}
	
}
