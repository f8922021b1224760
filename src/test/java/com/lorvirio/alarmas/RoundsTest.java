/*
 * Robolectric tests of round handling: downloading rounds, points and tasks into the local
 * Historial SQLite database, listing them on home, drawing points on the map, judging QR point
 * codes with AdminRound.isPoints, and ending a round once its points are visited. Every test runs
 * logged in as guard 11. activeRound downloads the data with fillRounds.fillRoundDb, stores the
 * round id under the preference RoundActive and opens home on it. The private helpers count, sql
 * and text read the database and the views directly. The expected counts (2 rounds, 5 points, 5
 * tasks) are those of the data the server in Backend answers with.
 */
package com.lorvirio.alarmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import backend.ServerStandIn;

import camera.CameraTestActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import config.configDB;
import config.constDB;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import managerDB.managerDb;

import norleLin.AdminRound;
import norleLin.fillRounds;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utility.EngineUtility;

@RunWith(RobolectricTestRunner.class)
public class RoundsTest extends Backend {
    /**
     * Formatted once per test instance in the default time zone; prefixed to the times stored in
     * the first test so that those rounds fall on the current day.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void guard() {
        // Guard id 11 is what the first test expects to see as id_cliente in the download request.
        loggedIn("11", "Juan Perez");
    }

    @Test
    public void homeDownloadsRoundsAndListsThem() throws Exception {
        // Round 1 stored with another start time loses its visited mark; round 2 keeps it.
        managerDb.createRount(app, 1, "Ronda perimetral", today + " 21:00:00", today + " 23:30:00", 1, "1");
        managerDb.createRount(app, 2, "Ronda de oficinas", today + " 08:00:00", today + " 09:00:00", 2, "1");
        // Both rounds are marked visited before home opens, so the assertions below show which
        // marks survive the download.
        managerDb.createRoundView(app, 1);
        managerDb.createRoundView(app, 2);
        home home = Robolectric.buildActivity(home.class).setup().get();
        ExpandableListView list = home.findViewById(R.id.ExpanView);
        // The download runs asynchronously after home opens; 5 rows in Puntos shows it has
        // finished.
        waitFor(() -> count("Puntos") == 5);
        assertEquals("11", server.received("/getDataBase").get(0).getString("id_cliente"));
        assertEquals(2, count("Ronda"));
        assertEquals(5, count("Task"));
        // The list below shows round 1 starting at 10:00 PM, i.e. 22:00 from the server rather
        // than the 21:00 stored above, so its row was replaced and the visited mark dropped; round
        // 2's downloaded times match, so its mark stays.
        assertFalse(managerDb.isRoundView(app, "1"));
        assertTrue(managerDb.isRoundView(app, "2"));

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        View group = adapter.getGroupView(0, false, null, list);
        assertEquals("Ronda perimetral", text(group, R.id.group_name));
        // Times are shown in 12-hour form: 22:00 gives 10:00 PM and 23:30 gives 11:30 PM.
        assertEquals("Inicio: 10:00 PM", text(group, R.id.finicio));
        assertEquals("Fin: 11:30 PM", text(group, R.id.ffin));
        assertEquals(home.getString(R.string.secuencial), text(group, R.id.tipo));
        assertEquals(home.getString(R.string.no_secuencial), text(adapter.getGroupView(1, false, null, list), R.id.tipo));
        // Round 1 has three points; child index 2, the third, is Bodega trasera.
        assertEquals(3, adapter.getChildrenCount(0));
        assertEquals("Bodega trasera", text(adapter.getChildView(0, 2, true, null, list), R.id.punto));
    }

    @Test
    public void recordMissingAFieldLeavesTheOthersStored() throws Exception {
        // Loads the server's data file, drops the name from its first point and writes the result
        // to a temporary file that the replacement server answers with.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
        data.getJSONArray("points").getJSONObject(0).remove("nombre_punto");
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        server.stop();
        server = new ServerStandIn(0, file);
        // The port is stored under puerto so the app's next download reaches the new server.
        EngineUtility.putprefrences(app, "puerto", "" + server.getPort());
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        boolean[] ready = {false};
        fillRounds.fillRoundDb(app, () -> ready[0] = true);
        waitFor(() -> ready[0]);
        // The point that lost its name is not stored (5 points become 4), but all 5 tasks still
        // are.
        assertEquals(4, count("Puntos"));
        assertEquals(5, count("Task"));
    }

    @Test
    public void lookupsThatMatchNoRow() {
        // On an empty database, consultaLastId gives null and getConsultaView gives 0 for a zone
        // with no row.
        assertNull(managerDb.consultaLastId(app));
        assertEquals(0, managerDb.getConsultaView(app, "365_Z9"));
    }

    @Test
    public void sequentialRoundOnHomesMapThenAnotherRound() throws Exception {
        home home = activeRound("1");
        GoogleMap map = map(home);
        // The pause gives any further download time to arrive; a count of 1 shows that opening
        // home on an active round does not download again.
        Thread.sleep(300);
        assertEquals(1, server.received("/getDataBase").size());
        // Round 1 has three points but only two markers; the third, Bodega trasera, has no
        // location (see the next test).
        assertEquals(2, map.getMarkers().size());
        assertEquals("Porton principal", map.getMarkers().get(0).getTitle());
        assertEquals(19.432608, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-99.133209, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertTrue(map.getMarkers().get(1).getIcon().getBitmap().getWidth() > 0);
        assertEquals("Ronda perimetral " + home.getString(R.string.secuencial), text(home, R.id.titulo));
        assertEquals(home.getString(R.string.point_sig) + " Porton principal", text(home, R.id.proxpunto));
        assertTrue(home.findViewById(R.id.proxpunto).isEnabled());
        // The camera update's bounds must enclose every marker drawn.
        LatLngBounds bounds = map.getCameraUpdate().getBounds();
        for (MarkerOptions marker : map.getMarkers()) {
            LatLng at = marker.getPosition();
            assertTrue(bounds.southwest.latitude <= at.latitude && at.latitude <= bounds.northeast.latitude);
            assertTrue(bounds.southwest.longitude <= at.longitude && at.longitude <= bounds.northeast.longitude);
        }

        // a round started later fits the camera to its own markers alone
        EngineUtility.putprefrences(app, "RoundActive", "2");
        // Repainting with round 2 active fits the bounds to round 2's two points alone: south-west
        // (19.432120, -99.134350) and north-east (19.432290, -99.134010) are their smallest and
        // largest coordinates.
        AdminRound.paintPoint(app);
        bounds = map.getCameraUpdate().getBounds();
        assertEquals(19.432120, bounds.southwest.latitude, 1e-9);
        assertEquals(-99.134350, bounds.southwest.longitude, 1e-9);
        assertEquals(19.432290, bounds.northeast.latitude, 1e-9);
        assertEquals(-99.134010, bounds.northeast.longitude, 1e-9);
    }

    @Test
    public void readingPointsOfSequentialRound() throws Exception {
        home home = activeRound("1");
        Dialog dialog = new Dialog(home);
        // Reading 365_A2 before 365_A1 in a sequential round still returns true, but it shows
        // pointinvalid and sends a /traccar event with data E365_SPR and the read code as subdata.
        assertTrue(AdminRound.isPoints(dialog, app, "365_A2"));
        assertEquals(home.getString(R.string.pointinvalid), text(dialog));
        waitFor(() -> !server.received("/traccar").isEmpty());
        assertEquals("E365_SPR", server.received("/traccar").get(0).getString("data"));
        assertEquals("365_A2", server.received("/traccar").get(0).getString("subdata"));

        dialog = new Dialog(home);
        // The first read already counted 365_A2, so a second read of it returns false with
        // pointisdead.
        assertFalse(AdminRound.isPoints(dialog, app, "365_A2"));
        assertEquals(home.getString(R.string.pointisdead), text(dialog));
        dialog = new Dialog(home);
        // 365_A1 is the expected point, so it is accepted without a dialog.
        assertTrue(AdminRound.isPoints(dialog, app, "365_A1"));
        assertFalse(dialog.isShowing());

        // Only Bodega trasera is left and it has no location, so no marker is drawn and the label
        // is disabled with not_location appended.
        AdminRound.paintPoint(app);
        assertTrue(map(home).getMarkers().isEmpty());
        assertEquals(home.getString(R.string.point_sig) + " Bodega trasera" + home.getString(R.string.not_location), text(home, R.id.proxpunto));
        assertFalse(home.findViewById(R.id.proxpunto).isEnabled());
    }

    @Test
    public void nonSequentialRoundOnHomesMap() throws Exception {
        home home = activeRound("2");
        GoogleMap map = map(home);
        assertEquals(2, map.getMarkers().size());
        // Markers of a non-sequential round use a 64-pixel-wide icon.
        assertEquals(64, map.getMarkers().get(0).getIcon().getBitmap().getWidth());
        assertEquals("Ronda de oficinas " + home.getString(R.string.no_secuencial), text(home, R.id.titulo));
        assertEquals(home.getString(R.string.point_location_complet), text(home, R.id.proxpunto));
        assertTrue(home.findViewById(R.id.proxpunto).isEnabled());

        // A latitude of '0' takes point 365_B1's location away.
        sql("update Puntos set lat = '0' where id_zona = '365_B1'");
        Dialog dialog = new Dialog(home);
        assertTrue(AdminRound.isPoints(dialog, app, "0fa104"));
        assertFalse(dialog.isShowing());
        // After the read above, no marker is left and the label names Recepcion after
        // point_location_rest and is disabled.
        AdminRound.paintPoint(app);
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(home.getString(R.string.point_location_rest) + " Recepcion", text(home, R.id.proxpunto));
        assertFalse(home.findViewById(R.id.proxpunto).isEnabled());
    }

    @Test
    public void lastTasksEndTheRound() throws Exception {
        home home = activeRound("1");
        // With 365_A1 and 365_A2 marked visited, 365_A3 is next in sequence and its read is
        // accepted.
        sql("update Puntos set view = 1 where id_zona in ('365_A1', '365_A2')");
        assertTrue(AdminRound.isPoints(new Dialog(home), app, "365_A3"));
        managerDb.createTaskTemp(app, 3, 3, "Cerrar puerta de bodega", "");
        // The tasks screen is given a task for point 3; confirming it with ok completes the last
        // point and ends the round with the ronda_end toast.
        tasks.setLista(app, null);
        tasks screen = Robolectric.buildActivity(tasks.class).setup().get();
        screen.findViewById(R.id.ok).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals(home.getString(R.string.ronda_end), ShadowToast.getTextOfLatestToast());
        assertEnded(home);
    }

    @Test
    public void qrScreenEndsVisitedRound() throws Exception {
        home home = activeRound("1");
        sql("update Puntos set view = 1 where id_ronda = 1");
        // Opening the QR screen while every point of the active round is visited shows ronda_end
        // in a dialog and ends the round.
        Robolectric.buildActivity(CameraTestActivity.class).setup();
        assertEquals(home.getString(R.string.ronda_end), text(ShadowDialog.getLatestDialog()));
        assertEnded(home);
    }

    @Test
    public void homeEndsRoundWhosePointsAreAllVisited() throws Exception {
        home home = activeRound("1");
        sql("update Puntos set view = 1 where id_ronda = 1");
        home = Robolectric.buildActivity(home.class).setup().get();
        // Runs the work home posted to the main looper, where it finds every point visited and
        // ends the round.
        shadowOf(Looper.getMainLooper()).idle();
        assertEnded(home);
    }

    /**
     * An ended round leaves RoundActive holding the string "null", no markers, the ronda_empit
     * label and an empty title; it then triggers a second download, after which no point is left
     * with view = 1.
     */
    private void assertEnded(home home) throws Exception {
        assertEquals("null", EngineUtility.getpreferences(app, "RoundActive"));
        assertTrue(map(home).getMarkers().isEmpty());
        assertEquals(home.getString(R.string.ronda_empit), text(home, R.id.proxpunto));
        assertEquals("", text(home, R.id.titulo));
        // The argument is appended after FROM in count, so it can carry a where clause.
        waitFor(() -> server.received("/getDataBase").size() > 1 && count("Puntos where view = 1") == 0);
    }

