// Stand-in for LitePal's org.litepal.crud.ClusterQuery: a query built by DataSupport.where(...).
package org.litepal.crud;

import android.database.DatabaseUtils;

import org.litepal.LitePal;

import java.util.List;

/**
 * Only where-based find, findLast and count exist here; LitePal's ClusterQuery also offers select,
 * order, limit and offset.
 */
public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, "id", null);
    }

    /** The matching row saved last, or null. */
    public <T> T findLast(Class<T> modelClass) {
        List<T> rows = DataSupport.query(modelClass, conditions, "id DESC", "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(LitePal.getDatabase(), LitePal.tableName(modelClass),
                DataSupport.whereClause(conditions), DataSupport.whereArgs(conditions));
    }
}
