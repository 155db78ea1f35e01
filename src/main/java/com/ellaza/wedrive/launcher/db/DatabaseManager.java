/*
 * Process-wide SQLiteOpenHelper for launcher.db at version 1, created lazily and built on the
 * application context. onCreate and onUpgrade only log, so the database has no tables. release
 * closes the helper and clears the singleton only if it is still this object, so a later
 * getInstance builds a fresh helper.
 */
package com.ellaza.wedrive.launcher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellaza.wedrive.launcher.LogManager;

/**
 * 启动器的数据库（SQLiteOpenHelper，单例）。release() 关闭数据库，之后 getInstance 会重新打开。
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseManager";
    private static final String DB_NAME = "launcher.db";
    private static final int DB_VERSION = 1;

    private static DatabaseManager sInstance;

    private DatabaseManager(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseManager(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 启动器的设置保存在 SharedPreferences 中，数据库创建时还没有表
        LogManager.d(TAG, "create " + DB_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogManager.d(TAG, "upgrade " + oldVersion + " -> " + newVersion);
    }

    /** 关闭数据库（退出时调用） */
    public void release() {
        // Uses the class monitor, the same lock getInstance holds as a static synchronized method,
        // so clearing and recreating cannot interleave.
        synchronized (DatabaseManager.class) {
            close();
            if (sInstance == this) {
                sInstance = null;
            }
        }
        LogManager.d(TAG, "release");
    }
}
