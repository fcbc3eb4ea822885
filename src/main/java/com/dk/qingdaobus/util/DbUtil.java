package com.dk.qingdaobus.util;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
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
        // xUtils keeps one manager per name and folder; the folder is the running app's own, as
        // xUtils' default would give, so a new app instance never gets a manager of an old one.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbDir(x.app().getDatabasePath(DB_NAME).getParentFile())
                .setDbVersion(1);
        try {
            return x.getDb(daoConfig);
        } catch (DbException e) {
            throw new IllegalStateException(e);
        }
    }
}
