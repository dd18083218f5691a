/*
 * Supplies fixed SQL text for the updates database, chosen by the statementId given at
 * construction, while the base class receives the database. Each id maps to one statement, and the
 * ? placeholders are filled in order by whoever binds the statement.
 */
package unnamed;

import expo.modules.updates.db.UpdatesDatabase;

public final class UpdatesSqlStatements extends SqlStatementBase {
    public final int statementId;

    public UpdatesSqlStatements(UpdatesDatabase updatesDatabase, int statementId) {
        super(updatesDatabase);
        this.statementId = statementId;
    }

    @Override
    public final String getSql() {
        // Ids 0 to 12 each pick one statement. Any other id, negatives included, falls to the
        // increment of the failed launch count.
        switch (this.statementId) {
            case 0:
                return "UPDATE updates SET launch_asset_id = ? WHERE id = ?;";
            case 1:
                // Ids 1 through 5 form one asset sweep. Step 1 marks every asset, steps 2 to 4
                // clear the mark on assets that kept updates reference, and step 5 deletes
                // whatever is still marked. Running 5 before 2–4 would delete assets that kept
                // updates use.
                return "UPDATE assets SET marked_for_deletion = 1;";
            case 2:
                return "UPDATE assets SET marked_for_deletion = 0 WHERE id IN ( SELECT asset_id FROM updates_assets INNER JOIN updates ON updates_assets.update_id = updates.id WHERE updates.keep);";
            case 3:
                return "UPDATE assets SET marked_for_deletion = 0 WHERE id IN ( SELECT launch_asset_id FROM updates WHERE updates.keep);";
            case 4:
                // Keeps any asset that shares a relative_path with an unmarked asset, so rows that
                // point at the same file survive while any one of them is kept.
                return "UPDATE assets SET marked_for_deletion = 0 WHERE relative_path IN ( SELECT relative_path FROM assets WHERE marked_for_deletion = 0);";
            case 5:
                return "DELETE FROM assets WHERE marked_for_deletion = 1;";
            case 6:
                return "DELETE FROM json_data WHERE `key` = ? AND scope_key = ?;";
            case 7:
                return "UPDATE updates SET keep = 1 WHERE id = ?;";
            case 8:
                return "UPDATE updates SET status = ? WHERE id = ?;";
            case 9:
                return "UPDATE updates SET scope_key = ? WHERE id = ?;";
            case 10:
                return "UPDATE updates SET commit_time = ? WHERE id = ?;";
            case 11:
                return "UPDATE updates SET last_accessed = ? WHERE id = ?;";
            case 12:
                // The increment happens inside SQL, so no earlier read of the count is needed.
                return "UPDATE updates SET successful_launch_count = successful_launch_count + 1 WHERE id = ?;";
            default:
                return "UPDATE updates SET failed_launch_count = failed_launch_count + 1 WHERE id = ?;";
        }
    }
}
