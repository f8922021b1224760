/*
 * Extends the basic report into a task report that carries the id of a failed task.
 * convertObjetTask restores it from two database rows, and jsonToString(Context) writes the task
 * JSON, including that id under taskfail.
 */
package models;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import managerDB.managerDb;

import org.json.JSONObject;

public class requestTask extends requestBasic {

    /**
     * Null until set or loaded; the constructor leaves it unset.
     */
    private String id_task_failed;

    public requestTask(Context context, Position position, String[] split) {
        super(context, position, split);
    }
    /**
     * Overloads rather than overrides jsonToString, so a call without a Context still yields the
     * base payload; the zone is the subdata the report was built with, so a queued report keeps it.
     */
    public String jsonToString(Context context){
        JSONObject jsonSend = new JSONObject();
        try{
            jsonSend.accumulate("deviceapp", this.getDeviceApp());
            jsonSend.accumulate("id", this.getId());
            jsonSend.accumulate("data", this.getData());
            jsonSend.accumulate("id_zona", this.getSubData());
            jsonSend.accumulate("latitud", this.getLatitude());
            jsonSend.accumulate("longitud", this.getLongitude());
            jsonSend.accumulate("battery", this.getBattery());
            jsonSend.accumulate("speed", this.getSpeed());
            jsonSend.accumulate("cuenta", this.getCount());
            jsonSend.accumulate("taskfail", this.getId_task_failed());
        }catch (Exception e){
            Log.e("requestTask", e.getMessage());
            return "";
        }
        return jsonSend.toString();
    }
    /**
     * Reads the base row, then idTaskFailed from the first row of the second cursor. An empty
     * second cursor leaves the failed task id unchanged.
     */
    public requestTask convertObjetTask(Cursor cursor, Cursor cursor2){
        this.convertObjet(cursor);
        if (cursor2.moveToFirst()) {
            this.setId_task_failed(managerDb.getString(cursor2,"idTaskFailed"));
        }
        return this;
    }


    public String getId_task_failed() {
        return id_task_failed;
    }

    public void setId_task_failed(String id_task_failed) {
        this.id_task_failed = id_task_failed;
    }
}
