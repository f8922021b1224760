/*
 * Drives the patrol round shown on a map: it marks scanned points as visited, draws the unvisited
 * ones, and ends the round once none remain. All state is static and shared. The active round id
 * lives in the "RoundActive" preference, where the text "null" means no round. The map comes from
 * setGoogleMap and the label and title callbacks from the constructor, so both must be set before
 * any painting or clearing. isPoints records a visit, paintPoint redraws markers and the
 * next-point label, and the EndRound variants check the round's points, refill the tables through
 * fillRounds and clear the view.
 */
package norleLin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvirio.alarmas.MainActivity;
import com.lorvirio.alarmas.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import config.configDB;
import config.constDB;

import dialog.dialogEndRound;

import managerDB.managerDb;

import models.Position;

import notification.notificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import services.PositionProvider;

import utility.EngineUtility;
import utility.preference;

public class AdminRound {

    /**
     * Stays null until setGoogleMap runs; clearViewRound and paintPoint dereference it, so calling
     * them earlier throws a NullPointerException.
     */
    private static GoogleMap googleMap = null;
    /**
     * Static, so each new AdminRound replaces the callback that every static method reports to.
     */
    private static actualizar update;
    private static Activity activity;

    /**
     * Only stores the UI callback in the shared static field; the instance itself holds no state.
     */
    public AdminRound(actualizar u){
        this.update = u ;
    }

    /**
     * Delegates to fillRounds.fillRoundDb, which only downloads when no round is active and calls
     * await.ready() after a successful fill.
     */
    public static void InitRound(Context context, int round, utility.EngineUtility.await await) throws Exception{

        fillRounds.fillRoundDb(context, await);
    }

    /**
     * Maps one JSON point onto a stored row. A "null" descrip or infopunto becomes an empty
     * string, and a "0" longitud or latitud becomes the text "null", which isValidCoord later
     * rejects. A missing or mistyped field raises JSONException, which is caught here, so that
     * point is not stored.
     */
    private static void createPoint(Context context,JSONObject point, String id_ronda){
        try {
            managerDb.createPoints(context,point.getInt("id_punto"),point.getString("id_zona")
                    ,Integer.parseInt(id_ronda),point.getInt("orden"),point.getString("descrip").equals("null") ? "" :point.getString("descrip"),point.getString("longitud").equals("0")? "null" :point.getString("longitud"),point.getString("latitud").equals("0")? "null" :point.getString("latitud"),point.getString("infopunto").equals("null") ? "" :point.getString("infopunto"),point.getInt("type_punto"));

        } catch (JSONException e) {

        }
    }

    /**
     * Inserts the task only when the lookup by id_punto returns no row, so a point that already
     * has a task keeps the first one.
     */
    private static void createTask(Context context, JSONObject task) throws JSONException {
        Cursor cr = managerDb.getConsultaTask(context, task.getString("id_punto"));
        if(!cr.moveToFirst()){
            managerDb.createTask(context,task.getInt("id_task"),task.getInt("id_punto"),task.getString("tarea"),task.getString("info"));
        }
    }


