/*
 * Contract for references whose SQL type and length are known when the statement is built.
 * Converter renders a reference as its type name through DataLib.javaTypeToString, writing "null"
 * for a null item.
 */
package techne.wrapper;

import techne.DataLib;
import techne.StrLib;

public interface IClientReference extends IReference {
	
	public int getDataType();
	public int getMaxLength();
	
	public static class Converter implements StrLib.ItemConverter<IClientReference, String> {

		@Override
		public String convert(IClientReference item) {
			return toString(item);
		}
		
		public static String toString(IClientReference item) {
			if (item == null) {
				return "null";
			} else {
				int javaType = item.getDataType();
				return DataLib.javaTypeToString(javaType);
			}
		}

	}
}
