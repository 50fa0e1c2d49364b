/*
 * Writes the same row as ExecuteRecord, execution time and user agent included, but to the
 * record_export table.
 */
package com.fr.record;

import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;

/**
 * A template export.
 */
public class ExportRecord extends ExecuteRecord {

    public ExportRecord(String templateName, DeclareRecordType recordType, ExecuteInfo executeInfo) {
        super(templateName, recordType, executeInfo);
    }

    @Override
    protected String getTableName() {
        return "record_export";
    }
}
