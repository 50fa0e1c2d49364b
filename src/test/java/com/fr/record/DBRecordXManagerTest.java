/*
 * Points the record configuration at an in-memory H2 database and starts DBRecordActivator so the
 * manager can write. It records one print and one export, then stops the activator. The stored
 * columns are then read back over plain JDBC and checked.
 */
package com.fr.record;

import com.fr.general.DeclareRecordType;
import com.fr.record.activator.DBRecordActivator;
import com.fr.record.configuration.DBRecordConfiguration;
import com.fr.stable.db.option.DBOption;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DBRecordXManagerTest {

    @Test
    public void activatorStartsManagerThatWritesRecordsIntoTheDatabase() throws Exception {
        // With DB_CLOSE_DELAY=-1, H2 keeps the in-memory database alive after its last connection
        // closes, so the rows can still be read after the activator stops.
        String url = "jdbc:h2:mem:recordjob;DB_CLOSE_DELAY=-1";
        DBRecordConfiguration.getInstance().saveConfiguration(new DBOption().driverClass("org.h2.Driver").url(url).username("sa"));
        DBRecordActivator activator = new DBRecordActivator();
        activator.start();
        DBRecordXManager manager = (DBRecordXManager) DBRecordXManager.createManager();
        assertTrue(manager.isOK());

        // a second start keeps the running worker and its database
        DBRecordConfiguration.getInstance().saveConfiguration(new DBOption().url("jdbc:h2:mem:other"));
        activator.start();
        // The apostrophe in the template name must be stored unchanged, as the read-back below
        // expects.
        manager.recordPrintInfo("it's.cpt", "a=1", new DeclareRecordType((short) 3));
        // A null param is stored as SQL NULL, 42 lands in exetime and "agent" lands in useragent.
        manager.recordExportInfo("b.cpt", null, new DeclareRecordType((short) 1), 42, "agent");
        activator.stop();
        // A second stop must not fail.
        activator.stop();
        assertFalse(manager.isOK());
        // Recorded after stop, while isOK is false. The select below expects exactly one print
        // row, so this call leaves no row.
        manager.recordPrintInfo("late.cpt", "", new DeclareRecordType((short) 3));

        try (Connection c = DriverManager.getConnection(url, "sa", "")) {
            ResultSet rs = c.createStatement().executeQuery("select tname, type, param, logtime from record_print");
            assertTrue(rs.next());
            assertEquals("it's.cpt", rs.getString(1));
            assertEquals(3, rs.getShort(2));
            assertEquals("a=1", rs.getString(3));
            // logtime is filled in by the record itself, since no caller passes a time.
            assertTrue(rs.getTimestamp(4) != null);
            assertFalse(rs.next());
            rs = c.createStatement().executeQuery("select tname, param, exetime, useragent from record_export");
            assertTrue(rs.next());
            assertEquals("b.cpt", rs.getString(1));
            assertEquals(null, rs.getString(2));
            assertEquals(42, rs.getLong(3));
            assertEquals("agent", rs.getString(4));
        }
    }
}
