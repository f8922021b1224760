package utility;

import java.util.ArrayList;

/**
 * Se activa cuando se registran "cantidad" clics seguidos, cada uno a menos de INTERVALO del
 * anterior.
 */
public class MultiClickEvent {
    private static final long INTERVALO = 3000;
    private int cantidad;
    private ArrayList<Long> clicks = new ArrayList<>();

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public void registerClick(long millis) {
        if (!clicks.isEmpty() && millis - clicks.get(clicks.size() - 1) > INTERVALO) {
            clicks.clear();
        }
        clicks.add(millis);
    }

    public boolean isActivated() {
        return clicks.size() >= cantidad;
    }
}
