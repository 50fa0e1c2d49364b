/*
 * Builds NTRecord subclasses that write to table "nt". When user is true, they also add ip and
 * username to the duration parameter map. The test creates the table in H2, runs each record's
 * insert and checks which columns were written and which kept their defaults.
 */
package com.fr.record;

import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NTRecordTest {

    private static NTRecord record(String name, String param, boolean user) {
        // The record type's short value 2 is what ends up in the type column.
        return new NTRecord(name, new DeclareRecordType((short) 2), new ExecuteInfo(param)) {
            @Override
            protected String getTableName() {
                return "nt";
            }

            @Override
            protected Map getDurationParaMap() {
                Map map = super.getDurationParaMap();
                if (user) {
                    // Only keys put into this map become written columns; without them ip keeps
                    // its 'none' default, as the second row shows.
                    map.put(IP_COLUMNNAME, "client");
                    map.put(USERNAME_COLUMNNAME, "ann");
                }
                return map;
            }
        };
    }

    @Test
    public void createInsertWritesTemplateColumnsAndOnlyTheUserColumnsPut() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:ntrecord")) {
            c.createStatement().execute("create table nt (tname varchar(255), type smallint, param varchar(2047),"
                    + " ip varchar(64) default 'none', username varchar(255), userrole varchar(255) default 'none', logtime timestamp)");
            // Taken one second early to allow for clock granularity between this reading and the
            // logtime the record writes.
            long before = System.currentTimeMillis() - 1000;
            // The param column is varchar(2047), and the assert below expects 682 characters back.
            // At 3 UTF-8 bytes each, 682 characters make 2046 bytes, while 683 would make 2049.
            record("a.cpt", "中".repeat(700), true).createInsert().execute(c);
            record("b.cpt", "x=1", false).createInsert().execute(c);

            ResultSet rs = c.createStatement().executeQuery("select * from nt order by tname");
            assertTrue(rs.next());
            assertEquals("a.cpt", rs.getString("tname"));
            assertEquals(2, rs.getShort("type"));
            assertEquals("中".repeat(682), rs.getString("param"));
            assertEquals("client", rs.getString("ip"));
            assertEquals("ann", rs.getString("username"));
            // userrole was never put in the map, so its column default stays even when the user
            // values are set.
            assertEquals("none", rs.getString("userrole"));
            assertTrue(rs.getTimestamp("logtime").getTime() >= before);
            assertTrue(rs.next());
            assertEquals("x=1", rs.getString("param"));
            assertEquals("none", rs.getString("ip"));
        }
        // A blank template name makes createInsert return null instead of an insert.
        assertNull(record(" ", "", true).createInsert());
    }
}
