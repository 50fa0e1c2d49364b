/*
 * Keeps a single record manager that turns each Record into an Insert and passes it to a
 * DBRecordWorker built on the connection from DBRecordXDBManager. The shared static instance ties
 * the worker's life to outside events: a servlet stop closes it and drops the instance, and a
 * database reset closes the worker and later starts a new one. start and close use isStarted, so
 * repeated calls do nothing. Every recording method ends in recordInfo, which needs the record to
 * implement Recordable.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.impl.Connection;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.Record;
import com.fr.general.RecordManager;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.util.Date;

public class DBRecordXManager implements RecordManager{
    /**
     * The shared instance. It is cleared on servlet stop, so the next createManager call builds a
     * new manager with a new worker.
     */
    private static DBRecordXManager manager = null;

    private volatile DBRecordWorker worker;
    private volatile boolean isStarted = false;

    static {
        // Registered once, when the class is first loaded, so a servlet stop always closes the
        // worker of whichever instance exists at that time.
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            public void onServletStop() {
                if (manager != null) {
                    manager.close();
                    manager = null;
                }
            }
        });
    }

    /**
     * 记录开关变化时的后处理操作
     */
    public static void logdbEnableChanged() {
        DBRecordXDBManager.extraEnableChanged();
    }

    /**
     * Synchronized so that concurrent first callers get one instance; the private constructor
     * starts its worker at once.
     */
    public synchronized static RecordManager createManager() {
        if (manager == null) {
            manager = new DBRecordXManager();
        }
        return manager;
    }

    private DBRecordXManager() {
        this.start();
    }

    /**
     * 正在重设数据库配置
     */
    static void dbWillRefresh() {
        // Closes the worker before the database configuration changes, so no queued insert is sent
        // through the old connection; dbRefreshed is meant to follow.
        if (manager != null) {
            manager.close();
        }
    }

    /**
     * 数据库配置已经重设了
     */
    static void dbRefreshed() {
        // Builds a fresh worker on the new connection; this does nothing if the worker was never
        // closed, because start checks isStarted.
        if (manager != null) {
            manager.start();
        }
    }

    private synchronized void start() {
        if (isStarted) {
            return;
        }

        // The connection is taken once here, so a configuration change only takes effect after a
        // close followed by a start.
        worker = new DBRecordWorker(getDB());
        isStarted = true;
    }

    /**
     * The worker field keeps the closed worker, so isOK and recordInfo still reach it until start
     * replaces it.
     */
    private synchronized void close() {
        if (isStarted) {
            worker.close();
            isStarted = false;
        }
    }

    /**
     * 状态是否正常
     */
    public boolean isOK() {
        return this.worker.isOK();
    }

    public synchronized static Connection getDB() {
        return DBRecordXDBManager.getDB();
    }

    public synchronized static void setEnvAvailable(boolean envAvailable) {
        DBRecordXDBManager.setEnvAvailable(envAvailable);
    }

    /**
     * 重设数据库配置
     *
     * **/
    public synchronized static void reloadDB() {
        DBRecordXDBManager.reloadDB();

    }

    @Override
    @Deprecated
    public void recordFSInfo(String path, String userName, String accessType) throws Exception {
        FSRecord record = new FSRecord(path, userName, accessType);
        this.recordInfo(record);
    }

    public void recordPRIInfo(long id, short userId, short authorityId, String auth) throws Exception {
        // Any exception, such as a record that cannot be turned into an Insert, is logged here and
        // never reaches the caller, despite the throws clause.
        try {
            recordInfo(new PrivilegeTrackRecord(id, userId, authorityId, auth));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    @Deprecated
    public void recordErrorInfo(String templateName, short cate, String detail, String userAgent, String ip) throws Exception {
        ErrorRecord record = new ErrorRecord(templateName, cate, detail, userAgent, ip, new Date());
        this.recordInfo(record);
    }

    /**
     * Schedule information is accepted but not recorded.
     */
    @Override
    @Deprecated
    public void recordScheduleInfo(String templateName, short cate, String extraInfo, String detail, String userAgent, String status) throws Exception {
    }

    @Override
    @Deprecated
    public void recordExecuteInfo(String templateName, DeclareRecordType recordType, ExecuteInfo executeInfo) throws Exception {
        ExecuteRecord record = new ExecuteRecord(templateName, recordType, executeInfo);
        this.recordInfo(record);
    }

    @Override
    @Deprecated
    public void recordAccessNoExecuteInfo(String templateName, DeclareRecordType recordType, ExecuteInfo executeInfo) throws Exception {
        ExecuteRecord record = new ExecuteRecord(templateName, recordType, executeInfo);
        this.recordInfo(record);
    }

    @Override
    @Deprecated
    public void recordExportInfo(String templateName, String parameterMapString, DeclareRecordType recordType, long executeTime, String userAgent) throws Exception {
        ExecuteInfo executeInfo = new ExecuteInfo(parameterMapString, executeTime, userAgent);
        ExportRecord record = new ExportRecord(templateName, recordType, executeInfo);
        this.recordInfo(record);
    }

    @Override
    @Deprecated
    public void recordPrintInfo(String templateName, String parameterMapString, DeclareRecordType recordType) throws Exception {
        PrintRecord record = new PrintRecord(templateName, recordType, new ExecuteInfo(parameterMapString));
        this.recordInfo(record);
    }

    @Override
    public void recordInfo(Record record) throws Exception {
        // The cast fails with ClassCastException for any Record that is not Recordable; the
        // resulting Insert goes to the worker as returned.
        Insert insert = ((Recordable) record).createInsert();

        this.worker.addToExecuteQueue(insert);
    }

}
