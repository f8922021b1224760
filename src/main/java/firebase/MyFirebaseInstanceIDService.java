/*
 * Initialises Firebase when the service is created and asks for the messaging token. On success it
 * toasts the token, posts it with the stored user id to the server, saves it under "regId", logs
 * it and sends a local "registrationComplete" broadcast carrying it. On failure the completion
 * listener logs the error and returns, and the failure listener toasts the exception's message.
 * onBind returns null, so clients cannot bind to the service.
 */
package firebase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import utility.EngineUtility;

public class MyFirebaseInstanceIDService extends Service {
    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    /**
     * Filled by the completion listener; it stays null until a token request succeeds.
     */
    String token=null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        Log.e("MyFirebase", TAG );
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure nothing is stored, sent or broadcast; the separate failure
                        // listener adds the toast.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        token = task.getResult();
                        if(token==null) EngineUtility.Toast(getApplicationContext(),"TOKEN actualizado NULLL");
                        if(token!=null) EngineUtility.Toast(getApplicationContext(),token);

                        // The token is posted to the server and saved before the local broadcast
                        // goes out.
                        storeRegIdInPref(token);
                        sendRegistrationToServer(token);

                        // Notify local listeners that registration has completed.
                        Intent registrationComplete = new Intent("registrationComplete");
                        registrationComplete.putExtra("token", token);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        EngineUtility.Toast(getApplicationContext(),e.getMessage());
                    }
                });
    }

    /**
     * Only logs the token; the actual upload happens in firebase, called from storeRegIdInPref.
     */
    private void sendRegistrationToServer(String token) {
        Log.e("Log365", "sendRegistrationToServer: " + token);
    }
    /**
     * The POST is started before the preference is written, so the upload does not wait on the
     * stored value.
     */
    private void storeRegIdInPref(String token) {
        firebase(token);
        EngineUtility.putprefrences(getApplicationContext(),"regId",token);

    }

    public void firebase(final String token) {
        // Runs only when the "iduser" preference is not the literal text "null".
        if(!EngineUtility.getpreferences(getApplicationContext(),"iduser").equals("null")){
            JSONObject jsonObject = new JSONObject();
            try {
                // accumulate on a fresh object just sets each key, giving a body of the form
                // {"id": user id, "key": token}.
                jsonObject.accumulate("id", EngineUtility.getpreferences(getApplicationContext(),"iduser"));
                jsonObject.accumulate("key", token);
                String json = jsonObject.toString();
                // The URL is the "servidor" preference, a colon, the "puerto" preference and
                // "/firebasekey", e.g. values S and P give "S:P/firebasekey".
                EngineUtility.POST(EngineUtility.getpreferences(getApplicationContext(),"servidor") + ":" +EngineUtility.getpreferences(getApplicationContext(),"puerto")+"/firebasekey", json, getApplicationContext(), new EngineUtility.response() {
                    @Override
                    public void PostResponse(String jsonresponse) {
                        try {
                            JSONObject resp = new JSONObject(jsonresponse);
                            // A response that is not JSON or has no boolean "error" field only
                            // prints a stack trace.
                            resp.getBoolean("error");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
