/*
 * Adds the run's execution time and user agent to the template row that NTRecord builds; both come
 * from the ExecuteInfo handed up to NTRecord.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;

import java.sql.Types;

/**
 * A template run, with the time it took and the client's user agent.
 */
public class ExecuteRecord extends NTRecord {

    public ExecuteRecord(String templateName, DeclareRecordType recordType, ExecuteInfo executeInfo) {
        super(templateName, recordType, executeInfo);
    }

    @Override
    protected String getTableName() {
        return "record_execute";
    }

    @Override
    public Insert createInsert() {
        // A null row from the parent means there is nothing to write, so the two extra columns are
        // added only when a row exists, and null is passed on as is.
        Insert insert = super.createInsert();
        if (insert != null) {
            insert.addColumn("exetime", Types.BIGINT, getExecuteInfo().getExecuteTime());
            insert.addColumn("useragent", Types.VARCHAR, getExecuteInfo().getUserAgent());
        }
        return insert;
    }
}
