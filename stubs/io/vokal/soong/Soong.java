// Replaces the Soong ORM's helper (io.vokal.soong, which no registry serves): an SQLiteOpenHelper with one table per registered model class.
package io.vokal.soong;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.vokal.soong.annotation.Unique;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A registered class gets a table named after the class, with the primary key _id and one column
 * per field of a plain type (text, whole number, boolean or decimal), named as the field, plus its
 * unique columns. Tables are created when the database is opened and for classes registered later.
 */
public class Soong extends SQLiteOpenHelper {

    /** Model class to its table name, for every registered class. */
    public static final Map<Class<?>, String> TABLE_MAP = Collections.synchronizedMap(new LinkedHashMap<Class<?>, String>());

    public Soong(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public static void register(Class<?>... classes) {
        for (Class<?> model : classes) {
            TABLE_MAP.put(model, model.getName().replace('.', '_').replace('$', '_'));
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : tables()) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        createTables(db);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        createTables(db);
        return db;
    }

    /** Deletes every row of every registered table. */
    public void clearDB() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : tables()) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<String> tables() {
        synchronized (TABLE_MAP) {
            return new ArrayList<>(TABLE_MAP.values());
        }
    }

    private static void createTables(SQLiteDatabase db) {
        Map<Class<?>, String> tables;
        synchronized (TABLE_MAP) {
            tables = new LinkedHashMap<>(TABLE_MAP);
        }
        for (Map.Entry<Class<?>, String> entry : tables.entrySet()) {
            db.execSQL(createTableSql(entry.getKey(), entry.getValue()));
        }
    }

    private static String createTableSql(Class<?> model, String table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> type = model; type != null && type != Model.class && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                String columnType = columnType(field);
                if (columnType != null) {
                    sql.append(", \"").append(field.getName()).append("\" ").append(columnType);
                    if (field.isAnnotationPresent(Unique.class)) {
                        sql.append(" UNIQUE");
                    }
                }
            }
        }
        Unique unique = model.getAnnotation(Unique.class);
        if (unique != null && unique.columns().length > 0) {
            sql.append(", UNIQUE (\"").append(String.join("\", \"", unique.columns())).append("\")");
        }
        return sql.append(')').toString();
    }

    /** The SQLite type of a stored field, or null for a field that is not stored. */
    private static String columnType(Field field) {
        int modifiers = field.getModifiers();
        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
            return null;
        }
        Class<?> type = field.getType();
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return null;
    }
}
