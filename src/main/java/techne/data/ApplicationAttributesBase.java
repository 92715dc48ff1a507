/*
 * Fills the attribute-name list once per instance from the subclass hook; isDefined answers by
 * exact membership in that list.
 */
package techne.data;

import java.util.List;

public abstract class ApplicationAttributesBase implements IApplicationAttributes {
	private List<String> attributes = initApplicationAttributes();
	
	protected abstract List<String> initApplicationAttributes();
	
	@Override
	public final boolean isDefined(String attributeName) {
		return attributes.contains(attributeName);
	}		
}
