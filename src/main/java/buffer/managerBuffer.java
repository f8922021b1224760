/*
 * Stores outgoing requests locally and then triggers their resend. Each save first inserts a
 * status row whose label comes from getSaveIdent and state is "espera", reads back the newest id,
 * and hangs the request's detail rows off that id before calling ServiceDataTemp.reenvio.
 * getTailIdent works the other way: it reads a stored status row's label, matches it against the
 * same localized labels, and rebuilds the matching request object from its detail rows. The label
 * is therefore the only link between a stored row and the type it is rebuilt as.
 */
package buffer;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lorvirio.alarmas.R;

import managerDB.managerDb;

import models.requestBasic;
import models.requestIncidence;
import models.requestTask;

import services.ServiceDataTemp;

import utility.EngineUtility;

public class managerBuffer {

    /**
     * Records only a status row with the "inter" state; no detail rows are written and no resend
     * is triggered.
     */
    public static void saveGood(Context context,String data){

        managerDb.insertdb(context,getSaveIdent(context,data), "inter");

    }

    public static void saveRequestTask(Context context, requestTask requestT){

        /** se crea el registro de estado **/
        managerDb.insertdb(context,getSaveIdent(context,requestT.getData()), "espera");

        // Must run right after the status insert so the id returned is that of the row just
        // created; all detail rows below are keyed by it.
        String idStatus = managerDb.consultaLastId(context);

		/** se guarda a la basica de monitoreo **/
        managerDb.insertdbRequestBasic(context, idStatus,
        		requestT.getLatitudeToString(),
        		requestT.getLongitudeToString(),
        		requestT.getSpeedToString(),
        		requestT.getBattery(),requestT.getData(),
        	   requestT.getSubData(),requestT.getDate());

		/** se guarda la dependencia de tareas **/
        managerDb.insertdbRequestTask(context, idStatus, requestT.getId_task_failed());


        // Resend is requested only after every row for this request has been written, so the
        // sender sees it complete.
        ServiceDataTemp.reenvio(context);


    }

    public static void saveRequestIncidence(Context context, requestIncidence requestC){
        /** se crea el registro de estado **/
        managerDb.insertdb(context,getSaveIdent(context,requestC.getData()), "espera");

        // Same ordering rule as in saveRequestTask: the id read here links the basic and incidence
        // rows to the new status row.
        String idStatus = managerDb.consultaLastId(context);

		/** se guarda a la basica de monitoreo **/
        managerDb.insertdbRequestBasic(context,idStatus,
        		requestC.getLatitudeToString(),
        		requestC.getLongitudeToString(),
        		requestC.getSpeedToString(),
        		requestC.getBattery(),
        		requestC.getData(),
        	  requestC.getSubData(),requestC.getDate());

		/** se guarda el incidencia **/
        managerDb.insertdbRequestIncidence(context, idStatus,
        		requestC.getBitmapBase64(),
        		requestC.getAudiopBase64(),
        		requestC.getVideopBase64(),
        		requestC.getText(),
        		requestC.getMyZone(),
        		requestC.getMyTask());

        ServiceDataTemp.reenvio(context);


    }

    public static void saveRequestBasic(Context context, requestBasic basic){

        /** se crea el registro de estado **/
        managerDb.insertdb(context,getSaveIdent(context,basic.getData()), "espera");

        // Basic requests need only the status row and the basic monitoring row, both keyed by this
        // id.
        String idStatus = managerDb.consultaLastId(context);

        /** se guarda a la basica de monitoreo basic**/
        managerDb.insertdbRequestBasic(context, idStatus,
                basic.getLatitudeToString(),
                basic.getLongitudeToString(),
                basic.getSpeedToString(),
                basic.getBattery(),basic.getData(),
                basic.getSubData(),basic.getDate());


        ServiceDataTemp.reenvio(context);

    }

