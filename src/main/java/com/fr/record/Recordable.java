package com.fr.record;

import com.fr.data.core.db.dml.Insert;

/**
 * A record that can be written to the record database.
 */
public interface Recordable {

    /**
     * The row of this record, or null when there is nothing to write.
     */
    Insert createInsert();
}
