/*
 * Login screen that either resumes an existing session or signs a guard in and opens the home
 * screen. onCreate writes default server settings if none are stored and wires the server-config
 * icon, the login button and the QR link. It then calls checkStatusDevice, which jumps to home at
 * once when a user id is already stored. Both the typed login and the QR login go through send,
 * which POSTs to /login and passes the reply to loginMore or loginOne depending on how many
 * "Segmento" entries it holds. Each path asks for a phone number into Numero, stores the chosen
 * Guard with load, uploads the push token with firebase, then opens home and finishes. regId is
 * filled from preferences at start-up and again whenever the token service broadcasts
 * "registrationComplete", which only reaches this screen between onResume and onPause.
 */
package com.lorvirio.alarmas;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import camera.cameraQrLogin;

import com.google.android.gms.common.GoogleApiAvailability;

import dialog.dialogGuard;
import dialog.dialogOcuped;
import dialog.dialogServer;
import dialog.dialogoNumber;

import firebase.MyFirebaseInstanceIDService;

import models.Guard;

import notification.notificationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.EngineUtility;
import utility.dialogFragment;

/**
 * Implements the permission callback so the reply to the batch requested with code 1 in
 * permitsAndroid arrives in onRequestPermissionsResult.
 */
public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{
    EditText login, pass;
    Button aceptar;
    ImageView config;
    private notificationUtils notificationUtils;
    private static final String TAG = "MainActivity";
    /**
     * Push token read from the "regId" preference by displayFirebaseRegId; firebase skips the
     * upload while it is empty or the text "null".
     */
    String regId;
    TextView qrLogin;
    /**
     * Phone number typed into dialogoNumber; it is set before the guard is chosen and later read
     * by load, so it must be assigned before load runs.
     */
    String Numero = "";
    String codigo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the views are bound; the permission request is asynchronous, so the rest of
        // onCreate continues without waiting for an answer.
        permitsAndroid();
        // Across this class the preference helper's "null" text means "not set"; on first run the
        // server, port and scheme defaults are written so the URLs built later have values.
        if(EngineUtility.getpreferences(getApplicationContext(), "servidor").equals("null")||EngineUtility.getpreferences(getApplicationContext(), "servidor").equals("null")){
            EngineUtility.putprefrences(getApplicationContext(),"servidor", "api.server.example");
            EngineUtility.putprefrences(getApplicationContext(),"puerto", "8080");
            EngineUtility.putprefrences(getApplicationContext(),"http", "https");
        }
        aceptar = findViewById(R.id.ingresar);
        login   = findViewById(R.id.code);
        pass    = findViewById(R.id.numero);
        config  = findViewById(R.id.config);
        qrLogin = findViewById(R.id.loginqrr);
        // When a user id is stored, this starts home and calls finish, but the rest of onCreate
        // still runs on the finishing activity, including the token service start.
        checkStatusDevice();
        EngineUtility.deviceOther(getApplicationContext());
        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new dialogServer(MainActivity.this, new Dialog(MainActivity.this));
            }
        });

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing three nulls makes send read the user and password from the two text
                // fields.
                send(null,null, null);
            }
        });

        qrLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), cameraQrLogin.class);
                startActivity(intent);
                // The result callback is registered on the scanner class right after starting it;
                // the scanner later calls resultQr with the decoded JSON or errorQr on failure.
                cameraQrLogin.setSyncroResult(new cameraQrLogin.resultLoginQr() {
                    @Override
                    public void resultQr(JSONObject json) {
                        try {
                            // getInfoServer turns the scanned JSON into an object with "server",
                            // "port", "login" and "pass"; server and port are stored first so the
                            // /login request built in send goes to the scanned server.
                            JSONObject infoServer = EngineUtility.getInfoServer(json, MainActivity.this.getApplicationContext());
                            EngineUtility.putprefrences(getApplicationContext(),"servidor", infoServer.getString("server"));
                            EngineUtility.putprefrences(getApplicationContext(),"puerto", infoServer.getString("port"));
                            // The device id defaults to "0" when the scan has no "id"; it is never
                            // null, so the credential check in send passes even if both text
                            // fields are empty.
                            String id = "0";
                            if(json.has("id")) {
                                id = json.getString("id");
                            }
                            send(infoServer.getString("login"),infoServer.getString("pass"), id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing key in the scan result is only logged; no login attempt is
                            // made.
                            Log.e("senderror", e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void errorQr() {
                        EngineUtility.Toast(getApplicationContext(), EngineUtility.getString(MainActivity.this, R.string.auth_failure_error));
                    }
                });
            }
        });



        // Asks Play Services to prompt for installation or update, starts the token service, then
        // reads any token already stored from an earlier run.
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(MainActivity.this);
        Intent i = new Intent(getApplicationContext(), MyFirebaseInstanceIDService.class);
        startService(i);
        displayFirebaseRegId();
    }
    public void send(String user, String pass, String device){
        // Accepts either both text fields non-empty or all three arguments non-null; for example
        // send(null, null, null) with an empty code field shows the "required" toast and returns
        // before the progress dialog appears. Inside this method this.pass is the text field,
        // while pass is the parameter.
        if(!((login.getText().length()>0&&this.pass.length()>0)||(user!=null&&pass!=null&&device!=null))){
            EngineUtility.Toast(getApplicationContext(), EngineUtility.getString(this, R.string.required_codig));
            return;
        }
        // The progress dialog is dismissed only in PostResponse, so it stays up until the request
        // callback runs.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIcon(R.mipmap.ic_launcher);
        progressDialog.setMessage(EngineUtility.getString(this, R.string.loading));
        progressDialog.show();
        JSONObject obj = new JSONObject();
        try{

            // Each null argument falls back to its text field; a null device becomes the number 0,
            // while a QR login sends its id string.
            obj.accumulate("user",  user==null? login.getText().toString():user);
            obj.accumulate("pass",  pass==null? this.pass.getText().toString():pass);
            obj.accumulate("device",device==null? 0:device);
            Log.e("login", obj.optString("user"));
            String data = obj.toString();
            // The URL is built from the stored server and port preferences followed by "/login";
            // the reply is handled asynchronously in PostResponse.
            EngineUtility.POST(EngineUtility.getpreferences(this, "servidor")+":"+ EngineUtility.getpreferences(this, "puerto")+ "/login", data, getApplicationContext(), new EngineUtility.response() {
                @Override
                public void PostResponse(String response) {
                    progressDialog.dismiss();
                    // A null reply does nothing beyond closing the progress dialog.
                    if (response!=null){

                        // The literal "not_work" reply is shown as the invalid-server dialog, and
                        // processing stops.
                        if(response.equals("not_work")){
                            EngineUtility.showDialog(new Dialog(MainActivity.this), EngineUtility.getString(MainActivity.this, R.string.invalit_serves), false);
                            return;
                        }else
                            try{
                                JSONObject jObject = new JSONObject(response);
                                // Any reply that has an "error" key ends at the return below, even
                                // when its value is false; only "InvalidUserPassword" and
                                // "NotDisps" messages get their own dialogs, and other messages
                                // show nothing.
                                if (jObject.has("error")) {
                                    if (jObject.getBoolean("error")) {
                                        if (jObject.has("mensaje")) {
                                            if (jObject.getString("mensaje").equals("InvalidUserPassword"))
                                                EngineUtility.showDialog(new Dialog(MainActivity.this), getResources().getString(R.string.logininvalid), false);
                                            else
                                                if (jObject.getString("mensaje").equals("NotDisps"))
                                                    EngineUtility.showDialog(new Dialog(MainActivity.this), getResources().getString(R.string.notDevice), false);
                                        } else {
                                            EngineUtility.showDialog(new Dialog(MainActivity.this), getResources().getString(R.string.parse_error), false);
                                        }
                                    }
                                    return;
                                }
                            }catch (JSONException json){
                                // When the reply is not JSON, the parse-error dialog appears and
                                // execution falls through to the second parse below, which fails
                                // again and is only printed.
                                EngineUtility.showDialog(new Dialog(MainActivity.this), getResources().getString(R.string.parse_error), false);
                                json.printStackTrace();
                            }
                        Log.e("result", response);

                        try {
                            JSONObject objet = new JSONObject(response);
                            JSONArray array =  objet.getJSONArray("Segmento");
                            // More than one "Segmento" entry lets the user pick a guard in
                            // loginMore; zero or one goes to loginOne, which reads entry 0, so an
                            // empty array fails inside its dialog callback and is only printed.
                            if (array.length()>1) {
                                loginMore(response);
                            } else {
                                loginOne(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

   /**
    * Asks for the phone number, then shows dialogGuard built from the whole login reply; picking a
    * guard stores it, uploads the token and replaces this screen with home.
    */
   private void loginMore( final String result){
        new dialogoNumber(MainActivity.this) {
            @Override
            public void accept(String num) {
                Numero = num;
                new dialogGuard(MainActivity.this, result) {
                            @Override
                            public void select(Guard guard) {
                                // load runs before firebase so the upload sends the new user's
                                // "iduser" instead of a previous one.
                                load(guard, Numero);
                                firebase();
                                Intent mainIntent = new Intent(getApplicationContext(), home.class);
                                // CLEAR_TOP and SINGLE_TOP together with finish leave home as the
                                // only screen in the task.
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(mainIntent);
                                finish();
                            }
                        };
                    }
            };
    }

    /**
     * Builds a Guard from the first "Segmento" entry after the phone number is entered; the
     * thirteen keys go into the constructor in this order, and any missing key throws, so no
     * navigation happens.
     */
    public void loginOne( final String result){

        new dialogoNumber(MainActivity.this){
            @Override
            public void  accept(String num) {
                Numero = num;
                try {
                    Log.e("resultGuard", result);
                    JSONObject temp = new JSONObject(result);
                    temp = temp.getJSONArray("Segmento").getJSONObject(0);
                    Guard guard;
                    guard = new Guard(
                            temp.getString("cuenta"), temp.getString("prefijo"), temp.getString("id_cliente"),
                            temp.getString("nombre_cliente"), temp.getString("activo"), temp.getString("webServiceCall"),
                            temp.getString("webServiceSMS"), temp.getString("intervaltracker"), temp.getString("status"),
                            temp.getString("defaultSendSMS"), temp.getString("token"), temp.getString("traccar"),
                            temp.getString("distancetracker"));
                    // A token that is not the text "null" means the account has a token set, so
                    // dialogOcuped is shown first; otherwise the guard is stored and home opens
                    // directly.
                    if(!guard.getToken().equals("null")) {
                        final Guard g = guard;
                        new dialogOcuped(getContext(), g, new dialogOcuped.response() {
                            @Override
                            public void dialogReponse(Boolean state, Guard guard) {
                                // Proceeds only when the dialog returns a guard; the state flag is
                                // not read, and the guard stored is the captured g rather than the
                                // callback's argument.
                                if(guard == null)
                                    return;
                                load(g, Numero);
                                firebase();
                                Intent mainIntent = new Intent(getApplicationContext(), home.class);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(mainIntent);
                                finish();
                            }
                        });
                    }else{
                        load(guard, Numero);
                        firebase();
                        Intent mainIntent = new Intent(getApplicationContext(), home.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(mainIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * A stored "iduser" marks an earlier session; this sends the id to /checklive and opens home
     * without waiting for the reply, so the reply is handled after navigation has already
     * happened.
     */
    public void checkStatusDevice(){
        try {
            String user = EngineUtility.getpreferences(getApplicationContext(), "iduser");
            if(!user.equals("null")){
                JSONObject obj = new JSONObject();
                try{
                    obj.accumulate("id",user);
                    String data = obj.toString();
                    EngineUtility.POST(EngineUtility.getpreferences(this, "servidor")+":"+ EngineUtility.getpreferences(this, "puerto")+ "/checklive", data, getApplicationContext(), new EngineUtility.response() {
                        @Override
                        public void PostResponse(String response) {
                            try{
                                JSONObject result = new JSONObject(response);

                                // A true "error" with a "mensaje" only shows that text; without
                                // one, the session is logged out, a notification that reopens this
                                // screen with the extra "Cierre" is posted, and the session is
                                // killed. A null, non-JSON or "error"-less reply is silently
                                // ignored.
                                if(result.getBoolean("error")){
                                    if(result.has("mensaje"))
                                        EngineUtility.showDialog(new Dialog(MainActivity.this),result.getString("mensaje"), false);
                                    else{
                                        EngineUtility.logout(getApplicationContext(), true);
                                        final Intent emptyIntent = new Intent(getApplicationContext(), MainActivity.class);
                                        emptyIntent.putExtra("message", "Cierre");
                                        showNotificationMessage(getApplicationContext(),getResources().getString(R.string.app_close), getResources().getString(R.string.app_close_to_exister), emptyIntent);
                                        EngineUtility.killSession(getApplicationContext(), true);
                                    }
                                }
                            }catch (Exception e){
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Runs whether or not the request could be built, so any stored id always leads to
                // home.
                Intent mainIntent = new Intent(getApplicationContext(), home.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                finish();
            }
        }catch (Exception e){
            Log.e("Log365", e.getMessage());
        }
    }

    /** MyFirebaseInstanceIDService tells when it has stored the token. */
    private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            displayFirebaseRegId();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so token broadcasts are only received while this
        // screen is in the foreground; a token stored while it is not is picked up by the
        // displayFirebaseRegId call in onCreate.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private String GetCode(){
        return login.getText().toString();
    }
    /**
     * Reloads the token from preferences and tries to upload it, so each start-up and each
     * registration broadcast triggers an upload attempt or, when no token is stored yet, the
     * notification-failure toast.
     */
    private void displayFirebaseRegId() {
        getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        regId = EngineUtility.getpreferences(this, "regId");
        firebase();
    }

    /**
     * Copies the chosen guard into the preferences that other screens read; "iduser" written here
     * is what checkStatusDevice finds on the next launch and what firebase sends. Location
     * availability is stored as the text "true" or "false".
     */
    public void load(Guard guard, String numero) {
        EngineUtility.putprefrences(getApplicationContext(), "telefono",    numero);
        EngineUtility.putprefrences(getApplicationContext(), "nombre",      guard.getNombre());
        EngineUtility.putprefrences(getApplicationContext(), "cuenta",      guard.getCuenta());
        EngineUtility.putprefrences(getApplicationContext(), "iduser",      guard.getId());
        EngineUtility.putprefrences(getApplicationContext(), "sms",         guard.getWebsms());
        EngineUtility.putprefrences(getApplicationContext(), "telf",        guard.getWebcall());
        EngineUtility.putprefrences(getApplicationContext(), "prefix",      "365_");
        EngineUtility.putprefrences(getApplicationContext(), "timeReport",  guard.getTime());
        EngineUtility.putprefrences(getApplicationContext(), "distancetracker",  guard.getDis_tracker());
        EngineUtility.putprefrences(getApplicationContext(), "defaultsendsms",  guard.getDefaulsms());
        EngineUtility.putprefrences(getApplicationContext(), "status",  guard.getStatus());
        EngineUtility.putprefrences(getApplicationContext(), "traccar",  guard.getTraccar());
        EngineUtility.putprefrences(getApplicationContext(), "status_tracker",  guard.getActtivo());
        EngineUtility.putprefrences(getApplicationContext(), "LocationEnable",  EngineUtility.isLocationEnabled(getApplicationContext())+"");
        Log.e("-Z-----",  EngineUtility.isLocationEnabled(getApplicationContext())+"");
    }

    /**
     * POSTs the user id and token to /firebasekey; the reply is only parsed to confirm it is JSON,
     * and nothing from it is kept.
     */
    public void firebase(){
        EngineUtility.getpreferences(getApplicationContext(), "iduser");
        if (!TextUtils.isEmpty(regId) && !regId.equals("null")) {
            JSONObject obj = new JSONObject();
            try{
                obj.accumulate("id",EngineUtility.getpreferences(getApplicationContext(), "iduser"));
                obj.accumulate("key",regId);
                String data = obj.toString();
                EngineUtility.POST(EngineUtility.getpreferences(getApplicationContext(), "servidor")+":"+ EngineUtility.getpreferences(getApplicationContext(), "puerto")+ "/firebasekey", data, getApplicationContext(), new EngineUtility.response() {
                    @Override
                    public void PostResponse(String response) {
                        try{
                            Log.e("FIREBASE---","SE actualizoooo");
                            new JSONObject(response);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            EngineUtility.Toast(getApplicationContext(),  EngineUtility.getString(this, R.string.notification_fail));
        }
    }
    private void showNotificationMessage(Context context, String title, String message, Intent intent) {
        notificationUtils = new notificationUtils(context);
        // NEW_TASK and CLEAR_TASK make a tap on the notification start this screen as the root of
        // a new task, removing screens left from the closed session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; if background location is still not granted after the
        // first batch, the dialog's yes() asks for it with code 2 on Android Q and later, and the
        // reply to code 2 matches no case, so nothing further happens.
        switch (requestCode) {
            case 1:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    new dialogFragment(this){
                        @Override
                        public void yes() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            EngineUtility.permission(MainActivity.this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 2);
                        }
                    };
                }
        }
    }

    private void permitsAndroid() {
        // Runtime permission requests and the status-bar tint only apply from Android M on; on
        // older versions nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary));
            Log.e("permitsAndroid", Build.VERSION.SDK_INT+ "");
            // The whole batch is sent under request code 1, which onRequestPermissionsResult uses
            // to decide whether to ask for background location next.
            EngineUtility.permission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }
}
