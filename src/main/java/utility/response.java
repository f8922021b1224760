/*
 * Receives each broadcast that ScreenReciver forwards, along with its context and intent.
 */
package utility;

import android.content.Context;
import android.content.Intent;

public interface response {
    public void onReceive(Context context, Intent intent);
}
