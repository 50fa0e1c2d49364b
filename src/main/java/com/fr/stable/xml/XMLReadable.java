package com.fr.stable.xml;

/**
 * Reads itself from an element: called once with the reader on the element's attributes, then once
 * per child element.
 */
public interface XMLReadable {
    void readXML(XMLableReader reader);
}
