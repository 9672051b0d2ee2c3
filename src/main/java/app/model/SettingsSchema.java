/*
 * Describes the settings table through SqlTableHelper's overrides: its name, version 1, a create
 * statement with the same two text columns as SettingsDatabase, and no upgrade statements for any
 * version.
 */
package app.model;

import app.SqlTableHelper;

public class SettingsSchema extends SqlTableHelper {

    @Override
    public String getName() {
        return "settings";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String[] getCreateStatements() {
        return new String[] {
                "CREATE TABLE tblSettings (" +
                "    fieldName TEXT NOT NULL," +
                "    fieldValue TEXT NOT NULL" +
                ")"
        };
    }

    @Override
    public String[] getUpgradeStatements(int version) {
        return new String[0];
    }
}
