// Stand-in for LitePal (org.litepal): a small ORM over android.database.sqlite. The database name,
// version and mapped classes come from assets/litepal.xml; each mapped class gets one table named
// after the class, with an "id" primary key and one column per stored field.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static Context context;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (helper != null) helper.close();
        helper = null;
    }

    /** Opens (and on first use creates) the database described by assets/litepal.xml. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (context == null) throw new IllegalStateException("LitePal.initialize was not called");
            String name = "litepal";
            int version = 1;
            final List<String> classes = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e != XmlPullParser.START_TAG) continue;
                    if ("dbname".equals(parser.getName())) name = parser.getAttributeValue(null, "value");
                    else if ("version".equals(parser.getName())) version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                    else if ("mapping".equals(parser.getName())) classes.add(parser.getAttributeValue(null, "class"));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read assets/litepal.xml", e);
            }
            helper = new SQLiteOpenHelper(context, name + ".db", null, version) {
                @Override public void onCreate(SQLiteDatabase db) { createTables(db, classes); }
                // On a version change this stub only creates tables that are absent; LitePal
                // itself also alters existing tables so their columns match the mapped classes.
                @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { createTables(db, classes); }
            };
        }
        return helper.getWritableDatabase();
    }

    private static void createTables(SQLiteDatabase db, List<String> classes) {
        for (String className : classes) {
            try {
                Class<?> type = Class.forName(className);
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field f : columns(type)) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
                db.execSQL(sql.append(')').toString());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String tableName(Class<?> type) {
        return type.getSimpleName().toLowerCase();
    }

    /** The stored fields: non-static, non-transient fields of a supported type, up to DataSupport. */
    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class && !c.getName().startsWith("org.litepal."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // A model field named id is skipped, so this stub never fills it on save or find;
                // LitePal itself sets such a field to the row id.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null
                        || f.getName().equalsIgnoreCase("id")) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    public static void put(ContentValues values, Field f, Object v) {
        String k = f.getName();
        if (v == null) values.putNull(k);
        else if (v instanceof Boolean) values.put(k, (Boolean) v ? 1 : 0);
        else values.put(k, v.toString());
    }

    public static void read(Cursor c, Object target, Field f) throws IllegalAccessException {
        int i = c.getColumnIndex(f.getName());
        if (i < 0) return;
        Class<?> t = f.getType();
        if (c.isNull(i)) { if (!t.isPrimitive()) f.set(target, null); return; }
        if (t == String.class) f.set(target, c.getString(i));
        else if (t == int.class || t == Integer.class) f.set(target, c.getInt(i));
        else if (t == long.class || t == Long.class) f.set(target, c.getLong(i));
        else if (t == short.class || t == Short.class) f.set(target, c.getShort(i));
        else if (t == byte.class || t == Byte.class) f.set(target, (byte) c.getInt(i));
        else if (t == boolean.class || t == Boolean.class) f.set(target, c.getInt(i) != 0);
        else if (t == float.class || t == Float.class) f.set(target, c.getFloat(i));
        else if (t == double.class || t == Double.class) f.set(target, c.getDouble(i));
        else if (t == char.class || t == Character.class) f.set(target, c.getString(i).charAt(0));
    }
}
