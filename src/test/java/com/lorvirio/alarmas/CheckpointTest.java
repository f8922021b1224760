/*
 * Robolectric tests of reading a checkpoint by QR code and by NFC tag, of creating an unknown
 * point and of saving a point's location from a map dialog. guardHere logs a guard in, reports NFC
 * as present and sets a last known GPS fix at 19.5, -99.25, the location later expected in
 * /addLocationPoint and /createPoint requests. scan feeds a generated QR image to the camera
 * preview callback, tag starts the nfc screen with a mock Tag, and the other helpers wait for a
 * started screen, a dialog text or a server request. offline points events at a closed port so
 * they go to the resend queue.
 */
package com.lorvirio.alarmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import camera.CameraTestActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.ServerSocket;
import java.time.Duration;

import managerDB.managerDb;

import norleLin.fillRounds;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import utility.EngineUtility;
import utility.NdefReaderTask;

/** Reading a point by QR and by NFC, creating a point and saving a point's location. */
@RunWith(RobolectricTestRunner.class)
public class CheckpointTest extends Backend {
    /**
     * SERVER_ROOM is a tag whose point the server data has tasks for; NEW_TAG is one the server
     * does not know until serverPoint adds it.
     */
    private static final byte[] SERVER_ROOM = {0x04, (byte) 0xA1, 0x0F}, NEW_TAG = {1, 2};

    @Before
    public void guardHere() {
        loggedIn("11", "Juan Perez");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.5);
        here.setLongitude(-99.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Opens the QR screen and shows its camera a frame with the code. */
    private CameraTestActivity scan(Intent intent, String code) throws Exception {
        CameraTestActivity activity = Robolectric.buildActivity(CameraTestActivity.class, intent).setup().get();
        // mCamera is private, so it is read by reflection to get the shadow camera and its preview
        // size.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded at the preview size, so one module grid pixel matches one frame
        // pixel.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height];
        // One byte per pixel in row order: with a width of 320, i = 325 lands at column 5, row 1;
        // dark modules become 0 and light ones 255, the luminance plane that starts an NV21
        // preview frame.
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
        // Delivers the frame through the preview callback as the real camera would, which starts
        // decoding.
        shadowOf(camera).invokePreviewCallback(frame);
        return activity;
    }

    /** Starts the nfc screen as the system does for a discovered tag. */
    private nfc tag(byte[] id) {
        // ACTION_TAG_DISCOVERED with the tag in EXTRA_TAG is the intent the system delivers when a
        // tag is discovered.
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, mockTag(id));
        return Robolectric.buildActivity(nfc.class, intent).setup().get();
    }

