/*
 * Lets the user pick a saved point from a list. The constructor reads every row of the Puntos
 * table in the Historial database into memory, closes the cursor and the database, and then shows
 * the names in a list. Picking a row dismisses the dialog and passes that row's id_zona and
 * nombre_punto to seletPunto.
 */
package dialog;

import adapter.listAdapter;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirio.alarmas.R;

import config.configDB;
import config.constDB;

import java.util.ArrayList;

import managerDB.managerDb;

/**
 * Lista los puntos guardados en la tabla Puntos; elegir uno da su id_zona y su nombre.
 */
public abstract class dialogPuntos extends Dialog {
    public dialogPuntos(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogpunto);
        // Each entry is {id_zona, nombre_punto}. Index 0 goes to seletPunto as id, and index 1 is
        // both displayed and passed as name.
        final ArrayList<String[]> puntos = new ArrayList<>();
        SQLiteDatabase db = new configDB(context, "Historial", null, constDB.version).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Puntos", null);
        while (cursor.moveToNext()) {
            puntos.add(new String[]{managerDb.getString(cursor, "id_zona"), managerDb.getString(cursor, "nombre_punto")});
        }
        // The rows are already copied into strings, so the list keeps working after the cursor and
        // the database are closed.
        cursor.close();
        db.close();
        ListView lista = (ListView) findViewById(R.id.lista);
        lista.setAdapter(new listAdapter(context, R.layout.listapunto, puntos) {
            @Override
            public void onEntrada(Object entrada, View view) {
                ((TextView) view.findViewById(R.id.nombre)).setText(((String[]) entrada)[1]);
            }
        });
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The position indexes the same puntos list the adapter was built from, so the
                // clicked row and the passed values always match.
                seletPunto(puntos.get(position)[0], puntos.get(position)[1]);
            }
        });
        show();
    }

    public abstract void seletPunto(String id, String name);
}
