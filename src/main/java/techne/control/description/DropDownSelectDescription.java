/*
 * Describes a drop-down whose options come from a SQL select run on the request's connection, or
 * from a literal paired list given in place of the select. The constructor fixes the value and
 * display field names, derives parameter SQL types when sqlParameters is set, and hands any paired
 * list to a DropDownDescriptionListHelper. getList delegates to that helper, which calls back into
 * getOptionsFor and the getters. The extra options and field names are set through setters after
 * construction.
 */
package techne.control.description;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;

import techne.Globals;
import techne.StrLib;
import techne.ValueList;
import techne.control.description.parameter.DropDownSelectParameters;
import techne.control.description.parameter.ListDescriptionParametersBase;
import techne.control.impl.PairedList;
import techne.data.ConnectionBase;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;

public class DropDownSelectDescription extends ListDescription<DropDownSelectParameters> implements IDropDownDescription
{
	private String application;
	private String sqlSelect;
	private String sqlParameters;
	private ReferenceInfo referenceInfo;
	private IClientReference[] clientReferences;
	/**
	 * SQL types of the select's parameters, passed to ConnectionBase.query with the parameter
	 * values.
	 */
	private int[] paramTypes;
	private DropDownDescriptionListHelper dropDownDescriptionListHelper;

	private boolean addAllOption;
	private String addAllText;
	private boolean addNullOption;
	private String addNullText;
	private String[] fieldNames;
	private String valueField;
	private String displayField;
	
	
	public DropDownSelectDescription( String application, String sqlSelect, String sqlParameters, int type, ReferenceInfo referenceInfo, IClientReference[] clientReferences, int[] paramTypes, String valueProperty, String displayProperty )
	{
		super( type );
		this.application = application;
		this.sqlSelect = sqlSelect;
		this.sqlParameters = sqlParameters;
		this.referenceInfo = referenceInfo;
		this.clientReferences = clientReferences;
		
		// A missing display property, or one equal to the value property, becomes "_aux_", so the
		// helper shows the value itself as display text.
		if( valueProperty != null ) 
		{
			if( StrLib.equalsString( valueProperty, displayProperty ) ) 
			{
				displayProperty = "_aux_"; //$NON-NLS-1$
			}
			else if( displayProperty == null )
			{
				displayProperty = "_aux_"; //$NON-NLS-1$
			}
		}
		valueField = valueProperty;
		displayField = displayProperty;
		
		if( this.sqlParameters != null )
		{
			// Types are derived from the server references together with the client references.
			// Without sqlParameters the array is empty.
			this.paramTypes = ValueList.getInterpolatedDataType( this.referenceInfo.getReferences( ), this.clientReferences );
		}
		else
		{
			this.paramTypes = new int[ 0 ]; 
		}
		
		dropDownDescriptionListHelper = new DropDownDescriptionListHelper( this );
		// A paired list given in sqlSelect is loaded once here and never queried.
		if( PairedList.isPairedList( sqlSelect ) ) 
		{
			dropDownDescriptionListHelper.useTheseValues( new PairedList( sqlSelect, type ).getList( ) );
		}
	}
	
	
	@Override
	public DropDownSelectParameters createRequestParameters( DescriptionInput input )
	{
		return new DropDownSelectParameters( input, clientReferences, getValueType( ), sqlParameters, referenceInfo );
	}

	
	/**
	 * Only cached options are searched. Without them this always throws
	 * UnsupportedOperationException.
	 */
	@Override 
	public Object[] getItem( DropDownSelectParameters parameters )
	{
		if( dropDownDescriptionListHelper.hasOptionsGiven( parameters ) )
		{
			Object value;
			try
			{
				value = StrLib.typeInvariantValue( parameters.getQueryString( ), getValueType( ) );
			}
			catch( ParseException e )
			{
				throw new RuntimeException( e );
			}
			return ( Object[] )dropDownDescriptionListHelper.getItem( value );
		}
		else
		{
			throw new UnsupportedOperationException( );
		}
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public IPartialList<Object[]> getList( DropDownSelectParameters parameters )
	{
		return dropDownDescriptionListHelper.getPartialList( parameters );
	}
	
	
	@Override
	public List<Object[]> getOptionsFor( ListDescriptionParametersBase parameters )
	{
		if( PairedList.isPairedList( sqlSelect ) )
		{
			// Null keeps the paired list already stored in the helper.
			return null;
		}
		
		if( sqlSelect == null || sqlSelect.trim( ).length( ) == 0 )
		{
			throw new IllegalStateException( "A propriedade sqlSelect deve ser informada" ); //$NON-NLS-1$
		}
		// A '?' placeholder in the select requires sqlParameters.
		if( sqlSelect.indexOf( '?' ) > 0 && sqlParameters == null )
		{
			throw new IllegalStateException( "O Select informado contém placeholders paraparâmetros mas a propriedade sqlParameters não foi informada.\n" ); //$NON-NLS-1$
		}
	
		// Text without "SELECT" anywhere, case-insensitive, is rejected.
		if( !( sqlSelect.toUpperCase( ).trim( ).indexOf( "SELECT" ) >= 0 ) ) //$NON-NLS-1$
		{
			throw new RuntimeException( ); 
		}
		
		Object[] currentQueryParams = (( DropDownSelectParameters )parameters).getParameters( ); 
		
		Connection cn;
		try
		{
			cn = Globals.getRequestConnection( application );
			
			List<Object[]> results = ConnectionBase.query( cn, sqlSelect, currentQueryParams, paramTypes );
			
			return results;
		}
		catch( SQLException e )
		{
			throw new RuntimeException( e );
		}
	}


	@Override
	public boolean shouldAddAllOption( )
	{
		return addAllOption;
	}
	
	
	public void setAddAllOption( boolean addAllOption ) 
	{
		this.addAllOption = addAllOption;
	}
	
	
	@Override
	public String getAllText( )
	{
		return addAllText;
	}
	
	
	public void setAddAllText( String addAllText )
	{
		this.addAllText = addAllText;
	}
	
	
	@Override
	public boolean shouldAddNullOption( )
	{
		return addNullOption;
	}
	
	
	public void setAddNullOption( boolean addNullOption )
	{
		this.addNullOption = addNullOption;
	}
	
	
	@Override
	public String getNullText( )
	{
		return addNullText;
	}
	
	
	public void setAddNullText( String addNullText )
	{
		this.addNullText = addNullText;
	}


	@Override
	public String[] getFieldNames( )
	{
		return fieldNames;
	}
	
	
	public void setFieldNames( String[] fieldNames )
	{
		this.fieldNames = fieldNames;
	}


	@Override
	public String getValueField( )
	{
		return valueField;
	}
	
	
	public void setValueField( String valueField )
	{
		this.valueField = valueField;
	}


	@Override
	public String getDisplayField( )
	{
		return displayField;
	}
	
	
	public void setDisplayField( String displayField )
	{
		this.displayField = displayField;
	}
	
}
