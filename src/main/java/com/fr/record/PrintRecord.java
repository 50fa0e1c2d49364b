/*
 * Keeps NTRecord's columns unchanged and writes them to record_print, without the execution time
 * and user agent that ExecuteRecord adds.
 */
package com.fr.record;

import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;

/**
 * A template print.
 */
public class PrintRecord extends NTRecord {

    public PrintRecord(String templateName, DeclareRecordType recordType, ExecuteInfo executeInfo) {
        super(templateName, recordType, executeInfo);
    }

    @Override
    protected String getTableName() {
        return "record_print";
    }
}
