/*
 * Reads layout request values from the inherited parameterMap: the operation under "_layout", an
 * XML document under "xml", and a proposed list built from the "param" values.
 */
package techne.control.description.parameter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import techne.XmlLib;
import techne.control.description.DescriptionInput;
import techne.layout.ProposedList;

public class LayoutParameters extends DescriptionParameters {
	
	public LayoutParameters(DescriptionInput descriptionInput) {
		super(descriptionInput);
	}
	
	/**
	 * Only the first value under "_layout" is used.
	 */
	public String getOp() { return parameterMap.get("_layout")[0]; }

	public Document getXml() {
		if (!parameterMap.containsKey("xml"))
			return null;
		String xml = parameterMap.get("xml")[0];
		// The string is encoded with the charset its own XML declaration names, so the parser
		// reads the bytes back in that same encoding. Charset.forName throws if the name is
		// unknown.
		String encodingOfXmlHeader = XmlLib.extractXmlEncoding(xml);
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes(Charset.forName(encodingOfXmlHeader)))) {  
           return XmlLib.parseXml(inputStream);
        } catch (SAXException e) {
			e.printStackTrace();
			// Syntax errors are rethrown as a RuntimeException that carries only the parser's
			// message, after the stack trace is printed.
			throw new RuntimeException(String.format("Erro de sintaxe: %s", (Object)e.getMessage()));
        } catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
        }
	}

	public ProposedList getProposed() {
		return ProposedList.create(parameterMap.get("param"), "UTF-8");
	}
}
