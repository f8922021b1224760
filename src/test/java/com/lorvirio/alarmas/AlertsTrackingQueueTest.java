/*
 * Robolectric tests of the alert flow: the panic countdown, alert buttons with cancel or ok, the
 * resend queue when sends are refused or the connection drops, the history list, the screen-button
 * panic and position tracking. Backend's @Before starts the local server first, then guard() logs
 * a guard in, sets preferences, posts a battery level and resets two static fields so nothing left
 * by earlier tests carries over. Events reach the server at /traccar and are read back in arrival
 * order. idleFor advances the paused main looper clock and also lets background threads reply.
 */
package com.lorvirio.alarmas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.List;

import managerDB.managerDb;

import models.Position;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import services.PanicButton;
import services.PositionProvider;
import services.ServiceDataTemp;

import utility.EngineUtility;

@RunWith(RobolectricTestRunner.class)
public class AlertsTrackingQueueTest extends Backend {
    private LocationManager locations;

    @Before
    public void guard() throws Exception {
        loggedIn("11", "Juan Perez");
        EngineUtility.putprefrences(app, "timeUtil", "2");
        EngineUtility.putprefrences(app, "telf", "5550100");
        // A sticky broadcast stays delivered to any later receiver of ACTION_BATTERY_CHANGED, so
        // every event read here should carry battery 80 (level 80 of scale 100).
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // as in a new process: nothing in flight, no connection watcher yet
        setStatic(ServiceDataTemp.class, "flagSend", false);
        setStatic(EngineUtility.class, "conexion", null);
    }

    @Test
    public void panicCountsDownThenSendsLastPositionAndBattery() throws Exception {
        // The tracker is created and its first fix stored (one row from queryBasic) before the
        // panic, because the panic event is expected to carry that fix's latitude.
        Robolectric.buildService(PositionProvider.class).create();
        // idleFor(0) flushes the service's startup so its location request exists before the fix
        // is simulated.
        idleFor(0);
        shadowOf(locations).simulateLocation(fix(-12.05));
        waitFor(() -> managerDb.queryBasic(app).getCount() == 1);
        home activity = Robolectric.buildActivity(home.class).setup().get();
        activity.findViewById(R.id.panicow).performClick();
        Dialog countdown = ShadowDialog.getLatestDialog();
        // The countdown is still showing at 2900 ms and is gone by 3100 ms, so the panic goes out
        // at about three seconds.
        idleFor(2900);
        assertTrue(countdown.isShowing());
        idleFor(200);
        assertFalse(countdown.isShowing());
        waitFor(() -> text(activity, 0, R.id.tipo).equals(activity.getString(R.string.panic)));
        // Index 1, because the tracker fix above is already event 0 on /traccar.
        JSONObject panic = events().get(1);
        assertEquals("panic", panic.getString("data"));
        assertEquals(-12.05, panic.getDouble("latitud"), 1e-9);
        assertEquals(80, panic.getDouble("battery"), 1e-9);
    }

