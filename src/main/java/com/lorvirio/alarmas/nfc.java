/*
 * Reads an NFC tag's identifier, either from the launching intent or from reader-mode callbacks,
 * and turns it into a hex string that serves as a zone or point code. Zone sends that code through
 * requestCache to "action/read" and picks a round flow or a point flow from AdminRound.isPoints.
 * Server replies or cached cursors are then turned into task lists. dialogIncidence is where every
 * flow ends: it loads the tasks into the temp table and hands off to the tasks screen, or it shows
 * a two-button prompt. That prompt's answer leads to going back, to the incidence screen, or to
 * ending the round. The instance flag keeps a second prompt from being built while one is open.
 */
package com.lorvirio.alarmas;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import dialog.dialogLoad;
import dialog.dialogMessage;
import dialog.dilogMap;

import norleLin.AdminRound;

import java.util.ArrayList;

import managerDB.managerDb;

import models.Parent;
import models.Position;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import request.RequestAsync;
import request.requestCache;

import services.PositionProvider;

import utility.EngineUtility;

/**
 * Reader mode is turned on once in onCreate. Foreground dispatch is turned on in onResume and off
 * again in onPause, so it is active only while the activity is in front.
 */
public class nfc extends Activity {
    /**
     * MIME type the NDEF filter in onCreate accepts.
     */
    public static final String MIME_TEXT_PLAIN = "text/plain";
    Tag myTag;
    TextView nfcText;
    /**
     * Shared by all instances. This class only ever assigns it false, each time a flow ends by
     * going back or by leaving for another screen.
     */
    static boolean flagAsyn;
    private dialogLoad load;
    PendingIntent pendingIntent;
    IntentFilter[] writeTagFilters;
    /**
     * Cleared after either prompt button is pressed.
     */
    private static boolean Scanned;
    NfcAdapter nfcAdapter;
    /**
     * True from the moment a dialogIncidence is built until one of its buttons is pressed. While
     * it is true, a new dialogIncidence skips all of its work, so a tag read during an open prompt
     * only closes the loading dialog.
     */
    boolean flag = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);

        nfcText = (TextView) findViewById(R.id.nfc);
        nfcText.setText(EngineUtility.getString(getApplicationContext(), R.string.read) + " " + EngineUtility.getString(getApplicationContext(), R.string.read_nfc));

        load = new dialogLoad(this);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Handle all of our received NFC intents in this activity.
        readFromIntent(getIntent());

        // SINGLE_TOP lets a dispatched tag reach this running instance instead of stacking a new
        // copy of the activity.
        pendingIntent =
                EngineUtility.createPendingIntent(this, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            tagDetected.addDataType(MIME_TEXT_PLAIN);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Log.e("error", "Check your mime type.");
        }
        writeTagFilters = new IntentFilter[]{tagDetected};

        // Polls only NFC-A tags and skips the NDEF check, so tags without NDEF data are still
        // reported, and it mutes the platform sound. The callback runs off the main thread, so
        // Zone is posted to the UI thread because it builds dialogs and starts activities.
        nfcAdapter.enableReaderMode(this, new NfcAdapter.ReaderCallback() {
            @Override
            public void onTagDiscovered(final Tag tag) {

                if (tag == null) {
                    EngineUtility.Toast(nfc.this, EngineUtility.getString(nfc.this, R.string.error_read_nfc));
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Zone(toHex(tag.getId()));
                    }
                });

            }
        }, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // With null filters and tech lists, every tag discovered while this activity is in front
        // is sent to it. Android requires this to be disabled again before onPause returns.
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * Pulls the Tag parcel from an NFC intent and feeds its id through toHex into Zone, the same
     * path the reader-mode callback takes. Intents without a tag extra are ignored.
     */
    private void readFromIntent(Intent intent) {
        String action = intent.getAction();

        Log.e("readFromIntent", (action == null) ? "null" : action);

        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            //read tag
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            if (tag != null) {
                Zone(toHex(tag.getId()));
            }

        }
    }

    /**
     * Reads the bytes as an unsigned little-endian number: {0x01, 0x02} gives 1 + 2*256 = 513.
     * Past eight bytes the long factor overflows and the result wraps.
     */
    private long toDec(byte[] bytes) {
        long result = 0;
        long factor = 1;
        for (int i = 0; i < bytes.length; ++i) {
            // The mask stops sign extension: byte 0xF0 is -16 as a Java byte but 240 after
            // masking.
            long value = bytes[i] & 0xffl;
            result += value * factor;
            factor *= 256l;
        }
        return result;
    }

    /**
     * Writes the bytes last-first, each as two lowercase hex digits, with nothing between them:
     * {0x04, 0xA1, 0x0F} gives "0fa104". This string is the zone code that is sent to the server
     * and passed along to the other screens.
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = bytes.length - 1; i >= 0; --i) {
            int b = bytes[i] & 0xff;
            // Pads single-digit values, so 0x0F becomes "0f" and not "f". This keeps every byte at
            // exactly two characters.
            if (b < 0x10)
                sb.append('0');
            sb.append(Integer.toHexString(b));
            if (i > 0) {
                // The separator is empty, so the byte pairs are joined directly.
                sb.append("");
            }
        }
        return sb.toString();
    }

    private void Zone(final String zone) {
        // True selects the round flow and false the point flow. Both flows send the same route and
        // parameters; only the requestCache flag and the reply handlers differ.
        boolean ok = AdminRound.isPoints(new Dialog(this), getApplicationContext(), zone);

        if (ok) {
            new requestCache(getApplicationContext(), true, new EngineUtility.responseCache() {
                @Override
                public void PostResponse(String result) {

                    try {
                        JSONObject object = new JSONObject(result);

                        // Only a reply that ResponceBool accepts reaches the task list. Any other
                        // reply shows the failure message, and accepting it goes back.
                        if (RequestAsync.ResponceBool(result)) {

                            positiveRoundQr(object, zone);

                        } else {
                            String msm = EngineUtility.getString(nfc.this, R.string.qr_fail);
                            new dialogMessage(nfc.this, msm) {
                                @Override
                                public void accept() {
                                    flagAsyn = false;
                                    nfc.this.onBackPressed();
                                }
                            };
                        }

                    } catch (JSONException e) {
                    }
                }

                @Override
                public void cacheResponse(Cursor cs, Cursor cs2) {
                    //Caso de fracaso cuando se esta en RONDAS.
                    negativeRoundQr((cs2 != null) ? cs2 : cs, zone);
                }
            }).execute("action/read", "nfcread", zone);
        } else {
            new requestCache(getApplicationContext(), false, new EngineUtility.responseCache() {
                @Override
                public void PostResponse(String result) {
                    //la respuesta del servidor fue satisfactoria evaluo el resultado de la peticion.

                    if (RequestAsync.ResponceBool(result)) {

                        try {
                            JSONObject object = new JSONObject(result);
                            JSONArray array;

                            // The mensaje field picks the next screen. Any value not listed below
                            // leaves the activity as it is.
                            switch (object.getString("mensaje")) {

                                // The point has tasks: the prompt either hands them to the tasks
                                // screen or, when the array is empty, asks about an incidence.
                                case "OK":
                                    array = object.getJSONArray("tasks");
                                    new dialogIncidence(array, zone) {
                                        public void accept(Boolean flag) {

                                            if (flag) {
                                                flagAsyn = false;
                                                nfc.this.onBackPressed();
                                            } else {
                                                activityIncidence(zone);
                                            }

                                        }
                                    };
                                    break;

                                // The point was already used. Either button of the message prompt
                                // goes back.
                                case "PointUsed":
                                    String msm = EngineUtility.getString(nfc.this, R.string.info_point_exist);
                                    new dialogIncidence(msm, zone) {
                                        public void accept(Boolean flag) {
                                            flagAsyn = false;
                                            nfc.this.onBackPressed();
                                        }
                                    };
                                    break;

                                // The point is unknown, so the createPoint screen opens with type
                                // "5". No dialogIncidence is built on this path, so the loading
                                // dialog is closed here.
                                case "CreatePoint":

                                    Intent intent = new Intent(nfc.this, createPoint.class);
                                    intent.putExtra("id_zona", zone);
                                    intent.putExtra("type", "5");
                                    flagAsyn = false;
                                    load.dismiss();
                                    startActivity(intent);

                                    break;

                                // The point has no stored location, so qrNotPosition offers to
                                // record the device position first.
                                case "NotUbication":
                                    qrNotPosition(object, zone);
                                    break;

                            }

                        } catch (Exception e) {
                        }
                    } else {

                        String msm = EngineUtility.getString(nfc.this, R.string.qr_fail);
                        new dialogMessage(nfc.this, msm) {
                            @Override
                            public void accept() {
                                Log.e("->", "accept");
                                flagAsyn = false;
                                nfc.this.onBackPressed();
                            }
                        };
                    }
                }

                @Override
                public void cacheResponse(Cursor cs, Cursor cs2) {
                    // Offline path: the second cursor is preferred when it is not null, as in the
                    // round flow.
                    cs = (cs2 != null) ? cs2 : cs;
                    new dialogIncidence(cs, zone) {
                        @Override
                        public void accept(Boolean flag) {
                            if (flag) {
                                flagAsyn = false;
                                nfc.this.onBackPressed();
                            } else {
                                activityIncidence(zone);
                            }
                        }
                    };

                }
            }).execute("action/read", "nfcread", zone);
        }
    }

    /**
     * Opens the incidence screen for zone and closes this one. The zone name comes from column 4
     * of the local point row and is left out when no row exists. The cursor is closed before the
     * activity switch.
     */
    private void activityIncidence(String zone) {
        Intent intent = new Intent(nfc.this, incidence.class);
        intent.putExtra("id_zona", zone);
        Cursor cursor = managerDb.getConsultaPunto(nfc.this, zone);
        if (cursor.moveToFirst()) {
            intent.putExtra("nombre_zona", cursor.getString(4));
        }
        cursor.close();
        startActivity(intent);
        finish();
    }


    /**
     * Round flow with server tasks. The first button ends the round through
     * AdminRound.EndRoundToas; the other opens the incidence screen the same way activityIncidence
     * does. A reply without a "tasks" array throws, and Zone's catch swallows it.
     */
    private void positiveRoundQr(JSONObject object, final String zone) throws JSONException {
        JSONArray array = object.getJSONArray("tasks");

        new dialogIncidence(array, zone) {
            @Override
            public void accept(Boolean flag) {

                if (flag) {
                    AdminRound.EndRoundToas(getApplicationContext(), nfc.this);
                } else {
                    //mando a llamar el siguiente activity.
                    Intent intent = new Intent(nfc.this, incidence.class);
                    intent.putExtra("id_zona", zone);
                    Cursor cursor = managerDb.getConsultaPunto(nfc.this, zone);
                    if (cursor.moveToFirst()) {
                        intent.putExtra("nombre_zona", cursor.getString(4));
                    }
                    cursor.close();
                    startActivity(intent);
                    finish();
                }

            }
        };
    }

    /**
     * Same as positiveRoundQr, but the tasks come from a cached cursor. dialogIncidence closes
     * that cursor.
     */
    private void negativeRoundQr(Cursor cs, final String zone) {

        new dialogIncidence(cs, zone) {
            @Override
            public void accept(Boolean flag) {

                if (flag) {
                    AdminRound.EndRoundToas(getApplicationContext(), nfc.this);
                } else {
                    //mando a llamar el siguiente activity.
                    Intent intent = new Intent(nfc.this, incidence.class);
                    intent.putExtra("id_zona", zone);
                    Cursor cursor = managerDb.getConsultaPunto(nfc.this, zone);
                    if (cursor.moveToFirst()) {
                        intent.putExtra("nombre_zona", cursor.getString(4));
                    }
                    cursor.close();
                    startActivity(intent);
                    finish();
                }

            }
        };
    }


    /**
     * Gets the last known position and shows it on a map dialog. Cancel goes straight on to the
     * point's tasks; save first posts the position to the server, and the tasks follow only if the
     * server accepts it.
     */
    private void qrNotPosition(final JSONObject objectPoint, final String zone) {

        PositionProvider.getLastLocation(new PositionProvider.getLastLocationListener() {
            @Override
            public void Success(Position location) {

                final LatLng point = new LatLng(location.getLatitude(), location.getLongitude());

                new dilogMap(nfc.this, point, false) {
                    @Override
                    public void cancel() {

                        try {

                            JSONArray array = objectPoint.getJSONArray("tasks");
                            new dialogIncidence(array, zone) {
                                public void accept(Boolean flag) {

                                    if (flag) {
                                        flagAsyn = false;
                                        nfc.this.onBackPressed();
                                    } else {
                                        activityIncidence(zone);
                                    }

                                }
                            };

                        } catch (Exception e) {
                            Log.e("Log365", "SIN POSICION " + e.getLocalizedMessage());
                        }

                    }

                    @Override
                    public void save() {

                        // Payload example:
                        // {"id":12,"point":"0fa104","latitud":19.4,"longitud":-99.1}.
                        JSONObject object = new JSONObject();

                        try {

                            String servidor = EngineUtility.getpreferences(getApplicationContext(), "servidor");
                            String puerto = EngineUtility.getpreferences(getApplicationContext(), "puerto");

                            // The iduser preference must parse as an int. If it does not, control
                            // jumps to the empty catch below and nothing is posted.
                            object.accumulate("id", Integer.parseInt(EngineUtility.getpreferences(getApplicationContext(), "iduser")));
                            object.accumulate("point", zone);
                            object.accumulate("latitud", point.latitude);
                            object.accumulate("longitud", point.longitude);

                            final String json = object.toString();

                            // The URL is built as servidor + ":" + puerto + "/addLocationPoint"
                            // from stored preferences.
                            EngineUtility.POST(servidor + ":" + puerto + "/addLocationPoint", json,
                                    getApplicationContext(), new EngineUtility.response() {
                                        @Override
                                        public void PostResponse(String result) {

                                            // A null reply produces no dialog, so the map dialog's
                                            // outcome is left without any follow-up.
                                            if (result != null) {

                                                flagAsyn = false;
                                                try {

                                                    JSONArray array;

                                                    // The server reply's "error" field decides the path:
                                                    // false continues to the tasks of the scanned point,
                                                    // true or no reply shows an update failure and goes back.
                                                    if (RequestAsync.ResponceBool(result)) {
                                                        array = objectPoint.getJSONArray("tasks");

                                                        new dialogIncidence(array, zone) {
                                                            public void accept(Boolean flag) {

                                                                if (flag) {
                                                                    flagAsyn = false;
                                                                    nfc.this.onBackPressed();
                                                                } else {
                                                                    activityIncidence(zone);
                                                                }

                                                            }
                                                        };

                                                    } else {
                                                        //Despliego un error al usuario.
                                                        new dialogIncidence(EngineUtility.getString(nfc.this, R.string.updateFail), zone) {
                                                            public void accept(Boolean flag) {
                                                                nfc.this.onBackPressed();
                                                            }
                                                        };
                                                    }

                                                } catch (JSONException e) {
                                                }
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                        }

                    }
                };


            }

            @Override
            public void Failure(Exception error) {
                // Falls back to a Position built from the context and the battery level. The map
                // then opens at whatever coordinates that object holds.
                Success(new Position(getApplicationContext(), EngineUtility.getBatteryLevel(getApplicationContext())));
            }
        }, getApplicationContext());

    }

    /**
     * Prompt shared by every flow. It is built only for its constructor's side effects: creating
     * one either switches to the tasks screen or shows the prompt. Subclasses choose what each
     * button does through accept.
     */
    public abstract class dialogIncidence extends Dialog {

        public dialogIncidence(Object object, final String zone) {
            super(nfc.this);

            // Runs even when the guard below skips everything, so each scan result at least closes
            // the loading dialog.
            load.dismiss();

            if (!isBandera()) {

                // Clears the temp tasks before refilling them, so tasks from an earlier scan do
                // not mix with this one. This also happens when object is a plain message.
                managerDb.resetDataTemp(getApplicationContext());
                ArrayList<Parent> list = new ArrayList<>();
                Cursor cursor;

                boolean binJSON = false;
                boolean binCursor = false;


                list.clear();

                if (object instanceof JSONArray) {
                    JSONArray array = (JSONArray) object;

                    // An empty array leaves binJSON false, which leads to the incidence prompt
                    // instead of the tasks screen.
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject item = array.getJSONObject(i);

                                list.add(new Parent(item.getString("id"), item.getString("id_punto"),
                                        item.getString("tarea"), item.getString("info"))
                                );
                                managerDb.createTaskTemp(getApplicationContext(), item.getInt("id"), item.getInt("id_punto"),
                                        item.getString("tarea"), item.getString("info"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        binJSON = true;
                    }
                } else if (object instanceof Cursor) {
                    cursor = (Cursor) object;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                // Task rows use columns 0, 1, 2 and 4. Column 3 is not read.
                                list.add(new Parent(cursor.getString(0), cursor.getString(1),
                                        cursor.getString(2), cursor.getString(4)));

                                managerDb.createTaskTemp(getApplicationContext(), cursor.getInt(0), cursor.getInt(1),
                                        cursor.getString(2), cursor.getString(4));

                            } while (cursor.moveToNext());
                            binCursor = true;
                        }

                        // Closes the caller's cursor, so callers must not use it afterwards.
                        cursor.close();
                    }
                }

                boolean hasTasks = binJSON || binCursor;

                // Android requires window features to be requested before setContentView.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setCancelable(false);
                setContentView(R.layout.dialogqr);

                // Set on both outcomes, so later prompts are blocked until a button clears the
                // flag.
                SetBAndera(true);

                // With tasks, the zone is stored under "qr" and the list is handed to the tasks
                // screen, which opens while this activity is finished.
                if (hasTasks) {
                    EngineUtility.putprefrences(getApplicationContext(), "qr", zone);
                    tasks.setLista(getApplicationContext(), list);
                    startActivity(new Intent(nfc.this, tasks.class));

                    nfc.super.onDestroy();
                    finish();
                } else {

                    // No tasks: the dialog is shown. A String passed in becomes the message text;
                    // any other object shows the incidence question.
                    show();

                    TextView mensaje = (TextView) findViewById(R.id.tiempo);
                    // hasTasks is always false at this point: a message String is shown as it
                    // came, anything else gets the prompt.
                    mensaje.setText((hasTasks) ? EngineUtility.getString(getContext(), R.string.task_performed) : object instanceof String ? (String) object : nfc.this.getResources().getString(R.string.pregincidencia));
                }

                Button bOk = (Button) findViewById(R.id.ok);
                Button bIncidence = (Button) findViewById(R.id.incidencia);

                // Relabels the buttons for the question. The ok button reads "no" and calls
                // accept(true); the incidence button reads "si" and calls accept(false).
                if (!hasTasks) {
                    bOk.setText(nfc.this.getResources().getString(R.string.no));
                    bIncidence.setText(nfc.this.getResources().getString(R.string.si));
                }

                // The flag is cleared before accept runs, so accept can build a new
                // dialogIncidence.
                bOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SetBAndera(false);
                        dismiss();
                        accept(true);
                        Scanned = false;
                    }
                });

                bIncidence.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SetBAndera(false);
                        dismiss();
                        accept(false);
                        Scanned = false;
                    }
                });

            }
        }

        /**
         * Receives true from the ok button and false from the incidence button.
         */
        public abstract void accept(Boolean flag);
    }

    /**
     * Setter for the prompt guard that dialogIncidence checks.
     */
    public void SetBAndera(boolean flag) {
        this.flag = flag;
    }

    public boolean isBandera() {
        return flag;
    }


}
