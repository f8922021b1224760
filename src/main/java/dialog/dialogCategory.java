/*
 * Shows a list of incidence category descriptions as soon as it is built. Tapping one closes the
 * dialog and passes that category to the subclass's seletCategory.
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

import models.Category;

/**
 * Lista las categorias de incidencia para elegir una.
 */
public abstract class dialogCategory extends Dialog {
    public dialogCategory(Context context, final ArrayList<Category> categorys) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogpunto);
        ListView lista = (ListView) findViewById(R.id.lista);
        // The adapter and the click handler share the same list, so a tapped position always maps
        // to the category shown in that row.
        lista.setAdapter(new listAdapter(context, R.layout.listapunto, categorys) {
            @Override
            public void onEntrada(Object entrada, View view) {
                ((TextView) view.findViewById(R.id.nombre)).setText(((Category) entrada).getDescripcion());
            }
        });
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                seletCategory(categorys.get(position));
            }
        });
        show();
    }

    /**
     * Receives the category from the tapped row, called after the dialog has already been
     * dismissed.
     */
    public abstract void seletCategory(Category category);
}
