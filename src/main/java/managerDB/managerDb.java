package managerDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import config.configDB;
import config.constDB;

import norleLin.AdminRound;

import java.text.SimpleDateFormat;
import java.util.Date;

import utility.EngineUtility;

/**
 * Clase para la gestion de los datos.
 *
 */
public class managerDb {

    /**
     * Metodo para insertar Logs del sistema.
     *
     * @param context,
     *            contexto de la aplicacion.
     * @param tipo,
     *            tipo de envio.
     * @param status,
     *            status.
     */
    public static void insertdb(final Context context, String tipo,
                                String status) {

        // Every method opens the "Historial" database through configDB with the shared schema
        // version, so all of these tables live in one database file.
        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        ContentValues registro = new ContentValues();

        // The date and time are stored as separate text columns, the time on the 24-hour clock.
        SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat hf = new SimpleDateFormat("HH:mm:ss");

        registro.put("fecha", sf.format(new Date()));
        registro.put("hora", hf.format(new Date()));
        registro.put("tipo", tipo);
        registro.put("status", status);

        db.insert("Historial", null, registro);
        db.close();
    }

    /**
     * Metodo para insertar en la DB RequestBasic.
     *
     * @param context,
     *            contexto de la aplicacion.
     * @param id,
     *            id del registro.
     * @param latituid,
     *            latitud de la posicion GPS.
     * @param longitud,
     *            longitud de la posicion GPS.
     * @param speed,
     *            velocidad.
     * @param battery,
     *            estado de la bateria.
     * @param data,
     *            informacion de los datos.
     * @param subdata,
     *            subdatos.
     * @param timestamp,
     *            estampa de tiempo del log.
     */
    public static void insertdbRequestBasic(final Context context, String id,
                                            String latituid, String longitud, String speed, Double battery,
                                            String data, String subdata, String timestamp) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        ContentValues registro = new ContentValues();

        registro.put("id", id);
        registro.put("latitude", latituid);
        registro.put("longitude", longitud);
        registro.put("speed", speed);
        registro.put("battery", battery);
        registro.put("data", data);
        registro.put("subdata", subdata);
        registro.put("date", timestamp);

