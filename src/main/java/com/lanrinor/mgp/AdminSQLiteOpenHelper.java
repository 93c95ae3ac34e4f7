package com.lanrinor.mgp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reminders database: table alarma holds one row per reminder, keyed by its date (fecha,
 * yyyy-M-d) and time (hora, HH:mm). The screens restore a switch through its listener, so a
 * second insert at a stored date and time is ignored instead of adding a duplicate row.
 */
public class AdminSQLiteOpenHelper extends SQLiteOpenHelper {

    public AdminSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is date and time only, so a different reminder set for the same minute is
        // dropped as well; the first row stays.
        db.execSQL("CREATE TABLE " + Vars.table + " (encabezado TEXT, mensaje TEXT, fecha TEXT, hora TEXT, UNIQUE (fecha, hora) ON CONFLICT IGNORE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops every stored reminder; no rows carry over.
        db.execSQL("DROP TABLE IF EXISTS " + Vars.table);
        onCreate(db);
    }
}
