/*
 * Round-trips table rows through RowDataWrapper's XML form and checks the text helper underneath
 * it. Cells are separated by tabs and rows by newlines, and each cell is typed by the column class
 * at its position. The tests check that typed values come back equal and that a clone is
 * independent of its source. They also check what happens when rows, classes and cells differ in
 * length.
 */
package com.fr.data.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class RowDataWrapperTest {

    @Test
    public void writesRowsToXmlAndReadsThemBack() throws Exception {
        List<Class> classes = Arrays.<Class>asList(String.class, Integer.class, Double.class, BigDecimal.class, Boolean.class,
                java.util.Date.class, java.sql.Date.class, Time.class, Timestamp.class);
        // The first cell contains a tab and a newline, the same characters that split cells and
        // rows, so reading it back equal shows they survive the round trip.
        List row = Arrays.asList("a\tb\nc", 7, 1.5, new BigDecimal("2.25"), true, new java.util.Date(1700000000000L),
                java.sql.Date.valueOf("2024-01-31"), Time.valueOf("12:34:56"), Timestamp.valueOf("2024-02-01 08:09:10"));
        // The second row is shorter than the class list and holds a null.
        List rows = new ArrayList(Arrays.asList(row, Arrays.asList("x", null, 2.0)));
        RowDataWrapper wrapper = new RowDataWrapper();
        wrapper.setColumnClassList(classes);
        wrapper.setRowData(rows);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = new XMLPrintWriter(out);
        wrapper.writeXML(writer);
        writer.flush();

        RowDataWrapper read = new RowDataWrapper();
        XMLTools.readInputStreamXML(read, new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)));
        assertEquals(Arrays.asList(row, Arrays.asList("x", null, 2.0)), read.getRowData());

        // Changing the clone's rows and classes must leave read untouched: it still has two rows
        // and writes the same XML as before.
        RowDataWrapper copy = (RowDataWrapper) read.clone();
        copy.getRowData().add(row);
        copy.setColumnClassList((Collection<Class>) Collections.<Class>singleton(String.class));
        StringWriter again = new StringWriter();
        XMLPrintWriter againWriter = new XMLPrintWriter(again);
        read.writeXML(againWriter);
        againWriter.flush();
        assertEquals(2, read.getRowData().size());
        assertEquals(out.toString(), again.toString());
    }

    @Test
    public void fallsBackToStringsAndStopsAtTheShorterList() {
        List<Class> classes = Arrays.<Class>asList(Long.class, Integer.class);
        StringBuilder sb = new StringBuilder();
        // Writing stops at the shorter of the row and the class list, so "extra" is dropped,
        // giving 5\t7 and then 9.
        RowDataHelper.writeRowData(sb, Arrays.asList(Arrays.asList(5L, 7, "extra"), Arrays.asList(9L)), classes);
        assertEquals("5\t7\n9", sb.toString());

        List rows = new ArrayList();
        RowDataHelper.readRawData(sb + "\n1\t2\t3", rows, classes);
        // The Long column comes back as the string "5", while the Integer column is parsed to 7.
        // The third cell of 1\t2\t3 has no class and is dropped.
        assertEquals(Arrays.asList(Arrays.asList("5", 7), Arrays.asList("9"), Arrays.asList("1", 2)), rows);

        // With no column classes the line adds no row, so the count stays at three.
        RowDataHelper.readRawData("1", rows, Collections.<Class>emptyList());
        assertEquals(3, rows.size());
    }
}
