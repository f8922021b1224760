/*
 * Extends the basic report into an incidence report carrying text, base64 photo, audio and video,
 * a zone, a task and a category. The data field is kept in step with the task: an empty task means
 * "incidence" and any other value "incidencetask", recomputed whenever setMyTask runs. Its JSON
 * layout replaces the base one and leaves out device, subdata and fecha.
 */
package models;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import managerDB.managerDb;

import org.json.JSONObject;

public class requestIncidence extends requestBasic {
    private String BitmapBase64 = "";
    private String AudiopBase64 = "";
    private String VideopBase64 = "";
    private String Text = "";
    private String myZone = "";
    private String myTask = "";
    private String category = "";

    public requestIncidence(Context context, Position position, String[] split){
        super(context,position,split);
        // Subclass field initialisers run only after super returns, so myTask is "" here. As a
        // result, data always becomes "incidence", replacing whatever split[1] set.
        this.setData(this.getMyTask().isEmpty()?"incidence":"incidencetask");
    }

    @Override
    public String jsonToString(){
        JSONObject jsonSend = new JSONObject();
        try{
            jsonSend.accumulate("deviceapp", this.getDeviceApp());
            jsonSend.accumulate("id", this.getId());
            jsonSend.accumulate("cuenta", this.getCount());
            jsonSend.accumulate("latitud", this.getLatitude());
            jsonSend.accumulate("longitud", this.getLongitude());
            jsonSend.accumulate("battery", this.getBattery());
            jsonSend.accumulate("speed", this.getSpeed());
            jsonSend.accumulate("data", this.getData());
            jsonSend.accumulate("texto", this.getText());
            jsonSend.accumulate("foto", this.getBitmapBase64());
            jsonSend.accumulate("audio", this.getAudiopBase64());
            jsonSend.accumulate("video", this.getVideopBase64());
            jsonSend.accumulate("id_zona", this.getMyZone());
            jsonSend.accumulate("id_task", this.getMyTask());
            jsonSend.accumulate("category", this.getCategory());
            Log.e("jsonsend",jsonSend.toString());
            return jsonSend.toString();
        }catch(Exception e){
            Log.e("requestIncidence", e.getMessage());
        }
        return "";
    }
    /**
     * Loads the base row first, then the first incidence row. setMyTask comes last, so data is
     * recomputed from the stored task and overrides the data column: "" gives "incidence" and "12"
     * gives "incidencetask". Category is not read and keeps its current value.
     */
    public requestIncidence convertObjetIncidence(Cursor cursor,Cursor cursor2){
        this.convertObjet(cursor);
        if (cursor2.moveToFirst()) {
            this.setBitmapBase64(managerDb.getString(cursor2,"BitmapBase64"));
            this.setAudiopBase64(managerDb.getString(cursor2,"AudiopBase64"));
            this.setVideopBase64(managerDb.getString(cursor2,"VideopBase64"));
            this.setText(managerDb.getString(cursor2,"Text"));
            this.setMyZone(managerDb.getString(cursor2,"myZone"));
            this.setMyTask(managerDb.getString(cursor2,"myTask"));
        }
        return this;
    }

    /*
    * setter and Getters
    * */
    public String getBitmapBase64() {
        return BitmapBase64;
    }

    public void setBitmapBase64(String bitmapBase64) {
        BitmapBase64 = bitmapBase64;
    }

    public String getAudiopBase64() {
        return AudiopBase64;
    }

    public void setAudiopBase64(String audiopBase64) {
        AudiopBase64 = audiopBase64;
    }

    public String getVideopBase64() {
        return VideopBase64;
    }

    public void setVideopBase64(String videopBase64) {
        VideopBase64 = videopBase64;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }
    public String getMyZone() {
        return myZone;
    }

    public void setMyZone(String myZone) {
        this.myZone = myZone;
    }

    public String getMyTask() {
        return myTask;
    }

    /**
     * The task must be non-null, because isEmpty is called on it.
     */
    public void setMyTask(String myTask) {
        this.myTask = myTask;
        this.setData(this.getMyTask().isEmpty()?"incidence":"incidencetask");
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
