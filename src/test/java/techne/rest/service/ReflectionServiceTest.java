/*
 * Calls ReflectionService on exemplo.ClienteServico. It lists the service classes of the
 * configured packages, the methods filtered by annotation id, and the columns a method yields,
 * taken from the return type's entity, the annotation's entity class or the annotation's column
 * list. names asserts success and flattens the three model types to plain names.
 */
package techne.rest.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import techne.Globals;
import techne.control.description.QueryAttributes;
import techne.rest.model.db.Column;
import techne.rest.model.reflection.Method;
import techne.rest.response.ResponseList;
import techne.rest.wrapper.ReflectionWrapper;
import exemplo.ClienteServico;

/**
 * The /java/reflection resources on a service class, on JDK 17.
 */
class ReflectionServiceTest {

	private static final String SERVICO = ClienteServico.class.getName();

	private static List<String> names(ResponseList r) {
		// Fails with the response's error as message; any element that is neither Method nor
		// Column is cast to the reflection Class model.
		assertTrue(r.isSuccess(), () -> String.valueOf(r.getError()));
		List<String> list = new ArrayList<String>();
		for (Object o : r.getList()) {
			list.add(o instanceof Method ? ((Method) o).getName()
					: o instanceof Column ? ((Column) o).getName() : ((techne.rest.model.reflection.Class) o).getName());
		}
		return list;
	}

	@Test
	void servicesOfTheWizardPackages() {
		String[] packages = Globals.WIZARD_SERVICE_PACKAGES;
		// WIZARD_SERVICE_PACKAGES is a global shared with other tests, so it is narrowed to the
		// example package only inside try/finally.
		Globals.WIZARD_SERVICE_PACKAGES = new String[] { ClienteServico.class.getPackage().getName() };
		try {
			assertEquals(List.of(SERVICO), names(new ReflectionService().getAllServices()));
		} finally {
			Globals.WIZARD_SERVICE_PACKAGES = packages;
		}
	}

	@Test
	void methodsFoundByAnnotationId() {
		ReflectionService service = new ReflectionService();
		// Compared as an ordered list; all seven methods come back in alphabetical order.
		assertEquals(List.of("alterar", "buscar", "excluir", "inserir", "listar", "pesquisar", "resumir"), names(service.getMethods(SERVICO)));
		assertEquals(List.of("listar"), names(service.getMethods(SERVICO, "CLIENTES")));
		assertEquals(List.of("resumir"), names(service.getMethods(SERVICO, "resumo")));
		// An id no method carries gives an empty list, yet the response still succeeds.
		assertEquals(List.of(), names(service.getMethods(SERVICO, "fornecedores")));
	}

	@Test
	void columnsOfAFillMethod() throws Exception {
		ReflectionService service = new ReflectionService();
		// From the entity in the generic return type, and from the annotation's entity class.
		for (String method : new String[] { "listar", "buscar" }) {
			// The service identifies a method by Method.toString, which includes the parameter
			// types, so an overload can be told apart.
			java.lang.reflect.Method m = method.equals("listar") ? ClienteServico.class.getMethod("listar", QueryAttributes.class)
					: ClienteServico.class.getMethod("buscar", Long.class);
			ResponseList r = service.getMethodColumns(SERVICO, m.toString());
			assertEquals(List.of("id", "nome", "email", "categoriaId"), names(r));
			Column nome = (Column) r.getList().get(1);
			assertEquals("VARCHAR", nome.getTypeName());
			assertEquals(80, nome.getColumnSize());
			assertEquals("CLIENTE", nome.getTable().getName());
			// The id column is BIGINT and not nullable; nome is VARCHAR of size 80 in table
			// CLIENTE.
			assertFalse(((Column) r.getList().get(0)).isNullable());
			assertEquals("BIGINT", ((Column) r.getList().get(0)).getTypeName());
		}
		assertEquals("INTEGER", ReflectionWrapper.javaTypeToSQl(int.class));
		// From the columns listed in the annotation.
		ResponseList r = service.getMethodColumns(SERVICO, ClienteServico.class.getMethod("resumir").toString());
		assertEquals(List.of("TOTAL", "MES"), names(r));
		// MES is the second column and has ordinal position 1, so positions here count from 0.
		assertEquals(1, ((Column) r.getList().get(1)).getOrdinalPosition());
	}

	@Test
	void unknownClassIsAnError() {
		// An unknown class yields failure with an empty list, not an exception.
		ResponseList r = new ReflectionService().getMethods("techne.NaoExiste");
		assertFalse(r.isSuccess());
		assertTrue(r.getList().isEmpty());
	}
}
