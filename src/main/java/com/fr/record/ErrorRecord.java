/*
 * Builds one row of the record_error table from a template name, category code, error detail,
 * client user agent, client address and time. All six values are fixed at construction, and
 * createInsert maps each one to its own column and SQL type.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;

import java.sql.Types;
import java.util.Date;

/**
 * An error met while serving a template.
 */
public class ErrorRecord extends AbstractRecord {
    private final String templateName;
    private final short cate;
    private final String detail;
    private final String userAgent;
    private final String ip;
    private final Date time;

    public ErrorRecord(String templateName, short cate, String detail, String userAgent, String ip, Date time) {
        this.templateName = templateName;
        this.cate = cate;
        this.detail = detail;
        this.userAgent = userAgent;
        this.ip = ip;
        this.time = time;
    }

    @Override
    protected String getTableName() {
        return "record_error";
    }

    @Override
    public Insert createInsert() {
        // Each call builds a new Insert, so one record can give its row again. The time written is
        // the one passed to the constructor, not the moment the row is built.
        Insert insert = new Insert(new Table(getTableName()));
        insert.addColumn("tname", Types.VARCHAR, templateName);
        insert.addColumn("cate", Types.SMALLINT, cate);
        insert.addColumn("detail", Types.VARCHAR, detail);
        insert.addColumn("useragent", Types.VARCHAR, userAgent);
        insert.addColumn("ip", Types.VARCHAR, ip);
        insert.addColumn("logtime", Types.TIMESTAMP, time);
        return insert;
    }
}
