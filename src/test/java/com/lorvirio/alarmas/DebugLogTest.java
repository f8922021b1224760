/*
 * Drives the debug-log feature end to end through push messages. A "debug" push with status true
 * must start LogCat in the foreground, set "statuslog" to "1" and leave a logcat process writing
 * one text file named after the user. Status false must reset the preference, end that process,
 * post the file's text with the user id to /Logger and stop the service. Each test starts from a
 * logged-in user, "statuslog" at "0", no process handle and mounted external storage. The After
 * step destroys any process a test left running.
 */
package com.lorvirio.alarmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import backend.ServerStandIn;

import com.google.firebase.messaging.RemoteMessage;

import firebase.MyFirebaseMessagingService;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import logger.LogCat;

import org.apache.commons.io.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import utility.EngineUtility;

/** The "debug" push starts logger.LogCat; the next one stops it and uploads the log to /Logger. */
@RunWith(RobolectricTestRunner.class)
public class DebugLogTest extends Backend {
    /**
     * Built fresh before each test; debug() feeds every push through this one instance.
     */
    private MyFirebaseMessagingService push;

    @Before
    public void guard() {
        loggedIn("11", "Juan Perez");
        // Resetting the preference and the static process handle keeps a process from an earlier
        // test in the same JVM from making the checks below pass early.
        EngineUtility.putprefrences(app, "statuslog", "0");
        LogCat.ProcessLog = null;
        // The log folder checked below sits under external storage, so the shadow storage state is
        // set to mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void endLogcat() {
        // ProcessLog is static, so a process left alive here would still be running, and still
        // non-null, in the next test.
        if (LogCat.ProcessLog != null) LogCat.ProcessLog.destroy();
    }

    /**
     * Builds the push as the server sends it, with acc "debug" and status as the text "true" or
     * "false".
     */
    private void debug(boolean status) {
        Map<String, String> data = new HashMap<>();
        data.put("acc", "debug");
        data.put("status", "" + status);
        push.onMessageReceived(new RemoteMessage("server", data, null));
    }

    /**
     * The push only records a start request for LogCat. This checks that the request targets
     * LogCat, then builds and creates the service from that same intent.
     */
    private LogCat startLog() {
        debug(true);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LogCat.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(LogCat.class, start).create().get();
    }

    @Test
    public void debugPushWritesTheLogAndUploadsItOnStop() throws Exception {
        LogCat logCat = startLog();
        assertEquals("1", EngineUtility.getpreferences(app, "statuslog"));
        assertNotNull(shadowOf(logCat).getLastForegroundNotification());
        assertNotNull(LogCat.ProcessLog);
        File folder = new File(Environment.getExternalStorageDirectory(), "Log365Guard/log");
        // The file is written by the separate logcat process, so the test waits for it to appear
        // instead of listing the folder at once.
        waitFor(() -> folder.list().length > 0); // written by the logcat process
        File[] logs = folder.listFiles();
        assertEquals(1, logs.length);
        // Expects the user name with its space turned into an underscore, then 16 characters drawn
        // from digits and dashes, then ".txt".
        assertTrue(logs[0].getName().matches("Juan_Perez[0-9-]{16}\\.txt"));

        debug(false);
        assertEquals("0", EngineUtility.getpreferences(app, "statuslog"));
        // Stopping and uploading run off the test thread. A null ProcessLog marks that this work
        // has finished before the upload is read.
        waitFor(() -> LogCat.ProcessLog == null);
        JSONObject upload = server.received("/Logger").get(0);
        assertEquals("11", upload.getString("iduser"));
        // The upload carries the whole file as text, compared with the file read as UTF-8.
        assertEquals(FileUtils.readFileToString(logs[0], "UTF-8"), upload.getString("uploaded_file"));
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(LogCat.class.getName(), stop.getComponent().getClassName());
    }

    /** The upload is refused (no server): it is tried again after the wait, cut short here. */
    @Test
    public void refusedUploadIsTriedAgain() throws Exception {
        startLog();
        // Threads already sleeping in waitTime, possibly retries left by earlier tests, are
        // recorded so that only the thread this test causes is singled out.
        Set<Thread> before = waiting();
        // With the server gone, the upload on stop is refused.
        server.stop();
        debug(false);
        // Holds until some thread outside the snapshot is in waitTime, meaning the first upload
        // has failed and its retry is sleeping.
        waitFor(() -> !before.containsAll(waiting()));
        // While the retry sleeps, the process is still held and LogCat has not been stopped.
        assertNotNull(LogCat.ProcessLog);
        assertNull(shadowOf(app).getNextStoppedService());
        // A new server on the same port lets the retried upload reach it.
        server = new ServerStandIn(server.getPort(), new File("stubs/server/data.json"));
        Set<Thread> retry = waiting();
        retry.removeAll(before);
        // Interrupting the new sleeper ends its wait early, so the retry runs now and the test
        // need not sit out the full delay.
        retry.iterator().next().interrupt();
        waitFor(() -> LogCat.ProcessLog == null);
        assertEquals("11", server.received("/Logger").get(0).getString("iduser"));
        assertEquals(LogCat.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The threads in LogCat.waitTime's 30 s sleep (refused uploads of earlier tests retry too). */
    private static Set<Thread> waiting() {
        // Scans the stack of every live thread for a frame named waitTime. The set keeps a thread
        // once even when several of its frames match.
        Set<Thread> waiting = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getMethodName().equals("waitTime")) waiting.add(thread.getKey());
            }
        }
        return waiting;
    }
}