    /**
     * Ends the active round only when no stored point of it has "0" in column 8. On the first such
     * row it repaints and leaves the screen with the round still active. When every row passes, it
     * repaints, shows the end message, refills, goes back, clears the map and clears RoundActive.
     * A round with no stored points leaves everything unchanged.
     */
    public static void EndRoundToas(Context context, Activity activity){
        configDB dbHelper = new configDB(context,"Historial",null,constDB.version);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String ronda = EngineUtility.getpreferences(context, "RoundActive") ;
        if(!ronda.equals("null")) {
            Cursor cursor = db.rawQuery("SELECT * FROM Puntos where id_ronda = ?", new String[]{ronda});
            if (cursor.moveToFirst()) {
                do {
                    String v = cursor.getString(8);
                    if (v.equals("0")) {
                        // Both are closed before the early return, since the close calls after the
                        // loop are then skipped.
                        cursor.close();
                        db.close();
                        try {
                            paintPoint(context);
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                        activity.onBackPressed();
                        return;
                    }
                } while (cursor.moveToNext());
                try {
                    paintPoint(context);
                } catch (Exception error) {
                    error.printStackTrace();
                }
                EngineUtility.Toast(context, context.getResources().getString(R.string.ronda_end));
                try {
                    fillRounds.fillRoundDb(context, null);
                } catch (Exception error) {
                }
                activity.onBackPressed();
                clearViewRound(context);
                EngineUtility.putprefrences(context, "RoundActive", "null");
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * Resets the UI to the no-round state: the empty-round label (enabled), an empty title and no
     * markers. The camera move is asynchronous and only happens if PositionProvider reports a last
     * location, zooming to level 20; on failure the camera stays where it is.
     */
    public static void clearViewRound(Context context){
        update.activeLabel(context.getResources().getString(R.string.ronda_empit), true);
        update.titulo("");
        googleMap.clear();
        PositionProvider.getLastLocation(new PositionProvider.getLastLocationListener(){
            @Override
            public void Success(Position position) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(position.getLatitude(),position.getLongitude()),20));
            }
            @Override
            public void Failure(Exception e) {

            }
        },context);
    }

    /**
     * Same check as EndRoundToas, but when all points pass it shows dialogEndRound instead of a
     * toast. Its ok() only goes back, while the refill, view clearing and RoundActive reset below
     * run straight after the dialog is created.
     */
    public static void EndRound(Context context, Activity activity){

        configDB dbHelper = new configDB(context,"Historial",null,constDB.version);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String ronda = EngineUtility.getpreferences(context, "RoundActive") ;
        if(!ronda.equals("null")){

            @SuppressLint("Recycle") Cursor cursor = db.rawQuery("SELECT * FROM Puntos where id_ronda = ?", new String[]{ronda});

            // A cursor starts before the first row, so moveToNext visits every row; unlike
            // EndRoundToas, a round with no stored points skips the loop and is ended.
            while (cursor.moveToNext()){
                String v =  cursor.getString(8);
                if(v.equals("0")){
                    cursor.close();
                    db.close();
                    try {
                        paintPoint(context);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return;
                }
            }
            cursor.close();
            try {
                paintPoint(context);
            }catch (Exception e){
                e.printStackTrace();
            }


            new dialogEndRound(activity){
                @Override
                public void ok() {
                    activity.onBackPressed();
                }
            };

            try{
                fillRounds.fillRoundDb(context, null);
            }catch (Exception ignored){ }
            clearViewRound(context);
            EngineUtility.putprefrences(context,"RoundActive","null");
        }
        db.close();

    }

    /**
     * Variant without any dialog, reached from paintPoint once no unvisited point is left; any row
     * with "0" in column 8 still keeps the round running after a repaint.
     */
    public static void EndRound(Context context){

        configDB dbHelper = new configDB(context,"Historial",null,constDB.version);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String ronda = EngineUtility.getpreferences(context, "RoundActive") ;
        if(!ronda.equals("null")){

            @SuppressLint("Recycle") Cursor cursor = db.rawQuery("SELECT * FROM Puntos where id_ronda = ?", new String[]{ronda});

            while (cursor.moveToNext()){
                String v =  cursor.getString(8);
                if(v.equals("0")){
                    cursor.close();
                    db.close();
                    try {
                        paintPoint(context);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return;
                }
            }
            cursor.close();
            try {
                // RoundActive must be "null" before fillRoundDb, because fillRoundDb only
                // downloads when no round is active.
                EngineUtility.putprefrences(context,"RoundActive","null");
                fillRounds.fillRoundDb(context, null);
            }catch (Exception ignored){ }
            clearViewRound(context);
            EngineUtility.putprefrences(context,"RoundActive","null");
            try {
                // With RoundActive now "null", this repaint starts by clearing the view.
                paintPoint(context);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        db.close();

    }

    /**
     * True only when neither value is the text "0" or "null": ("-12.05", "-77.04") passes,
     * ("-12.05", "0") fails. A text such as "0.0" is not caught by this check.
     */
    public static Boolean isValidCoord(String lat, String lng){
        if(!lat.equals("0") && !lat.equals("null") && !lng.equals("0") && !lng.equals("null")){
            return true;
        }else{
            return false;
        }
    }

    public void setActivity(Activity value){
        activity = value;
    }

    /**
     * Starts a round: the "end" flag becomes "0", RoundActive takes the id and a view row is
     * created. Both preferences are written before Integer.parseInt, so a non-numeric id throws
     * with RoundActive already set.
     */
    public static void RoundInit(Context context,String idRound , String message){

        EngineUtility.putprefrences(context,"end", "0");
        EngineUtility.putprefrences(context,"RoundActive",idRound);

        managerDb.createRoundView(context,Integer.parseInt(idRound));

        Log.e("->","Agregada "+idRound);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("message", message);

        // In the foreground the UI learns of the start through a local "pushNotification"
        // broadcast plus a sound. In the background a tray notification carries the message and
        // opens MainActivity when tapped.
        if (!notificationUtils.isAppIsInBackground(context)) {
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("start", "iniciado");
            LocalBroadcastManager.getInstance(context).sendBroadcast(pushNotification);
            notificationUtils notificationUtils = new notificationUtils(context);
            notificationUtils.playNotificationSound();
        } else {
            // app is in background, show the notification in notification tray
            notificationUtils notificationUtils = new notificationUtils(context);
            notificationUtils.showNotificationMessage(EngineUtility.getString(context, R.string.ronda_iniciada), message, intent);

        }

        managerDb.validatePointsNfc(context, idRound);
    }

    /**
     * Redraws the active round: it clears the map, adds a marker for each unvisited point with
     * coordinates, updates the label and title, and fits the camera. If the round row is missing,
     * nothing is drawn. When no unvisited point remains, it closes its resources and calls
     * EndRound(context) instead. A coordinate text that is not a number on a type "2" round throws
     * to the caller, and every caller here catches and prints it.
     */
    public static void paintPoint(Context context) throws Exception {
        String round = EngineUtility.getpreferences(context, "RoundActive") ;
        // Clearing here does not return; the lookup below still runs with the text "null" as the
        // round id.
        if(round.equals("null")){
            clearViewRound(context);
        }
        Cursor rounds = managerDb.getConsultaRondaToId(context, round);
        if(rounds.moveToFirst()) {
            String away = "";
            // Counts the drawn markers; the count decides whether the camera moves and whether the
            // type "2" label is enabled.
            int qtyValid = 0;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            googleMap.clear();
            configDB dbHelper = new configDB(context, "Historial", null, constDB.version);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Only points not yet visited are fetched, so an empty result means every point of the
            // round is done and the round is closed here instead of drawing.
            @SuppressLint("Recycle") Cursor cursor = db.rawQuery("SELECT * FROM Puntos where id_ronda = ? and view = 0", new String[]{round});
            if (cursor.getCount() == 0) {
                cursor.close();
                db.close();
                rounds.close();
                EndRound(context);
                return;
            }
            while (cursor.moveToNext()) {
                if (managerDb.getString(cursor, "view").equals("0")) {
                    // Type "2" rounds draw every point with one fixed icon and collect the names
                    // of points without coordinates into away, each name followed by a comma.
                    if (managerDb.getString(rounds,"tipo_ronda").equals("2")) {
                        if (isValidCoord(managerDb.getString(cursor, "lat"), managerDb.getString(cursor, "lng"))) {
                            // Latitude comes from column 6 and longitude from column 5 of the
                            // Puntos row.
                            LatLng latLng = new LatLng(Double.parseDouble(cursor.getString(6)), Double.parseDouble(cursor.getString(5)));
                            googleMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(EngineUtility.Resize(BitmapFactory.decodeResource(context.getResources(), R.drawable.nosecu))))
                                    .title(managerDb.getString(cursor,"nombre_punto")));
                            builder.include(latLng);
                            qtyValid ++;
                        } else {
                            away += managerDb.getString(cursor, "nombre_punto") + ",";
                        }
                    } else {
                        // Other round types draw a numbered marker built from the point's orden;
                        // any failure while building it skips only that marker.
                        try {
                            if (isValidCoord(managerDb.getString(cursor, "lat"), managerDb.getString(cursor, "lng"))) {
                                LatLng latLng = new LatLng(Double.parseDouble(cursor.getString(6)), Double.parseDouble(cursor.getString(5)));
                                googleMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory.fromBitmap(EngineUtility.getMarkerBitmapFromView(context, managerDb.getString(cursor, "orden")))).title(cursor.getString(4)));
                                builder.include(latLng);
                                qtyValid ++;
                            }
                        } catch (Exception error) {

                        }
                    }
                    // Outside type "2", the label names the current point given by
                    // managerDb.pointActual and is enabled only when that point has coordinates.
                    if (managerDb.pointActual(context, round) == Integer.parseInt(managerDb.getString(cursor, "id_punto"))) {
                        if (!managerDb.getString(rounds, "tipo_ronda").equals("2")) {
                            boolean enabled;
                            if (!isValidCoord(managerDb.getString(cursor, "lat"), managerDb.getString(cursor, "lng"))) {
                                away = context.getResources().getString(R.string.point_sig) + " " + cursor.getString(4);
                                away += context.getResources().getString(R.string.not_location);
                                enabled = false;
                            } else {
                                away = context.getResources().getString(R.string.point_sig) + " " + cursor.getString(4);
                                enabled = true;
                            }
                            repaintPointText(away, enabled);
                        }
                    }
                }
            }
            cursor.close();
            db.close();
            if(managerDb.getString(rounds,"tipo_ronda").equals("2")){
                // Strips the trailing comma, so the collected "A,B," becomes "A,B" after the
                // prefix text; an empty away means every unvisited point has coordinates.
                if(away.length() > 1){
                    away = context.getResources().getString(R.string.point_location_rest)+" "+ away.substring(0,away.length()-1);
                }else{
                    away = context.getResources().getString(R.string.point_location_complet);
                }

                repaintPointText(away,qtyValid > 0);
            }
            // The title is column 1 of the round row plus a sequential or non-sequential text,
            // chosen by whether column 4 equals "2".
            update.titulo(rounds.getString(1)+" " + (rounds.getString(4).equals("2") ? context.getResources().getString(R.string.no_secuencial) : context.getResources().getString(R.string.secuencial)));
            new preference(context).styleMap(googleMap);
            // The camera fits the markers drawn by this paint; with none it stays where it is.
            if (qtyValid > 0) {
                // 100 is the padding in pixels around the fitted markers.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            }
        }
        rounds.close();

    }

    /**
     * Records a scan of point for the active round and returns true whenever an unvisited point of
     * that round gets marked visited. Outside type "2", a point scanned out of order is still
     * marked, but it also shows the pointinvalid dialog and sends the E365_SPR event. An already
     * visited point shows pointisdead and returns false, as do a missing round, round row or
     * point.
     */
    public static boolean isPoints(Dialog dialog,Context context,String point){
        String round = EngineUtility.getpreferences(context, "RoundActive") ;
        if(!round.equals("null")) {
            Cursor rounds = managerDb.getConsultaRondaToId(context, round);
            if(rounds.moveToFirst()){
                Cursor cursor = managerDb.getConsultaPuntoFromRound(context,point,round);
                if(cursor.moveToFirst()){
                    if(managerDb.getString(cursor,"view").equals("0")){
                        if(!managerDb.getString(rounds,"tipo_ronda").equals("2")){
                            if(managerDb.pointActual(context, round) == Integer.parseInt(managerDb.getString(cursor,"id_punto"))) {

                                managerDb.updatedview(context, point, round);
                                rounds.close();
                                cursor.close();

                                return true;
                            }else{
                                managerDb.updatedview(context, point, round);
                                rounds.close();
                                cursor.close();
                                EngineUtility.showDialog(dialog,context.getResources().getString(R.string.pointinvalid),false);
                                EngineUtility.sendEvent(context, "E365_SPR", point);
                                return true;
                            }
                        }else{
                            managerDb.updatedview(context, point, round);
                            rounds.close();
                            cursor.close();
                            return true;
                        }
                    }else{
                        EngineUtility.showDialog(dialog,context.getResources().getString(R.string.pointisdead),false);
                    }
                }
                rounds.close();
                cursor.close();
            }else{
                rounds.close();
            }
        }

        return false;
    }

    /**
     * UI callback: activeLabel sets the point label text and whether it is enabled, and titulo
     * sets the round title.
     */
    public interface actualizar {
        void activeLabel(String s, boolean b);
        void titulo(String s);
    }

    /**
     * Paints right away, so the constructor must already have set the callback that paintPoint
     * reports through.
     */
    public static void setGoogleMap(GoogleMap value,Context context){
        googleMap = value;
        try {
            paintPoint(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Location carrying only latitude and longitude, with an empty provider name.
     */
    private static Location latlngToLocation(LatLng point){
        Location location = new Location("");
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        return location;
    }

    /**
     * The single path through which paintPoint updates the label.
     */
    private static void repaintPointText(String text, boolean enabled){
        update.activeLabel(text,enabled);
    }

}
