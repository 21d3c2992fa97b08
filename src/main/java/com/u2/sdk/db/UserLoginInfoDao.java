/*
 * A SQLite helper over one user_login table, kept as a single instance tied to the application
 * context. Rows are ordered by their autoincrement id, so the highest id is the newest save.
 */
package com.u2.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.u2.sdk.domain.U2UserInfo;

/**
 * The accounts logged in on this device, newest last.
 */
public class UserLoginInfoDao extends SQLiteOpenHelper {
    private static UserLoginInfoDao instance;
    private final Context appContext;

    private UserLoginInfoDao(Context context) {
        super(context, "u2_user.db", null, 1);
        appContext = context;
    }

    public static synchronized UserLoginInfoDao getInstance(Context context) {
        // A different application context closes the old helper and opens a new one on it.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new UserLoginInfoDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_login (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE, password TEXT, logintime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every saved account rather than migrating rows.
        db.execSQL("DROP TABLE IF EXISTS user_login");
        onCreate(db);
    }

    public U2UserInfo getUserInfoLast() {
        // Returns null on an empty table; otherwise the row with the highest id.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT username, password FROM user_login ORDER BY id DESC LIMIT 1", null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            U2UserInfo info = new U2UserInfo();
            info.username = cursor.getString(0);
            info.password = cursor.getString(1);
            return info;
        }
    }

    public boolean findUserLoginInfoByName(String username) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM user_login WHERE username = ?", new String[]{username})) {
            // True when at least one row has the name.
            return cursor.moveToFirst();
        }
    }

    public void saveUserLoginInfo(String username, String password, String logintime) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("logintime", logintime);
        // username is UNIQUE, so saving an existing name fails (insert returns -1) and the old row
        // keeps its id and password; delete it first to make it the newest.
        getWritableDatabase().insert("user_login", null, values);
    }

    public void deleteUserLoginByName(String username) {
        getWritableDatabase().delete("user_login", "username = ?", new String[]{username});
    }
}
