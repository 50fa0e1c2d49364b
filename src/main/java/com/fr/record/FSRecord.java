/*
 * Builds a record_fs row from a path, user name and access type fixed at construction. Unlike
 * ErrorRecord, it takes no time from the caller and stamps the row itself.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;
import java.util.Date;

/**
 * A user's access to a path, stamped when its row is built.
 */
public class FSRecord extends AbstractRecord {
    private final String path;
    private final String userName;
    private final String accessType;

    public FSRecord(String path, String userName, String accessType) {
        this.path = path;
        this.userName = userName;
        this.accessType = accessType;
    }

    @Override
    protected String getTableName() {
        return "record_fs";
    }

    @Override
    public Insert createInsert() {
        Insert insert = new Insert(new Table(getTableName()));
        insert.addColumn("path", Types.VARCHAR, path);
        insert.addColumn("username", Types.VARCHAR, userName);
        insert.addColumn("accesstype", Types.VARCHAR, accessType);
        // The timestamp is the moment createInsert runs, not when the record was constructed, so a
        // record built early and turned into a row later carries the later time.
        insert.addColumn("logtime", Types.TIMESTAMP, new Date());
        return insert;
    }
}
