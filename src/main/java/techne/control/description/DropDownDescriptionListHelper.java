/*
 * Builds and caches the option rows of a drop-down for an IDropDownDescription, keyed by each
 * row's value column. Options come either from a fixed list passed to useTheseValues, which marks
 * the cache with a shared sentinel parameters object, or from the description's getOptionsFor,
 * which is called again whenever the parameters object passed in is a different instance from the
 * one last used. getPartialList puts the optional "all" and "null" rows first. Their column
 * positions come from getValueIndex and getDisplayIndex, each resolved once from the description's
 * field names and then cached. hasOptionsGiven tells callers whether getItem can answer from the
 * cached map.
 */
package techne.control.description;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import techne.control.description.parameter.DescriptionParameters;
import techne.control.description.parameter.ListDescriptionParametersBase;

public class DropDownDescriptionListHelper 
{
	private static final String INVALID_DESCRIPTION = "Um DropDownListDescription não pode ser criado sem uma description de DropDown."; //$NON-NLS-1$
	/**
	 * Compared by identity in populateOptionsIfNeeded, so any real request's parameters differ
	 * from it and getOptionsFor is still called. Both descriptions return null there for paired
	 * lists, which leaves the fixed map in place.
	 */
	private static final DescriptionParameters USE_THESE_VALUES_FLAG;
	
	// Sentinel parameters marking options that were given up front instead of queried
	static
	{
		// The anonymous input only satisfies the DescriptionParameters constructor, and its
		// parameter map is null.
		DescriptionInput fakeDescriptionInput = new DescriptionInput( ) 
		{
			@Override
			public Map<String, String[]> getParameterMap( )
			{
				return null;
			}
		};
		USE_THESE_VALUES_FLAG = new DescriptionParameters( fakeDescriptionInput ) {};
	};
	
	/**
	 * Display-field name meaning "show the value itself". arrayToMap appends a copy of the value
	 * as an extra last column, and getDisplayIndex points past the real fields to that column.
	 */
	private static final String UNNAMED_COLUMN_PROPERTY_NAME = "_aux_"; 
	
	IDropDownDescription dropDownDescription;
	/**
	 * Insertion-ordered, so rows keep the order the source gave them. A duplicate key keeps its
	 * first position but holds the later row.
	 */
	Map<Object, Object[]> dropDownOptions;
	/**
	 * Null until the first call to getValueIndex, then cached and never recomputed.
	 */
	Integer valueIndex;
	/**
	 * Null until the first call to getDisplayIndex, then cached and never recomputed.
	 */
	Integer displayIndex;
	
	/**
	 * The parameters instance that produced dropDownOptions, or USE_THESE_VALUES_FLAG for a fixed
	 * list.
	 */
	private DescriptionParameters lastParametersUsed;
	
	
	public DropDownDescriptionListHelper( IDropDownDescription aDescription ) 
	{
		if( aDescription == null ) 
		{
			throw new IllegalArgumentException( INVALID_DESCRIPTION );
		}
		dropDownDescription = aDescription;
	}
	
	
	public void useTheseValues( List<Object[]> optionsAsListOfArrays )
	{
		// Rows are keyed right away, so getValueIndex is resolved, and cached, from the field
		// names the description has at this moment.
		dropDownOptions = arrayToMap( optionsAsListOfArrays );
		lastParametersUsed = USE_THESE_VALUES_FLAG;
	}
	
	
	/**
	 * Returns null for an unknown key. Callers check hasOptionsGiven first, which guarantees a
	 * non-empty map.
	 */
	public Object[] getItem( Object key )
	{
		return dropDownOptions.get( key );
	}
	
	
	/**
	 * Rows are ordered as the "all" row, the "null" row, then the options in map order. The total
	 * is the full row count, so 3 options with both extras give 5 rows and a total of 5.
	 */
	public IPartialList<Object[]> getPartialList( ListDescriptionParametersBase parameters )
	{
		List<Object[]> optionsList = new ArrayList<Object[]>( );
		
		// Must run before the loop below: after it, dropDownOptions is never null.
		populateOptionsIfNeeded( parameters );
		
		if( dropDownDescription.shouldAddAllOption( ) )
		{
			optionsList.add( buildAllOption( ) );
		}
		if( dropDownDescription.shouldAddNullOption( ) )
		{
			optionsList.add( buildNullOption( ) );
		}

		for( Object anOptionKey : dropDownOptions.keySet( ) )
		{
			optionsList.add( dropDownOptions.get( anOptionKey ) );
		}

		return new PartialList<Object[]>( optionsList, parameters.getStart( ), optionsList.size( ) );
	}