    private static Tag mockTag(byte[] id) {
        // createMockTag is hidden, so it is called by reflection, here with no technologies, no
        // extras and a service handle of 0.
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, id),
                ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]), ClassParameter.from(long.class, 0L));
    }

    /** The message of the dialog the read ends in. */
    private static String dialogText() throws Exception {
        waitFor(() -> message(ShadowDialog.getLatestDialog()) != null);
        return message(ShadowDialog.getLatestDialog());
    }

    private static String message(Dialog dialog) {
        // Returns null while no dialog is showing, which keeps dialogText's waitFor polling.
        if (dialog == null || !dialog.isShowing()) return null;
        // The dialogs use two layouts, with the text under either R.id.tiempo or R.id.texto.
        TextView text = dialog.findViewById(R.id.tiempo) != null ? dialog.findViewById(R.id.tiempo) : dialog.findViewById(R.id.texto);
        return text == null ? null : text.getText().toString();
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static void waitForMap() throws Exception {
        // The location dialog is recognized by its map view, not by its text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.map) != null);
    }

    private Intent started(Class<?> screen) throws Exception {
        // Waits for a started activity, takes it off the queue and checks it is the expected
        // screen.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private int tasksTemp() {
        return managerDb.taskTemp(app).getCount();
    }

    /** Points the events at a port where nothing listens. */
    private void offline() throws Exception {
        // Binding port 0 gets a free port, and closing it at once leaves a port where nothing
        // listens, so sends to it fail.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        EngineUtility.putprefrences(app, "traccar", "127.0.0.1:" + socket.getLocalPort() + "/traccar");
    }

    /** A point without round or tasks on the server, with or without a location. */
    private void serverPoint(String zone, boolean located) throws Exception {
        JSONObject in = new JSONObject().put("point", zone).put("nombre", "Garita");
        if (located) in.put("latitud", 19.4).put("longitud", -99.1);
        // createPoint is called on the server by reflection to add a point that reads can find.
        ReflectionHelpers.callInstanceMethod(server, "createPoint", ClassParameter.from(JSONObject.class, in));
    }

    private void roundsDownloaded() throws Exception {
        boolean[] ready = {false};
        // The callback runs after the rounds are stored locally, and waitFor drives the looper
        // until then.
        fillRounds.fillRoundDb(app, () -> ready[0] = true);
        waitFor(() -> ready[0]);
    }

    @Test
    public void qrButtonScansAPointAndOpensItsTasks() throws Exception {
        home screen = Robolectric.buildActivity(home.class).setup().get();
        screen.findViewById(R.id.Qrcode).performClick();
        Intent intent = started(CameraTestActivity.class);
        shadowOf(app).clearNextStartedActivities();
        // A code with the guard's prefix 365_ opens tasks: two tasks are copied to the temp table,
        // the code is kept in the "qr" preference and a qrread event is sent.
        scan(intent, "365_A1");
        started(tasks.class);
        assertEquals(2, tasksTemp());
        assertEquals("365_A1", EngineUtility.getpreferences(app, "qr"));
        assertEquals("qrread", server.received("/traccar").get(0).getString("data"));
    }

    @Test
    public void qrRefusedByPrefixOrByServer() throws Exception {
        // The prefix 999_ does not match 365_, so the read is refused before any event is sent.
        Activity activity = scan(null, "999_A1");
        assertEquals(app.getString(R.string.qr_fail_pref), dialogText());
        click(R.id.ok);
        waitFor(activity::isFinishing);
        assertTrue(server.received("/traccar").isEmpty());
        // User 99 keeps the same prefix, so this second refusal comes from the server's answer.
        loggedIn("99", "Nadie");
        scan(null, "365_A1");
        assertEquals(app.getString(R.string.qr_fail), dialogText());
    }

    @Test
    public void qrZoneOfTheActiveRoundIsMarkedVisited() throws Exception {
        // With rounds downloaded and round 1 active, the read zone is counted as visited once.
        roundsDownloaded();
        EngineUtility.putprefrences(app, "RoundActive", "1");
        scan(null, "365_A1");
        started(tasks.class);
        assertEquals(2, tasksTemp());
        assertEquals(1, managerDb.getConsultaView(app, "365_A1"));
    }

    @Test
    public void qrPointWithoutTasksAsksAndASecondReadIsUsed() throws Exception {
        // A point without tasks asks the incidence question on its first read; a second read of
        // the same point shows info_point_exist instead.
        Activity activity = scan(null, "365_A2");
        assertEquals(app.getString(R.string.pregincidencia), dialogText());
        click(R.id.ok);
        waitFor(activity::isFinishing);
        activity = scan(null, "365_A2");
        assertEquals(app.getString(R.string.info_point_exist), dialogText());
        click(R.id.ok);
        waitFor(activity::isFinishing);
    }

    @Test
    public void qrPointWithoutLocationSkipsOrSavesIt() throws Exception {
        // A point without a location shows the map dialog; cancel goes on to tasks without any
        // /addLocationPoint request.
        scan(null, "365_A3");
        waitForMap();
        click(R.id.cancel);
        started(tasks.class);
        assertTrue(server.received("/addLocationPoint").isEmpty());
        // As user 21, ok sends the user id, the point and the last known fix, then opens the
        // single task.
        loggedIn("21", "Maria Lopez");
        scan(null, "365_A3");
        waitForMap();
        click(R.id.ok);
        started(tasks.class);
        assertEquals(1, tasksTemp());
        assertEquals("{\"id\":21,\"point\":\"365_A3\",\"latitud\":19.5,\"longitud\":-99.25}", server.received("/addLocationPoint").get(0).toString());
    }

    @Test
    public void qrOfflineAnswersFromLocalTablesAndQueuesTheRead() throws Exception {
        // Offline, the read is answered from the downloaded tables (two tasks) and its event waits
        // in the resend queue.
        roundsDownloaded();
        offline();
        scan(null, "365_A1");
        started(tasks.class);
        assertEquals(2, tasksTemp());
        assertEquals(1, managerDb.consultaReenvio(app).getCount());
    }

    @Test
    public void flashButtonTogglesTheTorch() {
        CameraTestActivity activity = Robolectric.buildActivity(CameraTestActivity.class).setup().get();
        ImageView flash = activity.findViewById(R.id.flash);
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        // Each press swaps the icon and the camera's flash mode between torch and off.
        flash.performClick();
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void qrScreenResumedKeepsOnePreviewThatRefocuses() {
        // A pause and resume must leave exactly one preview view in the container.
        ActivityController<CameraTestActivity> controller = Robolectric.buildActivity(CameraTestActivity.class).setup().pause().resume();
        CameraTestActivity activity = controller.get();
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.cameraPreview)).getChildCount());
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        ((Camera.AutoFocusCallback) ReflectionHelpers.getField(activity, "autoFocusCB")).onAutoFocus(true, camera);
        // After a reported focus, two seconds of looper time are enough for the screen to request
        // auto focus again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    /** The QR screen where Camera.open fails, as getCameraInstance then returns no camera. */
    public static class NoCamera extends CameraTestActivity {
        @Override
        public Camera getCameraInstance() {
            return null;
        }
    }

    @Test
    public void qrScreenWithoutCameraSaysSoAndCloses() {
        // Without a camera the screen shows a toast and finishes during setup.
        Activity activity = Robolectric.buildActivity(NoCamera.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No se pudo abrir la camara", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownQrCreatesAPointThatThenReads() throws Exception {
        // An unknown code opens createPoint with type "4" for QR.
        scan(null, "365_Z9");
        Intent intent = started(createPoint.class);
        assertEquals("4", intent.getStringExtra("type"));
        createPoint screen = Robolectric.buildActivity(createPoint.class, intent).setup().get();
        // Sending with an empty name is refused with the required_point toast.
        screen.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.required_point), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.nombre)).setText("Garita norte");
        screen.findViewById(R.id.send).performClick();
        waitFor(screen::isFinishing);
        assertEquals(app.getString(R.string.create_point_success), ShadowToast.getTextOfLatestToast());
        // The request carries user "11", the read code, the name, type "4" and the last known fix,
        // and the screen closes with a success toast.
        assertEquals("{\"id\":\"11\",\"point\":\"365_Z9\",\"nombre\":\"Garita norte\",\"type\":\"4\",\"latitud\":19.5,\"longitud\":-99.25}",
                server.received("/createPoint").get(0).toString());
        screen = Robolectric.buildActivity(createPoint.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.nombre)).setText("Otra");
        // Creating the same point again is expected to fail with create_point_fail.
        screen.findViewById(R.id.send).performClick();
        waitFor(() -> app.getString(R.string.create_point_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The created point now reads as a known point without tasks, so the incidence question
        // appears.
        scan(null, "365_Z9");
        assertEquals(app.getString(R.string.pregincidencia), dialogText());
    }

    @Test
    public void nfcTagOfAPointOpensItsTasks() throws Exception {
        // A known tag opens its one task, keeps its id string in "qr" and sends an nfcread event.
        tag(SERVER_ROOM);
        started(tasks.class);
        assertEquals(1, tasksTemp());
        assertEquals("0fa104", EngineUtility.getpreferences(app, "qr"));
        assertEquals("nfcread", server.received("/traccar").get(0).getString("data"));
    }

    @Test
    public void nfcButtonReadsAnUnknownTagIntoCreatePoint() throws Exception {
        home screen = Robolectric.buildActivity(home.class).setup().get();
        screen.findViewById(R.id.nfc).performClick();
        nfc reader = Robolectric.buildActivity(nfc.class, started(nfc.class)).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // The shadow adapter hands the tag to the reader as the system would; an unknown tag opens
        // createPoint with its id as id_zona and type "5".
        shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(mockTag(NEW_TAG));
        Intent intent = started(createPoint.class);
        assertEquals("0201", intent.getStringExtra("id_zona"));
        assertEquals("5", intent.getStringExtra("type"));
    }

    @Test
    public void nfcPointWithoutTasksAsksAndASecondReadIsUsed() throws Exception {
        // A located point without tasks: the first read asks the question, the incidence button
        // opens incidence for zone "0201", and a second read shows info_point_exist.
        serverPoint("0201", true);
        tag(NEW_TAG);
        assertEquals(app.getString(R.string.pregincidencia), dialogText());
        click(R.id.incidencia);
        assertEquals("0201", started(incidence.class).getStringExtra("id_zona"));
        Activity activity = tag(NEW_TAG);
        assertEquals(app.getString(R.string.info_point_exist), dialogText());
        click(R.id.ok);
        waitFor(activity::isFinishing);
    }

    @Test
    public void nfcPointWithoutLocationSkipsOrSavesIt() throws Exception {
        // Without a location, cancel on the map still leads to the incidence question and sends no
        // location.
        serverPoint("0201", false);
        tag(NEW_TAG);
        waitForMap();
        click(R.id.cancel);
        assertEquals(app.getString(R.string.pregincidencia), dialogText());
        assertTrue(server.received("/addLocationPoint").isEmpty());
        // As user 21, ok on the map sends the point's location, then the same question follows.
        loggedIn("21", "Maria Lopez");
        tag(NEW_TAG);
        waitForMap();
        click(R.id.ok);
        assertEquals(app.getString(R.string.pregincidencia), dialogText());
        assertEquals("{\"id\":21,\"point\":\"0201\",\"latitud\":19.5,\"longitud\":-99.25}", server.received("/addLocationPoint").get(0).toString());
    }

    @Test
    public void nfcEmptyNdefTagReadsNoText() {
        // A tag that reports NDEF but has an empty extras bundle, so no NDEF message can be read
        // from it.
        Tag empty = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, NEW_TAG),
                ClassParameter.from(int[].class, new int[] {TagTechnology.NDEF}), ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}), ClassParameter.from(long.class, 0L));
        // doInBackground is called directly by reflection and must return null for such a tag.
        assertNull(ReflectionHelpers.callInstanceMethod(new NdefReaderTask(), "doInBackground", ClassParameter.from(Tag[].class, new Tag[] {empty})));
    }

    @Test
    public void nfcOfflineInTheRoundOrRefusedByServer() throws Exception {
        roundsDownloaded();
        // With round 2 active and no connection, the tag is answered from local tables, marked
        // visited once and its read queued for resend.
        EngineUtility.putprefrences(app, "RoundActive", "2");
        offline();
        tag(SERVER_ROOM);
        started(tasks.class);
        assertEquals(1, tasksTemp());
        assertEquals(1, managerDb.getConsultaView(app, "0fa104"));
        assertEquals(1, managerDb.consultaReenvio(app).getCount());
        // User 99 is refused by the server with the same qr_fail text used for QR reads.
        loggedIn("99", "Nadie");
        tag(SERVER_ROOM);
        assertEquals(app.getString(R.string.qr_fail), dialogText());
    }
}
