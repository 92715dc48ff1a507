package techne.control.description.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import techne.control.base.PageCache;
import techne.control.description.DescriptionInput;
import techne.control.description.FieldsWrapper;
import techne.control.description.MethodSignatureParser;
import techne.control.description.QueryAttributes;
import techne.control.impl.Manager.Field;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;

/**
 * The QueryAttributes that a fill method taking one receives from the request of a grid page.
 */
class QueryAttributesTest {

	private static QueryAttributes received(Map<String, String[]> request) throws Exception {
		// No sort control is sent, so the fields are not read.
		FieldsWrapper fields = new FieldsWrapper(null, false) {
			@Override
			protected Object getValue(Field f, Object record) {
				return null;
			}
		};
		// As QueryObjectDescription hands them on: fillMethod lists the client parameters only, and
		// the method found for it takes the QueryAttributes last.
		MethodSignatureParser fillMethod = new MethodSignatureParser(null, "techne.control.base.PageCache.fill()");
		Method method = PageCache.class.getMethod("fill", QueryAttributes.class);
		QueryObjectDescriptionParameters parameters = new QueryObjectDescriptionParameters(new DescriptionInput(request), method,
				fillMethod, new ReferenceInfo(new ArrayList<>()), new IClientReference[0], fields, 10, false);
		Object[] values = parameters.getParameterValues();
		assertEquals(1, values.length);
		return (QueryAttributes) values[0];
	}

	@Test
	void pageOfTheRequest() throws Exception {
		Map<String, String[]> request = new HashMap<>();
		request.put("start", new String[] {"20"});
		assertEquals(20, new PageCache().fill(received(request)).getFirstRowIndex());
	}

	@Test
	void ignoredPageSizeGivesNoLimit() throws Exception {
		Map<String, String[]> request = new HashMap<>();
		request.put("_ignorePageSize", new String[] {"true"});
		QueryAttributes qa = received(request);
		assertEquals(0, qa.getStart());
		assertEquals(0, qa.getCount());
	}
}
