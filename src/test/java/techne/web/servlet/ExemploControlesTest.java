/*
 * Drives the page cadastro/controles over HTTP with the WebApp client, as a browser would. It
 * renders the page, posts ajax requests, uploads multipart files and fetches downloads and
 * temporary images. In a grid batch, _count gives the number of rows, _op_r is I, U or D for row
 * r, _p_c_r the new value of column c and _o_c_r its old value. One "usuario" client and one
 * database are shared, so rows inserted in one post are changed or deleted in the next.
 */
package techne.web.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import techne.Globals;
import techne.web.servlet.WebApp.Client;

/**
 * The example page cadastro/controles (editor grids, sqlSelect-bound controls, files, images and
 * the render-only controls) as a browser calls it.
 */
class ExemploControlesTest {

	private static final String AJAX = "/exemplo/cadastro/controles.ajax";

	private static Client user;

	@BeforeAll
	static void start() throws Exception {
		// Starts the web application and opens the client used by every test of the class.
		WebApp.start();
		user = new Client("usuario");
	}

	@Test
	void pageRendersEveryControl() throws Exception {
		HttpResponse<String> response = user.get("/exemplo/cadastro/controles.tp");
		assertEquals(200, response.statusCode(), response.body());
		// Each control appears in the page script as id:'<id>'.
		for (String id : new String[] { "grdProdutos", "egBaixar", "grdProdutosBean", "grdProdutosRotina", "grdCategorias",
				"colCatSel", "ddsArquivo", "pesquisaCategoria", "upArquivo", "dlArquivo", "colImagem", "vfImagem", "efArquivo",
				"efTipo", "efId", "vfId", "pnlExibicao", "lblAviso", "htmAviso", "hidOrigem", "lstLinks", "lnkSite", "pnvValores",
				"dtData", "chkAtivo", "fltProdutos", "btnAcao", "dpProdutos" }) {
			assertTrue(response.body().contains("id:'" + id + "'"), id);
		}
		// The gauge is matched by the start of its full configuration, including the value '2'.
		assertTrue(response.body().contains("{caption:'',chartHeight:120,chartWidth:240,donut:60,id:'gauProdutos',maximum:10,step:2,textMargin:5,value:'2',"), response.body());
		assertFalse(response.body().contains("compError"), response.body());
	}

