/*
 * Passes each broadcast it receives to the response given at construction; when built with the
 * no-argument constructor it has none and ignores broadcasts.
 */
package utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReciver extends BroadcastReceiver {

    public ScreenReciver(response myResponse) {

        this.myResponse = myResponse;
        Log.e("ScreenReciver","init register");
    }

    public ScreenReciver() {

    }

    response  myResponse;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(myResponse!=null) {
            myResponse.onReceive(context,intent);
        }
    }
}
