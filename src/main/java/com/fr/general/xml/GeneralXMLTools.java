/*
 * Reads and writes byte arrays as Base64 text nodes in XML.
 */
package com.fr.general.xml;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Base64;

/**
 * Byte arrays inside XML elements, as Base64 text.
 */
public class GeneralXMLTools {
    public static byte[] readByteArray(XMLableReader reader) {
        String text = reader.getElementValue();
        // An element without text gives an empty array. The MIME decoder also skips line breaks
        // inside the text.
        return text == null ? new byte[0] : Base64.getMimeDecoder().decode(text.trim());
    }

    public static void writeByteArray(XMLPrintWriter writer, byte[] bytes) {
        writer.textNode(Base64.getEncoder().encodeToString(bytes));
    }
}
