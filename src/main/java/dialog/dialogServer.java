/*
 * Fills a caller-supplied Dialog with a form for the server address, port and protocol, all read
 * from and written back to the default preferences through EngineUtility. The constructor loads
 * the current values and shows the dialog. Only OK stores the three fields; cancel dismisses
 * without saving anything.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorvirio.alarmas.R;

import java.util.Arrays;

import utility.EngineUtility;

/**
 * Edita el servidor, el puerto y el protocolo (array_http) guardados en las preferencias.
 */
public class dialogServer {
    public dialogServer(final Activity activity, final Dialog dialog) {
        // requestWindowFeature must run before setContentView, so the dialog passed in must not
        // have had content set yet.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_server);
        final EditText server = (EditText) dialog.findViewById(R.id.server);
        final EditText puerto = (EditText) dialog.findViewById(R.id.puert);
        final Spinner http = (Spinner) dialog.findViewById(R.id.selecthttp);
        String[] https = activity.getResources().getStringArray(R.array.array_http);
        server.setText(EngineUtility.getpreferences(activity, "servidor"));
        puerto.setText(EngineUtility.getpreferences(activity, "puerto"));
        http.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, https));
        // indexOf gives -1 when the stored protocol is not in array_http, which includes the
        // "null" text read for a missing key. Math.max then selects the first entry.
        http.setSelection(Math.max(0, Arrays.asList(https).indexOf(EngineUtility.getpreferences(activity, "http"))));
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EngineUtility.putprefrences(activity, "servidor", server.getText().toString());
                EngineUtility.putprefrences(activity, "puerto", puerto.getText().toString());
                EngineUtility.putprefrences(activity, "http", http.getSelectedItem().toString());
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
