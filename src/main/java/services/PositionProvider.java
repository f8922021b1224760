/*
 * Location-tracking service built on the fused location API of Google Play services, reached
 * through a GoogleApiClient. onCreate calls initProvider, which builds and connects the client.
 * When the connection succeeds, onConnected sends the last known fix to serviceControl and starts
 * periodic updates. Their interval and minimum displacement come from the "timeReport" and
 * "distancetracker" preferences. While "status_tracker" is "true", each accepted update is saved,
 * sent to serviceControl and cached in static fields, which other code reads through GetLat,
 * GetLong, getSpeed and getloc, and it is passed to an optional static gps callback. A local
 * "CHANGED_TRACKER" broadcast restarts the service so that new settings are read again.
 */
package services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import connect.serviceControl;

import models.Position;

import utility.EngineUtility;

public class PositionProvider extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    private static final String TAG = "MyLocationService";

    /**
     * LOCATION_INTERVAL is in milliseconds, the "timeReport" seconds times 1000, so "30" becomes
     * 30000. LOCATION_DISTANCE is the displacement in meters given to setSmallestDisplacement.
     */
    private static int LOCATION_INTERVAL;
    private static long LOCATION_DISTANCE;
    /**
     * These static fields are shared by every instance and hold the last accepted fix. They stay
     * null or zero until the first accepted update, and they keep their values after the service
     * stops.
     */
    private static Location location;
    private static double speed;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * initProvider sets this from whether the GPS provider is enabled, and any accepted update
     * sets it to true.
     */
    public static Boolean statusGps = false;
    private BroadcastReceiver mBroadcastReceiver;


    public static interface gps {
        void run(Location location);
    }

    private static gps provider;

    /**
     * There is a single static slot, so each registration replaces the previous one.
     * onLocationChanged calls it only after the static fields are updated.
     */
    public static void SyncroGps(gps p) {
        provider = p;
    }

    public static interface handlerGps {
        void statusGpsFailed();
    }

    public static handlerGps handler;

    /**
     * initProvider calls this handler, if one is set, whenever the GPS provider is disabled at
     * that time.
     */
    public static void getStatusFailed(handlerGps p) {
        handler = p;
    }

    public static double getSpeed() {
        return speed;
    }

    /**
     * Relies on mLocationManager, which only initProvider assigns, so it is only usable after
     * initProvider has run.
     */
    public boolean isLocationEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    public static double GetLong() {
        return longitude;
    }

    public static double GetLat() {
        return latitude;
    }

    public static Location getloc() {
        return location;
    }

    private static double longitude;
    private static double latitude;


    private GpsStatus mStatus;


    private static serviceControl Server;


    private LocationManager mLocationManager = null;
   public interface getLastLocationListener{
       void Success(Position pos);
       void Failure(Exception e);
   }

    /**
     * One-shot query that does not need the service to be running. Without either location
     * permission it returns without calling the listener at all. A null last location still
     * reports Success, but with a Position built from the context instead of from a fix. Both
     * paths attach the current battery level.
     */
    public static void getLastLocation(getLastLocationListener listener, Context con) {
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(con);
        Log.e("getLastLocation===>", "1");
        if (ActivityCompat.checkSelfPermission(con, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(con, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
           return;
        }
        Log.e("getLastLocation===>", "2");
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            double power = EngineUtility.getBatteryLevel(con);
                            Position pos = new Position(location, power);
                            listener.Success(pos);
                            Log.e("getLastLocation===>", "addOnSuccessListener");
                        } else {
                            double power = EngineUtility.getBatteryLevel(con);
                            Position pos = new Position(con, power);
                            listener.Success(pos);
                            Log.e("getLastLocation===>", "addOnSuccessListener null");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("getLastLocation===>", "addOnFailureListener");
                listener.Failure(e);
            }
        });
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last fix is sent to serviceControl only. It is neither saved nor cached in the
        // static fields. startLocationUpdates runs whether or not a fix was found.
        Location l = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (l != null) {
            Log.d("PositionProvider", "current location: " + l.toString());

            double power = EngineUtility.getBatteryLevel(getApplicationContext());

            Position pos = new Position(l, power);

            serviceControl.setPosition(getApplicationContext(), pos);

        }
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (i == CAUSE_SERVICE_DISCONNECTED) {
            Toast.makeText(this, "Disconnected. Please re-connect.", Toast.LENGTH_SHORT).show();
        } else if (i == CAUSE_NETWORK_LOST) {
            Toast.makeText(this, "Network lost. Please re-connect.", Toast.LENGTH_SHORT).show();
        }
        Log.e("Log365", "PositionProvider true");

        // The recovery path is to stop and start this service again, so that the next onCreate
        // runs initProvider and builds and connects a new client. Failures are only logged.
        try {
            stopService(new Intent(PositionProvider.this, PositionProvider.class));
            startService(new Intent(PositionProvider.this, PositionProvider.class));

        } catch (Exception e) {
            Log.e("Log365", e.getMessage());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("Log365Fail", "" + connectionResult.getErrorMessage());
    }

    @Override
    public void onLocationChanged(Location l) {
       // Tracking must be switched on with the exact string "true". Otherwise updates are only
       // logged and nothing is stored.
       if (EngineUtility.getpreferences(this,"status_tracker").equals("true")) {
           // A fix with latitude or longitude exactly 0.0 is discarded, so nothing is saved, sent
           // or cached for it.
           if (l != null && l.getLatitude() != 0.0 && l.getLongitude() != 0.0) {
               double power = EngineUtility.getBatteryLevel(getApplicationContext());
               Position pos = new Position(l, power);
               // The fix is stored locally and sent to serviceControl before the static cache and
               // the callback are updated, so a callback reading GetLat already sees the new
               // value.
               pos.save(getApplicationContext());

               serviceControl.setPosition(getApplicationContext(), pos);
               location = l;
               latitude = l.getLatitude();
               longitude = l.getLongitude();
               speed = l.getSpeed();
               statusGps = true;
               if (provider != null)
                   provider.run(l);
           }
       }else
       {
           Log.e("LocationChanged","no tiene permiso de eso");
       }
    }

    /**
     * Start location Updates
     */
    protected void startLocationUpdates() {
        try {


            // A missing or non-numeric preference throws while parsing. The catch below then only
            // logs it, and no updates are requested.
            LOCATION_INTERVAL = Integer.parseInt(EngineUtility.getpreferences(getApplicationContext(), "timeReport")) * 1000;
                Log.e("Log365",LOCATION_INTERVAL+" Seg");
            LOCATION_DISTANCE = Long.parseLong(EngineUtility.getpreferences(getApplicationContext(),"distancetracker"));
                Log.e("Log365",LOCATION_DISTANCE+"mrt");
            // The interval and the fastest interval are equal, so updates come no more often than
            // LOCATION_INTERVAL. They also need at least LOCATION_DISTANCE meters of movement.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(LOCATION_INTERVAL)
                    .setFastestInterval(LOCATION_INTERVAL)
                    .setSmallestDisplacement(LOCATION_DISTANCE);

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Uses the same client that onConnected was called for, and this service receives each
            // update in onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
                Log.e("Log365",e.getMessage());
        }
    }

    /**
     * connect() returns at once. The result arrives later in onConnected or onConnectionFailed.
     * statusGps is read from LocationManager and does not depend on the client.
     */
    public void initProvider() {
        Log.e("Log365", "----------------------onStart");

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Configure Google API Client with FusedLocation library
        mGoogleApiClient = new GoogleApiClient.Builder(PositionProvider.this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();

        statusGps = isLocationEnabled();
        if (!statusGps) {
            if (handler != null) {
                handler.statusGpsFailed();
            }

        }
        // A missing fine-location permission is only logged here. The permission checks before
        // each request decide whether updates actually start.
        if (ActivityCompat.checkSelfPermission(PositionProvider.this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=        PackageManager.PERMISSION_GRANTED) {
            Log.e("Log365", "-----------------checkSelfPermission");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Servicio iniciado...");
        // If the system kills the service, it restarts it and redelivers the last start intent.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initProvider();


        Log.e("Log365", "----------------------------------onCreate");

        // The static values updated here are read again from preferences by startLocationUpdates
        // after the restart. The stopSelf and startService pair is what applies the new settings.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("save", intent.getAction());
                if (intent.getAction().equals("CHANGED_TRACKER")) {
                    LOCATION_INTERVAL = Integer.parseInt(EngineUtility.getpreferences(context, "timeReport")) * 1000;
                    LOCATION_DISTANCE = Long.parseLong(EngineUtility.getpreferences(context, "distancetracker"));
                    stopSelf();

                    startService(new Intent(getApplicationContext(), PositionProvider.class));

                }
            }
        };


        LocalBroadcastManager.getInstance(this).registerReceiver(
                mBroadcastReceiver, new IntentFilter("CHANGED_TRACKER"));
        // initProvider has already started connecting at this point. A bad preference here stops
        // the service instead.
        try {

            LOCATION_INTERVAL = Integer.parseInt(EngineUtility.getpreferences(getApplicationContext(), "timeReport")) * 1000;
            LOCATION_DISTANCE = Long.parseLong(EngineUtility.getpreferences(getApplicationContext(), "distancetracker"));
        } catch (Exception e) {
            stopSelf();
        }


        EngineUtility.notification(this, this);
    }

    @Override
    public void onDestroy() {
        // All cleanup is in one try block, so if any step throws, the remaining steps are skipped
        // and the error is only logged.
        try {
            Log.e("Log365", "Servicio onDestroy");
            super.onDestroy();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            stopForeground(true);
            stopSelf();
            // Updates are removed through the client before it is disconnected, because the
            // removal goes through that same client.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            Log.e("Log365", e.getMessage());
        }
    }
}
