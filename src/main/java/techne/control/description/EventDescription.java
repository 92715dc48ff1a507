/*
 * Handles an AJAX event request. It builds EventParameters from the input, runs the controller
 * with them and the input's attributes handler, and writes the resulting EventResponse as UTF-8
 * JSON. NONE has no controller, and its handleRequest always throws UnsupportedOperationException.
 */
package techne.control.description;

import techne.control.description.parameter.EventParameters;
import techne.control.description.response.EventResponse;

public class EventDescription implements IAjaxHandler
{
	private final Controller eventController;
	
	
	public EventDescription( Controller controller )
	{
		eventController = controller;
	}
	
	
	@Override
	public void handleRequest( DescriptionInput input, DescriptionOutput output ) throws SendErrorException
	{
		EventParameters parameters = new EventParameters( input );
		
		EventResponse response = eventController.exec( parameters, input.getAttributesHandler( ) );
		
		// Content type and encoding are set on the output before the response is stored.
		setPrintResponse( output );
		
		output.setResponse( response );
	}


	private void setPrintResponse( DescriptionOutput output )
	{
		output.setContentType( "application/json" ); //$NON-NLS-1$
		output.setCharacterEncoding( "UTF-8" ); //$NON-NLS-1$
	}

	
	public static final EventDescription NONE = new EventDescription( null )
	{
		@Override
		public void handleRequest( DescriptionInput input, DescriptionOutput output ) throws SendErrorException
		{
			throw new UnsupportedOperationException( );
		}
	};
	
}