    /**
     * Maps a request's data key to the label stored as the status row's type; a switch on a null
     * String throws NullPointerException, so data must not be null.
     */
    private static String getSaveIdent(Context context,String data){

        String varReturn = "";

        switch (data){

            /** Boton de callme **/
            case "callme":
                varReturn = EngineUtility.getString(context,R.string.callme);
                break;
            /** Boton de fire **/
            case "fire":
                varReturn = EngineUtility.getString(context,R.string.fire);
                break;
            /** Boton de medic **/
            case "medic":
                varReturn = EngineUtility.getString(context,R.string.medic);
                break;
            /** Boton general de Panic**/
            case "panic":
                varReturn = EngineUtility.getString(context,R.string.panic);
                break;
            /** Boton de caller you **/
            case "callyou":
                varReturn = EngineUtility.getString(context,R.string.call);
                break;
            /** Evento de GPS enable**/
            case "gps_enable":
                varReturn = EngineUtility.getString(context,R.string.gps_enable);
                break;
            /** Evento de GPS disable**/
            case "gps_disable":
                varReturn = EngineUtility.getString(context,R.string.gps_disable);
                break;
            case "task_complete":
                varReturn = EngineUtility.getString(context,R.string.task_complete);
                break;
            case "task_not_completed":
                varReturn = EngineUtility.getString(context,R.string.task_incomplete);
                break;
            // "image", "incidencetask" and "incidence" all lead to labels that getTailIdent
            // rebuilds as incidence requests; for example "incidencetask" is stored under the task
            // label and read back through convertObjetIncidence.
            case "image":
                varReturn = EngineUtility.getString(context,R.string.IMAGEN);
                break;
            case "incidencetask":
                varReturn = EngineUtility.getString(context,R.string.task);
                break;
            case "incidence":
                varReturn = EngineUtility.getString(context,R.string.incidencia);
                break;
            case "tracker":
                // "tracker" is stored literally rather than as a localized string, which is why
                // getTailIdent compares it to the literal too.
                varReturn = "tracker";
                break;
            case "qrread":
                varReturn = EngineUtility.getString(context,R.string.QR);
                break;
            case "nfcread":
                varReturn = EngineUtility.getString(context,R.string.nfcread);
                break;
            case "nfc_not_device":
                varReturn = EngineUtility.getString(context,R.string.nfc_not_device);
                break;
            default:
                // Unknown keys get " N/A" appended, so "sos" becomes "sos N/A"; such labels match
                // no branch in getTailIdent and come back as null.
                varReturn = data+ " N/A";
                break;

        }

        return varReturn;
    }

    /**
     * Returns null when the position cannot be reached or the type label matches none of the known
     * labels, including the "inter" rows written by saveGood when their label is one of those;
     * callers must handle null.
     */
    public static Object getTailIdent(Context context, Cursor mCursor,int position){

        String tipo = "";

        
        
        if (mCursor.moveToPosition(position)){

            tipo = managerDb.getString(mCursor, "tipo");

            Log.e("ServiceDataTemp",tipo);


            // Matching compares against labels fetched now through the same context, so it finds a
            // row only when those labels equal the ones getSaveIdent wrote when it was saved.
            if(tipo.equals(EngineUtility.getString(context,R.string.panic)) || tipo.equals(EngineUtility.getString(context,R.string.medic)) ||
               tipo.equals(EngineUtility.getString(context,R.string.fire)) || tipo.equals(EngineUtility.getString(context,R.string.QR)) ||
            tipo.equals(EngineUtility.getString(context,R.string.nfcread)) || tipo.equals(EngineUtility.getString(context,R.string.call)) ||
            tipo.equals(EngineUtility.getString(context,R.string.callme))  || tipo.equals(EngineUtility.getString(context,R.string.gps_disable)) ||
            tipo.equals(EngineUtility.getString(context,R.string.gps_enable)) || tipo.equals(EngineUtility.getString(context,R.string.nfc_not_device))||
            tipo.equals("tracker")
                    ){


                String id = managerDb.getString(mCursor, "id");
                // Integer.parseInt throws NumberFormatException if the stored id is not numeric.
                Cursor basic = managerDb.consultaRequestId(context,Integer.parseInt(id));

                return new requestBasic(context,null,null).convertObjet(basic);
            }

            else if(tipo.equals(EngineUtility.getString(context,R.string.incidencia)) || tipo.equals(EngineUtility.getString(context,R.string.task)) ||
                    tipo.equals(EngineUtility.getString(context,R.string.IMAGEN))){

                String id = managerDb.getString(mCursor, "id");

                Cursor basic = managerDb.consultaRequestId(context,Integer.parseInt(id));
                Cursor incidence = managerDb.consultaRequestIncidenceId(context,Integer.parseInt(id));

                // Incidence rows are rebuilt from two cursors for the same id: the basic
                // monitoring row and the incidence row.
                return new requestIncidence(context,null,null).convertObjetIncidence(basic,incidence);
            }else if (tipo.equals(EngineUtility.getString(context,R.string.task_complete)) || tipo.equals(EngineUtility.getString(context,R.string.task_incomplete)))
                    {
                    String id = managerDb.getString(mCursor, "id");

                    Cursor basic = managerDb.consultaRequestId(context,Integer.parseInt(id));

                    Cursor cTask = managerDb.consultaRequestTaskId(context,Integer.parseInt(id));

                    // Task results are rebuilt from the basic row plus the task dependency row
                    // written by saveRequestTask.
                    return new requestTask(context,null,null).convertObjetTask(basic,cTask);
                }

        }

        return null;
    }



}
