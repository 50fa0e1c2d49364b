/*
 * Declares the calls through which the server reports file access, errors, schedule runs, template
 * executions, exports, prints and generic records. Every method may throw, so callers must deal
 * with the recording itself failing.
 */
package com.fr.general;

/**
 * Keeps records of what the server does with templates and files.
 */
public interface RecordManager {

    void recordFSInfo(String path, String userName, String accessType) throws Exception;

    void recordErrorInfo(String templateName, short cate, String detail, String userAgent, String ip) throws Exception;

    void recordScheduleInfo(String templateName, short cate, String extraInfo, String detail, String userAgent, String status) throws Exception;

    void recordExecuteInfo(String templateName, DeclareRecordType recordType, ExecuteInfo executeInfo) throws Exception;

    void recordAccessNoExecuteInfo(String templateName, DeclareRecordType recordType, ExecuteInfo executeInfo) throws Exception;

    /**
     * Takes the run's parameters, time and user agent as separate values instead of an
     * ExecuteInfo.
     */
    void recordExportInfo(String templateName, String parameterMapString, DeclareRecordType recordType, long executeTime, String userAgent) throws Exception;

    void recordPrintInfo(String templateName, String parameterMapString, DeclareRecordType recordType) throws Exception;

    void recordInfo(Record record) throws Exception;
}
