/*
 * Sends server commands to MyFirebaseMessagingService and checks their effects on preferences, the
 * Historial tables, local broadcasts, notifications, services and the ring tone. setUp saves a
 * guard session, creates the service, records each pushNotification or CHANGED_TRACKER broadcast
 * and each media player, reports NFC present and the app in the foreground, and sets ring volume
 * to 5. Tests needing background or no NFC change this before pushing. push wraps the values as
 * one data string and idles the main looper, so posted work has run before the assertions.
 */
package com.lorvirio.alarmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import config.configDB;
import config.constDB;

import com.google.firebase.messaging.RemoteMessage;

import firebase.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import logger.LogCat;

import norleLin.fillRounds;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import services.PositionProvider;

import utility.EngineUtility;

@RunWith(RobolectricTestRunner.class)
public class PushCommandTest extends Backend {
    /**
     * Created in setUp after the session is saved, so every command sees a logged-in guard.
     */
    private MyFirebaseMessagingService service;
    /**
     * Actions of received local broadcasts, in arrival order.
     */
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * Shadows of all media players created, so tones.get(0) is the first tone a push made.
     */
    private final List<ShadowMediaPlayer> tones = new ArrayList<>();

    @Before
    public void setUp() {
        loggedIn("11", "Juan Perez");
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        IntentFilter filter = new IntentFilter("pushNotification");
        filter.addAction("CHANGED_TRACKER");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        // NFC is on by default; one test turns it off to see points of type 5 dropped.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        foreground(true);
        // the host's media player knows no file and its volume is 0 until a test says otherwise
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(shadow));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    private void foreground(boolean yes) {
        // The foreground is faked by listing one process of this package with foreground
        // importance; an empty list reads as background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        info.pkgList = new String[]{app.getPackageName()};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(yes ? Collections.singletonList(info) : Collections.emptyList());
    }

