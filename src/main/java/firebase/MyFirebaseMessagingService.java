/*
 * Receives push messages. A notification part triggers a local "pushNotification" broadcast when
 * the app is in the foreground. A data part is dispatched on its "acc" field to start a round,
 * store settings, log out, switch debug logging, show a mass notification or refill the rounds.
 * Every recognised action except "changedRounds" returns early; "changedRounds" alone falls
 * through to fillRounds.fillRoundDb, and unknown actions return without doing anything.
 * resultIntent and notificationHelper are rebuilt for each message that uses them.
 */
package firebase;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvirio.alarmas.MainActivity;
import com.lorvirio.alarmas.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import norleLin.AdminRound;
import norleLin.fillRounds;

import logger.LogCat;

import notification.notificationUtils;

import org.json.JSONObject;

import utility.EngineUtility;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private notificationUtils notificationHelper;
    private Intent resultIntent ;


    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase is initialised before any message is handled.
        FirebaseApp.initializeApp(this);
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("onMessageReceived","----------------------------------------------");
        if(remoteMessage == null)
            return;
        Log.e("Log365", "From: "+remoteMessage.getFrom());
        Log.e("Log365", "Notification : "+ (remoteMessage.getNotification() != null));

        // A message can carry both parts, and then both handlers run.
        if (remoteMessage.getNotification() != null) {
            Log.e("Log365", "Notification Body: " + remoteMessage.getNotification().getBody());

            handleNotification(remoteMessage.getNotification().getBody());
        }
        if (remoteMessage.getData().size() > 0) {
            try {
                // The data map becomes a JSONObject of string values; any failure in parsing or
                // handling is only logged.
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleDataMessage(json,remoteMessage);
            } catch (Exception e) {
                Log.e("Log365", "Exception:"+"actual " + e.getMessage());
            }
        }
    }

    private void handleNotification(String message) {
        // In the background this method does nothing.
        if(!notificationUtils.isAppIsInBackground(getApplicationContext())){
            // app in foreground: notify it locally
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("start","iniciado");
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        }


    }
    /**
     * If the payload has a "data" field holding JSON text, that nested object is used; otherwise
     * the payload itself, e.g. {"data":"{\"acc\":\"pref\"}"} gives {"acc":"pref"}, while
     * {"acc":"pref"} is returned unchanged.
     */
    private JSONObject getData(JSONObject json){
        try {
            return new JSONObject(json.getString("data"));
        } catch (Exception e) {
            return  json;
        }
    }
    private void handleDataMessage(JSONObject json, final RemoteMessage message) {
        try {
            Log.e("handleDataMessage","handleDataMessage");
            JSONObject data = getData(json);

            Log.e("Firebase",data.toString());
            // A payload without "acc" throws here and ends in the catch block, which logs and
            // returns.
            if (data.getString("acc").equals("notification")) {
                /** get data */
                    String title    =data.getString("title");
                    final String sms      =data.getString("message");
                    // getInt also accepts a numeric string, which is how data values arrive.
                    final int inforonda = data.getInt("inforonda");
                    // RoundInit runs only after InitRound signals ready, with the round number as
                    // text and the message.
                    AdminRound.InitRound(getApplicationContext(),inforonda, new EngineUtility.await() {
                        @Override
                        public void ready() {
                            AdminRound.RoundInit(getApplicationContext(),"" + inforonda, sms);
                        }
                    });
                    return;
            }else  if (data.getString("acc").equals("pref")) {
                EngineUtility.putprefrences(getApplicationContext(),"sms",data.getString("sms"));
                EngineUtility.putprefrences(getApplicationContext(),"telf",data.getString("telf"));
                EngineUtility.putprefrences(getApplicationContext(),"timeReport",data.getString("tracker"));
                EngineUtility.putprefrences(getApplicationContext(),"distancetracker",data.getString("distancetracker"));
                EngineUtility.putprefrences(getApplicationContext(),"defaultsendsms",data.getString("defaultsendsms"));
                // The old status is read before it is overwritten so that a change can be
                // detected.
                String oldpreferences  = EngineUtility.getpreferences(getApplicationContext(), "status");
                EngineUtility.putprefrences(getApplicationContext(),"status",data.getString("status"));
                EngineUtility.putprefrences(getApplicationContext(),"zonahoraria",data.getString("timezone"));
                EngineUtility.putprefrences(getApplicationContext(),"status_tracker",data.getString("activo"));
                // MainActivity is restarted in a cleared task only when the status value changed;
                // the "CHANGED_TRACKER" broadcast below is sent either way.
                if(!oldpreferences.equals(EngineUtility.getpreferences(getApplicationContext(), "status")) ){
                    Intent i = new Intent(this, com.lorvirio.alarmas.MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CHANGED_TRACKER"));
                return;
            } else if (data.getString("acc").equals("logout")) {
                /** close app like logout */
                EngineUtility.logout(getApplication(),notificationUtils.isAppIsInBackground(getApplicationContext()));
                if(notificationUtils.isAppIsInBackground(getApplicationContext())){
                    resultIntent = new Intent(getApplicationContext(), com.lorvirio.alarmas.MainActivity.class);
                    resultIntent.putExtra("message","Cierre");
                    showNotificationMessage(getApplicationContext(), getResources().getString(R.string.app_close), getResources().getString(R.string.app_close_to_register), resultIntent);
                    EngineUtility.killSession(getApplicationContext(),false);
                }else{
                    resultIntent = new Intent(getApplicationContext(), com.lorvirio.alarmas.MainActivity.class);
                    resultIntent.putExtra("message","Cierre");
                    showNotificationMessage(getApplicationContext(), getResources().getString(R.string.app_close), getResources().getString(R.string.app_close_to_register), resultIntent);
                    EngineUtility.killSession(getApplicationContext(),true);
                    System.exit(1);
                }
                return;
            }else if (data.getString("acc").equals("logout_remote")) {
                /** close app like logout */
                if(notificationUtils.isAppIsInBackground(getApplicationContext())){
                    resultIntent = new Intent(getApplicationContext(), com.lorvirio.alarmas.MainActivity.class);
                    resultIntent.putExtra("message","Cierre");
                    showNotificationMessage(getApplicationContext(), getResources().getString(R.string.app_close), getResources().getString(R.string.app_close_remote), resultIntent);
                    EngineUtility.logout(getApplicationContext(),false);
                }else{
                    resultIntent = new Intent(getApplicationContext(), com.lorvirio.alarmas.MainActivity.class);
                    resultIntent.putExtra("message","Cierre");
                    showNotificationMessage(getApplicationContext(), getResources().getString(R.string.app_close), getResources().getString(R.string.app_close_remote), resultIntent);
                    EngineUtility.logout(getApplicationContext(),true);
                }
                return;

            }else if (data.getString("acc").equals("debug")) {

                /** debug log */
                Log.e("status", "" + getStatusLogger( getApplicationContext()));
                // When status is true, LogCat is started if the "statuslog" preference is not "1",
                // or if it is "1" but LogCat.ProcessLog is null; when false, logging is stopped
                // only if "statuslog" is "1".
                if(data.getBoolean("status")){
                    if(!getStatusLogger( getApplicationContext()))startService( new Intent(getApplicationContext(), LogCat.class));
                    else if(LogCat.ProcessLog==null) startService( new Intent(getApplicationContext(), LogCat.class));
                }else
                if(getStatusLogger( getApplicationContext())) LogCat.stopLog(getApplicationContext());
                return;
            } else if (data.getString("acc").equals("massiveNotification")) {
                /** mass notification */
                resultIntent = new Intent(getApplicationContext(), com.lorvirio.alarmas.MainActivity.class);
                resultIntent.putExtra("message","Cierre");
                // The body text is taken from the message's notification part, not from the data
                // fields.
                showNotificationMessage(getApplicationContext(), "Notification", message.getNotification().getBody(), resultIntent);
                return;
            } else if (!data.getString("acc").equals("changedRounds")) {
                return;
            }
        } catch (Exception e) {
            Log.e("-error",""+e.getStackTrace()[0]);
            e.printStackTrace();
            return;
        }

        try{
         // Errors while refilling the rounds are ignored.
         fillRounds.fillRoundDb(getApplicationContext(),null);
        } catch (Exception e) {

        }
    }

    /**
     * Showing notification with text only
     * */
    private void showNotificationMessage(Context context, String title, String message, Intent intent) {
        notificationHelper = new notificationUtils(context);
        // addFlags keeps any flags the intent already has and adds NEW_TASK and CLEAR_TOP.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationHelper.showNotificationMessage(title, message, intent);
    }
    /**
     * Showing notification with text and image
     * */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, Intent intent, String imageUrl) {
        notificationHelper = new notificationUtils(context);
        // setFlags replaces the intent's flags with NEW_TASK and CLEAR_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationMessage(title, message, intent, imageUrl);
    }

    /**
     * Only the preference text "1" counts as on; null or any other text gives false.
     */
    private Boolean getStatusLogger(Context context){
        String value  =  EngineUtility.getpreferences(context, "statuslog");
        if(value==null) return  false ;
        return value.equals("1") ? true:false;
    }

}
