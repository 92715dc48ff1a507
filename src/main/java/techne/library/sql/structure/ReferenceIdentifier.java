/*
 * Builds reference identifiers from a delimiter character, using a fixed table of subclasses whose
 * positions line up with a delimiter list derived from them. At class load, each subclass's static
 * DELIMITER char is read by reflection into DELIMITERS. A delimiter's index in that list selects
 * the class at the same index in CLASSES, and createInstance creates it through its no-argument
 * constructor and sets its id.
 */
package techne.library.sql.structure;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ReferenceIdentifier extends SameDelimiterIdentifier {
	/**
	 * DELIMITERS is built in this exact order, so index i in both lists names the same class. Each
	 * class needs its own static char DELIMITER and an accessible no-argument constructor.
	 */
	private final static Class<?>[] CLASSES = {
		ControlIdentifier.class, 
		ColumnValueIdentifier.class,
		PageParameterIdentifier.class,
		UserInfoIdentifier.class,
		SessionVariableIdentifier.class
	};
	public static List<Character> DELIMITERS =
			Arrays.asList(createDelimiterList(CLASSES));


	
	protected ReferenceIdentifier(char delimiter) {
		super(delimiter);
	}

	public IElement clone() {
		return createInstance(getDelimiter(), getId());
	}

	public static ReferenceIdentifier createInstance(char delimiter, String id) {
		// For example, '%' matches UserInfoIdentifier.DELIMITER, so its index picks that class. A
		// character not in the list throws before anything is created.
		int index = DELIMITERS.indexOf((Character) delimiter);

		if (index < 0) {
			throw new IllegalArgumentException("Delimitador não suportado");
		}

		ReferenceIdentifier reference;

		try {
			reference = (ReferenceIdentifier) CLASSES[index].newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}

		reference.setId(id);

		return reference;
	}

	/**
	 * getDeclaredField looks only at the class itself and not its superclasses, and getChar(null)
	 * reads a static value. A missing field or a non-char field therefore becomes an
	 * IllegalStateException while this class is being initialized.
	 */
	private static Character[] createDelimiterList(Class<?>[] classes) {
		ArrayList<Character> delimiters = new ArrayList<Character>();

		for (Class<?> c : classes) {

			Field field;
			
			try {
				field = c.getDeclaredField("DELIMITER");
			} catch (SecurityException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
			
			char delimiter;
			
			try {
				delimiter = field.getChar(null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}

			delimiters.add(delimiter);
		}

		return delimiters.toArray(new Character[] {});
	}
}