	public void populateOptionsIfNeeded( ListDescriptionParametersBase currentParameters )
	{
		
		// Identity comparison: an equal but distinct parameters object still triggers a new
		// getOptionsFor call.
		if( dropDownOptions == null || lastParametersUsed != currentParameters )
		{
			List<Object[]> newOptions = dropDownDescription.getOptionsFor( currentParameters );
			// A null result keeps any earlier map and leaves lastParametersUsed unchanged, so the
			// next call asks again. With nothing loaded yet, an empty map is used instead so the
			// option loop can run.
			if ( newOptions != null )
			{	
				dropDownOptions = arrayToMap( newOptions );
				lastParametersUsed = currentParameters;
			}
			else if ( dropDownOptions == null )
			{
				dropDownOptions = new LinkedHashMap<Object, Object[]>( );
			}
		}
	}


	/**
	 * Null and empty rows are skipped. A one-element row ["A"] becomes ["A","A"], so value and
	 * display share one entry. With the "_aux_" display field and valueIndex 0, ["A","Alpha"]
	 * becomes ["A","Alpha","A"]. Every other row is stored as given, keyed by its value column.
	 */
	private Map<Object, Object[]> arrayToMap( List<Object[]> listOfOptions )
	{
		Map<Object, Object[]> result = new LinkedHashMap<Object, Object[]>( );
		
		for( Object[] anOption : listOfOptions )
		{
			if( anOption != null && anOption.length > 0 ) 
			{
				if( anOption.length == 1 ) 
				{
					result.put( anOption[ 0 ], new Object[] { anOption[ 0 ], anOption[ 0 ] } );
				} 
				else if( UNNAMED_COLUMN_PROPERTY_NAME.equals( dropDownDescription.getDisplayField( ) ) ) 
				{
					// Append the value as an extra column used for display
					Object[] auxOption = new Object[ anOption.length + 1 ];
					for( int x= 0; x<anOption.length; x++ )
					{
						auxOption[ x ] = anOption[ x ];
					}
					auxOption[ auxOption.length - 1 ] = anOption[ getValueIndex( ) ];
					result.put( anOption[ getValueIndex( ) ], auxOption );
				} 
				else 
				{
					result.put( anOption[ getValueIndex( ) ], anOption );
				}
			}
		}
		
		return result;
	}


	/**
	 * Defaults to column 0 and uses the first field name equal to the value field. For example,
	 * fields {"name","id"} with value field "id" give 1.
	 */
	public int getValueIndex( ) 
	{
		if( valueIndex == null )
		{			
			valueIndex = 0;
			String[] fieldNames = dropDownDescription.getFieldNames( );
			if( fieldNames != null && fieldNames.length > 0 )
			{
				String valueField = dropDownDescription.getValueField( );
				if( valueField != null )
				{
					for( int fieldIndex=0; fieldIndex<fieldNames.length; fieldIndex++ )
					{
						if( fieldNames[ fieldIndex ].equals( valueField ) )
						{
							valueIndex = fieldIndex;
							break;
						}
					}
				}
			}
		}
		
		return valueIndex;
	}
	

