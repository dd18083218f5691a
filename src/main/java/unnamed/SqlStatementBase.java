/*
 * Base for SQL statements on the updates database: subclasses supply the SQL, and acquire compiles
 * it.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

import expo.modules.updates.db.UpdatesDatabase;

public abstract class SqlStatementBase {
    public final UpdatesDatabase database;

    public SqlStatementBase(UpdatesDatabase database) {
        this.database = database;
    }

    public abstract String getSql();

    public SQLiteStatement acquire() {
        // A new statement is compiled on every call, and nothing is cached.
        return database.compileStatement(getSql());
    }
}
