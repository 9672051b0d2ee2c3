/*
 * Abstract contract for one versioned SQLite schema, which DbHelper reads to create its tables and
 * to step through upgrades one version at a time.
 */
package app;

/**
 * A table schema: its name, its version and the statements that create it or bring it to a
 * version.
 */
public abstract class SqlTableHelper {
    public abstract String getName();

    public abstract int getVersion();

    public abstract String[] getCreateStatements();

    public abstract String[] getUpgradeStatements(int version);
}
