package rondas;

/**
 * Punto de una ronda en la lista de rondas.
 */
public class Points {
    private String name;

    public Points(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
