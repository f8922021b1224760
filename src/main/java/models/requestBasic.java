/*
 * Builds the basic report a guard device sends. Identity comes from stored preferences, position
 * and battery from a Position, and the report type and sub value from a split string array. The
 * object is either built fresh or restored from a database row by convertObjet; jsonToString then
 * turns it into JSON text. Subclasses reuse the constructor and row loading and add their own
 * fields and JSON layout.
 */
package models;

import android.content.Context;
import android.database.Cursor;

import java.util.Date;

import managerDB.managerDb;

import org.json.JSONException;
import org.json.JSONObject;

import utility.EngineUtility;

public class requestBasic {
    private String id;
    private String count;
    private Double latitude = 0.00;
    private Double longitude = 0.00;
    private double speed = 0.00;
    private String data;
    private String subData;
    private final String deviceApp = "guard";
    private int idTail = 0;
    private Double battery = 0.00;
    private Date date;
    //Constructor padre recibe 3 argumetos para crear los datos en formato json
    public requestBasic(Context context, Position position,String[] split){
        this.id = EngineUtility.getpreferences(context,"iduser");
        this.count = EngineUtility.getpreferences(context,"cuenta");
        this.date = new Date();
        // Any exception here, including one from a null position, is swallowed. Fields read before
        // the failure keep their values, and the rest stay at 0.00.
        try {
            this.latitude = position.getLatitude();
            this.longitude = position.getLongitude();
            this.speed = position.getSpeed();
            this.battery = position.getBattery();
        }catch (Exception e){
        }
        setData(split);
        setSubData(split);
    }
    /**
     * Index 2 becomes subData and index 1 becomes data; a short or null array leaves an empty
     * string. For example, {"a","checkin"} gives data "checkin" and subData "", and {"a"} gives
     * both empty.
     */
    private void setSubData(String[] split) {
        try {
            this.subData = split[2];
        }catch (Exception e){
            this.subData = "";
        }
    }

    private void setData(String[] split) {
        try {
            this.data = split[1];
        }catch (Exception e){
            this.data = "";
        }
    }

    /**
     * Each key is added once to a new object, so accumulate acts as a plain put. texto is always
     * empty, and fecha is the stored time in milliseconds as text. A JSONException is only
     * printed, and the text built so far is still returned.
     */
    public String jsonToString(){
        JSONObject jsonSend = new JSONObject();
        try {
            jsonSend.accumulate("deviceapp", this.getDeviceApp());
            jsonSend.accumulate("id", this.getId());
            jsonSend.accumulate("cuenta", this.getCount());
            jsonSend.accumulate("latitud", this.getLatitude());
            jsonSend.accumulate("longitud", this.getLongitude());
            jsonSend.accumulate("speed", this.getSpeed());
            jsonSend.accumulate("battery", this.getBattery());
            jsonSend.accumulate("device", EngineUtility.getNameDevice());
            jsonSend.accumulate("data", this.getData());
            jsonSend.accumulate("subdata", this.getSubData());
            jsonSend.accumulate("texto", "");
            jsonSend.accumulate("fecha", date.getTime()+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonSend.toString();
    }

    /**
     * Only the first row is used; an empty cursor leaves the object unchanged. Numeric columns are
     * parsed from text, so a non-numeric value throws. Speed passes through float. The date column
     * must hold epoch milliseconds, the form getDate writes.
     */
    public requestBasic convertObjet(Cursor cursor) {
        if (cursor.moveToFirst()) {
            this.setLatitude(Double.parseDouble(managerDb.getString(cursor,"latitude")));
            this.setLongitude(Double.parseDouble(managerDb.getString(cursor,"longitude")));
            this.setSpeed(Float.parseFloat(managerDb.getString(cursor,"speed")));
            this.setData(managerDb.getString(cursor,"data"));
            this.setSubData(managerDb.getString(cursor,"subdata"));
            this.setIdTail(Integer.parseInt(managerDb.getString(cursor,"id")));
            this.setBattery(Double.parseDouble(managerDb.getString(cursor,"battery")));
            this.setDate(managerDb.getString(cursor,"date"));
        }
        return this;
    }

    public String getDeviceApp() {
        return deviceApp;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getCount() {
        return count;
    }
    public void setCount(String count) {
        this.count = count;
    }
    public Double getLatitude() {
        return latitude;
    }
    public String getLatitudeToString() {
        return latitude+"";
    }
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
    public Double getLongitude() {
        return longitude;
    }
    public String getLongitudeToString() {
        return longitude+"";
    }
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
    public double getSpeed() {
        return speed;
    }
    public String getSpeedToString() {
        return speed+"";
    }
    public void setSpeed(float speed) {
        this.speed = speed;
    }
    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }
    public String getSubData() {
        return subData;
    }
    public void setSubData(String subData) {
        this.subData = subData;
    }
    public int getIdTail() {
        return idTail;
    }
    public void setIdTail(int idTail) {
        this.idTail = idTail;
    }
    public Double getBattery() {
        return battery;
    }
    public void setBattery(Double battery) {
        this.battery = battery;
    }
    /**
     * Returns epoch milliseconds as text, the same form setDate parses, so a value written out and
     * read back gives the same time.
     */
    public String getDate() {
        return this.date.getTime()+"";
    }
    public void setDate(String date) {
        this.date = new Date(Long.parseLong(date));
    }
}