	@Test
	void editorGridBatchOverSqlAndBean() throws Exception {
		// Two inserts in one batch, with the old values left empty. The answer lists each row with
		// one extra empty column.
		String inserted = user.post(AJAX, "_id", "grdProdutos", "_count", "2", "_op_0", "I", "_op_1", "I",
				"_p_0_0", "10", "_p_1_0", "Lápis", "_p_2_0", "true", "_p_3_0", "1", "_p_4_0", "1",
				"_o_0_0", "", "_o_1_0", "", "_o_2_0", "", "_o_3_0", "", "_o_4_0", "",
				"_p_0_1", "11", "_p_1_1", "Borracha", "_p_2_1", "false", "_p_3_1", "3", "_p_4_1", "2",
				"_o_0_1", "", "_o_1_1", "", "_o_2_1", "", "_o_3_1", "", "_o_4_1", "").body();
		assertTrue(inserted.contains("[\"10\",\"Lápis\",\"true\",\"1\",\"1\",\"\"],[\"11\",\"Borracha\",\"false\",\"3\",\"2\",\"\"]"), inserted);
		// Row 10 is updated and row 11 deleted in the same batch; the _o_ values are the rows as
		// inserted above.
		String changed = user.post(AJAX, "_id", "grdProdutos", "_count", "2", "_op_0", "U", "_op_1", "D",
				"_o_0_0", "10", "_o_1_0", "Lápis", "_o_2_0", "true", "_o_3_0", "1", "_o_4_0", "1",
				"_p_0_0", "10", "_p_1_0", "Lápis azul", "_p_2_0", "false", "_p_3_0", "3", "_p_4_0", "2",
				"_o_0_1", "11", "_o_1_1", "Borracha", "_o_2_1", "false", "_o_3_1", "3", "_o_4_1", "2",
				"_p_0_1", "11", "_p_1_1", "Borracha", "_p_2_1", "false", "_p_3_1", "3", "_p_4_1", "2").body();
		assertTrue(changed.contains("[\"10\",\"Lápis azul\",\"false\",\"3\",\"2\",\"\"]") && !changed.contains("Borracha"), changed);

		// The same batch over the bean grid, which has three columns.
		user.post(AJAX, "_id", "grdProdutosBean", "_count", "2", "_op_0", "I", "_op_1", "I",
				"_p_0_0", "20", "_p_1_0", "Régua", "_p_2_0", "1", "_o_0_0", "", "_o_1_0", "", "_o_2_0", "",
				"_p_0_1", "21", "_p_1_1", "Cola", "_p_2_1", "2", "_o_0_1", "", "_o_1_1", "", "_o_2_1", "");
		String bean = user.post(AJAX, "_id", "grdProdutosBean", "_count", "2", "_op_0", "U", "_op_1", "D",
				"_o_0_0", "20", "_o_1_0", "Régua", "_o_2_0", "1", "_p_0_0", "20", "_p_1_0", "Régua 30cm", "_p_2_0", "3",
				"_o_0_1", "21", "_o_1_1", "Cola", "_o_2_1", "2", "_p_0_1", "21", "_p_1_1", "Cola", "_p_2_1", "2").body();
		assertTrue(bean.contains("[\"20\",\"Régua 30cm\",\"3\"]") && !bean.contains("Cola"), bean);

		// "abc" in the first column makes the batch fail with the refresh message and success
		// false.
		String wrongType = user.post(AJAX, "_id", "grdProdutos", "_count", "1", "_op_0", "I",
				"_p_0_0", "abc", "_p_1_0", "X", "_p_2_0", "true", "_p_3_0", "1", "_p_4_0", "1",
				"_o_0_0", "", "_o_1_0", "", "_o_2_0", "", "_o_3_0", "", "_o_4_0", "").body();
		assertTrue(wrongType.contains("Erro no registro. Refaça a consulta.") && wrongType.contains("\"success\":false"), wrongType);

		// an editor turns the grid's enableDelete off: its delete is refused
		Client editor = new Client("editor");
		String xml = editor.get("/exemplo/cadastro/controles.xml").body();
		// The lazy [\s\S]*? spans line breaks from the first "grdProdutos" to the first
		// enableDelete value true after it. $1 keeps that prefix and only true becomes false.
		editor.post(AJAX, "_layout", "save", "xml", xml.replaceFirst("(grdProdutos[\\s\\S]*?enableDelete\" valor=\")true", "$1false"));
		try {
			assertTrue(user.post(AJAX, "_id", "grdProdutos", "_count", "1", "_op_0", "D",
					"_o_0_0", "10", "_o_1_0", "Lápis azul", "_o_2_0", "false", "_o_3_0", "3", "_o_4_0", "2",
					"_p_0_0", "10", "_p_1_0", "Lápis azul", "_p_2_0", "false", "_p_3_0", "3", "_p_4_0", "2").body().contains("Remoção não permitida"));
		} finally {
			// Saving the original XML again restores enableDelete for later tests.
			editor.post(AJAX, "_layout", "save", "xml", xml);
		}
	}

	@Test
	void sqlSelectControlsListRows() throws Exception {
		// Each grdCategorias row starts with an empty value before id and name.
		assertTrue(user.post(AJAX, "_id", "grdCategorias").body()
				.contains("[[\"\",\"1\",\"Varejo\"],[\"\",\"2\",\"Atacado\"],[\"\",\"3\",\"Governo\"]]"));
		assertTrue(user.post(AJAX, "_id", "ddsArquivo").body().contains("[[\"1\",\"vermelho.png\"],[\"2\",\"azul.png\"]"));
		// An empty _descr returns all three categories, with their total.
		assertEquals("{\"data\":{\"total\":3,\"records\":[[\"1\",\"Varejo\"],[\"2\",\"Atacado\"],[\"3\",\"Governo\"]]}}",
				user.post(AJAX, "_id", "pesquisaCategoria", "_descr", "").body());
	}

