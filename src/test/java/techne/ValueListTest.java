/*
 * Feeds comma-separated parameter lists to ValueList and checks the identifier class chosen for
 * each item. It also checks that quoting and parentheses keep inner commas inside one item, and
 * that malformed lists throw.
 */
package techne;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import techne.library.sql.structure.AlphaNumericIdentifier;
import techne.library.sql.structure.ColumnValueIdentifier;
import techne.library.sql.structure.ControlIdentifier;
import techne.library.sql.structure.ExpressionTerminal;
import techne.library.sql.structure.FunctionIdentifier;
import techne.library.sql.structure.NullIdentifier;
import techne.library.sql.structure.NumericIdentifier;
import techne.library.sql.structure.PageParameterIdentifier;
import techne.library.sql.structure.ReservedVariableIdentifier;
import techne.library.sql.structure.RoutineIdentifier;
import techne.library.sql.structure.SessionVariableIdentifier;
import techne.library.sql.structure.StringIdentifier;
import techne.library.sql.structure.UserInfoIdentifier;

/**
 * Parameter lists such as sqlParameters, typed item by item.
 */
class ValueListTest {

	@Test
	void parseToEndTypesEachItem() {
		// Eleven items, each written in a different syntax.
		ExpressionTerminal[] items = ValueList.parseToEnd(
				"#ctl#, @p@, $grid.x$, %USER_ID%, |filial|, 'a, b', 12.5, null, search.value, f(@q@, 1), Sao Paulo");

		// Expected classes in order: #…# is a control, @…@ a page parameter, $…$ a column value
		// and %…% user info. |…| is a session variable, a quoted value a string, 12.5 a number and
		// null the null literal. A dotted bare name is a reserved variable, name(...) a function,
		// and bare words, even with a space, alphanumeric.
		assertArrayEquals(new Class<?>[] { ControlIdentifier.class, PageParameterIdentifier.class, ColumnValueIdentifier.class,
				UserInfoIdentifier.class, SessionVariableIdentifier.class, StringIdentifier.class, NumericIdentifier.class,
				NullIdentifier.class, ReservedVariableIdentifier.class, FunctionIdentifier.class, AlphaNumericIdentifier.class },
				Arrays.stream(items).map(Object::getClass).toArray());
		// The function item keeps its full text, including the comma between its arguments.
		assertEquals("f(@q@, 1)", items[9].toString());
	}

	@Test
	void routinesAreTypedAndBrokenListsRejected() {
		// A group:name form becomes a routine identifier, and toString gives back the same text.
		assertEquals(RoutineIdentifier.class, ValueList.typeValue("grupo:rotina").getClass());
		assertEquals("grupo:rotina", ValueList.typeValue("grupo:rotina").toString());
		// "?" is not a valid item, and a trailing comma leaves an empty item. Both throw.
		assertThrows(RuntimeException.class, () -> ValueList.parseToEnd("1, ?"));
		assertThrows(RuntimeException.class, () -> ValueList.parseToEnd("1,"));
	}

	@Test
	void routineItemsAndEscapedQuotesInArguments() {
		assertEquals(RoutineIdentifier.class, ValueList.parseToEnd("grupo:rotina, 1")[0].getClass());
		// The Java literal is f('a\')', 1). The escaped quote keeps the ')' inside the string, so
		// the whole call is one item.
		assertEquals(1, ValueList.parseToEnd("f('a\\')', 1)").length);
		// Function arguments must be separated by commas.
		assertThrows(RuntimeException.class, () -> ValueList.parseToEnd("f(1 2)"));
	}
}
