/*
 * Serves as a loose record whose constructors each fill a different group of fields. One type can
 * therefore carry a preference with its state, a history entry, a task point, or a guard with a
 * display name. Fields outside the chosen group stay null until a setter or History sets them.
 */
package models;

public class Parent {
    private String estado;
    private String fecha;
    private String hora;
    private String tipo;
    private String preferent;
    private String state;
    private String id_task;
    private String id_punto;
    private String task;
    private String info;
    private String nombreGuard;
    private Guard guard;
    /*
    Constructor vacio
    */
    public Parent(){

    }

    /**
     * Fills only preferent and state; the history, task and guard fields remain null.
     */
    public Parent(String preferent, String state){
        this.preferent = preferent;
        this.state = state;
    }

    /**
     * An ordinary method, not a constructor. It is called on an already built Parent to set the
     * four history fields at once, overwriting any earlier values.
     */
    public void History(String fecha, String hora, String tipo, String estado){
        this.fecha = fecha;
        this.hora = hora;
        this.tipo = tipo;
        this.estado = estado;
    }

    public Parent(String id_task, String id_punto, String task, String info){
        this.id_task = id_task;
        this.id_punto = id_punto;
        this.task = task;
        this.info = info;
    }

    /**
     * Keeps the Guard reference as passed, so later changes made through that Guard show up
     * through getGuard.
     */
    public Parent(String nombreGuard, Guard mGuard){
        this.nombreGuard = nombreGuard;
        this.guard = mGuard;
    }

    /**
     * The single argument goes into preferent, not state, so getState() returns null for a Parent
     * built this way.
     */
    public Parent(String state){
        this.preferent = state;
    }

    /*
    * Seters and Geters
    * */
    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getPreferent() {
        return preferent;
    }

    public void setPreferent(String preferent) {
        this.preferent = preferent;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
    public String getNombreGuard() {
        return nombreGuard;
    }

    public void setNombreGuard(String nombreGuard) {
        this.nombreGuard = nombreGuard;
    }

    public Guard getGuard() {
        return guard;
    }

    public void setGuard(Guard guard) {
        this.guard = guard;
    }

    public String getId_punto() {
        return id_punto;
    }

    public void setId_punto(String id_punto) {
        this.id_punto = id_punto;
    }

    public String getId_task() {
        return id_task;
    }

    public void setId_task(String id_task) {
        this.id_task = id_task;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
