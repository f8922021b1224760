/*
 * Exercises home's options menu and checks each setting by its effect elsewhere: map style and
 * ring tone when a round starts and on repaint, the panic countdown length, photo scaling in
 * incidence, and whether PanicButton starts. It also reads the guard's settings dialog before and
 * after a "pref" push, and walks the logout question through "no" and then "yes". Setup logs a
 * user in, reports the app's process as foreground and builds home. menu() clicks an item and
 * returns the activity intent it recorded, which settings() turns into a live settings screen;
 * preference changes made there are what the later code reads.
 */
package com.lorvirio.alarmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.firebase.messaging.RemoteMessage;

import firebase.MyFirebaseMessagingService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import norleLin.AdminRound;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import utility.EngineUtility;

/** home's menu (about, settings, logout), the settings read back, and the guard's settings list. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest extends Backend {
    private home home;

    @Before
    public void guardOnHome() {
        loggedIn("11", "Juan Perez");
        // Any check of running processes made while home is built finds this app's package at
        // foreground importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        process.pkgList = new String[]{app.getPackageName()};
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        home = Robolectric.buildActivity(home.class).setup().get();
    }

    private Intent menu(int item) {
        // Robolectric records the activity the menu item starts instead of launching it; the next
        // recorded intent is returned, or null if none was started.
        shadowOf(home).clickMenuItem(item);
        return shadowOf(home).getNextStartedActivity();
    }

    private settings settings() {
        // Built from the intent the settings item produced, so the screen opens as home would open
        // it.
        return Robolectric.buildActivity(settings.class, menu(R.id.action_settings)).setup().get();
    }

    private boolean panicStarted() {
        // Looks through every service started so far, matching by class name text.
        return shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent().getClassName().equals("services.PanicButton"));
    }

    @Test
    public void aboutOpensThePage() {
        about about = Robolectric.buildActivity(about.class, menu(R.id.about)).setup().get();
        // Under the test build the version view is expected to stay empty.
        assertEquals("", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.url).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(about.getString(R.string.pagina)), page.getData());
    }

    /** Style 3 and the tone when a round starts; style 5 on the next repaint. */
    @Test
    public void mapStyleAndToneFromSettings() throws Exception {
        settings settings = settings();
        ((ListPreference) settings.findPreference("styleMap")).setValue("3");
        ((ListPreference) settings.findPreference("tone")).setValue("siren");
        // A one-element array lets the lambda hand back the map it receives.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) home.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waits until the map is ready and home has made its first /getDataBase request, so the
        // round below acts on a loaded screen.
        waitFor(() -> map[0] != null && server.received("/getDataBase").size() > 0);
        // A non-zero ring volume, and a 1000 ms length reported for any media source, let the tone
        // player be prepared and started. The create listener collects each player's shadow for
        // the checks below.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        AdminRound.RoundInit(app, "1", "Ronda perimetral");
        // Runs the work the round start posted to the main thread before the map type and player
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        // The "siren" tone value is expected to select the raw resource of the same name in this
        // package.
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.lorvirio.alarmas/raw/siren")), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        ((ListPreference) settings.findPreference("styleMap")).setValue("5");
        // The "pushNotification" broadcast makes home repaint, which reads styleMap again and now
        // finds "5".
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("pushNotification"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_NONE, map[0].getMapType());
        UrlTileProvider tiles = (UrlTileProvider) map[0].getTileOverlays().get(0).getTileProvider();
        // getTileUrl takes x=1, y=2 and zoom=3, so the expected URL is the urlMap template with
        // {z}→3, {x}→1 and {y}→2.
        assertEquals(app.getString(R.string.urlMap).replace("{z}", "3").replace("{x}", "1").replace("{y}", "2"), tiles.getTileUrl(1, 2, 3).toString());
    }

    @Test
    public void countdownOfTenSecondsLastsEleven() throws Exception {
        ((EditTextPreference) settings().findPreference("timeUtil")).setText("10");
        // With timeUtil at "10", the panic button opens the countdown dialog.
        home.findViewById(R.id.panicow).performClick();
        Dialog countdown = ShadowDialog.getLatestDialog();
        // After 10 seconds the dialog must still be open; it closes only in the eleventh second,
        // then the panic report goes to /traccar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(countdown.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(countdown.isShowing());
        waitFor(() -> server.received("/traccar").size() > 0);
        assertEquals("panic", server.received("/traccar").get(0).getString("data"));
    }

    @Test
    public void photoSizeOneIs800x600() throws Exception {
        ((ListPreference) settings().findPreference("image")).setValue("1");
        // A 1600×1200 JPEG with image size "1" must come out as 800×600 on screen, half of each
        // side.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        incidence incidence = Robolectric.buildActivity(incidence.class).setup().get();
        EngineUtility.fileUri = Uri.fromFile(photo); // where the camera wrote its photo
        // Request code 100 with RESULT_OK is delivered as the camera's reply, and the screen reads
        // the photo from EngineUtility.fileUri.
        incidence.onActivityResult(100, Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) incidence.findViewById(R.id.foto)).getDrawable()).getBitmap();
        assertEquals(800, shown.getWidth());
        assertEquals(600, shown.getHeight());
    }

    @Test
    public void panicSettingStartsPanicButton() {
        // With the checkbox off, home's setup has not started PanicButton.
        assertFalse(panicStarted());
        ((CheckBoxPreference) settings().findPreference("panico")).setChecked(true);
        // Clearing the record leaves only what the second home started; that home reads the
        // checked setting during setup.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(home.class).setup();
        assertTrue(panicStarted());
    }

    /** The rows as the login stored them, then as a "pref" push changed them. */
    @Test
    public void guardSettingsList() throws Exception {
        // As stored at login: the enabled text, "null" text for the SMS and phone rows, then 30
        // and 50.
        assertEquals(List.of("Habilitado", "null", "null", "30", "50"), guardSettings());
        EngineUtility.putprefrences(app, "status", "1");
        JSONObject pref = new JSONObject().put("acc", "pref").put("sms", "5551234").put("telf", "5559876").put("tracker", "60")
                .put("distancetracker", "100").put("defaultsendsms", "0").put("status", "1").put("timezone", "America/Mexico_City").put("activo", "false");
        // This push carries its settings as JSON text under one "data" key, unlike the flat keys
        // of other pushes. Afterwards the first row reads the disabled text and the rest take sms,
        // telf, tracker and distancetracker from it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage("server", Map.of("data", pref.toString()), null));
        assertEquals(List.of(app.getString(R.string.inhabilitado), "5551234", "5559876", "60", "100"), guardSettings());
    }

    /**
     * Opens the settings dialog and builds each adapter row to read its nestado text. It closes
     * with ok so the next call reads a fresh dialog.
     */
    private List<String> guardSettings() {
        home.findViewById(R.id.preferencia).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lista = dialog.findViewById(R.id.lista);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            rows.add(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.nestado)).getText().toString());
        }
        dialog.findViewById(R.id.ok).performClick();
        return rows;
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        shadowOf(home).clickMenuItem(R.id.logout);
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.question_exit), ((TextView) question.findViewById(R.id.texto)).getText().toString());
        // "No" keeps the session: iduser is still "11".
        question.findViewById(R.id.no).performClick();
        assertEquals("11", EngineUtility.getpreferences(app, "iduser"));

        shadowOf(home).clickMenuItem(R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "Yes" leaves the text "null" in iduser. It then stops the three services in the order
        // listed, starts MainActivity and finishes home.
        assertEquals("null", EngineUtility.getpreferences(app, "iduser"));
        for (String service : List.of("services.PositionProvider", "services.PanicButton", "services.ServiceDataTemp")) {
            assertEquals(service, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // A fresh MainActivity with no session stays open and sends no /checklive request.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isFinishing());
        assertTrue(server.received("/checklive").isEmpty());
    }
}
