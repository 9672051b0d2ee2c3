/*
 * Opens a SQLite file holding a single name/value settings table, creating it on first open and
 * rebuilding it empty when the schema version rises. Rows can be appended one at a time or all
 * deleted together.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDatabase extends SQLiteOpenHelper {
    public SettingsDatabase(Context context) {
        super(context, "Settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tblSettings (" +
                "    fieldName TEXT NOT NULL," +
                "    fieldValue TEXT NOT NULL" +
                ");");
    }

    public void clearSettings() {
        // Removes every row but keeps the table, so later saveSetting calls still work.
        getWritableDatabase().execSQL("DELETE FROM tblSettings;");
    }

    public void saveSetting(String name, String value) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("fieldName", name);
        cv.put("fieldValue", value);
        // A plain insert, so saving a name that already exists adds a second row rather than
        // replacing the first.
        db.insert("tblSettings", null, cv);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses every stored setting on upgrade.
        db.execSQL("DROP TABLE IF EXISTS tblSettings;");
        db.execSQL("CREATE TABLE tblSettings (" +
                "    fieldName TEXT NOT NULL," +
                "    fieldValue TEXT NOT NULL" +
                ");");
    }
}
