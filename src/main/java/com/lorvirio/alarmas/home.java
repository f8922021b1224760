/*
 * Main guard screen. On creation it wires the map, alert buttons and screen launchers, starts the
 * position and data services (plus the panic service when enabled), registers a local broadcast
 * receiver and loads the rounds list. Pushed notifications repaint the map points and rounds, tail
 * broadcasts show or hide the pending-event counter, and killSession closes the screen. The
 * history list is redrawn on resume, after most broadcasts and after each alert reply. The MapView
 * gets the lifecycle calls it needs forwarded by hand.
 */
package com.lorvirio.alarmas;

import adapter.basicListExpand;
import adapter.listAdapter;
import adapter.renderLists;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import camera.CameraTestActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import config.configDB;
import config.constDB;

import java.util.ArrayList;

import managerDB.managerDb;

import models.Parent;

import norleLin.AdminRound;
import norleLin.fillRounds;

import request.RequestAsync;

import rondas.Points;
import rondas.Rounds;

import services.PanicButton;
import services.PositionProvider;
import services.ServiceDataTemp;

import utility.EngineUtility;
import utility.Temporary;
import utility.preference;

/**
 * Pantalla principal del guardia: mapa de la ronda activa, botones de alerta, lecturas QR y NFC,
 * incidencias, historial y lista de rondas.
 */
