/*
 * Base for template records: it holds a template name, a record type and execute information, and
 * createInsert turns them into one Insert on the table that a subclass names through getTableName.
 * The template name, type, parameter string and log time are always written. The ip, username and
 * userrole columns are added only when a subclass overrides getDurationParaMap to put those keys
 * in the map. Subclasses can also override addParaColumn to change how the parameter column is
 * written.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class NTRecord extends AbstractRecord {

    private String templateName;
    private DeclareRecordType recordType;
    private ExecuteInfo executeInfo;
    //模板名称
    public static final String TNAME_COLUMNNAME = "tname";
    public static final int TNAME_COLUMNTYPE = Types.VARCHAR;
    //日志类型
    public static final String TYPE_COLUMNNAME = "type";
    public static final int TYPE_COLUMNTYPE = Types.TINYINT;
    //参数列表
    public static final String PARAM_COLUMNNAME = "param";
    public static final int PARAM_COLUMNTYPE = Types.VARCHAR;
    //记录时间
    public static final String LOGTIME_COLUMNNAME = "logtime";
    public static final int LOGTIME_COLUMNTYPE = Types.TIMESTAMP;
    //客户端ip
    public static final String IP_COLUMNNAME = "ip";
    public static final int IP_COLUMNTYPE = Types.VARCHAR;
    //用户名
    public static final String USERNAME_COLUMNNAME = "username";
    public static final int USERNAME_COLUMNTYPE = Types.VARCHAR;
    //用户对应角色
    public static final String USERROLE_COLUMNNAME = "userrole";
    public static final int USERROLE_COLUMNTYPE = Types.VARCHAR;

    /**
     * Byte limit for the param column; addParaColumn cuts longer parameter strings down to it.
     */
    protected static final int MAX_PARA_SIZE = 2047;

    protected static final int MAX_SQL_SIZE = 10240;

    public NTRecord(String templateName, DeclareRecordType recordType, ExecuteInfo executeInfo) {
        super();
        this.templateName = templateName;
        this.recordType = recordType;
        this.executeInfo = executeInfo;
    }

    /**
     * @return Returns the templateName.
     */
    public String getTemplateName() {
        return templateName;
    }

    /**
     * @param templateName The templateName to set.
     */
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * @return Returns the type.
     */
    public DeclareRecordType getType() {
        return recordType;
    }

    /**
     * @param type The type to set.
     */
    public void setType(DeclareRecordType type) {
        this.recordType = type;
    }

    /**
     * @return Returns the executeInfo.
     */
    public ExecuteInfo getExecuteInfo() {
        return executeInfo;
    }

    /**
     * @param executeInfo The executeInfo to set.
     */
    public void setExecuteInfo(ExecuteInfo executeInfo) {
        this.executeInfo = executeInfo;
    }

    @Override
    public Insert createInsert() {
        // A null or blank template name yields a null Insert, so no row is built for this record.
        if (StringUtils.isBlank(templateName)) {
            return null;
        }
        // The base map is empty, so the ip, username and role columns are left out unless a
        // subclass supplies them.
        Map paramMap = getDurationParaMap();

        Insert insert = new Insert(new Table(getTableName()));

        //模板名称
        insert.addColumn(TNAME_COLUMNNAME, TNAME_COLUMNTYPE, templateName);
        //日志类型
        insert.addColumn(TYPE_COLUMNNAME, TYPE_COLUMNTYPE, new Short(recordType.getTypeMark()));
        //参数列表
        String parameter = this.executeInfo.getParameterMapString();
        // executeInfo must be set here, because its parameter string is read without a null check.
        addParaColumn(parameter, insert);
        // IP地址
        insertFromMapSource(paramMap, IP_COLUMNNAME, IP_COLUMNTYPE, insert);
        // 用户名
        insertFromMapSource(paramMap, USERNAME_COLUMNNAME, USERNAME_COLUMNTYPE, insert);
        // 用户角色
        insertFromMapSource(paramMap, USERROLE_COLUMNNAME, USERROLE_COLUMNTYPE, insert);
        //日志时间
        // The log time is the moment the Insert is built, not when the record object was created.
        insert.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, new Date());
        return insert;
    }

    protected void addParaColumn(String parameter, Insert insert) {
        // 参数列表
        if (parameter == null) {
            return;
        }

        // For example, 700 three-byte characters make 2100 bytes in UTF-8, which is over 2047, so
        // the string is passed to subStringByByteLength with the UTF8 charset and the 2047 limit.
        if (parameter.getBytes(StandardCharsets.UTF_8).length > MAX_PARA_SIZE) {
            try {
                parameter = StringUtils.subStringByByteLength(parameter, "UTF8", MAX_PARA_SIZE);
            } catch (UnsupportedEncodingException e) {
                // If the charset is rejected, the error is logged and the full, uncut string is
                // still written.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        insert.addColumn(PARAM_COLUMNNAME, PARAM_COLUMNTYPE, parameter);
    }


    // ip，用户名，角色名
    protected Map getDurationParaMap() {
        return new HashMap();
    }

    protected void insertFromMapSource(Map map, String key, int sqlType, Insert insert) {
        // Only keys that are present are added; a key mapped to null is still written as a null
        // column value.
        if (map.containsKey(key)) {
            insert.addColumn(key, sqlType, map.get(key));
        }
    }

}
