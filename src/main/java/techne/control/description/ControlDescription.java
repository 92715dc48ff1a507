/*
 * Contract for an Ajax request handler; NONE is a placeholder handler that rejects every request
 * with UnsupportedOperationException.
 */
package techne.control.description;

public interface ControlDescription extends IAjaxHandler {
	public final static ControlDescription NONE = new ControlDescription() {

		@Override
		public void handleRequest(DescriptionInput input, DescriptionOutput output) {
			throw new UnsupportedOperationException();
		}

	};

	@Override
	public void handleRequest(DescriptionInput input, DescriptionOutput output);
}
