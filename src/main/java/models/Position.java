/*
 * Holds a location, speed and battery level for one report. It is built either from a live
 * Location or, without one, from the coordinates last stored by save in the default preferences.
 * save and the Context constructor share the latitude and longitude keys.
 */
package models;

import android.content.Context;
import android.location.Location;

import utility.EngineUtility;

/**
 * Posicion del dispositivo con su nivel de bateria. Sin fix se usa la ultima guardada con save.
 */
public class Position {
    private double latitude;
    private double longitude;
    private double speed;
    private double battery;

    public Position(Location location, double battery) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.speed = location.getSpeed();
        this.battery = battery;
    }

    public Position(Context context, double battery) {
        String lat = EngineUtility.getpreferences(context, "latitude");
        String lng = EngineUtility.getpreferences(context, "longitude");
        // getpreferences returns the text "null" for a missing key. With nothing saved, the
        // coordinates stay 0.0, and speed is never set on this path, so it stays 0.0 too.
        if (!lat.equals("null") && !lng.equals("null")) {
            this.latitude = Double.parseDouble(lat);
            this.longitude = Double.parseDouble(lng);
        }
        this.battery = battery;
    }

    public void save(Context context) {
        EngineUtility.putprefrences(context, "latitude", latitude + "");
        EngineUtility.putprefrences(context, "longitude", longitude + "");
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public double getBattery() {
        return battery;
    }
}
