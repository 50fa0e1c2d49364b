/*
 * Module activator that marks the record environment as available on start and unavailable on
 * stop, through DBRecordXManager.
 */
package com.fr.record.activator;

import com.fr.module.Activator;
import com.fr.record.DBRecordXManager;

public class DBRecordActivator extends Activator {
    public DBRecordActivator() {
    }

    @Override
    public void start() {
        DBRecordXManager.setEnvAvailable(true);
    }

    @Override
    public void stop() {
        DBRecordXManager.setEnvAvailable(false);
    }

}
