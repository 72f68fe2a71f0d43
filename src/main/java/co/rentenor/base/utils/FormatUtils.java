/*
 * Turns a nested map into XML text. mapToXml starts an empty DOM document. formatElement then
 * walks the map recursively: each HashMap value becomes an element filled from that map, and each
 * String value becomes a text element. documentToXml then serializes the document's root element
 * with indentation and an XML declaration. Parser-configuration and transform errors are printed,
 * and the method returns null.
 */
package co.rentenor.base.utils;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FormatUtils {
	public static String mapToXml(Map<String, Object> nodes, String version, String encoding) {
		String result = null;
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			// With a null parent, only HashMap values are attached, and they go straight onto the
			// document. A DOM document takes one element child, so the top-level map should hold
			// exactly one HashMap value.
			formatElement(null, nodes, document);
			result = documentToXml(document, version, encoding);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static void formatElement(Element root, Map<String, Object> params, Document d) {
		try {
			if(d==null){
				d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.newDocument();			
			}
			if (params == null || params.size() <= 0)
				return;
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String key = entry.getKey();
				Object valObj = entry.getValue();
				if(valObj == null)
					continue; 
				Element keyElement=d.createElement(key);
				String className = valObj.getClass().getName();
				// The class name must match exactly, so a LinkedHashMap, TreeMap or Integer value
				// (e.g. {"age": 3}) falls through both branches and produces no element.
				if (className.equals(HashMap.class.getName())) {
					if(root==null)
						d.appendChild(keyElement);
					else
						root.appendChild(keyElement);
					formatElement(keyElement, (Map<String, Object>) valObj, d);
				} else {
					// Strings directly under the document have no parent element to hold them and
					// are skipped.
					if(root==null)
						continue;
					if (className.equals(String.class.getName())) {
						keyElement.setTextContent(valObj.toString());
						root.appendChild(keyElement);
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}		
	}
	
	public static String documentToXml(Document document, String version, String encoding) {
		String result = null;
		if (document != null) {
			try {
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer t = tf.newTransformer();
				Properties outFormat = new Properties();
				outFormat.setProperty(OutputKeys.INDENT, "yes");
				outFormat.setProperty(OutputKeys.METHOD, "xml");
				outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
				// Properties rejects null values, so version and encoding must not be null.
				outFormat.setProperty(OutputKeys.VERSION, version);
				outFormat.setProperty(OutputKeys.ENCODING, encoding);
				t.setOutputProperties(outFormat);
				DOMSource doc = new DOMSource(document.getDocumentElement());
				StringWriter writerStr = new StringWriter();
				StreamResult xmlResult = new StreamResult(writerStr);
				t.transform(doc, xmlResult);
				result = writerStr.toString();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
		}
		return result;		
	}
	
}
