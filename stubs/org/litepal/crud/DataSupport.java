// Stand-in for LitePal's org.litepal.crud.DataSupport: base class of stored models. The row id is
// transient so Gson and Java serialisation leave it out.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.crud.async.FindMultiExecutor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    private transient long baseObjId;

    private boolean isSaved() {
        return baseObjId > 0;
    }

    /** Forgets the row this object came from, so the next save inserts a new row. */
    public void clearSavedState() {
        baseObjId = 0;
    }

    /** Inserts a new row, or updates the row this object was saved to or loaded from. */
    public synchronized boolean save() {
        try {
            ContentValues values = new ContentValues();
            for (Field f : LitePal.columns(getClass())) LitePal.put(values, f, f.get(this));
            SQLiteDatabase db = LitePal.getDatabase();
            String table = LitePal.tableName(getClass());
            if (isSaved() && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) return true;
            long id = db.insert(table, null, values);
            if (id > 0) baseObjId = id;
            return id > 0;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized int count(Class<?> modelClass) {
        return where().count(modelClass);
    }

    public static synchronized boolean isExist(Class<?> modelClass, String... conditions) {
        return where(conditions).count(modelClass) > 0;
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase().delete(LitePal.tableName(modelClass), whereClause(conditions), whereArgs(conditions));
    }

    public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return LitePal.getDatabase().update(LitePal.tableName(modelClass), values, whereClause(conditions), whereArgs(conditions));
    }

    public static synchronized <T> T findLast(Class<T> modelClass) {
        return where().findLast(modelClass);
    }

    /** Reads all rows now; the listener gets them later on the main thread. */
    public static synchronized <T> FindMultiExecutor findAllAsync(Class<T> modelClass) {
        return new FindMultiExecutor(where().find(modelClass));
    }

    /** conditions[0] is the where clause with ? placeholders, the rest its values. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String order, String limit) {
        List<T> rows = new ArrayList<>();
        Cursor c = LitePal.getDatabase().query(LitePal.tableName(modelClass), null, whereClause(conditions), whereArgs(conditions), null, null, order, limit);
        try {
            List<Field> fields = LitePal.columns(modelClass);
            while (c.moveToNext()) {
                T row = modelClass.newInstance();
                for (Field f : fields) LitePal.read(c, row, f);
                if (row instanceof DataSupport) ((DataSupport) row).baseObjId = c.getLong(c.getColumnIndex("id"));
                rows.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return rows;
    }
}
