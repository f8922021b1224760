/*
 * Tests the incidence screen, which gathers a point, category, text, photo, audio and video for an
 * incident and posts them to /traccar. The helpers drive the screen the way a user would.
 * takePhoto answers the image question, checks that the camera intent writes to
 * EngineUtility.fileUri, writes a small PNG there and returns the result. recordAudio and
 * recordVideo write bytes where the recorders would. The tests then check the posted fields, the
 * history row in managerDb, and the queued copy kept when the reply is an error or the server
 * cannot be reached. Each test starts logged in with data and round tables reset.
 */
package com.lorvirio.alarmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import camera.cameraVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import managerDB.managerDb;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import utility.EngineUtility;

@RunWith(RobolectricTestRunner.class)
public class IncidenceScreenTest extends Backend {
    /**
     * Set by open() or by a test's own controller. The helpers below all act on this instance.
     */
    private incidence screen;

    @Before
    public void guard() {
        // FileProvider keeps each authority's roots in a static map: drop the last test's folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        loggedIn("11", "Juan Perez");
        // With both tables reset, the first history row a test reads is the one its own send
        // created.
        managerDb.resetData(app);
        managerDb.resetRound(app);
    }

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(incidence.class, intent).setup().get();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Buttons show their state through the background resource: circle when empty or idle,
     * circlered while recording, circlegree when media is held.
     */
    private int background(int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row at the given position in the list of the latest dialog, such as the point or
     * category picker.
     */
    private void pick(int position) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lista)).performItemClick(null, position, 0);
    }

    private void takePhoto() throws Exception {
        click(R.id.camara);
        // The image question is shown in the dialog's tiempo view.
        assertEquals(screen.getString(R.string.question_image), dialogText(R.id.tiempo));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(EngineUtility.fileUri, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Same Pictures folder and file name the screen reads back, taken from the last segment of
        // fileUri.
        File photo = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), EngineUtility.fileUri.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the camera's OK reply back to the screen, as the camera app would after writing
        // the file.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** MediaRecorder writes no file here: the test writes what the microphone would have. */
    private void recordAudio() throws Exception {
        click(R.id.read);
        assertEquals(R.drawable.circlered, background(R.id.read));
        // The screen keeps the recording target in a static Uri; the test writes five bytes of
        // text there.
        String file = ReflectionHelpers.<Uri>getStaticField(incidence.class, "mFileName").getPath();
        FileUtils.writeByteArrayToFile(new File(file), "audio".getBytes());
        // The second click ends the recording, which enables play and marks it green.
        click(R.id.read);
        assertTrue(screen.findViewById(R.id.play).isEnabled());
        assertEquals(R.drawable.circlegree, background(R.id.play));
        // Gives the file a 100 ms length so the player shadow can prepare it when play is pressed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private void recordVideo() throws Exception {
        click(R.id.vide);
        // The video button starts cameraVideo, built here from that recorded intent.
        cameraVideo camera = Robolectric.buildActivity(cameraVideo.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        camera.findViewById(R.id.btnRec).performClick();
        // The first btnRec click starts recording to the activity's uri field, and the test writes
        // what the camera would have. The second click stops and finishes it.
        FileUtils.writeByteArrayToFile(new File(ReflectionHelpers.<Uri>getField(camera, "uri").getPath()), "video".getBytes());
        camera.findViewById(R.id.btnRec).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(R.drawable.circlegree, background(R.id.vide));
    }

    @Test
    public void photoTextAndCategoryForATaskAreSentAndRecorded() throws Exception {
        // With a zone and task given, the category list loads in the background and the point
        // picker stays disabled.
        open(new Intent().putExtra("id_zona", "365_A1").putExtra("id_task", "2"));
        waitFor(() -> screen.findViewById(R.id.category).getVisibility() == View.VISIBLE);
        assertFalse(screen.findViewById(R.id.punto).isEnabled());
        click(R.id.category);
        pick(2);
        // Picking position 2 shows the category's name cut to its first characters plus "..", and
        // the request later carries category "3".
        assertEquals("Puerta o ventana for..", ((TextView) screen.findViewById(R.id.category)).getText().toString());
        ((TextView) screen.findViewById(R.id.multi)).setText("Candado roto");
        takePhoto();
        assertEquals(R.drawable.circlegree, background(R.id.camara));
        assertTrue(screen.findViewById(R.id.clearbitmap).isEnabled());

        click(R.id.send);
        waitFor(() -> screen.isFinishing());
        JSONObject sent = server.received("/traccar").get(0);
        assertEquals("incidencetask", sent.getString("data"));
        assertEquals("Candado roto", sent.getString("texto"));
        assertEquals("3", sent.getString("category"));
        assertEquals("365_A1", sent.getString("id_zona"));
        assertEquals("2", sent.getString("id_task"));
        byte[] jpeg = Base64.decode(sent.getString("foto"), Base64.DEFAULT);
        // A 40-pixel-wide photo arrives as a JPEG 640 pixels wide.
        assertEquals(640, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertEquals(screen.getString(R.string.send), ShadowToast.getTextOfLatestToast());
        Cursor history = managerDb.queryBasic(app);
        assertTrue(history.moveToFirst());
        assertEquals(screen.getString(R.string.task), managerDb.getString(history, "tipo"));
        // A sent task is recorded with status "inter".
        assertEquals("inter", managerDb.getString(history, "status"));
    }

    @Test
    public void audioVideoAndPointAreQueuedOnAnErrorReply() throws Exception {
        // Under user "99" the server's reply is "UnknownDevice". That reply is shown as the toast,
        // and the incidence is queued for resending.
        loggedIn("99", "Nadie");
        // Creates the one point, "Recepcion" in zone "365_B1", that the picker offers at position
        // 0.
        managerDb.createPoints(app, 4, "365_B1", 2, 1, "Recepcion", "-99.13", "19.43", "", 4);
        open(new Intent());
        click(R.id.punto);
        pick(0);
        assertEquals("Recepcion", ((TextView) screen.findViewById(R.id.punto)).getText().toString());
        recordAudio();
        click(R.id.play);
        // While audio plays, the play button shows the pause drawable.
        assertEquals(R.drawable.pause, shadowOf(((ImageView) screen.findViewById(R.id.play)).getDrawable()).getCreatedFromResId());
        recordVideo();

        click(R.id.send);
        waitFor(() -> screen.isFinishing());
        assertEquals("UnknownDevice", ShadowToast.getTextOfLatestToast());
        Cursor history = managerDb.consultaReenvio(app);
        assertTrue(history.moveToFirst());
        assertEquals(screen.getString(R.string.incidencia), managerDb.getString(history, "tipo"));
        // The queued copy is found by the history row's id and keeps the zone and both recordings
        // as Base64.
        Cursor queued = managerDb.consultaRequestIncidenceId(app, history.getInt(0));
        assertTrue(queued.moveToFirst());
        assertEquals("365_B1", managerDb.getString(queued, "myZone"));
        assertEquals("audio", new String(Base64.decode(managerDb.getString(queued, "AudiopBase64"), Base64.DEFAULT)));
        assertEquals("video", new String(Base64.decode(managerDb.getString(queued, "VideopBase64"), Base64.DEFAULT)));
    }

    @Test
    public void aRecordingCutByAPauseStartsAgainAndAnUnreachableServerQueuesTheIncidence() throws Exception {
        ActivityController<incidence> controller = Robolectric.buildActivity(incidence.class, new Intent()).setup();
        screen = controller.get();
        click(R.id.read);
        // Pausing mid-recording resets the record button to circle, and recordAudio can start a
        // new recording.
        controller.pause().resume();
        assertEquals(R.drawable.circle, background(R.id.read));
        recordAudio();
        // With the server down the send fails, and the incidence is queued with the new recording.
        server.stop();
        click(R.id.send);
        waitFor(() -> screen.isFinishing());
        Cursor history = managerDb.consultaReenvio(app);
        assertTrue(history.moveToFirst());
        Cursor queued = managerDb.consultaRequestIncidenceId(app, history.getInt(0));
        assertTrue(queued.moveToFirst());
        assertEquals("audio", new String(Base64.decode(managerDb.getString(queued, "AudiopBase64"), Base64.DEFAULT)));
    }

    @Test
    public void withoutALocationTheScreenStillTakesChoicesAndMediaAndCloses() throws Exception {
        // Location permission is denied, so send starts disabled, but point, category, audio and
        // photo still work. Destroying the screen at the end must not throw.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        managerDb.createPoints(app, 4, "365_B1", 2, 1, "Recepcion", "-99.13", "19.43", "", 4);
        ActivityController<incidence> controller = Robolectric.buildActivity(incidence.class, new Intent()).setup();
        screen = controller.get();
        assertFalse(screen.findViewById(R.id.send).isEnabled());
        click(R.id.punto);
        pick(0);
        assertEquals("Recepcion", ((TextView) screen.findViewById(R.id.punto)).getText().toString());
        waitFor(() -> screen.findViewById(R.id.category).getVisibility() == View.VISIBLE);
        click(R.id.category);
        pick(2);
        recordAudio();
        // Clearing the audio before taking a photo checks that both can follow each other with no
        // location.
        click(R.id.clear);
        takePhoto();
        controller.destroy();
    }

    @Test
    public void clearedMediaLeaveNothingToSend() throws Exception {
        open(new Intent());
        takePhoto();
        File photo = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), EngineUtility.fileUri.getLastPathSegment());
        assertTrue(photo.exists());
        // Clearing the photo deletes its file and resets the camera button.
        click(R.id.clearbitmap);
        assertFalse(photo.exists());
        assertEquals(R.drawable.circle, background(R.id.camara));
        recordAudio();
        click(R.id.clear);
        assertFalse(screen.findViewById(R.id.play).isEnabled());
        recordVideo();
        click(R.id.clearvideo);
        assertEquals(R.drawable.circle, background(R.id.vide));

        click(R.id.send);
        // With every medium cleared, send shows the empty-incidence message instead of posting.
        assertEquals("No hay datos para la incidencia", dialogText(R.id.texto));
        // A missing request cannot be waited for, so the test sleeps briefly before checking that
        // nothing reached /traccar.
        Thread.sleep(200);
        assertTrue(server.received("/traccar").isEmpty());
    }

    @Test
    public void duringACallMediaShowCallActive() {
        // During a call each media button opens a new callActive dialog. No camera or recorder
        // activity starts, and the record button stays idle.
        app.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        open(new Intent());
        for (int id : new int[]{R.id.camara, R.id.vide, R.id.read}) {
            Dialog before = ShadowDialog.getLatestDialog();
            click(id);
            assertNotSame(before, ShadowDialog.getLatestDialog());
            assertEquals(screen.getString(R.string.callActive), dialogText(R.id.texto));
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(R.drawable.circle, background(R.id.read));
    }
}
