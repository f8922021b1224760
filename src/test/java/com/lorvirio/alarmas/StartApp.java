/*
 * Drives the login flow step by step and prints what home then shows. It enters the server address
 * and port in the config dialog, then the code and password, and branches on which dialog appears
 * next: the phone number, a message, a session busy elsewhere, or a choice of guards. Finally it
 * opens home with the intent login started. Port, code, password and phone come from system
 * properties, with defaults. Robolectric only records startService calls, so startServices builds
 * and runs those services after each screen is created.
 */
package com.lorvirio.alarmas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: runs the app under Robolectric (its host here) against the server
 * stand-in, as a guard would: server settings, code and password, phone number (continuing a
 * session open on another device), then home.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dport=8099 -Dcode=1001 -Dpass=1234
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the services MainActivity asked to start while it was being created.
        startServices();
        login.findViewById(R.id.config).performClick();
        Dialog server = ShadowDialog.getLatestDialog();
        ((EditText) server.findViewById(R.id.server)).setText("127.0.0.1");
        ((EditText) server.findViewById(R.id.puert)).setText(System.getProperty("port", "8099"));
        ((Spinner) server.findViewById(R.id.selecthttp)).setSelection(0); // the stand-in speaks plain http
        server.findViewById(R.id.ok).performClick();

        ((EditText) login.findViewById(R.id.code)).setText(System.getProperty("code", "1001"));
        ((EditText) login.findViewById(R.id.numero)).setText(System.getProperty("pass", "1234"));
        login.findViewById(R.id.ingresar).performClick();
        // Waits for either the phone-number dialog or any dialog with a texto view; the latter is
        // taken as a login message, which is printed before the test returns without failing.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof dialog.dialogoNumber
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.texto) != null);
        Dialog number = ShadowDialog.getLatestDialog();
        if (!(number instanceof dialog.dialogoNumber)) {
            System.out.println("Login: " + ((TextView) number.findViewById(R.id.texto)).getText());
            return;
        }
        ((EditText) number.findViewById(R.id.numero)).setText(System.getProperty("telefono", "5551234567"));
        number.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() instanceof dialog.dialogOcuped) { // the session is open on another device: continue
            System.out.println("Sesion: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.solicitud)).getText() + " -> continuar");
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        }
        if (ShadowDialog.getLatestDialog() instanceof dialog.dialogGuard) { // an account with several guards: the first
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lista)).performItemClick(0);
        }

        // The intent login started carries what home gets as its extras.
        Intent next = shadowOf(login).getNextStartedActivity();
        home home = Robolectric.buildActivity(home.class, next).setup().get();
        // Runs the services home asked to start.
        startServices();
        ExpandableListView lista = home.findViewById(R.id.ExpanView);
        // At least one group in the list shows the rounds have been downloaded.
        Backend.waitFor(() -> lista.getExpandableListAdapter().getGroupCount() > 0);
        System.out.println("Guardia: " + ((TextView) home.findViewById(R.id.nombre)).getText());
        System.out.println("Ronda:   " + ((TextView) home.findViewById(R.id.titulo)).getText());
        System.out.println("Punto:   " + ((TextView) home.findViewById(R.id.proxpunto)).getText());
        for (int i = 0; i < lista.getExpandableListAdapter().getGroupCount(); i++) {
            // The adapter's groups are rondas.Rounds objects.
            rondas.Rounds r = (rondas.Rounds) lista.getExpandableListAdapter().getGroup(i);
            System.out.println("Rondas:  " + r.getName() + " (" + r.TipotoString(home) + ") " + r.getDateInit() + " - " + r.getDateEnd() + ", " + r.getItems().size() + " puntos");
        }
    }

    /** The host's part: creates the services the app asked to start. */
    @SuppressWarnings("unchecked")
    private static void startServices() throws Exception {
        Intent service;
        // Each call removes one recorded intent, so the loop ends once every requested service has
        // been created and started, including those started by services run earlier in the loop.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The class is found by name from the intent's component; startCommand is given flags
            // 0 and start id 1.
            Robolectric.buildService((Class<Service>) Class.forName(service.getComponent().getClassName()), service).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
