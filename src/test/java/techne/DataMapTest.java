package techne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.UUID;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.junit.jupiter.api.Test;

import techne.layout.builder.TransacaoBuilder;

/**
 * The dump of a transaction's layout rows, "this.field = value;" lines that are read back as
 * JavaScript.
 */
class DataMapTest {

	@Test
	void recordsPrintAsJavaScript() throws Exception {
		UUID id = UUID.randomUUID();
		Timestamp alterada = new Timestamp(0);
		DataMap transacao = new DataMap(new LinkedHashMap<String, Object>());
		transacao.put("id", id);
		transacao.put("nome", "it's\n\"x\"");
		transacao.put("ordem", 3);
		transacao.put("alterada", alterada);
		transacao.put("modulo", null);
		DataMap param = new DataMap();
		param.put("nome", "p");
		TransacaoBuilder.Records records = new TransacaoBuilder.Records();
		records.transacao = transacao;
		records.param = Arrays.asList(param, param);
		records.data = Collections.emptyList();

		ScriptEngine js = new ScriptEngineManager().getEngineByName("javascript");
		js.eval(records.toString());

		assertEquals(id.toString(), js.eval("this.transacao.id"));
		assertEquals("it's\n\"x\"", js.eval("this.transacao.nome"));
		assertEquals(3, ((Number) js.eval("this.transacao.ordem")).intValue());
		assertEquals(StrLib.toInvariantString(alterada), js.eval("this.transacao.alterada"));
		assertNull(js.eval("this.transacao.modulo"));
		assertEquals(0, ((Number) js.eval("this.data.length")).intValue());
		assertEquals("p", js.eval("this.param[1].nome"));
		assertNull(js.eval("this.controle"));
	}
}
