package com.fr.record;

import com.fr.general.Record;

/**
 * A record written as one row of the table getTableName names.
 */
public abstract class AbstractRecord implements Record, Recordable {

    protected abstract String getTableName();
}
