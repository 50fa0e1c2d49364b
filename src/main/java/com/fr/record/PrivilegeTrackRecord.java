/*
 * Builds a record_privilege row from an id, user id, authority id and auth text, all fixed at
 * construction and written as BIGINT, SMALLINT, SMALLINT and VARCHAR columns.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;

/**
 * An authority given to a user.
 */
public class PrivilegeTrackRecord extends AbstractRecord {
    private final long id;
    /**
     * Both ids are shorts, so they are limited to -32768 through 32767; a larger int id only fits
     * after a narrowing cast that changes its value.
     */
    private final short userId;
    private final short authorityId;
    private final String auth;

    public PrivilegeTrackRecord(long id, short userId, short authorityId, String auth) {
        this.id = id;
        this.userId = userId;
        this.authorityId = authorityId;
        this.auth = auth;
    }

    @Override
    protected String getTableName() {
        return "record_privilege";
    }

    @Override
    public Insert createInsert() {
        Insert insert = new Insert(new Table(getTableName()));
        insert.addColumn("id", Types.BIGINT, id);
        insert.addColumn("userid", Types.SMALLINT, userId);
        insert.addColumn("authorityid", Types.SMALLINT, authorityId);
        insert.addColumn("auth", Types.VARCHAR, auth);
        return insert;
    }
}
