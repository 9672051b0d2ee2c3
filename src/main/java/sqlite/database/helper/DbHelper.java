/*
 * SQLiteOpenHelper whose version, creation statements and upgrades all come from one
 * SettingsSchema instance. open() must run before getDatabase or execute, which use the connection
 * it stores.
 */
package sqlite.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.SqlTableHelper;
import app.model.SettingsSchema;

/**
 * Opens the named database, whose tables come from SettingsSchema.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final SqlTableHelper SCHEMA = new SettingsSchema();

    private SQLiteDatabase database;

    public DbHelper(Context context, String name) {
        // SQLite compares this version with the one stored in the file to decide whether onCreate,
        // onUpgrade or neither runs.
        super(context, name, null, SCHEMA.getVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SCHEMA.getCreateStatements()) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies every intermediate step in order. Going from 1 to 3 runs version 2's statements
        // and then version 3's, so each step only has to bring the previous version forward.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            for (String sql : SCHEMA.getUpgradeStatements(version)) {
                db.execSQL(sql);
            }
        }
    }

    public void open() {
        database = getWritableDatabase();
    }

    public boolean isOpen() {
        // False before open() and once the connection has been closed.
        return database != null && database.isOpen();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void execute(String sql, Object... args) {
        database.execSQL(sql, args);
    }
}
