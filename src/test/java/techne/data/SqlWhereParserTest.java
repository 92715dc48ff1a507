/*
 * Checks how SqlWhereParser rewrites a component's sqlWhere into a select with bound parameters.
 * setRequest installs request info through Globals before each test: a principal whose USER_ID
 * attribute is "ana", and a session holding filial "F1". clearRequest resets it afterwards.
 * createSelect takes the client values in the order their references appear and returns the SQL
 * together with parallel arrays of values and JDBC types.
 */
package techne.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import techne.Globals;
import techne.IAttributesHandler;
import techne.control.DateBox;
import techne.control.description.Descriptor;
import techne.cronos.PadTela;
import techne.data.SqlWhereParser.SelectComponents;
import techne.layout.ComponenteTree;
import techne.security.SecurityConnection;
import techne.security.TechnePrincipal;

/**
 * A component's sqlWhere as SqlWhereParser rewrites it for each query: references become bound
 * parameters, and a TODOS value drops its condition.
 */
class SqlWhereParserTest {

	private static final String SELECT = "SELECT * FROM t";

	@BeforeEach
	void setRequest() {
		// %USER_ID% is resolved from this attribute of the principal.
		TechnePrincipal principal = new TechnePrincipal("ana", "N", PadTela.FABRICA);
		principal.setAttribute("USER_ID", "ana");
		final Map<String, Object> session = new HashMap<>();
		// |filial| is resolved from this session entry.
		session.put("filial", "F1");
		Globals.setRequestInfo(principal, new SecurityConnection.Transacao("app", "mod", "trans", false, false),
				new IAttributesHandler() {
					public Object getSessionAttribute(String key) { return session.get(key); }
					public void setSessionAttribute(String key, Object value) { session.put(key, value); }
					public Object getRequestAttribute(String key) { return null; }
					public void setRequestAttribute(String key, Object value) { }
				});
	}

	@AfterEach
	void clearRequest() {
		Globals.setRequestInfo(null, null, null);
	}

	@Test
	void bindsClientValuesThenServerValues() {
		// $grid.x$ and @p@ take client values in order. %USER_ID% and |filial| come from the
		// request info, and the second expression is added to the first with AND.
		SqlWhereParser parser = SqlWhereParser.create("a = $grid.x$ AND (b = @p@ OR c = %USER_ID%)",
				"d = |filial|", null, null);

		// The null for @p@ turns "b = @p@" into "b IS NULL" with no parameter. The bound values
		// are then "1", then "ana" from USER_ID, then "F1" from the session, and "a" becomes the
		// ORDER BY.
		SelectComponents select = parser.createSelect(SELECT, new String[] { "1", null }, "a");

		assertEquals("SELECT * FROM t WHERE (a = ? AND (b IS NULL OR c = ?)) AND (d = ?) ORDER BY a", select.getSqlSelect());
		assertArrayEquals(new Object[] { "1", "ana", "F1" }, select.getParameterValues());
		assertArrayEquals(new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR }, select.getParameterTypes());
		// One client value for two client references is rejected.
		assertThrows(IllegalArgumentException.class, () -> parser.createSelect(SELECT, new String[] { "1" }, null));
	}

	@Test
	void dropsEachKindOfConditionWhoseValueIsTodos() {
		ComponenteTree componentes = new ComponenteTree();
		componentes.add(new DateBox("x"));
		// The proxy answers only getComponentes, returning a tree that holds a DateBox named x;
		// every other method returns null. This is what types the #x# reference.
		Descriptor descriptor = (Descriptor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Descriptor.class },
				(proxy, method, args) -> "getComponentes".equals(method.getName()) ? componentes : null);
		SqlWhereParser parser = SqlWhereParser.create("a IN (#x#) AND b BETWEEN @p1@ AND @p2@ AND UPPER(c) = UPPER(@p3@)",
				null, null, descriptor);
		String todos = SqlWhereParser.TODOS;

		// Because x is a DateBox, the first value is converted to a Date and bound as TIMESTAMP,
		// while the other three stay VARCHAR.
		SelectComponents all = parser.createSelect(SELECT, new String[] { "12/31/2020", "1", "9", "abc" }, null);
		// getSqlWhere returns only the rewritten condition, without the select around it.
		assertEquals("a IN (?) AND b BETWEEN ? AND ? AND UPPER(c) = UPPER(?)", all.getSqlWhere());
		assertTrue(all.getParameterValues()[0] instanceof Date);
		assertArrayEquals(new int[] { Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR }, all.getParameterTypes());

		assertEquals("b BETWEEN ? AND ?", parser.createSelect(SELECT, new String[] { todos, "1", "9", todos }, null).getSqlWhere());
		SelectComponents noBetween = parser.createSelect(SELECT, new String[] { "12/31/2020", todos, todos, "abc" }, null);
		assertEquals("a IN (?) AND UPPER(c) = UPPER(?)", noBetween.getSqlWhere());
		assertEquals("abc", noBetween.getParameterValues()[1]);
	}
}