	/**
	 * Takes the first field name equal to the display field. If none matches, "_aux_" maps to
	 * fieldNames.length, the appended copy column: {"id","name"} gives 2. Any other name falls
	 * back to 1, and so do missing field names.
	 */
	public int getDisplayIndex( ) 
	{
		if( displayIndex == null )
		{			
			String[] fieldNames = dropDownDescription.getFieldNames( );
			if( fieldNames != null && fieldNames.length > 0 )
			{
				String displayField = dropDownDescription.getDisplayField( );
				if( displayField != null )
				{
					for( int fieldIndex=0; fieldIndex<fieldNames.length; fieldIndex++ )
					{
						if( fieldNames[ fieldIndex ] != null && fieldNames[ fieldIndex ].equals( displayField ) )
						{
							displayIndex = fieldIndex;
							break;
						}
					}
				}
				if( displayIndex == null )
				{
					if( UNNAMED_COLUMN_PROPERTY_NAME.equals( displayField ) ) 
					{
						displayIndex = fieldNames.length;
					}
					else
					{
						displayIndex = 1;
					}
				}
			}
			if( displayIndex == null )
			{
				displayIndex = 1;
			}
		}
		return displayIndex;
	}


	/**
	 * The row is as wide as the field count but at least 2, and widened so the display index fits.
	 * The value slot gets "__ALL__" and the display slot gets the configured or default text.
	 */
	private Object[] buildAllOption( ) 
	{
		int len = dropDownDescription.getFieldNames( ).length > 2 ? dropDownDescription.getFieldNames( ).length : 2;
		int localDisplayIndex = getDisplayIndex( );
		// With "_aux_" and two fields, the display index is 2, so the row grows to 3 slots.
		if( localDisplayIndex >= len )
		{
			len = localDisplayIndex + 1;
		}
		Object[] option = new Object[ len ];
		int localValueIndex = getValueIndex( );
		option[ localValueIndex ] = "__ALL__"; //$NON-NLS-1$
		String displayText = dropDownDescription.getAllText( );
		if( displayText == null )
		{
			displayText = "(Todos)"; //$NON-NLS-1$
		}
		// If display and value share a column, the text goes to the last slot so it doesn't
		// overwrite the marker. For example, with both at 0 and width 2, the text lands in slot 1.
		if( localDisplayIndex == localValueIndex )
		{
			localDisplayIndex = len -1;
		}
		option[ localDisplayIndex ] = displayText;
		return option;
	}

	
	/**
	 * Same layout rules as buildAllOption, but the value slot holds
	 * IDropDownDescription.NULL_VALUE and the text comes from getNullText or a default.
	 */
	private Object[] buildNullOption( ) 
	{
		int localValueIndex = getValueIndex( );
		int len = dropDownDescription.getFieldNames( ).length > 2 ? dropDownDescription.getFieldNames( ).length : 2;
		int localDisplayIndex = getDisplayIndex( );
		if( localDisplayIndex >= len )
		{
			len = localDisplayIndex + 1;
		}
		Object[] option = new Object[ len ];
		option[ localValueIndex ] = IDropDownDescription.NULL_VALUE;
		String displayText = dropDownDescription.getNullText( );
		if( displayText == null )
		{
			displayText = "(Não informado)"; //$NON-NLS-1$
		}
		if( localDisplayIndex == localValueIndex )
		{
			localDisplayIndex = len -1;
		}
		option[ localDisplayIndex ] = displayText;
		return option;
	}

	
	/**
	 * True only for a non-empty map that was loaded for this same parameters instance or came from
	 * a fixed list. An empty map yields false, so getItem takes its other path.
	 */
	public boolean hasOptionsGiven( ListDescriptionParametersBase parameters )
	{
		return dropDownOptions != null && dropDownOptions.size( ) > 0 && ( lastParametersUsed == parameters || USE_THESE_VALUES_FLAG.equals( lastParametersUsed ) );
	}
	
}
