/*
 * Background service that sends a panic alert when the screen is turned on or off the number of
 * times MultiClickEvent is configured for, unless a call is in progress. onCreate first prepares a
 * fresh counter, then registers a ScreenReciver for screen and locked-boot broadcasts. Each screen
 * event that passes the call check records a click timestamp. Once the counter reports activation,
 * the service posts the panic request, vibrates for one second and starts a new counter. The
 * service is not bound, so onBind returns null.
 */
package services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvirio.alarmas.R;

import request.RequestAsync;

import utility.EngineUtility;
import utility.MultiClickEvent;
import utility.ScreenReciver;
import utility.preference;
import utility.response;

public class PanicButton extends Service {
    MultiClickEvent multiClickEvent;
    preference preferent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the receiver is registered, so multiClickEvent is never null when the
        // first broadcast arrives.
        resetEvent();


        ScreenReciver reciver = new ScreenReciver(new response() {
            @Override
            public void onReceive(Context con, Intent intent) {

                if (intent != null) {
                    // ACTION_LOCKED_BOOT_COMPLETED also passes the filter, but only screen-on and
                    // screen-off actions count here. Both count as clicks. While the audio mode is
                    // MODE_IN_CALL, every event is ignored.
                    if(!isCallActive(con) && (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_SCREEN_OFF))) {

                        multiClickEvent.registerClick(System.currentTimeMillis());

                        if (multiClickEvent.isActivated()) {

                            onActivation(con);
                            // Replacing the counter after activation makes the next alert need a
                            // full new series of clicks, instead of firing again on the very next
                            // event.
                            resetEvent();
                        }
                    }

                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        registerReceiver(reciver,filter);

        LocalBroadcastManager.getInstance(PanicButton.this).registerReceiver(reciver, new IntentFilter());

    }

    protected void onActivation(Context con) {
        activateAlert(con);
        vibrate(1000);
    }

    void activateAlert(Context con)
    {
        // The request runs on the thread-pool executor. A toast appears only when
        // RequestAsync.ResponceBool accepts the result, so a failed send gives no feedback.
        RequestAsync asyn=new RequestAsync(getApplicationContext(), result -> {
            if (RequestAsync.ResponceBool(result)) {
                EngineUtility.Toast(getApplicationContext(), EngineUtility.getString(con, R.string.send));
            }
        });
        asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"action/panic","panic");
    }

    protected void resetEvent() {
        multiClickEvent = new MultiClickEvent();
        preferent = new preference(getApplicationContext());
        // Called both from onCreate and after each activation, so every new counter gets the same
        // setting of 2.
        multiClickEvent.setCantidad(2);
    }

    private boolean isCallActive(Context context){
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only MODE_IN_CALL counts as a call. Other audio modes let clicks through.
        return manager.getMode() == AudioManager.MODE_IN_CALL;
    }

    public void vibrate(int duration) {
        Vibrator vibs = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds, so the 1000 passed by onActivation is one second.
        vibs.vibrate(duration);
    }
}
