package config;

/**
 * Version del esquema de la base de datos "Historial".
 */
public class constDB {
    public static int version = 1;
}
