/*
 * Keeps the record database's connection options as one serialized string in the configuration
 * store. readConfiguration deserializes that string, or falls back to an embedded HSQL database
 * under the workspace when nothing has been saved. saveConfiguration writes an option through
 * DBOption.write and stores the text.
 */
package com.fr.record.configuration;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.stable.db.option.DBOption;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DBRecordConfiguration extends Configuration {

    private static final String NS = DBRecordConfiguration.class.getSimpleName();
    /**
     * Cached after the first lookup through ConfigContext.
     */
    private static DBRecordConfiguration SELF = null;

    /**
     * Null until an option is first saved, which is what makes readConfiguration return the
     * default.
     */
    private Conf<String> decisionDBOptionContent = Holders.simple("recordDBOptionContent", null, NS);

    public DBRecordConfiguration() {
    }

    public static DBRecordConfiguration getInstance() {
        if (SELF == null) {
            SELF = ConfigContext.getConfigInstance(DBRecordConfiguration.class);
        }

        return SELF;
    }

    public DBOption readConfiguration() throws Exception {
        String cont = decisionDBOptionContent.get();
        if (cont == null) {
            return getDefaultOption();
        }

        DBOption option = new DBOption();
        // getBytes here and toString in saveConfiguration both use the platform default charset,
        // so the text is read back with the same encoding it was stored in.
        option.read(new ByteArrayInputStream(cont.getBytes()));

        return option;
    }

    public void saveConfiguration(DBOption option) throws Exception {
        // A null option is rejected, so a saved value can only go back to the default if the
        // stored string itself is reset.
        if (option == null) {
            throw new  IllegalArgumentException("option should not be null");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        option.write(out);
        decisionDBOptionContent.set(out.toString());
    }

    @Override
    public String getNameSpace() {
        return NS;
    }

    public static DBOption getDefaultOption() {
        // The default is an HSQL file database at workspace/embed/logdb/db with user sa and a
        // Druid pool that starts with no connections. The pool grows to at most 20 connections,
        // waits up to 10000 ms for one, evicts connections idle for 1800000 ms (30 minutes) and
        // never tests them.
        return new DBOption().dialectClass("com.fr.third.org.hibernate.dialect.HSQLDialect")
                .driverClass("com.fr.third.org.hsqldb.jdbcDriver")
                .url("jdbc:hsqldb:file://" + WorkContext.getCurrent().getPath() + "/"
                        + "embed" + "/logdb/db")
                .username("sa")
                .addRawProperty("hibernate.connection.provider_class", "com.fr.third.alibaba.druid.support.hibernate.DruidConnectionProvider")
                .addRawProperty("initialSize", 0)
                .addRawProperty("minIdle", 0)
                .addRawProperty("maxActive", 20)
                .addRawProperty("maxWait", 10000)
                .addRawProperty("minEvictableIdleTimeMillis", 1800000)
                .addRawProperty("testOnBorrow", false)
                .addRawProperty("testOnReturn", false)
                .addRawProperty("testWhileIdle", false);
    }
}
