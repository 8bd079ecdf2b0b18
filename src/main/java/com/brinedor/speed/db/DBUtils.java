/*
 * Lazily builds one shared xUtils DaoConfig that names the database DBSpeedHistory. It uses
 * double-checked locking on a volatile field, so concurrent first callers all receive the same
 * instance.
 */
package com.brinedor.speed.db;

import org.xutils.DbManager;

public class DBUtils {

    private static volatile DbManager.DaoConfig daoConfig;

    public static DbManager.DaoConfig getDaoConfig() {
        if (daoConfig == null) {
            synchronized (DBUtils.class) {
                if (daoConfig == null) {
                    DbManager.DaoConfig config = new DbManager.DaoConfig();
                    config.setDbName("DBSpeedHistory");
                    // Publishing only after setDbName means no thread can see a config whose name
                    // is missing.
                    daoConfig = config;
                }
            }
        }
      return daoConfig;
    }
}
