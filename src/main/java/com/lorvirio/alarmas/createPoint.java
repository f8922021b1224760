/*
 * Asks the guard for a name for the point passed in the intent. It then takes the last known
 * position and posts the point id, name, type, user id and coordinates to the server's createPoint
 * path. A blank name or a failed position lookup only shows a toast. The screen closes only when
 * the server reply counts as success, so a failed send leaves the form open for another try.
 */
package com.lorvirio.alarmas;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dialog.dialogBasicProgress;

import models.Position;

import org.json.JSONObject;

import request.RequestAsync;

import services.PositionProvider;

import utility.EngineUtility;

/**
 * Registra en el servidor un punto que no conoce (zona leida por QR, tipo "4", o NFC, tipo "5")
 * con su nombre y la posicion actual.
 */
public class createPoint extends AppCompatActivity {
    private String id_zona, type;
    private EditText nombre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_point);
        // Both values come from the launching intent. id_zona is also shown on screen so the guard
        // sees which point is being named.
        id_zona = getIntent().getStringExtra("id_zona");
        type = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.punto)).setText(id_zona);
        nombre = findViewById(R.id.nombre);
        ((Button) findViewById(R.id.send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, a name made only of spaces is rejected as empty.
                if (nombre.getText().toString().trim().isEmpty()) {
                    EngineUtility.Toast(getApplicationContext(), EngineUtility.getString(createPoint.this, R.string.required_point));
                    return;
                }
                // The position arrives through a callback, so send runs later and only when a
                // location was obtained.
                PositionProvider.getLastLocation(new PositionProvider.getLastLocationListener() {
                    @Override
                    public void Success(Position pos) {
                        send(pos);
                    }

                    @Override
                    public void Failure(Exception e) {
                        EngineUtility.Toast(getApplicationContext(), EngineUtility.getString(createPoint.this, R.string.create_point_fail));
                    }
                }, getApplicationContext());
            }
        });
    }

    private void send(Position pos) {
        // The dialog shows itself when built. It is dismissed both in the reply handler and in the
        // catch below.
        final dialogBasicProgress progress = new dialogBasicProgress(this);
        try {
            JSONObject json = new JSONObject();
            json.accumulate("id", EngineUtility.getpreferences(getApplicationContext(), "iduser"));
            json.accumulate("point", id_zona);
            // The name is read again here and trimmed, so surrounding spaces are never sent.
            json.accumulate("nombre", nombre.getText().toString().trim());
            json.accumulate("type", type);
            json.accumulate("latitud", pos.getLatitude());
            json.accumulate("longitud", pos.getLongitude());
            // Built from the stored server value, a colon, the stored port and the path. A server
            // "s" with port "90" gives "s:90/createPoint".
            String url = EngineUtility.getpreferences(getApplicationContext(), "servidor") + ":" + EngineUtility.getpreferences(getApplicationContext(), "puerto") + "/createPoint";
            EngineUtility.POST(url, json.toString(), getApplicationContext(), new EngineUtility.response() {
                @Override
                public void PostResponse(String response) {
                    progress.dismiss();
                    if (RequestAsync.ResponceBool(response)) {
                        EngineUtility.Toast(getApplicationContext(), EngineUtility.getString(createPoint.this, R.string.create_point_success));
                        finish();
                    } else {
                        EngineUtility.Toast(getApplicationContext(), EngineUtility.getString(createPoint.this, R.string.create_point_fail));
                    }
                }
            });
        } catch (Exception e) {
            progress.dismiss();
            e.printStackTrace();
        }
    }
}
