/*
 * Converts a list of rows, each a list of typed cell values, to and from text, and reads that text
 * from an XML byte array. Rows are separated by newlines and cells by tabs. For each cell, the
 * writer or reader is chosen by the exact class of that column. Both factories keep a static list
 * of builders filled in registration order. When no builder accepts a class, they fall back to a
 * string builder that accepts any class. Cells and columns are matched by position, so the shorter
 * of the cell list and the class list decides how many cells are handled.
 */
package com.fr.data.impl;

import com.fr.common.util.Collections;
import com.fr.general.DateUtils;
import com.fr.general.DefaultValues;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLableReader;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class RowDataHelper {
    /**
     * These split the text on a literal newline (rows) and a literal tab (cells). The \Q...\E
     * quoting makes each pattern match the character exactly.
     */
    private static final Pattern N_SPLIT_PATTERN = Pattern.compile("\\Q\n\\E");
    private static final Pattern T_SPLIT_PATTERN = Pattern.compile("\\Q\t\\E");
    /**
     * These match the "&t;" and "&n;" forms that StringReader turns back into tab and newline.
     * This lets a text cell hold those characters without breaking the row or cell split.
     */
    private static final Pattern T_PATTERN = Pattern.compile("\\Q&t;\\E");
    private static final Pattern N_PATTERN = Pattern.compile("\\Q&n;\\E");

    /**
     * Replaces the contents of rowData with rows decoded from the byte array at the reader's
     * current element.
     */
    public static void readRowData(XMLableReader reader, List rowData, List<Class> columnClassList) {
        byte[] bytes = GeneralXMLTools.readByteArray(reader);
        String text = null;
        // Newer XML versions decode the bytes as UTF-8, which matches the UTF-8 encoding used by
        // RowDataWrapper.writeXML.
        if (reader.getXMLVersion().isAfterEM_CODE_XML_VERSION()) {
            try {
                text = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        } else {
            // Older versions decode with the platform default charset.
            text = new String(bytes);
        }

        readRawData(text, rowData, columnClassList);
    }

    /**
     * Appends rows to sb with a newline between rows, but not after the last one. Each row is
     * expected to be a List whose cells line up with columnClassList by index.
     */
    public static void writeRowData(StringBuilder sb, List rowData, List<Class> columnClassList) {
        for(int row = 0; row < rowData.size(); ++row) {
            if (row != 0) {
                sb.append('\n');
            }

            List rowRawData = (List)rowData.get(row);
            writeSingleLineRowData(sb, rowRawData, columnClassList);
        }

    }

    /**
     * Parses newline/tab text into rows of typed values. If the class list is empty, it returns
     * early and rowData is left untouched, not cleared.
     */
    public static void readRawData(String rawData, List rowData, List<Class> columnClassList) {
        if (Collections.isEmpty(columnClassList)) {
            return;
        }

        // The list is cleared only once column classes exist, so this call replaces earlier rows
        // rather than adding to them.
        rowData.clear();
        String[] lineRawData;
        // An empty string gives zero rows. Splitting it instead would give one empty row.
        if (rawData.length() == 0) {
            lineRawData = new String[0];
        } else {
            // Pattern.split with no limit drops trailing empty strings. So blank lines at the end
            // produce no rows, while blank lines between rows produce empty row lists.
            lineRawData = N_SPLIT_PATTERN.split(rawData);
        }

        for(int row = 0; row < lineRawData.length; ++row) {
            String singleLineRawData = lineRawData[row];
            String[] columnRawData;
            if (singleLineRawData != null && singleLineRawData.length() != 0) {
                // Trailing empty cells are dropped by split, so a row written as "1\t\t" comes
                // back as one cell, not three. A gap in the middle, as in "1\t\t3", stays as an
                // empty string at index 1.
                columnRawData = T_SPLIT_PATTERN.split(singleLineRawData);
            } else {
                columnRawData = new String[0];
            }

            readSingleLineRowData(rowData, columnRawData, columnClassList);
        }

    }

    /**
     * Builds one row list and appends it to rowData. Each cell gets its own reader instance, built
     * from the class at the same index.
     */
    private static void readSingleLineRowData(List rowData, String[] singleRowData, List<Class> columnClassList) {
        List singleRowDataList = new ArrayList();
        // For example, three column classes with five cells read only three cells, and three
        // classes with one cell give a one-element row.
        int size = Math.min(columnClassList.size(), singleRowData.length);

        for(int c = 0; c < size; ++c) {
            String columnRawData = singleRowData[c];
            RawDataReader rawDataReader = RawDataReaderFactory.createReader(columnClassList.get(c));
            singleRowDataList.add(rawDataReader.read(columnRawData));
        }

        rowData.add(singleRowDataList);
    }

    /**
     * Writes one row's cells with a tab between them. Cells past the shorter of the row and the
     * class list are not written.
     */
    private static void writeSingleLineRowData(StringBuilder sb, List rowRawData, List<Class> columnClassList) {
        int c = Math.min(rowRawData.size(), columnClassList.size());

        for(int i = 0; i < c; ++i) {
            // The tab is appended before the null check, so a null cell still keeps its position
            // as an empty field.
            if (i != 0) {
                sb.append('\t');
            }

            Object columnRawData = rowRawData.get(i);
            if (columnRawData != null) {
                writeSingleRowData(sb, columnRawData, columnClassList.get(i));
            }
        }

    }

    /**
     * Looks up a fresh writer for the column class on every cell and lets it append the value.
     */
    private static void writeSingleRowData(StringBuilder sb, Object rowData, Class clazz) {
        RawDataWriter writer = RawDataWriterFactory.createWriter(clazz);
        writer.write(rowData, sb);
    }

    /**
     * Chooses a RawDataWriter per column class. Registered builders are tried in order, and the
     * string writer is used when none accepts the class.
     */
    private static class RawDataWriterFactory {
        /**
         * This field must stay declared above the static block. Static initializers run in textual
         * order, and registerBuilder would otherwise add to a list not yet created.
         */
        private static List<RawDataBuilder<RawDataWriter>> builders = new ArrayList<>();
        private static RawDataBuilder<RawDataWriter> defaultBuilder = new StringWriterBuilder();

        private static void registerBuilder(RawDataBuilder<RawDataWriter> builder) {
            builders.add(builder);
        }

        /**
         * Returns a new writer from the first registered builder whose accept returns true for
         * clazz. Matching uses == on the class, so a subclass such as Long or a custom Date
         * subtype falls through to the string writer.
         */
        private static RawDataWriter createWriter(Class clazz) {
            Iterator<RawDataBuilder<RawDataWriter>> iterator = builders.iterator();

            RawDataBuilder<RawDataWriter> builder;
            do {
                if (!iterator.hasNext()) {
                    return defaultBuilder.build();
                }

                builder = iterator.next();
            } while (!builder.accept(clazz));

            return builder.build();
        }

        static {
            // Each accepted class belongs to exactly one builder here, so the order of
            // registration does not change which writer is chosen.
            registerBuilder(new BasicTypeWriterBuilder());
            registerBuilder(new DateWriterBuilder());
            registerBuilder(new TimestampWriterBuilder());
            registerBuilder(new SQLDateWriterBuilder());
        }

        /**
         * Fallback builder that is kept outside the list. Its accept always returns true, so it
         * would match every class if registered.
         */
        private static class StringWriterBuilder implements RawDataBuilder<RawDataWriter> {
            public RawDataWriter build() {
                return new StringWriter();
            }

            public boolean accept(Class clazz) {
                return true;
            }

            private static class StringWriter implements RawDataWriter {
                /**
                 * Converts the value with GeneralUtils.objectToString. It then passes it to
                 * CodeUtils.encodeString with tab/newline and their &t;/&n; forms, which are the
                 * pair StringReader reverses on read.
                 */
                public void write(Object rowData, StringBuilder builder) {
                    String[][] replaces = new String[][]{{"&t;", "&n;"}, {"\t", "\n"}};
                    builder.append(CodeUtils.encodeString(GeneralUtils.objectToString(rowData), replaces));
                }
            }
        }

        private static class TimestampWriterBuilder implements RawDataBuilder<RawDataWriter> {
            public RawDataWriter build() {
                return new TimestampWriter();
            }

            public boolean accept(Class clazz) {
                return Timestamp.class == clazz;
            }

            private static class TimestampWriter implements RawDataWriter {
                /**
                 * Normalizes a String or java.util.Date to a Timestamp and writes it with the
                 * default date-time format. Any other type, or a blank string, writes nothing.
                 */
                public void write(Object rowData, StringBuilder builder) {
                    DefaultValues defaultValues = GeneralContext.getDefaultValues();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Timestamp timestamp = null;
                    if (rowData instanceof String) {
                        if (StringUtils.isBlank((String) rowData)) {
                            timestamp = null;
                        } else if (!((String) rowData).contains(":")) {
                            timestamp = Timestamp.valueOf(df.format(Date.valueOf((String) rowData)));
                        } else {
                            // Text with a colon must fit the JDBC "yyyy-mm-dd
                            // hh:mm:ss[.fffffffff]" form, or Timestamp.valueOf throws
                            // IllegalArgumentException.
                            timestamp = Timestamp.valueOf((String) rowData);
                        }
                    } else if (rowData instanceof java.util.Date) {
                        // Round-tripping through the second-precision pattern drops milliseconds.
                        // Because sql Date and Timestamp extend java.util.Date, they also take
                        // this branch.
                        timestamp = Timestamp.valueOf(df.format((java.util.Date) rowData));
                    }

                    if (timestamp != null) {
                        builder.append(defaultValues.getDateTimeFormat().format(new java.util.Date(timestamp.getTime())));
                    }
                }
            }
        }

        private static class SQLDateWriterBuilder implements RawDataBuilder<RawDataWriter> {
            /**
             * The "yyyy-MM-dd" output is the same form that SqlDateReader later passes to
             * Date.valueOf.
             */
            private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd");

            public RawDataWriter build() {
                return new SQLDateWriter();
            }

            public boolean accept(Class clazz) {
                return Date.class == clazz;
            }

            private static class SQLDateWriter implements RawDataWriter {
                /**
                 * Only java.sql.Date values are written. Any other object leaves the cell empty.
                 */
                public void write(Object rowData, StringBuilder builder) {
                    if (rowData instanceof Date) {
                        builder.append((new DateTime(rowData)).toString(FORMATTER));
                    }

                }
            }
        }

        private static class DateWriterBuilder implements RawDataBuilder<RawDataWriter> {
            public RawDataWriter build() {
                return new DateWriter();
            }

            public boolean accept(Class clazz) {
                return java.util.Date.class == clazz;
            }

            private static class DateWriter implements RawDataWriter {
                /**
                 * Writes java.util.Date values with the default date-time format. Other objects
                 * leave the cell empty.
                 */
                public void write(Object rowData, StringBuilder builder) {
                    if (rowData instanceof java.util.Date) {
                        DefaultValues defaultValues = GeneralContext.getDefaultValues();
                        builder.append(defaultValues.getDateTimeFormat().format(rowData));
                    }

                }
            }
        }

        private static class BasicTypeWriterBuilder implements RawDataBuilder<RawDataWriter> {
            public RawDataWriter build() {
                return new BasicTypeWriter();
            }

            /**
             * Float and the other listed classes are written as plain text. The reader factory has
             * no Float builder, so a Float column reads back as a String.
             */
            public boolean accept(Class clazz) {
                return Double.class == clazz || Integer.class == clazz || Float.class == clazz || BigDecimal.class == clazz || Boolean.class == clazz;
            }

            private static class BasicTypeWriter implements RawDataWriter {
                public void write(Object rowData, StringBuilder builder) {
                    builder.append(GeneralUtils.objectToString(rowData));
                }
            }
        }
    }

    /**
     * Chooses a RawDataReader per column class, with the same first-match-then-fallback rule as
     * the writer factory. Every registered reader class is distinct, so registration order does
     * not matter.
     */
    private static class RawDataReaderFactory {
        /**
         * Like the writer factory, this field must stay above the static block that fills it.
         */
        private static List<RawDataBuilder<RawDataReader>> builders = new ArrayList<>();
        private static RawDataBuilder<RawDataReader> defaultBuilder = new StringReaderBuilder();

        private static void registerBuilder(RawDataBuilder<RawDataReader> builder) {
            builders.add(builder);
        }

        /**
         * Returns a new reader from the first builder whose accept is true for clazz. Matching
         * uses exact class identity, so Long, Float, Time subclasses and similar types are read by
         * the string reader.
         */
        private static RawDataReader createReader(Class clazz) {
            Iterator<RawDataBuilder<RawDataReader>> iterator = builders.iterator();

            RawDataBuilder<RawDataReader> builder;
            do {
                if (!iterator.hasNext()) {
                    return defaultBuilder.build();
                }

                builder = iterator.next();
            } while (!builder.accept(clazz));

            return builder.build();
        }

        static {
            registerBuilder(new DoubleReaderBuilder());
            registerBuilder(new IntegerReaderBuilder());
            registerBuilder(new BigDecimalReaderBuilder());
            registerBuilder(new BooleanReaderBuilder());
            registerBuilder(new DateReaderBuilder());
            registerBuilder(new SQLDateReaderBuilder());
            registerBuilder(new SQLTimeReaderBuilder());
            registerBuilder(new SQLTimestampReaderBuilder());
        }

        /**
         * Fallback for any class without a registered reader, including String and Float columns.
         */
        private static class StringReaderBuilder implements RawDataBuilder<RawDataReader> {
            public RawDataReader build() {
                return new StringReader();
            }

            public boolean accept(Class clazz) {
                return true;
            }

            private static class StringReader implements RawDataReader<String> {
                /**
                 * Empty input gives "" rather than null. Otherwise "&t;" is restored first and
                 * then "&n;", turning them back into tab and newline.
                 */
                public String read(String rowData) {
                    if (rowData != null && rowData.length() > 0) {
                        rowData = T_PATTERN.matcher(rowData).replaceAll("\t");
                        rowData = N_PATTERN.matcher(rowData).replaceAll("\n");
                        return rowData;
                    } else {
                        return "";
                    }
                }
            }
        }

        public static class SQLTimeReaderBuilder implements RawDataBuilder<RawDataReader> {
            public RawDataReader build() {
                return new SqlTimeReader();
            }

            public boolean accept(Class clazz) {
                return Time.class == clazz;
            }

            private static class SqlTimeReader implements RawDataReader<Time> {
                /**
                 * Empty text gives null. Otherwise the text must be "hh:mm:ss", or Time.valueOf
                 * throws IllegalArgumentException, which is not caught.
                 */
                public Time read(String rowData) {
                    if (StringUtils.isEmpty(rowData)) {
                        return null;
                    } else {
                        return Time.valueOf(rowData);
                    }
                }
            }
        }

        public static class SQLTimestampReaderBuilder implements RawDataBuilder<RawDataReader> {
            public RawDataReader build() {
                return new SqlTimestampReader();
            }

            public boolean accept(Class clazz) {
                return Timestamp.class == clazz;
            }

            private static class SqlTimestampReader implements RawDataReader<Timestamp> {
                /**
                 * Empty text gives null. Text not in JDBC timestamp form makes Timestamp.valueOf
                 * throw IllegalArgumentException, which is not caught here.
                 */
                public Timestamp read(String rowData) {
                    if (StringUtils.isEmpty(rowData)) {
                        return null;
                    } else {
                        return Timestamp.valueOf(rowData);
                    }
                }
            }
        }

        private static class SQLDateReaderBuilder implements RawDataBuilder<RawDataReader> {
            public RawDataReader build() {
                return new SqlDateReader();
            }

            public boolean accept(Class clazz) {
                return Date.class == clazz;
            }

            private static class SqlDateReader implements RawDataReader<Date> {
                /**
                 * Empty text gives null. Non-empty text must be "yyyy-[m]m-[d]d", which is the
                 * form SQLDateWriter produces.
                 */
                public Date read(String rowData) {
                    if (StringUtils.isEmpty(rowData)) {
                        return null;
                    } else {
                        return Date.valueOf(rowData);
                    }
                }
            }
        }

        private static class DateReaderBuilder implements RawDataBuilder<RawDataReader> {
            public RawDataReader build() {
                return new DateReader();
            }

            public boolean accept(Class clazz) {
                return java.util.Date.class == clazz;
            }

            private static class DateReader implements RawDataReader<java.util.Date> {
                /**
                 * Parsing is left to DateUtils.object2Date with false as its second argument.
                 */
                public java.util.Date read(String rowData) {
                    return DateUtils.object2Date(rowData, false);
                }
            }
        }

        private static class BooleanReaderBuilder implements RawDataBuilder<RawDataReader> {
            public RawDataReader build() {
                return new BooleanReader();
            }

            public boolean accept(Class clazz) {
                return Boolean.class == clazz;
            }

            private static class BooleanReader implements RawDataReader<Boolean> {
                /**
                 * Boolean.valueOf is true only for "true" in any letter case. An empty cell or any
                 * other text gives false, never null.
                 */
                public Boolean read(String rowData) {
                    return Boolean.valueOf(rowData);
                }
            }
        }

        private static class BigDecimalReaderBuilder implements RawDataBuilder<RawDataReader> {
            public RawDataReader build() {
                return new BigDecimalReader();
            }

            public boolean accept(Class clazz) {
                return BigDecimal.class == clazz;
            }

            private static class BigDecimalReader implements RawDataReader<BigDecimal> {
                /**
                 * Empty text gives null. Text that BigDecimal cannot parse, such as "abc", gives
                 * zero instead of throwing.
                 */
                public BigDecimal read(String rowData) {
                    try {
                        if (StringUtils.isEmpty(rowData)) {
                            return null;
                        } else {
                            return new BigDecimal(rowData);
                        }
                    } catch (NumberFormatException e) {
                        return new BigDecimal(0);
                    }
                }
            }
        }

        private static class IntegerReaderBuilder implements RawDataBuilder<RawDataReader> {
            public RawDataReader build() {
                return new IntegerReader();
            }

            public boolean accept(Class clazz) {
                return Integer.class == clazz;
            }

            private static class IntegerReader implements RawDataReader<Integer> {
                /**
                 * Empty text gives null, and unparsable text gives 0. For example, "3.5" or
                 * "2147483648" throws NumberFormatException and yields 0.
                 */
                public Integer read(String rowData) {
                    try {
                        if (StringUtils.isEmpty(rowData)) {
                            return null;
                        } else {
                            return Integer.valueOf(rowData);
                        }
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }

        private static class DoubleReaderBuilder implements RawDataBuilder<RawDataReader> {
            public RawDataReader build() {
                return new DoubleReader();
            }

            public boolean accept(Class clazz) {
                return Double.class == clazz;
            }

            private static class DoubleReader implements RawDataReader<Double> {
                /**
                 * Empty text gives null, and unparsable text gives 0.0. Double.valueOf accepts
                 * forms such as "1e3", which gives 1000.0.
                 */
                public Double read(String rowData) {
                    try {
                        if (StringUtils.isEmpty(rowData)) {
                            return null;
                        } else {
                            return Double.valueOf(rowData);
                        }
                    } catch (NumberFormatException e) {
                        return 0.0;
                    }
                }
            }
        }
    }

    /**
     * Appends one cell value to the builder. An implementation may append nothing, which leaves
     * that cell empty.
     */
    interface RawDataWriter {
        void write(Object rowData, StringBuilder builder);
    }

    /**
     * accept decides whether this builder handles a column class. build creates a new reader or
     * writer for that class.
     */
    interface RawDataBuilder<T> {
        T build();

        boolean accept(Class clazz);
    }

    /**
     * Turns the text of one cell, after the tab split, into a typed value.
     */
    interface RawDataReader<T> {
        T read(String rowData);
    }
}
