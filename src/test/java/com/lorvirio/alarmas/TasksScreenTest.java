/*
 * Tests of the tasks screen as it stands after the QR read of point 365_A1 with two tasks: the
 * rows and their info and incidence buttons, the toggle that marks a task done in the temporary
 * task table, and the two ways to leave. Leaving with ok sends the undone tasks to /traccar,
 * records history and opens MainActivity. Leaving with back asks for confirmation; when the server
 * is down, the request is queued and sent again by ServiceDataTemp's timer. readPoint clears both
 * tables before storing the two tasks, so each test starts from them alone.
 */
package com.lorvirio.alarmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import backend.ServerStandIn;

import java.io.File;
import java.time.Duration;

import managerDB.managerDb;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import services.ServiceDataTemp;

import utility.EngineUtility;

@RunWith(RobolectricTestRunner.class)
public class TasksScreenTest extends Backend {
    /**
     * Rebuilt for each test by readPoint; one test builds it again.
     */
    private tasks screen;
    private ListView list;

    /** The two tasks of point 1 as a QR read of 365_A1 leaves them (CameraTestActivity). */
    @Before
    public void readPoint() throws Exception {
        loggedIn("11", "Juan Perez");
        // Both tables are cleared so the two tasks below are the only rows.
        managerDb.resetDataTemp(app);
        managerDb.resetData(app);
        managerDb.createTaskTemp(app, 1, 1, "Verificar candado", "El candado debe estar cerrado");
        managerDb.createTaskTemp(app, 2, 1, "Revisar iluminacion", "Las dos lamparas encendidas");
        EngineUtility.putprefrences(app, "qr", "365_A1");
        // tasks keeps its list in a static field, set here before the activity is built; a later
        // test clears that field to show the rows also come back from the database.
        tasks.setLista(app, null);
        screen = Robolectric.buildActivity(tasks.class).setup().get();
        list = screen.findViewById(R.id.listtasks);
        // Runs the pending main-thread work so that the adapter's rows exist as children of the
        // ListView.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int i) {
        // getChildAt gives the row views on screen; this works here because both rows fit.
        return list.getChildAt(i);
    }

    @Test
    public void okSendsUndoneTasksAndRecordsIt() throws Exception {
        assertEquals(2, list.getChildCount());
        assertEquals("Verificar candado", ((TextView) row(0).findViewById(R.id.titulo)).getText().toString());
        assertFalse(((ToggleButton) row(1).findViewById(R.id.select)).isChecked());

        row(0).findViewById(R.id.info_task).performClick();
        assertEquals("El candado debe estar cerrado", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.texto)).getText().toString());
        row(1).findViewById(R.id.incidence).performClick();
        // Taking the incidence intent here leaves the intent of the MainActivity launch for the
        // last assertion.
        Intent incidence = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.lorvirio.alarmas.incidence.class.getName(), incidence.getComponent().getClassName());
        assertEquals("365_A1", incidence.getStringExtra("id_zona"));
        assertEquals("2", incidence.getStringExtra("id_task"));

        // Toggling row 0 stores 1 in column 3 of its temporary task row.
        row(0).findViewById(R.id.select).performClick();
        Cursor temp = managerDb.taskTemp(app);
        temp.moveToFirst();
        assertEquals(1, temp.getInt(3));
        screen.findViewById(R.id.ok).performClick();
        waitFor(() -> screen.isFinishing());

        // Only task 2 was left undone, so it is the one sent as taskfail, with the read zone.
        JSONObject sent = server.received("/traccar").get(0);
        assertEquals("task_not_completed", sent.getString("data"));
        assertEquals("2", sent.getString("taskfail"));
        assertEquals("365_A1", sent.getString("id_zona"));
        Cursor history = managerDb.queryBasic(app);
        assertTrue(history.moveToFirst());
        // The history row records task_incomplete with status inter; then the qr preference is
        // emptied and the temporary tasks are deleted.
        assertEquals(screen.getString(R.string.task_incomplete), managerDb.getString(history, "tipo"));
        assertEquals("inter", managerDb.getString(history, "status"));
        assertEquals("", EngineUtility.getpreferences(app, "qr"));
        assertFalse(managerDb.existTaskTemp(app));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewProcessListsTheTasksTheScanStored() throws Exception {
        setStatic(tasks.class, "list", null);
        screen = Robolectric.buildActivity(tasks.class).setup().get();
        list = screen.findViewById(R.id.listtasks);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void backAsksAndYesQueuesCompleteWhileServerIsDownThenResendsItWithItsZone() throws Exception {
        setStatic(ServiceDataTemp.class, "flagSend", false); // nothing in flight, as in a new process
        row(0).findViewById(R.id.select).performClick();
        row(1).findViewById(R.id.select).performClick();
        // The port is kept so the server can come back on the same one later; stopping it makes
        // the send fail.
        int port = server.getPort();
        server.stop();
        // Back asks for confirmation with the task_exit text; ok confirms.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.task_exit), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tiempo)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> screen.isFinishing());

        Cursor history = managerDb.consultaReenvio(app);
        assertTrue(history.moveToFirst());
        // Both tasks were toggled, so the queued history row records task_complete.
        assertEquals(screen.getString(R.string.task_complete), managerDb.getString(history, "tipo"));
        // The queued request is found by the history row's first column; its idTaskFailed field
        // holds the zone.
        Cursor queued = managerDb.consultaRequestTaskId(app, history.getInt(0));
        assertTrue(queued.moveToFirst());
        assertEquals("365_A1", managerDb.getString(queued, "idTaskFailed"));

        // the queue's resend fails too and is tried again ten seconds later, with the server back
        waitFor(() -> ShadowLog.getLogsForTag("ServiceDataTemp").stream().anyMatch(l -> l.msg.startsWith("onTick")));
        server = new ServerStandIn(port, new File("stubs/server/data.json"));
        // Advances the main looper's clock ten seconds so the timer fires again and the resend
        // reaches the restarted server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> !server.received("/traccar").isEmpty());
        assertEquals("365_A1", server.received("/traccar").get(0).getString("id_zona"));
    }
}
