/*
 * Checks that XmlReader.readTransacoes reads the pages of the requested module only. The test
 * writes a page of the same name under two modules of the package's trans directory, then records
 * the module of each page the reader hands to the handler.
 */
package techne.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import techne.cronos.PadTela;

public class XmlReaderTest {

	@Test
	void readTransacoesReadsOnlyTheRequestedModule(@TempDir Path base) throws Exception {
		for (String modulo : new String[] { "compras", "vendas" }) {
			// The same transaction name in both modules, so only the module can tell them apart.
			Path page = base.resolve("app/data/app/crodata/trans/" + modulo + "/pedido.xml");
			Files.createDirectories(page.getParent());
			Files.write(page, "<transacao nome=\"pedido\"/>".getBytes(StandardCharsets.UTF_8));
		}
		final List<String> lidos = new ArrayList<String>();
		// The reader is given the base directory and the package name, and builds the
		// app/data/app/crodata path from them.
		new XmlReader(base.toString(), "app").readTransacoes("vendas", "pedido", new XmlReader.ITransacaoHandler() {
			@Override
			public boolean handle(String modulo, PadTela padTela, Document doc, String filePath, boolean autocreate) {
				lidos.add(modulo);
				return true;
			}

			@Override
			public boolean handle(String modulo, PadTela padTela, Document doc, String filePath) {
				// The four-argument form forwards with autocreate false, so a page is recorded
				// whichever form the reader calls.
				return handle(modulo, padTela, doc, filePath, false);
			}
		});
		// Only the requested module was read, even though "compras" has a page with the same name.
		assertEquals(Arrays.asList("vendas"), lidos);
	}
}
