/*
 * Describes a column type by type code, precision and scale; Converter renders it as text for
 * StrLib item conversions.
 */
package techne.data.description;

import techne.DataLib;
import techne.StrLib;

public interface ITypeDescription	{
	
	int getType();
	int getPrecision();
	int getScale();
	
	class Converter implements StrLib.ItemConverter<ITypeDescription, String>	{

		@Override
		public String convert(ITypeDescription typeDescription) {
			return toString(typeDescription);
		}
		
		/**
		 * A null description gives "null"; otherwise the type name from DataLib is followed by
		 * precision and scale, e.g. precision 10 and scale 2 give name(10,2).
		 */
		public static String toString(ITypeDescription typeDescription)	{
			if( typeDescription == null )
				return "null";
			final int javaType = typeDescription.getType();
			return String.format("%s(%s,%s)", DataLib.javaTypeToString(javaType),
					typeDescription.getPrecision(), typeDescription.getScale());
		}
	}

}
