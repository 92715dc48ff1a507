package techne;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOM helpers: reading, writing and XPath 1.0 selection. A missing file, resource or stream reads
 * as a null document, and a null context selects nothing.
 */
public class XmlLib {

	private static final String DEFAULT_ENCODING = "UTF-8";

	private static final Pattern PATTERN_XML_ENCODING =
			Pattern.compile("^\\s*<\\?xml[^>]*?\\sencoding\\s*=\\s*[\"']([^\"']+)[\"']");

	/**
	 * Identity copy that drops whitespace-only text, so a parsed document is indented afresh
	 * instead of keeping its old line breaks beside the new ones.
	 */
	private static final Templates INDENT_TEMPLATES = newTemplates(
			"<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:strip-space elements='*'/>"
			+ "<xsl:template match='@*|node()'><xsl:copy><xsl:apply-templates select='@*|node()'/></xsl:copy></xsl:template>"
			+ "</xsl:stylesheet>");

	/**
	 * XPath objects are not thread-safe, so each thread keeps its own.
	 */
	private static final ThreadLocal<XPath> XPATH = ThreadLocal.withInitial(() -> XPathFactory.newInstance().newXPath());

	private static final NodeList EMPTY_NODE_LIST = new NodeList() {
		public Node item(int index) { return null; }
		public int getLength() { return 0; }
	};

	private static Templates newTemplates(String xslt) {
		try {
			return TransformerFactory.newInstance().newTemplates(new StreamSource(new StringReader(xslt)));
		} catch (TransformerConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	// LEITURA

	private static DocumentBuilder newDocumentBuilder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Document newDocument() {
		return newDocumentBuilder().newDocument();
	}

	public static Document parseXml(InputStream in) throws IOException, SAXException {
		if (in == null)
			return null;
		return newDocumentBuilder().parse(in);
	}

	/**
	 * Null for a null path or a missing file.
	 */
	public static Document parseXml(String filePath) {
		if (filePath == null)
			return null;
		File f = new File(filePath);
		if (!f.isFile())
			return null;
		return parseXml(f);
	}

	/**
	 * Reads a class-path resource; null when the class loader does not find it.
	 */
	public static Document parseXml(String resourcePath, ClassLoader cl) {
		if (resourcePath == null)
			return null;
		try (InputStream in = cl.getResourceAsStream(resourcePath)) {
			return parseXml(in);
		} catch (IOException | SAXException e) {
			throw new RuntimeException(String.format("Erro ao ler o recurso %s: %s", resourcePath, e.getMessage()), e);
		}
	}

	public static Document parseXml(File f) {
		try (InputStream in = new FileInputStream(f)) {
			return parseXml(in);
		} catch (IOException | SAXException e) {
			throw new RuntimeException(String.format("Erro ao ler o arquivo %s: %s", f, e.getMessage()), e);
		}
	}

	/**
	 * The encoding declared in the &lt;?xml ?&gt; header, or UTF-8 when there is none.
	 */
	public static String extractXmlEncoding(String xml) {
		if (xml != null) {
			Matcher m = PATTERN_XML_ENCODING.matcher(xml);
			if (m.find())
				return m.group(1);
		}
		return DEFAULT_ENCODING;
	}

	// ESCRITA

	/**
	 * Writes the node indented, with an XML header in the given encoding (UTF-8 when null).
	 */
	public static void print(Node doc, String encoding, OutputStream out) {
		try {
			Transformer t = INDENT_TEMPLATES.newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, encoding != null ? encoding : DEFAULT_ENCODING);
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(out));
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}

	public static void printUTF8(Node doc, OutputStream out) {
		print(doc, DEFAULT_ENCODING, out);
	}

	public static String toString(Node n, String encoding) {
		String charset = encoding != null ? encoding : DEFAULT_ENCODING;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		print(n, charset, out);
		try {
			return out.toString(charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	// XPATH

	public static NodeList selectNodeList(Node ctx, String xpath) {
		if (ctx == null)
			return EMPTY_NODE_LIST;
		try {
			return (NodeList) XPATH.get().evaluate(xpath, ctx, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new RuntimeException(String.format("Expressão XPath inválida: %s", xpath), e);
		}
	}

	/**
	 * First match in document order, or null.
	 */
	public static Node selectSingleNode(Node ctx, String xpath) {
		return selectNodeList(ctx, xpath).item(0);
	}

	public static List<Node> selectNodes(Node ctx, String xpath) {
		return selectNodes(ctx, xpath, Node.class);
	}

	public static <T extends Node> List<T> selectNodes(Node ctx, String xpath, Class<T> c) {
		NodeList nodes = selectNodeList(ctx, xpath);
		ArrayList<T> list = new ArrayList<T>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++)
			list.add(c.cast(nodes.item(i)));
		return list;
	}

	/**
	 * Every element with the tag name, at any depth below doc, in document order.
	 */
	public static List<Node> selectNodesByName(Node doc, String tag) {
		return selectNodes(doc, "descendant::" + tag);
	}

	/**
	 * propriedades/propriedade of the element: @nome to @valor.
	 */
	public static HashMap<String, String> getPropertyMap(Element componente) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Element propriedade : selectNodes(componente, "propriedades/propriedade", Element.class))
			map.put(propriedade.getAttribute("nome"), propriedade.getAttribute("valor"));
		return map;
	}

	/**
	 * Position of the element among the siblings before it with the same tag, counted from 0.
	 */
	public static int indexOf(Element e, String tag) {
		int index = 0;
		for (Node n = e.getPreviousSibling(); n != null; n = n.getPreviousSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName()))
				index++;
		return index;
	}
}
