/*
 * Flattens the request parameters to the first value of each name so callers can read plain
 * strings. hasEvent reports whether an "_event" parameter is present, and getEvent passes this
 * object to EventFactory to build the Event.
 */
package techne.control.description.parameter;

import java.util.HashMap;
import java.util.Map;

import techne.control.description.DescriptionInput;
import techne.control.description.parameter.event.Event;
import techne.control.description.parameter.event.EventFactory;

/**
 * Encapsula os parâmetros passados pelo cliente.
 * 
 */
public class EventParameters extends DescriptionParameters
{
    protected final DescriptionInput input;
    /**
     * Hides the inherited parameterMap of String[] values; inherited methods still read the
     * multi-valued map, and code in this class reads the flattened one.
     */
    protected final Map<String,String> parameterMap;
    
    public EventParameters(DescriptionInput input) 
    {
        super(input);
        this.input = input;
        Map<String,String[]> map = this.input.getParameterMap();
        this.parameterMap = new HashMap<String,String>();
        for (final String key: map.keySet())
        	this.parameterMap.put(key, map.get(key)[0]);
    }
    
    public String get(String parameter) {
    	final String result = this.parameterMap.get(parameter);
    	return result;
    }
    
    public boolean hasEvent() {
    	return this.parameterMap.containsKey("_event");
    }
    
    public Event getEvent() {
    	return EventFactory.build(this);
    }
}
