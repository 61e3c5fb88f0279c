/*
 * Reads XML into DOM Documents from files, jar entries and streams, pulls elements and their text
 * out of them, and writes Documents back to files. The three parse methods share one setup: a
 * fresh DocumentBuilderFactory with external entities and DTD loading turned off, and each wraps
 * checked failures in IfwkException. The element helpers search all descendants by tag name and
 * return null, not an empty value, when nothing matches.
 */
package com.hp.systinet.ifwk.util;

import com.hp.systinet.ifwk.IfwkException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLUtils {
	// keep the parser from resolving external entities and DTDs
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// The features are set in order in one try, so a parser rejecting one skips the rest; the
		// exception is dropped and parsing goes on.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
		}
	}

	public static Document parseFile(File xmlFile) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new FileInputStream(xmlFile));
		} catch (FileNotFoundException e) {
			throw new IfwkException(e);
		} catch (IOException e) {
			throw new IfwkException(e);
		} catch (ParserConfigurationException e) {
			throw new IfwkException(e);
		} catch (SAXException e) {
			throw new IfwkException(e);
		}
	}
	
	public static Document parseFile(JarFile distFile, String pathToXML) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(distFile.getInputStream(distFile.getJarEntry(pathToXML)));
		} catch (FileNotFoundException e) {
			throw new IfwkException(e);
		} catch (IOException e) {
			throw new IfwkException(e);
		} catch (ParserConfigurationException e) {
			throw new IfwkException(e);
		} catch (SAXException e) {
			throw new IfwkException(e);
		}
	}
	
	public static Document parseStream(InputStream stream) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(stream);
		} catch (IOException e) {
			throw new IfwkException(e);
		} catch (ParserConfigurationException e) {
			throw new IfwkException(e);
		} catch (SAXException e) {
			throw new IfwkException(e);
		}
	}
	
	public static Element getSubelement(Element parent, String name) {
		// getElementsByTagName matches descendants at any depth in document order, so the first
		// hit may be a grandchild rather than a direct child.
		NodeList items = parent.getElementsByTagName(name);
		if(items != null && items.getLength() > 0) {
			return (Element) items.item(0);
		}
		return null;
	}
	
	public static String getElementText(Element element)
	{
		if (element == null) return null;
		
		// Only the first child node counts: for <a>x<b/>y</a> the result is "x", and if the first
		// child is an element its node value is null.
		if((element.getChildNodes().getLength() != 0) && (element.getChildNodes().item(0) != null))
		{
			return element.getChildNodes().item(0).getNodeValue();
		}
		
		return null;
	}	
	
	
	public static String getSubelementText(Element parent, String name)
	{
		// Same lookup as getSubelement followed by getElementText, giving null both when no
		// element matches and when the match has no children.
		NodeList items = parent.getElementsByTagName(name);
		if((items != null) && (items.getLength() != 0) && (items.item(0) != null))
		{
			if((items.item(0).getChildNodes().getLength() != 0) && (items.item(0).getChildNodes().item(0) != null))
			{
				return items.item(0).getChildNodes().item(0).getNodeValue();
			}
			return null;
		}
		return null;
	}
	
	public static List getSubelements(Element parent, String name) {
		ArrayList childList = new ArrayList();
		try {
			NodeList l = parent.getElementsByTagName(name);
			if (l != null) {
				for (int i = 0; i < l.getLength(); i++) {
					childList.add(l.item(i));
				}
			}
			// An empty match yields null rather than an empty list, as does any exception while
			// collecting, so callers must check for null.
			if (childList.size() != 0) { 
				return childList;
			}
		}
		catch (Exception e) {
			return null;
		}
		return null;
	}
	
	
	public static String replaceSlashesWithSeparators(String path) {
		if (path.indexOf("/") != -1) {
			StringBuffer b = new StringBuffer();
			// StringTokenizer drops empty tokens, so leading, trailing or doubled slashes vanish:
			// on Windows "/a//b/" becomes "a\b".
			StringTokenizer t = new StringTokenizer(path, "/");
			while (t.hasMoreTokens()) {
				b.append(t.nextToken());
				if (t.hasMoreTokens()) {
					b.append(File.separator);
				}
			}
			return new String(b);
		} else {
			return path;
		}
	}
	
	public static void documentToFile(Document doc, String file) {
		FileOutputStream fos = null;
		try {
			//prepare the DOM document for writing
			Source source = new DOMSource(doc);

			// write it to <file>
			fos = new FileOutputStream(new File(file));
			
			//create a stream result
			StreamResult result = new StreamResult(fos);
			
			//get Transformer instance
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			
			//format output with newlines
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			// Sets four spaces per indentation level through the xml.apache.org output property,
			// read by Apache-based transformers.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			
			//transform the source into the result, in this case <file>
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			// Transform and file-opening failures are rethrown unchecked as RuntimeException, not
			// IfwkException as the parse methods use.
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} finally {
			// Closing runs even after a failure, and an error from close itself is ignored.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