	@Test
	void fileUploadedAndDownloadedBack() throws Exception {
		// The cast keeps only the low 8 bits: for i = 40, 280 becomes 24, so the 1000 bytes cover
		// the whole byte range.
		byte[] file = new byte[1000];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) (i * 7);
		}
		for (String control : new String[] { "upArquivo", "efArquivo" }) {
			HttpResponse<String> uploaded = multipart(control, "bytes.bin", file);
			assertTrue(uploaded.body().contains("Arquivo recebido com sucesso."), uploaded.body());
		}
		// Takes the id of the first listed file named bytes.bin; the unescaped dot matches any
		// character.
		Matcher row = Pattern.compile("\\[\"(\\d+)\",\"bytes.bin\"\\]").matcher(user.post(AJAX, "_id", "ddsArquivo").body());
		assertTrue(row.find());
		HttpResponse<byte[]> download = user.http.send(HttpRequest.newBuilder(URI.create(WebApp.base + AJAX + "?_id=dlArquivo&_timestamp=1&_p_0=" + row.group(1))).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals("attachment; filename=\"bytes.bin\"", download.headers().firstValue("Content-Disposition").get());
		assertArrayEquals(file, download.body());
		// An unknown id answers with a JSON error instead of a file.
		assertEquals("{\"data\":{\"msg\":\"Arquivo não encontrado: 999\"},\"success\":false}",
				user.post(AJAX, "_id", "dlArquivo", "_timestamp", "1", "_p_0", "999").body());
	}

	@Test
	void gridImagesServedByImg() throws Exception {
		String red = "89504E470D0A1A0A0000000D4948445200000001000000010802000000907753DE0000000C49444154789C63F8CFC0000003010100C9FE92EF0000000049454E44AE426082";
		String blue = "89504E470D0A1A0A0000000D4948445200000001000000010802000000907753DE0000000C49444154789C636060F80F00010301000889C2EC0000000049454E44AE426082";
		// the grid's read, then the record view's read of one row (the imageField edit field)
		assertImages(user.post(AJAX, "_id", "grdImagens").body(), red, blue);
		// The grid read names two images in order; with _rowid and rowid only one row, and so one
		// image, is read.
		assertImages(user.post(AJAX, "_id", "grdImagens", "_rowid", "1", "rowid", "2").body(), blue);
	}

	/** Each img_<uuid>.img that the grid's answer names, in order, is served with the PNG's bytes. */
	private static void assertImages(String grid, String... pngs) throws Exception {
		// Captures each quoted img_ name made of hex digits and hyphens.
		Matcher images = Pattern.compile("\"(img_[0-9a-f-]+\\.img)\"").matcher(grid);
		for (String png : pngs) {
			assertTrue(images.find(), grid);
			HttpResponse<byte[]> image = user.http.send(HttpRequest.newBuilder(URI.create(WebApp.base + "/exemplo/cadastro/" + images.group(1))).build(),
					HttpResponse.BodyHandlers.ofByteArray());
			assertEquals(200, image.statusCode());
			assertArrayEquals(HexFormat.of().parseHex(png), image.body());
		}
		// Deletes every named file from Globals.TEMPDIR after the checks; Files.delete throws if a
		// served file is no longer there.
		images.reset();
		while (images.find()) {
			Files.delete(Paths.get(Globals.TEMPDIR, images.group(1)));
		}
	}

	/** The upload as the browser's form sends it: the control's _id and one file part. */
	private static HttpResponse<String> multipart(String id, String fileName, byte[] data) throws Exception {
		// A boundary that changes with every call.
		String boundary = "----exemplo" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Writes the _id field part, then the headers of the file part, named arquivo.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"_id\"\r\n\r\n" + id + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"arquivo\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		// The CRLF ends the file data before the closing boundary.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return user.http.send(HttpRequest.newBuilder(URI.create(WebApp.base + AJAX))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
	}
}