    @Test
    public void cancelSendsNothingOkSendsAtOnceAndCallyouDials() throws Exception {
        home activity = Robolectric.buildActivity(home.class).setup().get();
        // Without the "panico" preference, home does not start the PanicButton service; the
        // screen-button test below turns it on.
        assertFalse(started(PanicButton.class));
        activity.findViewById(R.id.medicw).performClick();
        // Cancelling the medical alert must send nothing; the call alert is then confirmed with
        // ok.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        activity.findViewById(R.id.llamar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> text(activity, 0, R.id.tipo).equals(activity.getString(R.string.call)));
        idleFor(5000);
        // After five more seconds there is still only the callyou event, proving the cancelled
        // alert never left.
        assertEquals(1, events().size());
        assertEquals("callyou", events().get(0).getString("data"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialed number comes from the telf preference set in guard().
        assertEquals("tel:5550100", call.getDataString());
    }

    @Test
    public void refusedAlertWaitsInQueueAndIsTriedAgainTenSecondsLater() throws Exception {
        String traccar = EngineUtility.getpreferences(app, "traccar");
        // The traccar address is pointed at /refused so sends fail; the original value is kept to
        // restore it later.
        EngineUtility.putprefrences(app, "traccar", "127.0.0.1:" + server.getPort() + "/refused");
        home activity = Robolectric.buildActivity(home.class).setup().get();
        TextView tail = activity.findViewById(R.id.text_tail);
        activity.findViewById(R.id.firew).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // the send and the queue's first resend are refused, then the retry timer ticks
        waitFor(() -> server.received("/refused").size() == 2
                && ShadowLog.getLogsForTag("ServiceDataTemp").stream().anyMatch(l -> l.msg.startsWith("onTick")));
        // While the event waits, the footer shows the pending count, the newest history row has no
        // state icon (0) and one row stays in requestBasic.
        assertEquals("1 " + activity.getString(R.string.events), tail.getText().toString());
        assertEquals(View.VISIBLE, tail.getVisibility());
        assertEquals(0, icon(activity, 0));
        assertEquals(1, count("requestBasic"));

        // Restoring the address does not trigger a resend on its own: after 9000 ms nothing has
        // arrived, and only the extra 1100 ms crosses the ten-second retry.
        EngineUtility.putprefrences(app, "traccar", traccar);
        idleFor(9000);
        assertTrue(events().isEmpty());
        idleFor(1100);
        // Once resent, the footer hides, the row gets the internet icon and the requestBasic row
        // is removed.
        waitFor(() -> tail.getVisibility() == View.GONE);
        assertEquals("fire", events().get(0).getString("data"));
        assertEquals(R.drawable.internet, icon(activity, 0));
        assertEquals(0, count("requestBasic"));
    }

    @Test
    public void queueLeftFromBeforeIsSentInTurnWhenTheConnectionComesBack() throws Exception {
        // Two events are queued as an earlier run would leave them; the second is a failed task,
        // linked through the last Historial id to a requestTask row holding "2".
        queued(R.string.panic, "panic");
        queued(R.string.task_incomplete, "task_not_completed");
        managerDb.insertdbRequestTask(app, managerDb.consultaLastId(app), "2");
        Robolectric.buildService(ServiceDataTemp.class).create();
        EngineUtility.deviceOther(app);
        // Each registered network callback gets a loss then a recovery of the same network, and
        // the queue is expected to drain in insertion order.
        for (ConnectivityManager.NetworkCallback callback : shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // The panic goes first, then the task event carrying taskfail "2"; both history rows end
        // at status 'inter' and requestTask is emptied.
        waitFor(() -> managerDb.consultaReenvio(app).getCount() == 0);
        assertEquals("panic", events().get(0).getString("data"));
        assertEquals("task_not_completed", events().get(1).getString("data"));
        assertEquals("2", events().get(1).getString("taskfail"));
        assertEquals(2, count("Historial where status = 'inter'"));
        assertEquals(0, count("requestTask"));
    }

    @Test
    public void historyListsNewestFirstWithStateIconOrSaysEmpty() throws Exception {
        home activity = Robolectric.buildActivity(home.class).setup().get();
        ListView list = activity.findViewById(R.id.listahistorial);
        // With no history, the adapter still has one row, showing the empty-list text.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.event_empit), text(activity, 0, R.id.tipo));
        managerDb.insertdb(app, "Pánico", "inter");
        managerDb.insertdb(app, "Incendio", "sms");
        managerDb.insertdb(app, "Llamada", "espera");
        // The pushNotification local broadcast is what the screen listens to before reloading the
        // list.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("pushNotification"));
        idleFor(0);
        assertEquals(3, list.getAdapter().getCount());
        // Rows come newest first: Llamada ("espera", no icon), Incendio ("sms", sms icon), Pánico
        // ("inter", internet icon).
        assertEquals("Llamada", text(activity, 0, R.id.tipo));
        assertEquals(0, icon(activity, 0));
        assertEquals(R.drawable.sms, icon(activity, 1));
        assertEquals("Pánico", text(activity, 2, R.id.tipo));
        assertEquals(R.drawable.internet, icon(activity, 2));
        // Dates appear as two-digit day and month with a four-digit year, times as hours, minutes
        // and seconds.
        assertTrue(text(activity, 2, R.id.fecha).matches("\\d\\d-\\d\\d-\\d{4}"));
        assertTrue(text(activity, 2, R.id.hora).matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void secondScreenPressOutsideACallSendsPanicAndVibrates() throws Exception {
        // With "panico" on, building home starts PanicButton; the service is then created directly
        // so its screen receiver is registered.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("panico", true).apply();
        Robolectric.buildActivity(home.class).setup();
        assertTrue(started(PanicButton.class));
        Robolectric.buildService(PanicButton.class).create();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Screen off then on is the press sequence; while the audio mode is in call, the completed
        // press must neither vibrate nor send.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        audio.setMode(AudioManager.MODE_IN_CALL);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(0);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(events().isEmpty());
        audio.setMode(AudioManager.MODE_NORMAL);
        // Back in normal mode, one more screen-off completes a press: a 1000 ms vibration and a
        // single panic event.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        waitFor(() -> events().size() == 1);
        assertEquals("panic", events().get(0).getString("data"));
    }

    @Test
    public void eachFixIsSavedAndSentAsTracker() throws Exception {
        Robolectric.buildService(PositionProvider.class).create();
        idleFor(0);
        // The request follows loggedIn's settings: timeReport 30 seconds gives 30000 ms, and
        // distancetracker gives 50 m.
        var request = shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(30000, request.getIntervalMillis());
        assertEquals(50, request.getMinUpdateDistanceMeters(), 0);
        shadowOf(locations).simulateLocation(fix(-12.05));
        waitFor(() -> events().size() == 1);
        JSONObject tracker = events().get(0);
        assertEquals("tracker", tracker.getString("data"));
        assertEquals(-12.05, tracker.getDouble("latitud"), 1e-9);
        assertEquals(-77.04, tracker.getDouble("longitud"), 1e-9);
        // Speed 3 and longitude -77.04 come from fix(); the latitude is also kept as the string
        // preference "latitude".
        assertEquals(3, tracker.getDouble("speed"), 1e-6);
        assertEquals(80, tracker.getDouble("battery"), 1e-9);
        assertEquals("-12.05", EngineUtility.getpreferences(app, "latitude"));
    }

    @Test
    public void trackerOffSendsNothingAndChangedTrackerRestartsWithNewSettings() throws Exception {
        setStatic(LocalBroadcastManager.class, "mInstance", null); // without the receivers of earlier tests' services
        EngineUtility.putprefrences(app, "status_tracker", "false");
        ServiceController<PositionProvider> tracking = Robolectric.buildService(PositionProvider.class).create();
        idleFor(0);
        shadowOf(locations).simulateLocation(fix(-12.05));
        idleFor(0);
        // With status_tracker "false" the fix is neither sent nor saved, so the latitude
        // preference still reads "null".
        assertTrue(events().isEmpty());
        assertEquals("null", EngineUtility.getpreferences(app, "latitude"));

        // New settings of 60 seconds and 10 m; CHANGED_TRACKER makes the running tracker stop
        // itself and start a new PositionProvider.
        EngineUtility.putprefrences(app, "timeReport", "60");
        EngineUtility.putprefrences(app, "distancetracker", "10");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("CHANGED_TRACKER"));
        idleFor(0);
        assertTrue(shadowOf(tracking.get()).isStoppedBySelf());
        assertTrue(started(PositionProvider.class));
        // Once destroyed, the tracker has unregistered, so the same broadcast no longer starts a
        // service.
        tracking.destroy();
        shadowOf(app).clearStartedServices();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("CHANGED_TRACKER"));
        idleFor(0);
        assertFalse(started(PositionProvider.class)); // a stopped tracker no longer hears it
        // A freshly created tracker registers exactly one GPS request, at 60000 ms and 10 m.
        Robolectric.buildService(PositionProvider.class).create();
        idleFor(0);
        var requests = shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER);
        assertEquals(1, requests.size());
        assertEquals(60000, requests.get(0).getIntervalMillis());
        assertEquals(10, requests.get(0).getMinUpdateDistanceMeters(), 0);
    }

    @Test
    public void lastLocationIsTheFixOrElseTheSavedOne() {
        // A position at -12.1 is saved first; with no last known GPS fix, getLastLocation answers
        // with that saved one.
        new Position(fix(-12.1), 80).save(app);
        Position[] got = new Position[1];
        PositionProvider.getLastLocationListener listener = new PositionProvider.getLastLocationListener() {
            public void Success(Position pos) {
                got[0] = pos;
            }

            public void Failure(Exception e) {
                throw new AssertionError(e);
            }
        };
        // got[0] is read right after the call, so the test relies on Success running before
        // getLastLocation returns.
        PositionProvider.getLastLocation(listener, app);
        assertEquals(-12.1, got[0].getLatitude(), 1e-9);
        // Once GPS has a last known fix at -12.05, that fix is returned instead of the saved
        // position, with battery 80.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-12.05));
        PositionProvider.getLastLocation(listener, app);
        assertEquals(-12.05, got[0].getLatitude(), 1e-9);
        assertEquals(80, got[0].getBattery(), 1e-9);
    }

    private List<JSONObject> events() {
        return server.received("/traccar");
    }

    /**
     * Matches started service intents by component class name, ignoring their order and extras.
     */
    private boolean started(Class<?> service) {
        return shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent().getClassName().equals(service.getName()));
    }

    /**
     * Advances the looper clock by millis, then sleeps 200 ms of real time so background sends can
     * answer, then runs what they posted; idleFor(0) only flushes pending work.
     */
    private static void idleFor(long millis) throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
    }

    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-77.04);
        location.setSpeed(3);
        // The fix is stamped with the current time, as a fresh reading.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** An event that an earlier run could not send, stored as managerBuffer.saveRequestBasic leaves it. */
    private void queued(int label, String data) {
        // The history row starts in "espera" and the request row is tied to it through the newest
        // Historial id.
        managerDb.insertdb(app, app.getString(label), "espera");
        managerDb.insertdbRequestBasic(app, managerDb.consultaLastId(app), "-12.05", "-77.04", "0.0", 80.0, data, "", "" + System.currentTimeMillis());
    }

    /**
     * Counts rows from a table plus an optional where clause, e.g. "Historial where status =
     * 'inter'", through the app's own database helper.
     */
    private int count(String tableAndWhere) {
        return new config.configDB(app, "Historial", null, config.constDB.version).getReadableDatabase()
                .rawQuery("SELECT * FROM " + tableAndWhere, null).getCount();
    }

    private static View row(home activity, int position) {
        ListView list = activity.findViewById(R.id.listahistorial);
        // The row view is built straight from the adapter, so it reflects the data even without a
        // layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(home activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    private static int icon(home activity, int position) {
        View estado = row(activity, position).findViewById(R.id.estado);
        // Returns 0 for a row with no state background, otherwise the drawable resource id the
        // background was created from.
        return estado.getBackground() == null ? 0 : shadowOf(estado.getBackground()).getCreatedFromResId();
    }
}