        db.insert("requestBasic", null, registro);
        db.close();

    }

    /**
     * Metodo para insertar Request de incidencias
     *
     * @param context,
     *            contexto de la aplicacion.
     * @param id,
     *            id del registro.
     * @param bitmap,
     *            imagen codificada.
     * @param audio,
     *            audio. codificado.
     * @param video,
     *            video. codificadp
     * @param text,
     *            texto para el reporte.
     * @param zone,
     *            zona donde se inicio la incidencia.
     * @param task,
     *            tarea.
     */
    public static void insertdbRequestIncidence(final Context context,
                                                String id, String bitmap, String audio, String video,
                                                String text, String zone, String task) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        ContentValues registro = new ContentValues();

        registro.put("id", id);
        registro.put("BitmapBase64", bitmap);
        registro.put("AudiopBase64", audio);
        registro.put("VideopBase64", video);
        registro.put("Text", text);
        registro.put("myZone", zone);
        registro.put("myTask", task);

        db.insert("requestIncidence", null, registro);
        db.close();

    }

    /**
     * Metodo para insertar request de Task.
     *
     * @param context,
     *            contexto de la aplicacion.
     * @param id,
     *            id de registro.
     * @param idTaskFailed,
     *            estado de la tarea.
     */
    public static void insertdbRequestTask(final Context context, String id,
                                           String idTaskFailed) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        ContentValues registro = new ContentValues();

        registro.put("id", id);
        registro.put("idTaskFailed", idTaskFailed);

        db.insert("requestTask", null, registro);
        db.close();

    }

    /**
     * Metodo para cambiar el estado de espera de los logs.
     *
     * @param context,
     *            contexto.
     * @param id,
     *            id del log.
     */
    public static void updatedbEspera(Context context, int id) {
        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        ContentValues registro = new ContentValues();
        registro.put("status", "inter");
        // The id is concatenated into the where clause. It is an int, so only numeric text can
        // reach the SQL.
        db.update("Historial", registro, "id=" + id, null);

        db.close();
    }

    /**
     * Mentodo para realizar consultas.
     *
     * @param context,
     *            contexto.
     */
    public static Cursor queryBasic(Context context) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        // The cursor is returned open and the database is not closed here. The caller must close
        // the cursor.
        Cursor cursor = db.rawQuery("SELECT * FROM Historial order by id desc",
                null);

        return cursor;
    }

    public static void deleteTemp(Context context) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        // The where clause "1" is always true, so every row of requestTask is deleted.
        db.delete("requestTask", "1", null);
        db.close();
    }

    /**
     * Metodo para hacer una consulta.
     *
     * @param context,
     *            contexto de la aplicacion.
     * @param id,
     *            id de log.
     */
    public static Cursor consultaRequestId(Context context, int id) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        // The int id is compared as a quoted string, which SQLite can still match against integer
        // ids through column affinity. The caller must close the returned cursor.
        Cursor cursor = db.rawQuery(
                "SELECT * FROM requestBasic where id ='" + id + "'", null);

        return cursor;
    }

    /**
     * Metodo para hacer una consulta de incidencias.
     *
     * @param context,
     *            context de la aplicacion.
     * @param id,
     *            id de la incidencia.
     */
    public static Cursor consultaRequestIncidenceId(Context context, int id) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM requestIncidence where id ='" + id + "'", null);

        return cursor;
    }

    /**
     * Metodo para hacer una consulta de Task por id.
     *
     * @param context,
     *            contexto de la aplicacion.
     * @param id,
     *            id de la consulta.
     */
    public static Cursor consultaRequestTaskId(Context context, int id) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM requestTask where id ='" + id + "'", null);

        return cursor;
    }

    /**
     * Metodo para hacer consulta de reenvio.
     *
     * @param context,
     *            contexto de la aplicacion.
     */
    public static Cursor consultaReenvio(Context context) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        Log.e("consultaReenvio",
                "SELECT * FROM Historial where status = 'espera'");
        Cursor cursor = db.rawQuery(
                "SELECT * FROM Historial where status = 'espera'", null);

        return cursor;

    }

    /**
     * Metodo para hacer una consulta de ultimo id insertado..
     *
     * @param context,
     *            contexto de la aplicacion.
     */
    public static String consultaLastId(Context context) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM Historial order by id desc LIMIT 1", null);
        // An empty Historial has no last id, and null is returned.
        String id = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();

        return id;
    }

    /**
     * Metodo para eliminar tablas.
     *
     * @param context,
     *            contexto de la aplicacion.
     */
    public static void eliminar(Context context) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        db.delete("Historial", null, null);
        db.delete("requestTask", null, null);
        db.close();

    }

    /**
     * Metodo para insertar una ronda de patrullaje.
     *
     * @param context,     context de la aplicacion.
     * @param id_round,    id de la ronda.
     * @param nameRoand,   nombre de la ronda.
     * @param dateI,       fecha de inicio.
     * @param dateF,       fecha fin.
     * @param typeRound,   tipo de ronda.
     * @param statusRound, estado de la ronda.
     */
    public static void createRount(
            Context context,
            int id_round,
            String nameRoand,
            String dateI,
            String dateF,
            int typeRound,
            String statusRound) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        ContentValues registro = new ContentValues();

        registro.put("id_ronda", id_round);
        registro.put("nombre_ronda", nameRoand);
        registro.put("fecha_inicio", dateI);
        registro.put("fecha_fin", dateF);
        registro.put("tipo_ronda", typeRound);
        registro.put("status", statusRound);

        db.insert("Ronda", null, registro);
        db.close();
    }

    /**
     * Metodo para crear puntos o checks de ronda
     * @param context,      context de la aplicacion.
     * @param id_punto,     id del punto.
     * @param id_zona,      id de la zona.
     * @param id_ronda,     id de la ronda madre del punto.
     * @param orden,        orden de aparicion de los puntos.
     * @param name_punto,   nombre del punto.
     * @param lng,          coordenada x
     * @param lat,          coordenada y
     * @param info,         informacion del punto.
     * @param type,         tipo de punto.
     */
    public static void createPoints(Context context, int id_punto, String id_zona, int id_ronda, int orden, String name_punto,
                                    String lng, String lat, String info, int type) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        ContentValues registro = new ContentValues();

        registro.put("id_punto", id_punto);
        registro.put("id_zona", id_zona);
        registro.put("id_ronda", id_ronda);
        registro.put("orden", orden);
        registro.put("nombre_punto", name_punto);
        registro.put("lng", lng);
        registro.put("lat", lat);
        registro.put("info", info);
        // Each new point starts unvisited. The boolean is stored as 0, which is what pointActual
        // looks for.
        registro.put("view", false);
        registro.put("type", type);

        db.insert("Puntos", null, registro);
        db.close();
    }

    /**
     * Metodo para insertar tareas.
     *
     * @param context,   contexto de la aplicacion.
     * @param id_task,   id de la tarea.
     * @param id_punto,  id del punto.
     * @param task,      tarea.
     * @param info_task, informacion de la tarea.
     */
    public static void createTask(Context context, int id_task, int id_punto, String task, String info_task) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        ContentValues registro = new ContentValues();

        registro.put("id_task", id_task);
        registro.put("id_punto", id_punto);
        registro.put("tarea", task);
        // A new task starts with status 0. updatedTask later writes the boolean status.
        registro.put("status", 0);
        registro.put("info", info_task);

        db.insert("Task", null, registro);
        db.close();
    }

    public static void createTaskTemp(Context context, int id_task, int id_punto, String task, String info_task) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        ContentValues registro = new ContentValues();

        registro.put("id_task", id_task);
        registro.put("id_punto", id_punto);
        registro.put("tarea", task);
        registro.put("status", 0);
        registro.put("info", info_task);

        db.insert("TaskTemp", null, registro);
        db.close();
    }

    /**
     * Metodo para insertar un id asociado a una ronda.
     *
     * @param context,
     *            contexto de la aplicacion.
     * @param id_ronda,
     *            id de la ronda asociada.
     */

    public static void createRoundView(Context context, int id_ronda) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        ContentValues registro = new ContentValues();

        registro.put("id_ronda", id_ronda);

        db.insert("RoundView", null, registro);
        db.close();
    }

    /**
     * Metodo para verificar si una ronda existe.
     *
     * @param id_ronda,
     *            id de la ronda.
     */
    public static Boolean isRoundView(Context context, String id_ronda) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM RoundView where id_ronda = ? ", new String[]{String.valueOf(id_ronda)});


        // Only checks whether a matching row exists.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        db.close();
        return exists;
    }

    /**
     * Metodo para eliminar el id de la ronda de RoundView.
     *
     * @param context,
     *            contexto de la aplicacion.
     * @param id_ronda,
     *            id de la ronda.
     */
    public static void dropRoundView(Context context, String id_ronda) {
        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        db.delete("RoundView", "id_ronda = ?", new String[]{String.valueOf(id_ronda)});
        db.close();
    }

    /**
     * Metodo para cambiar el status de completado de cada tarea.
     *
     * @param context,
     *            cuntexto de la aplicacion.
     * @param id_task,
     *            id de la tarea.
     * @param table,
     *            tabla de la DB.
     * @param status,
     *            estado de la tarea.
     */
    public static void updatedTask(Context context, String id_task,
                                   String table, Boolean status) {
        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        ContentValues registro = new ContentValues();

        // Writes the boolean status into whichever table is passed in. getConsulta then logs the
        // updated rows for that task id.
        registro.put("status", status);
        db.update(table, registro, "id_task = ?", new String[]{String.valueOf(id_task)});
        db.close();
        getConsulta(context, table, id_task);

    }

    public static Cursor getConsultaTask(Context context, String id_punto) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        Cursor cursor = db
                .rawQuery("SELECT * FROM Task where id_punto = ?",
                        new String[]{String.valueOf(id_punto)});

        return cursor;
    }

    public static void getConsulta(Context context, String tableName,
                                   String id_task) {

        Cursor cursor;
        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        // The table name is concatenated into the SQL, so tableName must be a known table name.
        // Only the id goes in as a bound argument.
        cursor = db.rawQuery("SELECT * FROM " + tableName
                + " where id_task = ? ", new String[]{String.valueOf(id_task)});

        if (cursor.moveToFirst()) {
            do {

                Log.e("Table->", "SELECT * FROM " + tableName
                        + " where id_task = '" + id_task + "' ");
                // Reads columns 0 to 3, so the table must have at least four columns.
                Log.e("table->", cursor.getString(0) + " : "
                        + cursor.getString(1) + " : " + cursor.getString(2)
                        + " : " + cursor.getString(3));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
    }

    public static Cursor getConsultaRonda(Context context) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM Ronda", null);

        return cursor;

    }

    public static Cursor getConsultaRondaToId(Context context, String id_ronda) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM Ronda where id_ronda = ? ",
                new String[]{String.valueOf(id_ronda)});

        return cursor;

    }

    public static void ConsultaPunto(Context context) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM Puntos", null);

        if (cursor.moveToFirst()) {
            do {

                // The columns are read by position, so this depends on the column order of the
                // Puntos schema. Only nombre_punto is looked up by name.
                Log.e("Puntos -", cursor.getString(0) + " "
                        + cursor.getString(1) + " " + cursor.getString(2) + " "
                        + cursor.getString(3) + " "
                        + getString(cursor, "nombre_punto") + " "
                        + cursor.getString(5) + " " + cursor.getString(6) + " "
                        + cursor.getString(7) + " " + cursor.getString(8) + " "
                        + cursor.getString(9));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

    }

    /**
     * Metodo para verificar si el dispositivo tiene NFC si no remueve los puntos NFC del sistemas.
     *
     * @param context,
     *            contexto de la aplicacion.
     * @param id_round,
     *            id de la ronda.
     */
    public static void validatePointsNfc(Context context, String id_round) {

        // Runs only on devices without NFC. It removes the round's type 5 points, sends
        // "nfc_not_device", and ends the round if that leaves it with no points.
        if (!EngineUtility.validDeviceNfc(context)) {

            Cursor cursor = managerDb.getPuntoFromRoundNFC(context, id_round);

            if (cursor != null) {

                int count = cursor.getCount();
                cursor.close();

                if (count > 0) {

                    managerDb.deletePointNfc(context, id_round);

                    EngineUtility.sendEvent(context, "nfc_not_device");

                    if (managerDb.getCointPuntoFromRound(context, id_round) == 0) {
                        AdminRound.EndRound(context);
                    }
                }

            }

        }

    }

    /**
     * Metodo para ver el punto actual del circuito.
     *
     * @param context,  contexto de la aplicacion.
     * @param id_round, id de la ronda.
     */
    public static int pointActual(Context context, String id_round) {
        // Walks the round's points in "orden" order and returns the id of the first one whose view
        // is still "0". If every point is visited, or the round has none, it returns 1.
        int pathPoint = 1;
        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Puntos where id_ronda = ? order by orden asc",
                new String[]{String.valueOf(id_round)});

        while (cursor.moveToNext()) {
            String view = getString(cursor, "view");
            // A null view value would make equals throw here. createPoints always stores false, so
            // points it creates never hold null.
            if (view.equals("0")) {
                pathPoint = Integer.parseInt(getString(cursor, "id_punto"));
                break;
            }

        }
        cursor.close();
        db.close();

        return pathPoint;

    }

    /**
     * Metodo para devolver una consulta por zonas.
     *
     * @param context,
     *            context de la aplicacion.
     * @param id_zona,
     *            zona.
     */
    public static Cursor getConsultaPunto(Context context, String id_zona) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        Cursor cursor = db
                .rawQuery("SELECT * FROM Puntos where id_zona = ?",
                        new String[]{String.valueOf(id_zona)});

        return cursor;
    }

    public static Cursor getConsultaPuntoFromRound(Context context, String id_zona, String id_ronda) {

        configDB admin = new configDB(context, "Historial", null, constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        Cursor cursor = db
                .rawQuery("SELECT * FROM Puntos where id_zona = ? and id_ronda = ?",
                        new String[]{String.valueOf(id_zona), String.valueOf(id_ronda)});

        return cursor;
    }

    public static int getCointPuntoFromRound(Context context, String id_ronda) {

        configDB admin = new configDB(context, "Historial", null, constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        // Counts by loading every matching row. rawQuery returns a cursor rather than null here,
        // so the count is 0 for an empty round.
        Cursor cursor = db.rawQuery("SELECT * FROM Puntos where id_ronda = ?",
                new String[]{String.valueOf(id_ronda)});

        if (cursor == null) return 0;
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;

    }

    public static Cursor getPuntoFromRoundNFC(Context context, String id_ronda) {

        configDB admin = new configDB(context, "Historial", null, constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM Puntos where id_ronda = ? and type = 5",
                new String[]{String.valueOf(id_ronda)});

        return cursor;
    }

    public static Cursor taskTemp(Context context) {
        configDB admin = new configDB(context, "Historial", null, constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM TaskTemp", null);

        return cursor;
    }

    public static Boolean existTaskTemp(Context context) {
        configDB admin = new configDB(context, "Historial", null, constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM TaskTemp", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Metodo para diferir si la zona se encuentra como vista
     *
     * @param context,  context de la aplicacion.
     * @param id_zona, id de la zona
     */
    public static int getConsultaView(Context context, String id_zona) {
        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        // Reads column 8 by position and gives 0, not visited, when no row matches.
        Cursor cursor = db
                .rawQuery("SELECT * FROM Puntos where id_zona = ?",
                        new String[]{String.valueOf(id_zona)});

        int view = cursor.moveToFirst() ? cursor.getInt(8) : 0;
        cursor.close();
        db.close();
        return view;
    }

    /**
     * Metodo para diferir si la zona se encuentra como vista
     *
     * @param context,  contexto de la aplicacion.
     * @param id_zona, id de la zona que se consulto.
     */
    public static void updatedview(Context context, String id_zona,
                                   String id_ronda) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();
        ContentValues registro = new ContentValues();
        // Marks every point with this zone in this round as visited, so pointActual moves on to
        // the next unvisited one.
        registro.put("view", true);

        db.update("Puntos", registro, "id_zona = ? and id_ronda = ?",
                new String[]{String.valueOf(id_zona), String.valueOf(id_ronda)});
        db.close();
    }

    /**
     * Metodo para eliminar una ronda por id.
     *
     * @param context,
     *            contexto de la aplicacion.
     * @param id_ronda,
     *            id de la ronda a eliminar.
     */
    public static void dropRound(Context context, String id_ronda) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        db.delete("Ronda", "id_ronda = ?", new String[]{String.valueOf(id_ronda)});
        db.close();

    }

    /**
     * Metodo para borrar puntos NFC.
     *
     * @param context,  contexto de la aplicacion.
     * @param id_round, id de ronda.
     */
    public static void deletePointNfc(Context context, String id_round) {
        configDB admin = new configDB(context, "Historial", null, constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        db.delete("Puntos", "id_ronda = ? and type = 5", new String[]{String.valueOf(id_round)});
        db.close();
    }

    /**
     * Metodo para restaurar el sistema de rondas.
     *
     * @param context, contexto de la aplicacion.
     */
    public static void resetRound(Context context) {
        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        // An empty where clause deletes every row, just like passing null.
        db.delete("Ronda", "", null);
        db.delete("Puntos", "", null);
        db.delete("Task", "", null);
        db.close();
    }

    /**
     * Metodo para restaurar el sistema de rondas.
     *
     * @param context, contexto de la aplicacion.
     */

    public static void resetRoundFill(Context context) {
        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        db.delete("Puntos", "", null);
        db.delete("Task", "", null);
        db.close();
    }

    public static void resetDataTemp(Context context) {
        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        db.delete("TaskTemp", "", null);
        db.close();
    }

    /**
     * Metodo para restaurar tablas del sistema de Logs.
     *
     * @param context, contexto de la aplicacion.
     */
    public static void resetData(Context context) {
        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        db.delete("requestBasic", "", null);
        db.delete("requestTask", "", null);
        db.delete("requestIncidence", "", null);
        db.delete("Historial", "", null);
        db.close();
    }

    // /// Auxiliares

    /**
     * Metodo para eliminar un registro de di de una tabla.
     *
     * @param context,
     *            contexto de la apliacion.
     * @param table,
     *            tabla de la consulta.
     * @param id,
     *            id de la tabla.
     */
    public static void dropTail(Context context, String table, int id) {

        configDB admin = new configDB(context, "Historial", null,
                constDB.version);
        SQLiteDatabase db = admin.getWritableDatabase();

        // Deletes by the column named "id", so the table passed in must have that column.
        db.delete(table, "id = '" + id + "'", null);
        db.close();
        Log.e("->", "Borrado el id " + id);

    }

    public static String getString(Cursor cursor, String column) {
        // getColumnIndex returns -1 for an unknown column, and getString then fails, so the column
        // name must exist in the query result.
        return cursor.getString(cursor.getColumnIndex(column));
    }

}