public class home extends AppCompatActivity {
    private MapView map;
    private TextView titulo, proxpunto, textTail;
    private ListView historial;
    private ExpandableListView rondas;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guard);
        titulo = findViewById(R.id.titulo);
        proxpunto = findViewById(R.id.proxpunto);
        textTail = findViewById(R.id.text_tail);
        historial = findViewById(R.id.listahistorial);
        rondas = findViewById(R.id.ExpanView);
        ((TextView) findViewById(R.id.nombre)).setText(EngineUtility.getpreferences(this, "nombre"));

        // The callbacks write into the next-point label and the title, so those views are looked
        // up before this object is created.
        new AdminRound(new AdminRound.actualizar() {
            @Override
            public void activeLabel(String s, boolean b) {
                proxpunto.setText(s);
                proxpunto.setEnabled(b);
            }

            @Override
            public void titulo(String s) {
                titulo.setText(s);
            }
        });
        map = findViewById(R.id.map);
        // MapView needs the activity's lifecycle forwarded to it: onCreate here, and onResume,
        // onPause and onDestroy below.
        map.onCreate(savedInstanceState);
        map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The GoogleMap exists only once this callback runs, so AdminRound receives it
                // after onCreate has returned.
                AdminRound.setGoogleMap(googleMap, getApplicationContext());
            }
        });

        // Each alert button sends its own code string to the server; "callyou" also dials the
        // stored phone number.
        alert(R.id.panicow, "panic");
        alert(R.id.medicw, "medic");
        alert(R.id.firew, "fire");
        alert(R.id.sllamada, "callme");
        alert(R.id.llamar, "callyou");
        open(R.id.Qrcode, CameraTestActivity.class);
        open(R.id.nfc, nfc.class);
        open(R.id.incidencia, incidence.class);
        findViewById(R.id.preferencia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreferences();
            }
        });

        startService(new Intent(getApplicationContext(), PositionProvider.class));
        startService(new Intent(getApplicationContext(), ServiceDataTemp.class));
        // The panic service starts only when the panic preference is on, while the other two
        // services always start.
        if (new preference(getApplicationContext()).isPanic()) {
            startService(new Intent(getApplicationContext(), PanicButton.class));
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only these three actions can arrive, because the filter below lists just them.
                switch (intent.getAction()) {
                    case "pushNotification":
                        try {
                            // A failure while painting points is only logged, so the round list is
                            // still repainted.
                            AdminRound.paintPoint(getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        paintRounds();
                        break;
                    case "TAIL_ACTIVE":
                        boolean active = intent.getBooleanExtra("value", false);
                        textTail.setVisibility(active ? View.VISIBLE : View.GONE);
                        findViewById(R.id.loadtail).setVisibility(active ? View.VISIBLE : View.GONE);
                        // With elements 3, the label reads 3 followed by the events string. A
                        // missing extra shows 0.
                        textTail.setText(intent.getIntExtra("elements", 0) + " " + EngineUtility.getString(home.this, R.string.events));
                        break;
                    case "killSession":
                        finish();
                        // Returning skips the history repaint below, since the activity is
                        // closing.
                        return;
                }
                // Reached after pushNotification and TAIL_ACTIVE, so both refresh the history
                // list.
                renderLists.PaintList(getApplicationContext(), historial);
            }
        };
        IntentFilter filter = new IntentFilter("pushNotification");
        filter.addAction("TAIL_ACTIVE");
        filter.addAction("killSession");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        try {
            // The rounds already stored are painted right after this call without waiting. The
            // ready callback paints them again once fillRoundDb signals it is done.
            fillRounds.fillRoundDb(getApplicationContext(), new EngineUtility.await() {
                @Override
                public void ready() {
                    paintRounds();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        paintRounds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
        renderLists.PaintList(getApplicationContext(), historial);
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would keep a reference
        // to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        map.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            startActivity(new Intent(this, about.class));
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, settings.class));
        } else if (id == R.id.logout) {
            logout();
        }
        // Handled items still fall through to the superclass, and its return value is passed back.
        return super.onOptionsItemSelected(item);
    }

    /** Cuenta regresiva de utility.Temporary y luego el evento de la alerta. */
    private void alert(int idView, final String code) {
        findViewById(idView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Temporary(home.this) {
                    @Override
                    public void Send() {
                        // Sent through RequestAsync with the path "action/panic" and the button's
                        // code. The reply decides only whether the sent toast appears; the history
                        // is redrawn either way.
                        new RequestAsync(getApplicationContext(), new EngineUtility.response() {
                            @Override
                            public void PostResponse(String response) {
                                if (RequestAsync.ResponceBool(response)) {
                                    EngineUtility.Toast(getApplicationContext(), EngineUtility.getString(getApplicationContext(), R.string.send));
                                }
                                renderLists.PaintList(getApplicationContext(), historial);
                            }
                        }).execute("action/panic", code);
                        // The call starts as soon as the request is queued, without waiting for
                        // the reply. ACTION_CALL dials directly and needs the CALL_PHONE
                        // permission.
                        if (code.equals("callyou")) {
                            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + EngineUtility.getpreferences(getApplicationContext(), "telf")));
                            startActivity(call);
                        }
                    }
                };
            }
        });
    }

    private void open(int idView, final Class<?> screen) {
        findViewById(idView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(home.this, screen));
            }
        });
    }

    /** Rondas guardadas con sus puntos como hijos. */
    private void paintRounds() {
        ArrayList<Rounds> groups = new ArrayList<>();
        // A separate connection to the Historial database is opened for the points and closed at
        // the end of each paint.
        SQLiteDatabase db = new configDB(this, "Historial", null, constDB.version).getReadableDatabase();
        Cursor ronda = managerDb.getConsultaRonda(this);
        while (ronda.moveToNext()) {
            ArrayList<Points> items = new ArrayList<>();
            // Column 0 of each round row is the id used to select its points, which come back
            // ordered by their orden column.
            Cursor puntos = db.rawQuery("SELECT * FROM Puntos where id_ronda = ? order by orden", new String[]{ronda.getString(0)});
            while (puntos.moveToNext()) {
                items.add(new Points(managerDb.getString(puntos, "nombre_punto")));
            }
            puntos.close();
            // Round fields are read by position 0 to 4, so the managerDb query must return them in
            // that order. The last list always starts empty.
            groups.add(new Rounds(ronda.getInt(0), ronda.getString(1), ronda.getString(2), ronda.getString(3), ronda.getInt(4), items, new ArrayList<Integer>()));
        }
        ronda.close();
        db.close();
        // A new adapter replaces the old one on every paint, so the whole list is rebuilt each
        // time.
        rondas.setAdapter(new basicListExpand(this, groups));
    }

    /** Ajustes del guardia tal como los guardaron el acceso y el push "pref". */
    private void showPreferences() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogpreferen);
        ArrayList<Parent> lista = new ArrayList<>();
        // Only the exact stored text "true" shows as enabled; any other value shows as disabled.
        lista.add(new Parent(EngineUtility.getString(this, R.string.state_service),
                EngineUtility.getString(this, EngineUtility.getpreferences(this, "status_tracker").equals("true") ? R.string.habilitado : R.string.inhabilitado)));
        // These remaining rows show the stored preference text unchanged.
        lista.add(new Parent(EngineUtility.getString(this, R.string.state_sms), EngineUtility.getpreferences(this, "sms")));
        lista.add(new Parent(EngineUtility.getString(this, R.string.telf_server), EngineUtility.getpreferences(this, "telf")));
        lista.add(new Parent(EngineUtility.getString(this, R.string.time_report), EngineUtility.getpreferences(this, "timeReport")));
        lista.add(new Parent(EngineUtility.getString(this, R.string.dist_report), EngineUtility.getpreferences(this, "distancetracker")));
        ((ListView) dialog.findViewById(R.id.lista)).setAdapter(new listAdapter(this, R.layout.listapreferencia, lista) {
            @Override
            public void onEntrada(Object entrada, View view) {
                ((TextView) view.findViewById(R.id.preferent)).setText(((Parent) entrada).getPreferent());
                ((TextView) view.findViewById(R.id.nestado)).setText(((Parent) entrada).getState());
            }
        });
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation first. Only "yes" calls EngineUtility.logout; "no" just closes the
     * dialog.
     */
    private void logout() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logout);
        ((TextView) dialog.findViewById(R.id.texto)).setText(EngineUtility.getString(this, R.string.question_exit));
        ((Button) dialog.findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EngineUtility.logout(getApplicationContext(), true);
            }
        });
        dialog.show();
    }
}
