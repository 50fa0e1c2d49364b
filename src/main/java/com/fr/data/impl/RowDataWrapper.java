/*
 * Holds rows of typed values together with their column classes and saves and loads them as one
 * RowData XML element. The element has a ColumnTypes attribute of comma-joined class names and a
 * byte-array body built by RowDataHelper.
 */
package com.fr.data.impl;

import com.fr.data.dao.UniqueKey;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RowDataWrapper extends UniqueKey implements XMLable {
    private static final long serialVersionUID = 6511282555450977201L;
    /**
     * Each element is one row, itself a List of cell values indexed like columnClassList.
     */
    private List rowData = new ArrayList();
    private List<Class> columnClassList = new ArrayList();

    public RowDataWrapper() {
    }

    /**
     * Keeps the caller's list itself. The Collection overload instead copies the elements into the
     * existing list, and Java picks this overload whenever the argument's static type is List.
     */
    public void setColumnClassList(List<Class> columnClassList) {
        this.columnClassList = columnClassList;
    }

    public void setColumnClassList(Collection<Class> colClassList) {
        this.columnClassList.clear();
        this.columnClassList.addAll(colClassList);
    }

    public void setRowData(List rowData) {
        this.rowData = rowData;
    }

    public List getRowData() {
        return this.rowData;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String columnTypes = reader.getAttrAsString("ColumnTypes", "");
            // Classes are parsed only while the list is empty, so classes set earlier take
            // precedence over the attribute. A name that fails to resolve becomes String.class,
            // which keeps the column count and positions intact.
            if (!StringUtils.isEmpty(columnTypes) && this.columnClassList.size() == 0) {
                String[] classStrings = StableUtils.splitString(columnTypes, ",");

                for (int i = 0; i < classStrings.length; ++i) {
                    try {
                        this.columnClassList.add(EmbeddedTableData.classForName(classStrings[i]));
                    } catch (Exception e) {
                        this.columnClassList.add(String.class);
                    }
                }
            }

            if ("RowData".equals(reader.getTagName())) {
                // The row text is read only after the column classes are known, because
                // RowDataHelper reads nothing when the class list is empty.
                RowDataHelper.readRowData(reader, this.rowData, this.columnClassList);
            }

        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("RowData");
        writer.attr("ColumnTypes", StableUtils.join(StableUtils.map(this.columnClassList, EmbeddedTableData.CLASS2NAME), ","));
        StringBuilder sb = new StringBuilder();
        RowDataHelper.writeRowData(sb, this.rowData, this.columnClassList);

        try {
            // UTF-8 matches the decoding readRowData uses for newer XML versions.
            GeneralXMLTools.writeByteArray(writer, sb.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RowDataWrapper cloned = (RowDataWrapper) super.clone();
        cloned.rowData = new ArrayList(this.rowData);
        cloned.columnClassList = new ArrayList<Class>(this.columnClassList);
        return cloned;
    }
}
