/*
 * Holds one guard's settings as plain strings. A single constructor fills them all, the getters
 * read them back, and the setters replace a field as given. Values are normalised in two places:
 * the constructor turns the text "null" for the tracker field into "0", and the active-flag getter
 * reports "1" as "true".
 */
package models;

public class Guard {
    private String cuenta;
    private String prefijo;
    private String id;
    private String nombre;
    private String acttivo;
    private String webcall;
    private String websms;
    private String time;
    private String status;
    private String defaulsms;
    private String token;
    private String traccar;
    private String dis_tracker;
    /**
     * Every argument is stored as passed, except one. dis_tracker must be non-null because equals
     * is called on it, and the literal text "null" becomes "0": passing "null" gives
     * getDis_tracker() == "0", while "5" stays "5".
     */
    public Guard(String cuenta, String prefijo, String id, String nombre, String acttivo,
                 String webcall, String websms, String time, String status, String defaulsms,
                 String token, String traccar, String dis_tracker) {
        this.cuenta = cuenta;
        this.prefijo = prefijo;
        this.id = id;
        this.nombre = nombre;
        this.acttivo = acttivo;
        this.webcall = webcall;
        this.websms = websms;
        this.time = time;
        this.status = status;
        this.defaulsms = defaulsms;
        this.token = token;
        this.traccar = traccar;
        this.dis_tracker = dis_tracker.equals("null")? "0":dis_tracker;
    }

    public String getCuenta() {
        return cuenta;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;
    }

    public String getPrefijo() {
        return prefijo;
    }

    public void setPrefijo(String prefijo) {
        this.prefijo = prefijo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Only the value "1" is translated, to "true"; "0", "yes" or any other text comes back
     * unchanged. acttivo must be non-null, or equals throws.
     */
    public String getActtivo() {
        if (this.acttivo.equals("1")) {
            return "true";
        }else{
            return this.acttivo;
        }
    }

    public void setActtivo(String acttivo) {
        this.acttivo = acttivo;
    }

    public String getWebcall() {
        return webcall;
    }

    public void setWebcall(String webcall) {
        this.webcall = webcall;
    }

    public String getWebsms() {
        return websms;
    }

    public void setWebsms(String websms) {
        this.websms = websms;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDefaulsms() {
        return defaulsms;
    }

    public void setDefaulsms(String defaulsms) {
        this.defaulsms = defaulsms;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDis_tracker() { return dis_tracker; }

    /**
     * Unlike the constructor, this stores the value without turning "null" into "0", so a caller
     * passing that text gets it back as is.
     */
    public void setDis_tracker(String dis_tracker) { this.dis_tracker = dis_tracker; }

    public String getTraccar() {
        return traccar;
    }

    public void setTraccar(String traccar) {
        this.traccar = traccar;
    }
}
