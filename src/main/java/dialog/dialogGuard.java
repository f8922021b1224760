/*
 * Parses the login reply's "Segmento" array into one entry per guard and lists them by client
 * name. Tapping a row closes the dialog and passes that row's Guard to the subclass's select. The
 * dialog shows itself at the end of construction.
 */
package dialog;

import adapter.listAdapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirio.alarmas.R;

import java.util.ArrayList;

import models.Guard;
import models.Parent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lista los guardias ("Segmento") de la respuesta del login para elegir uno.
 */
public abstract class dialogGuard extends Dialog {
    public dialogGuard(Context context, String loginReply) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lista_guard);
        final ArrayList<Parent> list = new ArrayList<>();
        try {
            // A reply that is not JSON, or that has no "Segmento" array, leaves the list empty.
            // The dialog still opens, with nothing to pick.
            JSONArray array = new JSONObject(loginReply).getJSONArray("Segmento");
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.getJSONObject(i);
                // Each object needs all thirteen keys, and numeric values are read as text. A
                // missing key throws and ends the loop in the catch, so only the guards parsed
                // before it are listed.
                list.add(new Parent(temp.getString("nombre_cliente"), new Guard(
                        temp.getString("cuenta"), temp.getString("prefijo"), temp.getString("id_cliente"),
                        temp.getString("nombre_cliente"), temp.getString("activo"), temp.getString("webServiceCall"),
                        temp.getString("webServiceSMS"), temp.getString("intervaltracker"), temp.getString("status"),
                        temp.getString("defaultSendSMS"), temp.getString("token"), temp.getString("traccar"),
                        temp.getString("distancetracker"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ListView lista = (ListView) findViewById(R.id.lista);
        // Rows show the name from Parent.getNombreGuard. The click handler indexes the same list,
        // so the position matches the row shown.
        lista.setAdapter(new listAdapter(context, R.layout.lis_guard_adacter, list) {
            @Override
            public void onEntrada(Object entrada, View view) {
                ((TextView) view.findViewById(R.id.nombre)).setText(((Parent) entrada).getNombreGuard());
            }
        });
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                select(list.get(position).getGuard());
            }
        });
        show();
    }

    /**
     * Receives the Guard from the tapped row, after the dialog has been dismissed.
     */
    public abstract void select(Guard guard);
}