    /** Sends a command the way the server does: its values as a JSON object under "data". */
    private void push(String body, JSONObject data) {
        // The whole object is serialized into a single data value, as the server sends it.
        Map<String, String> map = Collections.singletonMap("data", data.toString());
        // An empty object sends no data map, only the body, e.g. push with a body and new
        // JSONObject() models a plain notification.
        service.onMessageReceived(new RemoteMessage("server", data.length() == 0 ? Collections.emptyMap() : map, body));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    private int count(String sql, String... args) {
        // Opens Historial with the current schema version, counts rows matching the query and
        // closes the cursor.
        Cursor cursor = new configDB(app, "Historial", null, constDB.version).getReadableDatabase().rawQuery(sql, args);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private String pref(String key) {
        return EngineUtility.getpreferences(app, key);
    }

    @Test
    public void notificationInForegroundStartsRoundAndTellsTheScreen() throws Exception {
        // In the foreground, inforonda 2 must be saved as RoundActive, downloaded, broadcast and
        // sounded, with no status-bar notification.
        push(null, new JSONObject().put("acc", "notification").put("title", "Ronda")
                .put("message", "Inicie la ronda de oficinas").put("inforonda", 2));
        // The round becomes active after the download, so it is polled.
        waitFor(() -> pref("RoundActive").equals("2"));
        assertEquals(1, server.received("/getDataBase").size());
        assertEquals(1, count("SELECT * FROM RoundView where id_ronda = 2"));
        assertTrue(broadcasts.contains("pushNotification"));
        assertEquals(ShadowMediaPlayer.State.STARTED, tones.get(0).getState());
        assertTrue(notifications().isEmpty());
        // Both points of round 2 remain when NFC is present.
        assertEquals(2, count("SELECT * FROM Puntos where id_ronda = 2"));
    }

    @Test
    public void aFlatDataMessageWithSpacesIsReadToo() throws Exception {
        // Values sent flat, one per key with the round as text, instead of a data JSON string,
        // must start the round too.
        Map<String, String> flat = new HashMap<>();
        flat.put("acc", "notification");
        flat.put("title", "Ronda");
        flat.put("message", "Inicie la ronda de oficinas");
        flat.put("inforonda", "2");
        service.onMessageReceived(new RemoteMessage("server", flat, null));
        waitFor(() -> pref("RoundActive").equals("2"));
    }

    @Test
    public void notificationInBackgroundOnDeviceWithoutNfcNotifiesAndDropsNfcPoints() throws Exception {
        // Background and no NFC together change both how the round is announced and which points
        // are kept.
        foreground(false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        push(null, new JSONObject().put("acc", "notification").put("title", "Ronda")
                .put("message", "Inicie la ronda de oficinas").put("inforonda", 2));
        // The missing NFC is reported to /traccar, so the test waits for that request.
        waitFor(() -> !server.received("/traccar").isEmpty());
        assertEquals("2", pref("RoundActive"));
        assertEquals("nfc_not_device", server.received("/traccar").get(0).getString("data"));
        // No point of type 5 is left, and one of the two points of round 2 remains.
        assertEquals(0, count("SELECT * FROM Puntos where id_ronda = 2 and type = 5"));
        assertEquals(1, count("SELECT * FROM Puntos where id_ronda = 2"));
        // In the background nothing is broadcast; a notification titled as round started shows the
        // message.
        assertFalse(broadcasts.contains("pushNotification"));
        Notification shown = notifications().get(0);
        assertEquals(app.getString(R.string.ronda_iniciada), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Inicie la ronda de oficinas", text(shown));
    }

    @Test
    public void prefStoresSettingsRestartsTrackingAndReopensOnNewStatus() throws Exception {
        // Status starts at 1 so the pushed 0 is a change, which is what reopens MainActivity.
        EngineUtility.putprefrences(app, "status", "1");
        // A running tracker is created so the test can see it stop itself when the settings
        // change.
        PositionProvider tracker = Robolectric.buildService(PositionProvider.class).create().get();
        push(null, new JSONObject().put("acc", "pref").put("sms", "5550009").put("telf", "5550008")
                .put("tracker", "60").put("distancetracker", "100").put("defaultsendsms", "1")
                .put("status", "0").put("timezone", "America/Mexico_City").put("activo", "false"));
        assertEquals("5550009", pref("sms"));
        assertEquals("5550008", pref("telf"));
        // Some keys are saved under other names: tracker as timeReport, timezone as zonahoraria,
        // activo as status_tracker.
        assertEquals("60", pref("timeReport"));
        assertEquals("100", pref("distancetracker"));
        assertEquals("1", pref("defaultsendsms"));
        assertEquals("0", pref("status"));
        assertEquals("America/Mexico_City", pref("zonahoraria"));
        assertEquals("false", pref("status_tracker"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(broadcasts.contains("CHANGED_TRACKER"));
        // The tracker stops itself and a new PositionProvider start follows, taking the new
        // settings.
        assertTrue(shadowOf(tracker).isStoppedBySelf());
        assertEquals(PositionProvider.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void logoutInBackgroundEndsSessionAndSaysWhy() throws Exception {
        foreground(false);
        // Rounds are filled first so the logout can be seen to empty Puntos.
        fillRounds.fillRoundDb(app, null);
        waitFor(() -> count("SELECT * FROM Puntos") > 0);
        push(null, new JSONObject().put("acc", "logout"));
        assertEquals("null", pref("iduser"));
        assertEquals(0, count("SELECT * FROM Puntos"));
        assertEquals(PositionProvider.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // In the background the reason is given as the notification text.
        assertEquals(app.getString(R.string.app_close_to_register), text(notifications().get(0)));
    }

    @Test
    public void logoutRemoteInForegroundEndsSessionAndOpensLogin() throws Exception {
        // logout_remote in the foreground clears the guard, stops tracking, posts its own
        // notification and opens MainActivity.
        push(null, new JSONObject().put("acc", "logout_remote"));
        assertEquals("null", pref("iduser"));
        assertEquals(PositionProvider.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.app_close_remote), text(notifications().get(0)));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugStartsAndStopsTheLogger() throws Exception {
        // With no logger process, debug true must start the LogCat service.
        LogCat.ProcessLog = null;
        push(null, new JSONObject().put("acc", "debug").put("status", true));
        assertEquals(LogCat.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        EngineUtility.putprefrences(app, "statuslog", "1");
        // A long sleep process is set as LogCat.ProcessLog; debug false must end it within five
        // seconds and store statuslog 0.
        Process log = new ProcessBuilder("sleep", "30").start();
        LogCat.ProcessLog = log;
        push(null, new JSONObject().put("acc", "debug").put("status", false));
        assertTrue(log.waitFor(5, TimeUnit.SECONDS));
        assertEquals("0", pref("statuslog"));
    }

    @Test
    public void massiveNotificationShowsTheBody() throws Exception {
        foreground(false);
        // The message body, not a data value, becomes the notification text.
        push("Simulacro a las 10", new JSONObject().put("acc", "massiveNotification"));
        assertEquals("Simulacro a las 10", text(notifications().get(0)));
    }

    @Test
    public void changedRoundsDownloadsAgainUnlessARoundIsActive() throws Exception {
        // While round 1 is active the command downloads nothing; the sleep gives a request time to
        // arrive before the check.
        EngineUtility.putprefrences(app, "RoundActive", "1");
        push(null, new JSONObject().put("acc", "changedRounds"));
        Thread.sleep(300);
        assertTrue(server.received("/getDataBase").isEmpty());

        EngineUtility.putprefrences(app, "RoundActive", "null");
        push(null, new JSONObject().put("acc", "changedRounds"));
        // With no active round the rounds are fetched again, giving two Ronda rows, and the
        // request carries client id 11.
        waitFor(() -> count("SELECT * FROM Ronda") == 2);
        assertEquals("11", server.received("/getDataBase").get(0).getString("id_cliente"));
    }

    @Test
    public void notificationOnlyInForegroundTellsTheScreen() throws Exception {
        // A body with no data is a plain notification; in the foreground exactly one
        // pushNotification broadcast follows.
        push("Revise la entrada", new JSONObject());
        assertEquals(Collections.singletonList("pushNotification"), broadcasts);
    }

    @Test
    public void unknownAccChangesNothing() throws Exception {
        // An unknown acc carrying a status value must not save that status.
        push(null, new JSONObject().put("acc", "otra").put("status", "0"));
        // Waiting and then flushing the looper lets any late effect show before the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("null", pref("status"));
        assertTrue(broadcasts.isEmpty());
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(server.received("/getDataBase").isEmpty());
    }
}
