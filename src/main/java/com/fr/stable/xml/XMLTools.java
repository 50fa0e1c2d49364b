package com.fr.stable.xml;

import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;

public class XMLTools {
    /**
     * Parses the stream and lets the readable read its root element.
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        new XMLableReader(root, true, XMLVersion.from(root.getAttribute("xmlVersion"))).readXMLObject(readable);
    }
}
