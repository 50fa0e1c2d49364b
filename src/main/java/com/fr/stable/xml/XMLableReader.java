package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A position in a parsed document: either on an element's attributes (isAttr) or on a child
 * element handed to its parent's reader (isChildNode).
 */
public class XMLableReader {
    private final Element element;
    private final boolean attr;
    private final XMLVersion version;

    XMLableReader(Element element, boolean attr, XMLVersion version) {
        this.element = element;
        this.attr = attr;
        this.version = version;
    }

    public boolean isAttr() {
        return attr;
    }

    public boolean isChildNode() {
        return !attr;
    }

    public String getTagName() {
        return element.getTagName();
    }

    public Map<String, String> getAttrs() {
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        NamedNodeMap nodes = element.getAttributes();
        for (int i = 0; i < nodes.getLength(); i++) {
            attrs.put(nodes.item(i).getNodeName(), nodes.item(i).getNodeValue());
        }
        return attrs;
    }

    public String getAttrAsString(String name, String defaultValue) {
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    /**
     * The text inside the element.
     */
    public String getElementValue() {
        return element.getTextContent();
    }

    public XMLVersion getXMLVersion() {
        return version;
    }

    /**
     * Lets the readable read this reader's element: its attributes first, then each child element.
     */
    public void readXMLObject(XMLReadable readable) {
        readable.readXML(new XMLableReader(element, true, version));
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                readable.readXML(new XMLableReader((Element) node, false, version));
            }
        }
    }
}
