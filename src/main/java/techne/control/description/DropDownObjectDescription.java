/*
 * Describes a drop-down whose options come either from a literal paired list in the fillMethod
 * property or from a bean method called by reflection. The static create reads the component's
 * properties, resolves the value type and builds the instance. The constructor then either hands
 * the paired list to the DropDownDescriptionListHelper, or resolves the fill method and the
 * references for its parameters. getList delegates to the helper, which calls back into
 * getOptionsFor and the IDropDownDescription getters. getItem looks one value up in the helper's
 * cached options or, failing that, runs the method and searches its records.
 */
package techne.control.description;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.ArrayLib;
import techne.ClassLib;
import techne.DataLib;
import techne.IBeanContainer;
import techne.StrLib;
import techne.ValueList;
import techne.control.base.Componente;
import techne.control.description.parameter.DropDownObjectParameters;
import techne.control.description.parameter.ListDescriptionParametersBase;
import techne.control.impl.IListInfo;
import techne.control.impl.PairedList;
import techne.control2.RecordPanelEdit;
import techne.data.description.ClassDescription;
import techne.data.description.IColumnDescription;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.IServerReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class DropDownObjectDescription extends ListObjectDescription<DropDownObjectParameters> implements IDropDownDescription
{
	/**
	 * Tags the call log written by query.
	 */
	private static final Marker FINE = MarkerFactory.getMarker( "FINE" ); //$NON-NLS-1$

	/**
	 * Null exactly when fillMethod is a paired list. getOptionsFor uses this to return null and
	 * keep the fixed options.
	 */
	private MethodSignatureParser methodParser;
	private ReferenceInfo referenceInfo;
	private IClientReference[] clientReferences;
	/**
	 * Null when findFillMethod finds nothing. In that case getItem returns null and getOptionsFor
	 * returns an empty list.
	 */
	private Method method;
	private Class<?>[] fillMethodParameterTypes;
	
	/**
	 * Initialized before the constructor body runs, so the constructor can already pass a paired
	 * list to it.
	 */
	private DropDownDescriptionListHelper dropDownDescriptionListHelper = new DropDownDescriptionListHelper( this );

	private boolean addAllOption;
	private String addAllText;
	private boolean addNullOption;
	private String addNullText;
	private String[] fieldNames;
	private String valueField;
	private String displayField;
	
	
	/**
	 * listInfo must be a Componente. valueProperty is required unless fillMethod is a paired list.
	 * A missing display property, or one equal to the value property, becomes "_aux_", so the
	 * helper shows the value itself.
	 */
	public static DropDownObjectDescription create( IListInfo listInfo, Descriptor descriptor )
	{
		Componente componente = ( Componente )listInfo;
		String pojoClassName = componente.getPropriedade( "pojoClassName" ); //$NON-NLS-1$
		
		ClassDescription classDescription = null;
		if( pojoClassName != null )
		{
			classDescription = ( ClassDescription )componente.getApplicationDescription( descriptor ).getTable( pojoClassName );
		}
		
		String fillMethod = componente.getPropriedade( "fillMethod" ); //$NON-NLS-1$
		
		String propFillMethodParams = componente.getPropriedade( "fillMethodParams" ); //$NON-NLS-1$
		if( propFillMethodParams == null )
		{
			propFillMethodParams = ""; //$NON-NLS-1$
		}
		// An absent fillMethodParams property is parsed as an empty string rather than passed as
		// null.
		ExpressionTerminal[] paramTokens = ValueList.parseToEnd( propFillMethodParams, false );

		ReferenceInfo refInfo = WrapLib.wrapAll( paramTokens, componente, descriptor );

		IClientReference[] clientReferences = listInfo.getListInfo( descriptor ).getClientReferences( descriptor );
		
		String valueProperty = componente.getPropriedade( "valueProperty" ); //$NON-NLS-1$
		String displayProperty = componente.getPropriedade( "displayProperty" ); //$NON-NLS-1$
		
		if( !PairedList.isPairedList( fillMethod ) && valueProperty == null )
		{
			throw new IllegalStateException( "Propriedade 'valueProperty' não fornecida" );
		}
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
		
		int valueType = getValueType( componente, descriptor );
		
		DropDownObjectDescription description = new DropDownObjectDescription( componente.getApplication( descriptor ), classDescription, fillMethod, refInfo, clientReferences, valueProperty, displayProperty, valueType );
		
		// These are set on the finished instance, after the constructor has already handed any
		// paired list to the helper.
		description.addAllOption = componente.getPropriedadeBool( "addAllOption", false ); //$NON-NLS-1$
		description.addAllText = componente.getPropriedade( "addAllText" ); //$NON-NLS-1$
	
		description.addNullOption = componente.getPropriedadeBool( "addNullOption", false ); //$NON-NLS-1$
		description.addNullText = componente.getPropriedade( "addNullText" ); //$NON-NLS-1$
		description.fieldNames = (( IListInfo )componente).getListInfo( descriptor ).getFieldNames( descriptor );
		
		return description;
	}
	
	
	/**
	 * Precedence: the list info's type when pojoClassName is set, then the type of the bound
	 * column in an enclosing RecordPanelEdit, then the dataType property converted to an SQL type.
	 */
	private static int getValueType( Componente componente, Descriptor descriptor )
	{
		String pojoClassName = componente.getPropriedade( "pojoClassName" ); //$NON-NLS-1$
		if( pojoClassName != null && componente instanceof IListInfo )
		{
			return (( IListInfo )componente).getListInfo( descriptor ).getValueType( descriptor ).getType( );
		}
		
		IColumnDescription columnDescription = getColumnDescription( componente, descriptor );
		if( columnDescription != null )
		{
			return columnDescription.getType( ).getType( );
		}
		
		return DataLib.toSqlType( componente.getPropriedade( "dataType" ) ); //$NON-NLS-1$
	}
	
	
	/**
	 * Returns null unless the container is a RecordPanelEdit and the component names a field.
	 */
	private static IColumnDescription getColumnDescription( Componente componente, Descriptor descriptor )
	{
		Componente container = descriptor.getComponentes( ).getContainer( componente );
		if( !( container instanceof RecordPanelEdit ) )
		{
			return null;
		}
		
		final String field = componente.getPropriedade( "field" ); //$NON-NLS-1$
		if( field == null )
		{
			return null;
		}
		
		return (( RecordPanelEdit )container).getColumnDescription( field, descriptor );
	}
	

	/**
	 * Only the paired-list branch sets valueField and displayField. In method mode they stay null,
	 * so the helper uses column 0 for values and column 1 for display.
	 */
	public DropDownObjectDescription( String applicationName, ClassDescription classDescription, String fillMethod, ReferenceInfo refInfo, IClientReference[] clientReferences, String valueProperty, String displayProperty, int valueType )
	{
		super( applicationName, classDescription, valueProperty, displayProperty, valueType, PairedList.isPairedList( fillMethod ) );

		if( PairedList.isPairedList( fillMethod ) )
		{
			valueField = valueProperty;
			displayField = displayProperty;
			
			dropDownDescriptionListHelper.useTheseValues( new PairedList( fillMethod, valueType ).getList( ) );
			// A paired list needs no client-side parameter values.
			this.clientReferences = new IClientReference[ 0 ];
		}
		else
		{
			methodParser = new MethodSignatureParser( applicationName, fillMethod );
			
			method = QueryObjectDescription.findFillMethod( methodParser );
			
			this.clientReferences = clientReferences;
			
			if( method != null )
			{
				fillMethodParameterTypes = method.getParameterTypes( );
			}
			else
			{
				// Without a resolved method, the parameter types come from the parsed signature
				// text.
				fillMethodParameterTypes = methodParser.getParameterTypes( );
			}
			
			referenceInfo = new ReferenceInfo( new ArrayList( ) );
			referenceInfo = referenceInfo.join( refInfo );
			
			// If the fill method takes a QueryAttributes, a server reference supplying it is
			// inserted at that position. For example, a method (String, QueryAttributes) gets it
			// at index 1, and the configured parameters fill the other slots.
			int indexQA = ArrayLib.indexOf( fillMethodParameterTypes, QueryAttributes.class );
	
			if( indexQA >= 0 )
			{
				IServerReference queryAttributesReference = createQueryAttributesReference( );
				referenceInfo.insertReferenceAt( queryAttributesReference, indexQA );
			}
			
		}
	}
	
	
	@Override
	public DropDownObjectParameters createRequestParameters( DescriptionInput input )
	{
		// In paired-list mode referenceInfo and fillMethodParameterTypes are null.
		return new DropDownObjectParameters( input, clientReferences, referenceInfo, fillMethodParameterTypes );
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public IPartialList<Object[]> getList( DropDownObjectParameters parameters )
	{
		return dropDownDescriptionListHelper.getPartialList( parameters );
	}
	
	
	/**
	 * The same QueryAttributes instance is returned on every getValue call.
	 */
	private IServerReference createQueryAttributesReference( )
	{
		final QueryAttributes qa = new QueryAttributes( );
		qa.setStart( -1 );
		qa.setCount( 0 );

		return new IServerReference( )
		{
			@Override
			public Object getValue( )
			{
				return qa;
			}
		};
	}

	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object query( DropDownObjectParameters descriptionParameters )
	{
		Logger logger = LoggerFactory.getLogger( DropDownObjectDescription.class.getName( ) );

		logger.info( FINE, String.format( "Chamando %s.%s...", methodParser.getBeanName( ), ClassLib.getMethodSignature( method ) ) ); //$NON-NLS-1$
		
		Object[] typedParameters = descriptionParameters.getParameters( );

		Object dao;
		try
		{
			dao = ClassLib.createBean( getApplicationName( ), methodParser.getBeanName( ) );
		}
		catch( IBeanContainer.BeanNotFoundException e )
		{
			throw new RuntimeException( e );
		}
		Object result = ClassLib.invoke( method, dao, typedParameters );

		return result;
	}


	/**
	 * The query string is converted to the value type, and a parse failure is rethrown unchecked.
	 * Given or already-loaded options are looked up in the map; otherwise the fill method, if found,
	 * runs and must return an IPartialList or a Collection. Without a fill method the result is null.
	 */
	@Override
	public Object[] getItem( DropDownObjectParameters parameters )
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
		// Answers from the helper only when these same parameters loaded the options, or when they
		// came from a paired list.
		if( dropDownDescriptionListHelper.hasOptionsGiven( parameters ) )
		{
			return ( Object[] )dropDownDescriptionListHelper.getItem( value );
		}
		else if( method == null )
		{
			return null;
		}
		else
		{
			Object result = query( parameters );
			
			final Collection<?> records;
			// IPartialList is tested first and then used as a plain Collection of records.
			if( result instanceof IPartialList )
			{
				IPartialList<?> fillResult = ( IPartialList<?> )result;
				records = fillResult;
			}
			else if( result instanceof Collection )
			{
				records = ( Collection<?> )result;
			}
			else
			{
				throw new IllegalStateException( "O tipo devolvido pelo método informado na propriedade fillMethod não é suportado" ); //$NON-NLS-1$
			}
			
			Object rec = findRecord( value, records );

			return recToArray( rec );
		}
	}


	@Override
	public boolean shouldAddAllOption( )
	{
		return addAllOption;
	}


	@Override
	public String getAllText( )
	{
		return addAllText;
	}


	@Override
	public boolean shouldAddNullOption( )
	{
		return addNullOption;
	}


	@Override
	public String getNullText( )
	{
		return addNullText;
	}


	@Override
	public String[] getFieldNames( )
	{
		return fieldNames;
	}


	@Override
	public String getValueField( )
	{
		return valueField;
	}


	@Override
	public String getDisplayField( )
	{
		return displayField;
	}
	

	/**
	 * Returns null in paired-list mode, so the helper keeps its fixed map. Returns an empty list
	 * when the method is missing or returns something other than a List. Otherwise the result is
	 * converted with start 0 and count 10000, and the whole converted list is returned.
	 */
	@Override
	public List<Object[]> getOptionsFor( ListDescriptionParametersBase parameters )
	{
		if( methodParser == null )
		{
			return null;
		}
		
		if( method != null )
		{
			Object results = query( ( DropDownObjectParameters ) parameters );
			if( results != null )
			{
				if( results instanceof List<?> )
				{
					IPartialList<Object[]> partialList = toPartialList( results, 0, 10000 );
					return partialList.subList( 0, partialList.size( ) );
				}					
			}					
		}
		return new ArrayList<Object[]>( );
	}

	
}
