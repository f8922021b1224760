package models;

/**
 * Categoria de incidencia tal como la envia el servidor.
 */
public class Category {
    private String id;
    private String descripcion;

    public Category(String id, String descripcion) {
        this.id = id;
        this.descripcion = descripcion;
    }

    public String getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
