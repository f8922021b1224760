/*
 * Sends a tracker position to the server on a background thread, dropping positions where the
 * latitude or the longitude is exactly zero.
 */
package connect;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvirio.alarmas.R;

import models.Position;

import request.RequestAsync;

import utility.EngineUtility;

public class serviceControl {
    /**
     * Each call starts a new thread, which launches a RequestAsync on the AsyncTask thread pool
     * with "action/tracker" and "tracker"; a successful response is only logged.
     */
    public static void setPosition(final  Context context ,final Position position){


            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Either coordinate at zero skips the send, e.g. latitude 0 and longitude 12.5
                    // is dropped.
                    if(position.getLatitude()!=0 && position.getLongitude()!=0)
                    try {
                        RequestAsync Request = new RequestAsync(context, new EngineUtility.response() {
                            @Override
                            public void PostResponse(String jsonresponse) {
                             if( RequestAsync.ResponceBool(jsonresponse))
                                 Log.e("Tracker", EngineUtility.getString(context, R.string.send));
                            }
                        }, position);

                        Request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"action/tracker", "tracker"});

                    } catch (Exception e) {
                        // Errors while creating or launching the request are logged and printed,
                        // and nothing is retried.
                        Log.e("->erroe on Post", e + "");
                        e.printStackTrace();
                    }
                }
            }).start();



    }
}
