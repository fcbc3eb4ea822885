package com.dk.qingdaobus.util;

import com.dk.qingdaobus.global.MyApplication;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * The app's local database (xUtils).
 */
public class DbUtil {

    private static final String DB_NAME = "qingdaobus.db";
    private static final DbUtil INSTANCE = new DbUtil();

    private DbUtil() {}

    public static DbUtil getInstance() {
        return INSTANCE;
    }

    public DbManager getDbManager() {
        // xUtils keeps one manager per name and folder. The folder is the running application's
        // own, as xUtils' default, so each application instance gets its own manager.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbDir(MyApplication.getInstance().getDatabasePath(DB_NAME).getParentFile())
                .setDbVersion(1);
        return x.getDb(daoConfig);
    }
}
