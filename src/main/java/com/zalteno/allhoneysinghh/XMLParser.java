/*
 * Downloads a document from a URL as text, parses XML text into a DOM Document, and reads the text
 * of an element's first descendant with a given tag. Callers can pass the first method's result to
 * the second, then apply the third to elements of the parsed tree. Checked I/O and parser failures
 * come back as unchecked exceptions.
 */
package com.zalteno.allhoneysinghh;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLParser {

	public String getXmlFromUrl(String url) {
		try (InputStream input = new URL(url).openStream()) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte data[] = new byte[1024];
			int count;
			// Reads in chunks of up to 1024 bytes until the stream reports end of input with -1.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			// Always decodes as UTF-8, whatever charset the server names.
			return output.toString("UTF-8");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getValue(Element item, String str) {
		Node node = item.getElementsByTagName(str).item(0);
		// A missing tag gives an empty string rather than null, so callers cannot tell an absent
		// element from an empty one.
		return node == null ? "" : node.getTextContent();
	}
}
