/*
 * Client reference for the "?" placeholder: its length is 0, asking for its data type throws, and
 * wrap ignores its argument.
 */
package techne.wrapper;

public class NotInformedIdentifierWrapper implements IClientReference {
	
	@Override
	public int getDataType() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int getMaxLength() {
		return 0;
	}
	
	public static IReference wrap(NotInformedIdentifier obj) {
		return new NotInformedIdentifierWrapper();
	}
}
