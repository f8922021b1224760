/*
 * Keeps a process-wide connection flag and a date text in static fields and reports connection
 * changes to a single static listener.
 */
package connect;

import android.util.Log;

public class statusConex {
    private static boolean   connexionStatus;
    static OnChanguedConex listener;
    private static String Fecha="";


    public statusConex           () {}
    /**
     * Writes the static listener, so the most recently constructed instance's listener is the one
     * every notification goes to.
     */
    public statusConex           (OnChanguedConex listener) {
        this.listener = listener;
    }



    public static boolean isConnexionStatus() {
             return connexionStatus;
    }

    public static void setConnexionStatus(boolean connexionStatus) {

        // The listener is notified only when the value really changes; setting the same value
        // twice calls it once.
        if(isConnexionStatus()!=connexionStatus) {
            statusConex.connexionStatus = connexionStatus;
            Log.e("reenvio","--->setConnexionStatus");

            if (listener != null) listener.UpdateConex(isConnexionStatus());
        }
            }
    /**
     * Notifies the listener with the given value without changing or checking the stored flag.
     */
    public static void setChangedState(boolean status){
        Log.e("reenvio","--->setChangedState");
        if (listener != null) listener.UpdateConex(status);
    }


    public interface OnChanguedConex{
        void UpdateConex(Boolean connexionStatus);
    }

    public static String getFecha            () {
        // The stored text "null" is replaced by a fixed label; any other value, including the
        // empty default, is returned as is.
        return Fecha.equals("null") ?"365Guard":Fecha ;
    }
    public static void setFecha              (String fecha) {
        Fecha = fecha;
    }
}
