/*
 * Drives MainActivity's login flow against the inherited test server, covering typed credentials,
 * the number dialog, guard choice, the in-use question, QR login through cameraQrLogin, resumed
 * sessions and push-token upload. The helpers share a fixed order: start builds a fresh screen,
 * login fills the fields and waits until the progress dialog closes, number answers the number
 * dialog, and message or text read the latest dialog. pref joins saved preferences with spaces so
 * several values are checked in one assertion. opened drains Robolectric's started-activity queue
 * into the started field, so a later lookup still finds intents already taken.
 */
package com.lorvirio.alarmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import camera.cameraQrLogin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import dialog.dialogGuard;
import dialog.dialogOcuped;
import dialog.dialogoNumber;

import firebase.MyFirebaseInstanceIDService;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import utility.AESUtils;
import utility.EngineUtility;
import utility.dialogFragment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Backend {
    /**
     * Every intent drained from the started-activity queue, newest first. Robolectric removes each
     * intent it hands out, so opened keeps them here to find one on a second lookup in the same
     * test.
     */
    private final List<Intent> started = new ArrayList<>();

    @Test
    public void serverDialogShowsAndSavesSettingsForTheNextLogin() throws Exception {
        // Port 1 and https are stored first, so the dialog must prefill them and the later login
        // can reach the server only through the values the dialog saves.
        EngineUtility.putprefrences(app, "puerto", "1");
        EngineUtility.putprefrences(app, "http", "https");
        MainActivity activity = start();
        activity.findViewById(R.id.config).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("127.0.0.1", text(dialog, R.id.server));
        assertEquals("1", text(dialog, R.id.puert));
        Spinner http = dialog.findViewById(R.id.selecthttp);
        assertEquals("https", http.getSelectedItem());
        ((EditText) dialog.findViewById(R.id.puert)).setText("" + server.getPort());
        // Index 0 of the protocol spinner is http, as the saved value checked next confirms.
        http.setSelection(0);
        dialog.findViewById(R.id.ok).performClick();
        // pref returns port and scheme joined by a space, e.g. "5000 http" when the server listens
        // on 5000.
        assertEquals(server.getPort() + " http", pref("puerto", "http"));
        login(activity, "1001", "1234");
        // waitFor polls until the condition holds; exactly one /login request proves the saved
        // port and scheme were used.
        waitFor(() -> server.received("/login").size() == 1);
    }

    @Test
    public void firstStartSendsToTheServerOverHttps() {
        // The string null is what these tests read back for an unset key, so the first start
        // treats the server as unconfigured and writes default host, port and scheme.
        EngineUtility.putprefrences(app, "servidor", "null");
        start();
        assertEquals("api.server.example 8080 https", pref("servidor", "puerto", "http"));
    }

    @Test
    public void loginAsksTheNumberSavesTheGuardAndOpensHome() throws Exception {
        MainActivity activity = start();
        login(activity, "1001", "1234");
        // The first /login body must carry the password exactly as typed.
        assertEquals("1234", server.received("/login").get(0).getString("pass"));
        // An empty number is refused with a toast and leaves the number dialog as the latest
        // dialog, so number can be called again with a valid value.
        number("");
        assertEquals(activity.getString(R.string.numero_empit), ShadowToast.getTextOfLatestToast());
        number("5551234567");
        // Eight values in order: phone, name, account, guard id, prefix, report time, tracking
        // distance, and the traccar endpoint built from the server address and port.
        assertEquals("5551234567 Juan Perez 1001 11 365_ 30 50 127.0.0.1:" + server.getPort() + "/traccar",
                pref("telefono", "nombre", "cuenta", "iduser", "prefix", "timeReport", "distancetracker", "traccar"));
        // assertHome needs both a started home screen and a finishing login activity.
        assertHome(activity);
    }

    @Test
    public void loginErrorsShowTheirMessage() throws Exception {
        MainActivity activity = start();
        // login waits for the progress dialog to close, so the latest dialog is the reply and
        // message reads its texto view.
        login(activity, "1001", "0000");
        assertEquals(activity.getString(R.string.logininvalid), message());
        login(activity, "3003", "xyz9");
        assertEquals(activity.getString(R.string.notDevice), message());
        // Binding port 0 yields a free port, and closing the socket at the end of the block leaves
        // nothing listening there, so the next login cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            EngineUtility.putprefrences(app, "puerto", "" + closed.getLocalPort());
        }
        login(activity, "1001", "1234");
        assertEquals(activity.getString(R.string.invalit_serves), message());
        // A failed connection must leave no guard id saved.
        assertEquals("null", pref("iduser"));
    }

    @Test
    public void accountWithTwoGuardsSavesThePickedOne() throws Exception {
        MainActivity activity = start();
        login(activity, "2002", "abcd");
        number("5551234567");
        // An account with two guards gets a dialogGuard listing both once the number is accepted.
        ListView lista = ((dialogGuard) ShadowDialog.getLatestDialog()).findViewById(R.id.lista);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Maria Lopez", text(lista.getAdapter().getView(0, null, lista), R.id.nombre));
        assertEquals("Carlos Ruiz", text(lista.getAdapter().getView(1, null, lista), R.id.nombre));
        // Clicks the row at position 1, so guard 22 and its name are saved instead of the first
        // guard.
        lista.performItemClick(null, 1, 1);
        assertEquals("22 Carlos Ruiz", pref("iduser", "nombre"));
        assertHome(activity);
    }

    @Test
    public void guardInUseAsksBeforeContinuing() throws Exception {
        // Another key is posted for guard 11 before logging in; the login that follows is expected
        // to ask whether to continue instead of opening home.
        EngineUtility.POST("127.0.0.1:" + server.getPort() + "/firebasekey", "{\"id\":\"11\",\"key\":\"otro\"}", app, r -> { });
        waitFor(() -> server.received("/firebasekey").size() == 1);
        MainActivity activity = start();
        login(activity, "1001", "1234");
        number("5551234567");
        // Answering no keeps the login screen open, opens no home screen and saves no guard id.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertNull(opened(home.class));
        assertFalse(activity.isFinishing());
        assertEquals("null", pref("iduser"));
        // The login is repeated to reach the same question, this time answered yes, which saves
        // guard 11.
        login(activity, "1001", "1234");
        number("5551234567");
        assertTrue(ShadowDialog.getLatestDialog() instanceof dialogOcuped);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals("11", pref("iduser"));
        assertHome(activity);
    }

    @Test
    public void loginByQrUsesTheScannedServerAndCredentials() throws Exception {
        // Port 1 is stored so the test can see the port inside the QR replace it.
        EngineUtility.putprefrences(app, "puerto", "1");
        // The QR holds server, port, the AESUtils-encrypted login and password, and id 7; the
        // request must send decrypted credentials and 7 as device.
        JSONObject qr = new JSONObject().put("server", "127.0.0.1").put("port", "" + server.getPort())
                .put("login", AESUtils.encrypt("1001")).put("pass", AESUtils.encrypt("1234")).put("id", "7");
        scan(start(), qr.toString());
        waitFor(() -> server.received("/login").size() == 1);
        JSONObject sent = server.received("/login").get(0);
        assertEquals("1001 1234 7", sent.getString("user") + " " + sent.getString("pass") + " " + sent.getString("device"));
        assertEquals("" + server.getPort(), pref("puerto"));
        // After a QR login the flow goes on to the number dialog like a typed login.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof dialogoNumber);
    }

    @Test
    public void qrThatIsNotALoginShowsAuthFailure() throws Exception {
        MainActivity activity = start();
        // Text that is not a login JSON object must end in the auth-failure toast.
        scan(activity, "no es un login");
        assertEquals(activity.getString(R.string.auth_failure_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumedSessionChecksLiveAndOpensHome() throws Exception {
        // loggedIn saves a guard session before the screen starts, so start resumes it instead of
        // showing the form.
        loggedIn("11", "Juan Perez");
        MainActivity activity = start();
        assertHome(activity);
        // The live check is sent in the background after home opens, so it is awaited, then its id
        // is checked.
        waitFor(() -> server.received("/checklive").size() == 1);
        assertEquals("11", server.received("/checklive").get(0).getString("id"));
    }

    @Test
    public void resumedSessionLogsOutWhenTheServerRefusesIt() throws Exception {
        // Guard 99 is refused by the server's live check, which triggers a logout.
        loggedIn("99", "Nadie");
        assertHome(start());
        // The logout happens after the reply, so the cleared id is polled for.
        waitFor(() -> pref("iduser").equals("null"));
        assertEquals("null", pref("nombre"));
        // The first posted notification must carry the app-closed title.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_close), notification.extras.getString(Notification.EXTRA_TITLE));
        // The login screen is reopened from outside an activity, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The logout also stops the tracking service.
        assertEquals(services.PositionProvider.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void resumedSessionShowsTheServersMessage() throws Exception {
        loggedIn("23", "Pedro Gomez");
        start();
        // The server's answer for guard 23 arrives as a dialog, so the test waits until one
        // exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Este dispositivo fue deshabilitado, comuniquese con la central", message());
        // Showing that message leaves the session in place.
        assertEquals("23", pref("iduser"));
    }

    @Test
    public void pushTokenIsStoredAndSentForTheSavedGuard() throws Exception {
        loggedIn("11", "Juan Perez");
        // Creating the token service with a saved guard stores a token under regId and posts it
        // with that guard's id.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create();
        waitFor(() -> server.received("/firebasekey").size() == 1);
        JSONObject sent = server.received("/firebasekey").get(0);
        assertEquals("11", sent.getString("id"));
        assertEquals(pref("regId"), sent.getString("key"));
    }

    @Test
    public void loginSendsThePushTokenMadeOnTheLoginScreen() throws Exception {
        MainActivity activity = start();
        // Flushes the looper so the toast posted while the screen starts can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notification_fail), ShadowToast.getTextOfLatestToast());
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create(); // the service the login screen started
        login(activity, "1001", "1234");
        number("5551234567");
        // A token made before login has no guard yet, so it must be posted once login saves guard
        // 11; the exact JSON body is matched.
        waitFor(() -> server.received("/firebasekey").toString().contains("{\"id\":\"11\",\"key\":\"" + pref("regId") + "\"}"));
    }

    @Test
    public void missingBackgroundLocationIsExplainedAndRequested() {
        MainActivity activity = start();
        // Request code 1 with fine location granted makes the screen explain background location
        // in a dialogFragment.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof dialogFragment);
        assertEquals(app.getString(R.string.request_background), text(dialog, R.id.tiempo));
        dialog.findViewById(R.id.ok).performClick();
        // Pressing ok requests background location under request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The saved preferences, joined by spaces. */
    private String pref(String... keys) {
        StringBuilder values = new StringBuilder();
        // Adds a space only between values, e.g. keys with saved values 1 and x give "1 x".
        for (String key : keys) values.append(values.length() > 0 ? " " : "").append(EngineUtility.getpreferences(app, key));
        return values.toString();
    }

    private static MainActivity start() {
        // setup takes the activity through create, start and resume, giving a fresh login screen
        // on each call.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the code and password, presses ingresar and waits until the reply is handled. */
    private void login(MainActivity activity, String code, String pass) throws Exception {
        ((EditText) activity.findViewById(R.id.code)).setText(code);
        ((EditText) activity.findViewById(R.id.numero)).setText(pass);
        activity.findViewById(R.id.ingresar).performClick();
        // The latest dialog right after the click is taken as the progress dialog; once it stops
        // showing, the reply has been handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    private static void number(String numero) {
        // Fails unless the number dialog is the latest dialog; idling afterwards lets its toast or
        // next dialog appear before the caller checks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof dialogoNumber);
        ((EditText) dialog.findViewById(R.id.numero)).setText(numero);
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return text(ShadowDialog.getLatestDialog(), R.id.texto);
    }

    private static String text(Object parent, int id) {
        // Accepts a Dialog or a View, since both are searched by id, e.g. a row view from the
        // guard list adapter.
        TextView view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((android.view.View) parent).findViewById(id);
        return view.getText().toString();
    }

    private void assertHome(MainActivity activity) {
        assertTrue(opened(home.class) != null && activity.isFinishing());
    }

    /** The last started screen of that class, or null. */
    private Intent opened(Class<?> screen) {
        // Each drained intent goes to the front, so the loop below meets the newest first and
        // returns the last matching start.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, next);
        for (Intent intent : started) {
            // Intents without a component are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        return null;
    }

    /** Opens the QR login from the login screen and shows the camera a frame with that QR. */
    private void scan(MainActivity activity, String text) throws Exception {
        // The click only records an intent for cameraQrLogin, so that intent is used to build the
        // scanner activity here.
        activity.findViewById(R.id.loginqrr).performClick();
        cameraQrLogin qr = Robolectric.buildActivity(cameraQrLogin.class, opened(cameraQrLogin.class)).setup().get();
        // The private camera field is read so a frame can be fed straight to its preview callback.
        Camera camera = ReflectionHelpers.getField(qr, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded at exactly the preview size so the frame matches what the camera
        // reports.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // One luminance byte per pixel, dark modules 0 and light 255, e.g. a 640 by 480 preview
        // gives 307200 bytes.
        byte[] frame = new byte[size.width * size.height];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner must close itself after it reads a code.
        assertTrue(qr.isFinishing());
    }
}
