/*
 * Defines the schema of the app's SQLite database: history entries, three kinds of queued outgoing
 * requests, rounds with their points and tasks, a temporary task copy and a list of viewed round
 * ids. onCreate builds all nine tables on first open. Any version change drops them all and
 * rebuilds them empty.
 */
package config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Crea las tablas de la base de datos; el orden de las columnas importa porque parte del codigo
 * las lee por posicion.
 */
public class configDB extends SQLiteOpenHelper {

    public configDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only Historial has an autoincrement key. The other tables store ids as given, so
        // duplicate ids are not rejected.
        db.execSQL("create table Historial(id integer primary key autoincrement, fecha text, hora text, tipo text, status text)");
        db.execSQL("create table requestBasic(id integer, latitude text, longitude text, speed text, battery text, data text, subdata text, date text)");
        db.execSQL("create table requestIncidence(id integer, BitmapBase64 text, AudiopBase64 text, VideopBase64 text, Text text, myZone text, myTask text)");
        db.execSQL("create table requestTask(id integer, idTaskFailed text)");
        db.execSQL("create table Ronda(id_ronda integer, nombre_ronda text, fecha_inicio text, fecha_fin text, tipo_ronda integer, status text)");
        db.execSQL("create table Puntos(id_punto integer, id_zona text, id_ronda integer, orden integer, nombre_punto text, lng text, lat text, info text, view integer, type integer)");
        db.execSQL("create table Task(id_task integer, id_punto integer, tarea text, status integer, info text)");
        db.execSQL("create table TaskTemp(id_task integer, id_punto integer, tarea text, status integer, info text)");
        db.execSQL("create table RoundView(id_ronda integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is lost on upgrade: raising constDB.version from 1 to 2 empties pending
        // requests and rounds alike. This list must name every table that onCreate creates, or
        // that create statement fails because the table already exists.
        for (String table : new String[]{"Historial", "requestBasic", "requestIncidence", "requestTask", "Ronda", "Puntos", "Task", "TaskTemp", "RoundView"}) {
            db.execSQL("drop table if exists " + table);
        }
        onCreate(db);
    }
}
