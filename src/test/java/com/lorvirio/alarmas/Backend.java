package com.lorvirio.alarmas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import backend.ServerStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import utility.EngineUtility;

/** Starts the server stand-in on 127.0.0.1 and points the app's settings at it. */
public abstract class Backend {
    protected ServerStandIn server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ServerStandIn(0, new File("stubs/server/data.json"));
        EngineUtility.putprefrences(app, "servidor", "127.0.0.1");
        EngineUtility.putprefrences(app, "puerto", "" + server.getPort());
        EngineUtility.putprefrences(app, "http", "http");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A ten-second deadline in wall-clock time, because replies come from real sockets and
        // threads that the paused looper clock does not drive.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass drains the main looper so callbacks posted from background threads run,
            // then sleeps 10 ms to give those threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more drain after the condition holds, so work posted by the same reply has run
        // before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a guard in the way MainActivity.load leaves it. */
    protected void loggedIn(String id, String nombre) {
        EngineUtility.putprefrences(app, "iduser", id);
        EngineUtility.putprefrences(app, "nombre", nombre);
        EngineUtility.putprefrences(app, "cuenta", "1001");
        EngineUtility.putprefrences(app, "prefix", "365_");
        // Events go to the /traccar path of the local server; tests read them back there or change
        // this value to make sends fail.
        EngineUtility.putprefrences(app, "traccar", "127.0.0.1:" + server.getPort() + "/traccar");
        EngineUtility.putprefrences(app, "timeReport", "30");
        EngineUtility.putprefrences(app, "distancetracker", "50");
        EngineUtility.putprefrences(app, "status_tracker", "true");
        EngineUtility.putprefrences(app, "RoundActive", "null");
    }

    /** Sets a private static field, as a new process would find it. */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible lets a private field be written, and the null target works because the
        // field is static.
        field.setAccessible(true);
        field.set(null, value);
    }
}
