/*
 * Formula function that returns, as an array, the column names produced by selecting everything
 * from a given table or query on a named data connection. It looks up the connection, opens a JDBC
 * connection and reads the column names through that connection's dialect. The JDBC connection is
 * closed in a finally block before returning.
 */
package com.fr.function;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.log.FineLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.security.function.RestrictScript;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * For the specified connection returns the table or query column name
 */
@RestrictScript
public class FIELDS extends AbstractFunction {

    public Object run(Object[] v) {
        if (v.length != 2) {
            return Primitive.ERROR_NAME;
        }

        // The first argument names the connection and the second the table or query; both are read
        // with toString.
        String tableOrQuery = v[1].toString();
        String connectionName = v[0].toString();

        if (tableOrQuery == null || connectionName == null) {
            return Primitive.NULL;
        }

        Connection c = DatasourceManager.getProviderInstance().getConnection(connectionName);

        if (c == null) {
            return Primitive.NULL;
        }

        java.sql.Connection conn = null;

        try {
            // A failure to open the connection is logged and reported as ERROR_VALUE instead of
            // being thrown.
            conn = c.createConnection();
        } catch (Exception exp) {
            FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
            return Primitive.ERROR_VALUE;
        }

        String[] columns = new String[0];
        try {
            String sql = "select * from " + tableOrQuery;
            columns = DBUtils.checkInColumnNames(conn, DialectFactory.generateDialect(conn), sql);
        } finally {
            DBUtils.closeConnection(conn);
        }

        return new FArray(columns);
    }

    public Function.Type getType() {
        return REPORT;
    }

}
