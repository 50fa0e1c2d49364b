package com.fr.stable.xml;

import com.fr.stable.CodeUtils;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes XML: startTAG opens an element, attr adds to the element just opened, textNode writes
 * text inside it and end closes it.
 */
public class XMLPrintWriter {
    private final PrintWriter out;
    private final Deque<String> tags = new ArrayDeque<String>();
    /**
     * True while the last start tag still waits for its closing '>'.
     */
    private boolean open;

    public XMLPrintWriter(Writer writer) {
        this.out = new PrintWriter(writer);
    }

    public XMLPrintWriter startTAG(String tag) {
        closeStart();
        out.print('<' + tag);
        tags.push(tag);
        open = true;
        return this;
    }

    public XMLPrintWriter attr(String name, String value) {
        if (value != null) {
            out.print(' ' + name + "=\"" + CodeUtils.htmlEncode(value) + '"');
        }
        return this;
    }

    public XMLPrintWriter textNode(String text) {
        closeStart();
        out.print(CodeUtils.htmlEncode(text));
        return this;
    }

    public XMLPrintWriter end() {
        String tag = tags.pop();
        if (open) {
            out.print("/>");
            open = false;
        } else {
            out.print("</" + tag + '>');
        }
        return this;
    }

    public void flush() {
        out.flush();
    }

    private void closeStart() {
        if (open) {
            out.print('>');
            open = false;
        }
    }
}
