/*
 * Posts notifications on the Log365Push channel and plays the tone chosen in the preferences. Both
 * showNotificationMessage variants build a NotificationCompat builder with a style and hand it to
 * show. show creates the channel on Android O and later, sets title, text, tone and tap intent,
 * and posts the notification. The image variant downloads its bitmap first and falls back to the
 * text-only variant if that fails. isAppIsInBackground looks for a foreground process that lists
 * this package.
 */
package notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lorvirio.alarmas.R;

import java.net.URL;
import java.util.List;

import utility.EngineUtility;
import utility.preference;

/**
 * Notificaciones de la aplicacion y el tono elegido en las preferencias.
 */
public class notificationUtils {
    private static final String CHANNEL = "Log365Push";
    private Context mContext;

    public notificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, Intent intent) {
        show(new NotificationCompat.Builder(mContext, CHANNEL).setStyle(new NotificationCompat.BigTextStyle().bigText(message)), title, message, intent);
    }

    public void showNotificationMessage(String title, String message, Intent intent, String imageUrl) {
        Bitmap image = null;
        try {
            // The download runs on the calling thread. Any failure is caught, including the
            // exception thrown for network access on the main thread, and leads to the text-only
            // notification.
            image = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
        } catch (Exception e) {
            Log.e("Log365", "imagen " + e);
        }
        if (image == null) {
            showNotificationMessage(title, message, intent);
        } else {
            show(new NotificationCompat.Builder(mContext, CHANNEL).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image)), title, message, intent);
        }
    }

    private void show(NotificationCompat.Builder builder, String title, String message, Intent intent) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves its importance and sound as first set,
            // so repeating this call on every post does no harm.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, EngineUtility.getString(mContext, R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(getTone(mContext))
                .setContentIntent(EngineUtility.createPendingIntent(mContext, intent));
        // Using the current time as the id keeps each notification separate instead of replacing
        // the previous one. The cast keeps only the low 32 bits.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    public void playNotificationSound() {
        RingtoneManager.getRingtone(mContext, getTone(mContext)).play();
    }

    /** El tono de res/raw que nombra la preferencia "tone". */
    private static Uri getTone(Context context) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + preference.getTone(context));
    }

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only importance FOREGROUND counts, so a process that is visible but not in the
                // foreground is reported as background. A null process list also gives true.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) return false;
                    }
                }
            }
        }
        return true;
    }
}
