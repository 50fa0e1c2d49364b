/*
 * Evaluates formula functions through a Calculator and checks both results and error values. eval
 * builds a formula from text and evaluates it. Variables set on the calculator are read in
 * formulas as $name. Errors come back as Primitive values rather than exceptions, and the error
 * kind for a wrong argument count differs between functions.
 */
package com.fr.function;

import com.fr.base.BaseFormula;
import com.fr.cache.Attachment;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.xml.FRFile;
import org.junit.Test;

import java.sql.DriverManager;
import java.util.GregorianCalendar;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class FunctionsTest {
    /**
     * JUnit creates a new test instance per test method, so variables set in one test never leak
     * into another.
     */
    private final Calculator calculator = new Calculator();

    private Object eval(String formula) throws Exception {
        return calculator.eval(BaseFormula.createFormulaBuilder().build(formula));
    }

    private Object[] evalArray(String formula) throws Exception {
        // Only for functions that return an FArray; any other result fails the cast.
        return ((FArray) eval(formula)).asObjects();
    }

    @Test
    public void fact() throws Exception {
        // The result types differ: 120 comes back as a Long, FACT(0) as the Integer 1, and a
        // non-numeric argument gives 0.
        assertEquals(120L, eval("FACT(5)"));
        assertEquals(1, eval("FACT(0)"));
        assertEquals(0, eval("FACT(\"x\")"));
        assertEquals(Primitive.ERROR_NAME, eval("FACT()"));
        // 21! is about 5.1E19, beyond the Long maximum of about 9.2E18, so it comes back as a
        // Double, compared within 1E5.
        assertEquals(5.109094217170944E19, (Double) eval("FACT(21)"), 1E5);
        assertEquals(Primitive.ERROR_VALUE, eval("FACT(-1)"));
    }

    @Test
    public void days360() throws Exception {
        // The default and FALSE follow the US rule. End day 31 with a start day before 30 moves to
        // the first of the next month, giving 90 - 14 = 76. With start day 31, both ends become
        // 30, giving 60. TRUE follows the European rule, where end day 31 becomes 30, giving 60 +
        // 15 = 75.
        assertEquals(76, eval("DAYS360(\"2024-01-15\", \"2024-03-31\")"));
        assertEquals(60, eval("DAYS360(\"2024-01-31\", \"2024-03-31\", \"FALSE\")"));
        assertEquals(75, eval("DAYS360(\"2024-01-15\", \"2024-03-31\", \"TRUE\")"));
        calculator.set("method", true);
        // The method flag may also be a boolean variable.
        assertEquals(75, eval("DAYS360(\"2024-01-15\", \"2024-03-31\", $method)"));
        assertEquals(Primitive.ERROR_NAME, eval("DAYS360(\"2024-01-15\")"));
        assertEquals(Primitive.ERROR_VALUE, eval("DAYS360(\"x\", \"2024-01-15\")"));
    }

    @Test
    public void fields() throws Exception {
        String url = "jdbc:h2:mem:fields;DB_CLOSE_DELAY=-1";
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its connections close, so
        // the table still exists when FIELDS opens its own connection.
        DriverManager.getConnection(url).createStatement().execute("create table T (ID int, NAME varchar(10))");
        DatasourceManager.getProviderInstance().putConnection("h2", new Connection("org.h2.Driver", url, "", ""));
        assertArrayEquals(new Object[]{"ID", "NAME"}, evalArray("FIELDS(\"h2\", \"T\")"));
        // The table argument may also be a parenthesised query with an alias, and only that
        // query's columns are listed.
        assertArrayEquals(new Object[]{"NAME"}, evalArray("FIELDS(\"h2\", \"(select NAME from T) q\")"));
        // An unknown connection name gives NULL rather than an error.
        assertEquals(Primitive.NULL, eval("FIELDS(\"none\", \"T\")"));
        assertEquals(Primitive.ERROR_NAME, eval("FIELDS(\"h2\")"));
    }

    @Test
    public void format() throws Exception {
        calculator.set("d", new GregorianCalendar(2024, 0, 15).getTime());
        assertEquals("3.14", eval("FORMAT(3.14159, \"0.00\")"));
        assertEquals("2024/01/15", eval("FORMAT($d, \"yyyy/MM/dd\")"));
        // An eight-digit string is read as a date in year, month, day order before formatting,
        // while a numeric string like "2.5" is formatted as a number.
        assertEquals("15.01.2024", eval("FORMAT(\"20240115\", \"dd.MM.yyyy\")"));
        assertEquals("2.50", eval("FORMAT(\"2.5\", \"0.00\")"));
        assertEquals(Primitive.NULL, eval("FORMAT($none, \"0\")"));
        assertEquals(Primitive.ERROR_NAME, eval("FORMAT(1)"));
    }

    @Test
    public void fileNameAndSize() throws Exception {
        Attachment a = new Attachment("a.txt", new byte[1536]);
        calculator.set("a", a);
        calculator.set("f", new FRFile("f.bin", new byte[2048]));
        calculator.set("all", new FArray<Object>(new Object[]{a}));
        assertEquals("a.txt", eval("FILENAME($a)"));
        assertEquals("f.bin", eval("FILENAME($f)"));
        assertArrayEquals(new Object[]{"a.txt"}, evalArray("FILENAME($all)"));
        // Sizes are in units of 1024 bytes, so 1536 gives 1.5 and 2048 gives 2.0, both as Doubles.
        assertEquals(1.5, eval("FILESIZE($a)"));
        assertEquals(2.0, eval("FILESIZE($f)"));
        assertArrayEquals(new Object[]{1.5}, evalArray("FILESIZE($all)"));
        Locale locale = Locale.getDefault();
        // Under a German default locale the size is still the Double 1.5, not text with a decimal
        // comma. The finally block restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1.5, eval("FILESIZE($a)"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void fileNameAndSizeErrors() throws Exception {
        calculator.set("bad", new FArray<Object>(new Object[]{"x"}));
        for (String name : new String[]{"FILENAME", "FILESIZE"}) {
            // No argument gives ERROR_VALUE, an unset variable gives NULL, and an array holding
            // something that is not a file gives ERROR_NAME.
            assertEquals(Primitive.ERROR_VALUE, eval(name + "()"));
            assertEquals(Primitive.NULL, eval(name + "($none)"));
            assertEquals(Primitive.ERROR_NAME, eval(name + "($bad)"));
        }
        // A number passed to FILENAME also gives ERROR_NAME.
        assertEquals(Primitive.ERROR_NAME, eval("FILENAME(5)"));
    }

    @Test
    public void userDepartmentsAndJobTitles() throws Exception {
        // fine_position holds one JSON object per position, each with departments and jobTitle,
        // read by the functions below.
        calculator.set("fine_position", new FArray<Object>(new Object[]{
                JSONObject.create().put("departments", "A,B,C").put("jobTitle", "Dev"),
                JSONObject.create().put("departments", "D").put("jobTitle", "QA"),
                JSONObject.create().put("departments", "E").put("jobTitle", "Dev")}));
        assertArrayEquals(new Object[]{"A,B,C", "D", "E"}, evalArray("GETUSERDEPARTMENTS()"));
        // The arguments pick department parts by 1-based position: 1 and 3 turn A,B,C into A,C,
        // and the single-part values D and E stay as they are.
        assertArrayEquals(new Object[]{"A,C", "D", "E"}, evalArray("GETUSERDEPARTMENTS(1, 3)"));
        // An index of zero or a string index gives ERROR_NAME.
        assertEquals(Primitive.ERROR_NAME, eval("GETUSERDEPARTMENTS(0)"));
        assertEquals(Primitive.ERROR_NAME, eval("GETUSERDEPARTMENTS(\"1\")"));
        // Each job title is listed once, so the second Dev is dropped.
        assertArrayEquals(new Object[]{"Dev", "QA"}, evalArray("GETUSERJOBTITLES()"));
    }
}