    /** The rounds downloaded, then round id made active as RoundInit leaves it; home opened on it. */
    private home activeRound(String id) throws Exception {
        boolean[] ready = {false};
        fillRounds.fillRoundDb(app, () -> ready[0] = true);
        waitFor(() -> ready[0]);
        EngineUtility.putprefrences(app, "RoundActive", id);
        // Marks the round visited, as the first test does with createRoundView.
        managerDb.createRoundView(app, Integer.parseInt(id));
        home home = Robolectric.buildActivity(home.class).setup().get();
        // Runs the tasks home posted to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * getMapAsync delivers the map through a main-looper callback, so idling is needed first; the
     * result stays null if no map is delivered.
     */
    private static GoogleMap map(home home) {
        GoogleMap[] map = {null};
        ((MapView) home.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private int count(String table) {
        // Opens a fresh connection to Historial on each call and closes it after counting, so
        // every count sees what the app has written.
        SQLiteDatabase db = new configDB(app, "Historial", null, constDB.version).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
        int n = cursor.getCount();
        cursor.close();
        db.close();
        return n;
    }

    private static String text(View view, int id) {
        // Throws if the view has no TextView with that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog) {
        // Message dialogs show their text in R.id.texto.
        return ((TextView) dialog.findViewById(R.id.texto)).getText().toString();
    }

    private void sql(String sql) {
        // For statements that return no rows; the connection is closed right after.
        SQLiteDatabase db = new configDB(app, "Historial", null, constDB.version).getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
