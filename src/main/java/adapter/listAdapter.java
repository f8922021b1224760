/*
 * Binds a list of arbitrary entries to a ListView. Each row is inflated from one layout resource,
 * or reused when the list recycles it. The subclass's onEntrada then fills that row with the entry
 * at the same position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter de lista generico: cada fila infla el layout dado y la llena onEntrada.
 */
public abstract class listAdapter extends BaseAdapter {
    private ArrayList<?> entradas;
    private int R_layout_IdView;
    private Context contexto;

    public listAdapter(Context contexto, int R_layout_IdView, ArrayList<?> entradas) {
        super();
        this.contexto = contexto;
        this.entradas = entradas;
        this.R_layout_IdView = R_layout_IdView;
    }

    @Override
    public View getView(int posicion, View view, ViewGroup pariente) {
        // A recycled row arrives non-null and is refilled as it is. onEntrada must therefore set
        // every field it shows rather than expect a fresh view.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R_layout_IdView, null);
        }
        onEntrada(entradas.get(posicion), view);
        return view;
    }

    @Override
    public int getCount() {
        return entradas.size();
    }

    @Override
    public Object getItem(int posicion) {
        return entradas.get(posicion);
    }

    @Override
    public long getItemId(int posicion) {
        // The id is just the position, so ids shift whenever entries are inserted or removed.
        return posicion;
    }

    public abstract void onEntrada(Object entrada, View view);
}
