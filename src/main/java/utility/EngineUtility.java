/*
 * Collects static helpers used across the app. Settings are strings in the default
 * SharedPreferences, read with getpreferences and written with putprefrences. POST sends JSON and
 * returns the reply to a callback. The dialog helpers fill a given Dialog with a layout and show
 * it, and other helpers read device state or build notifications and intents. logout clears the
 * guard's keys and local tables before killSession stops the services and closes the screens.
 * fileUri and the network callback are static state shared between calls.
 */
package utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvirio.alarmas.MainActivity;
import com.lorvirio.alarmas.R;
import com.lorvirio.alarmas.home;

import connect.statusConex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import managerDB.managerDb;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import request.RequestAsync;

import services.PanicButton;
import services.PositionProvider;
import services.ServiceDataTemp;

/**
 * Utilidades estaticas de la aplicacion: preferencias, peticiones al servidor, dialogos,
 * estado del dispositivo y cierre de sesion.
 */
public class EngineUtility {
    /**
     * Set by ShowDialog just before launching the camera, so the handler for result 100 can find
     * the photo here. Each new request overwrites it.
     */
    public static Uri fileUri;
    private static boolean bandera;
    /**
     * Kept so that deviceOther registers the network callback only once per process.
     */
    private static ConnectivityManager.NetworkCallback conexion;
    /** Preferencias del guardia que se borran al cerrar la sesion. */
    private static final String[] guardKeys = {"telefono", "nombre", "cuenta", "iduser", "sms", "telf", "prefix",
            "timeReport", "distancetracker", "defaultsendsms", "status", "traccar", "status_tracker",
            "LocationEnable", "zonahoraria", "RoundActive", "qr", "end"};

    /**
     * Callback for POST and RequestAsync. It receives the reply body or "not_work".
     */
    public interface response {
        void PostResponse(String response);
    }

    public interface await {
        void ready();
    }

    /**
     * Used by requestCache: PostResponse gets a server reply, and cacheResponse gets local task
     * cursors, either of which may be null.
     */
    public interface responseCache {
        void PostResponse(String response);

        void cacheResponse(Cursor cs, Cursor cs2);
    }

    /** Una clave que no existe se lee como el texto "null". */
    public static String getpreferences(Context context, String key) {
        // Every value is stored as text, so numbers must be parsed by the caller.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "null");
    }

    public static void putprefrences(Context context, String key, String value) {
        // apply writes asynchronously: later reads in this process see the value at once, but it
        // may reach disk afterwards.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static void Toast(final Context context, final String text) {
        // Posting to the main looper lets this be called from background threads, where a toast
        // cannot be shown directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Envia el json por POST en segundo plano y entrega el texto de la respuesta en el hilo de la
     * interfaz; "not_work" cuando el servidor no se alcanza. Una url sin esquema lleva delante la
     * preferencia "http". El cuerpo debe ser un objeto json.
     */
    public static void POST(String url, String json, Context context, final response response) throws JSONException {
        // Parsing here means a body that is not a JSON object throws JSONException to the caller
        // before any request starts.
        final String body = new JSONObject(json).toString();
        final String address = url.startsWith("http://") || url.startsWith("https://") ? url : getpreferences(context, "http") + "://" + url;
        new Asyncronizer(true) {
            @Override
            protected String Firts() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(15000);
                    // The connection waits at most 15 s and each read at most 30 s; a timeout on
                    // either ends in "not_work".
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // A status of 400 or above reads the error stream, so the caller gets the
                    // server's error body. Only exceptions, such as timeouts or unreachable hosts,
                    // produce "not_work".
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String result = IOUtils.toString(in, "UTF-8");
                    connection.disconnect();
                    return result;
                } catch (Exception e) {
                    Log.e("Log365", "POST " + address + " " + e);
                    return "not_work";
                }
            }

            @Override
            protected void Second(String respuesta) {
                response.PostResponse(respuesta);
            }
        };
    }

    /**
     * Reuses the one-button message layout, and the OK button only dismisses. The dialog must be
     * fresh, because requestWindowFeature fails once content has been set.
     */
    public static void showDialog(final Dialog dialog, String message, boolean cancelable) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        dialog.setContentView(R.layout.dialog);
        ((TextView) dialog.findViewById(R.id.texto)).setText(message);
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showDialog(Activity activity, Dialog dialog, String message, boolean cancelable) {
        // Showing a window on an activity that is finishing fails, so the dialog is skipped in
        // that case.
        if (!activity.isFinishing()) {
            showDialog(dialog, message, cancelable);
        }
    }

    public static void showdescrip(Activity activity, String descripcion) {
        // Each call uses a new Dialog, and it is always cancelable.
        showDialog(activity, new Dialog(activity), descripcion, true);
    }

    /**
     * Pregunta si se toma una foto y abre la camara para el resultado 100, con la foto en fileUri.
     */
    public static void ShowDialog(final Activity activity, final Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogtemp);
        ((TextView) dialog.findViewById(R.id.tiempo)).setText(getString(activity, R.string.question_image));
        ((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel is used here instead of dismiss, so any cancel listener set on the dialog
                // also runs.
                dialog.cancel();
            }
        });
        ((Button) dialog.findViewById(R.id.ok)).setText(getString(activity, R.string.positivo));
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The photo goes in the app's own pictures folder, named by the current time.
                // getUriForFile succeeds only if a provider with the <package>.provider authority
                // covers that folder.
                File foto = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
                fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", foto);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // Granting write permission on the content URI lets the camera app save into the
                // file.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, 100);
            }
        });
        dialog.show();
    }

    /** type 2 un video, 3 un audio. */
    public static Uri getOutputMediaFileUri(int type) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/Log365Guard/media");
        folder.mkdirs();
        // Names use the time to the second, such as AUD_<stamp>.m4a for type 3. Any type other
        // than 3 gives a .mp4 video name.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return Uri.fromFile(new File(folder, type == 3 ? "AUD_" + stamp + ".m4a" : "VID_" + stamp + ".mp4"));
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(format, quality, stream);
        // Base64.DEFAULT inserts a line break every 76 characters.
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    public static boolean isCallActive(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getMode() == AudioManager.MODE_IN_CALL;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static double getBatteryLevel(Context context) {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without listening for more.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return 0;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Example: level 45 with scale 50 gives 90.0. A missing level reads as 0, which gives 0.0.
        return level * 100.0 / scale;
    }

    public static boolean validDeviceNfc(Context context) {
        // A null adapter means the device has no NFC hardware. A disabled adapter still counts as
        // present.
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static String getNameDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** Pide los permisos que aun no se tienen. */
    public static void permission(Activity activity, String[] permissions, int code) {
        ArrayList<String> faltan = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions are requested. When all are granted, nothing is requested,
            // so no result callback arrives.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                faltan.add(permission);
            }
        }
        if (faltan.size() > 0) {
            ActivityCompat.requestPermissions(activity, faltan.toArray(new String[0]), code);
        }
    }

    public static PendingIntent createPendingIntent(Context context, Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must declare its mutability, and mutable is chosen here.
        // Request code 0 with FLAG_UPDATE_CURRENT makes matching intents share one PendingIntent,
        // with the newest extras winning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getActivity(context, 0, intent, flags);
    }

    /** Deja el servicio en primer plano con una notificacion fija. */
    public static void notification(Service service, Context context) {
        String channel = "Log365";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Low importance keeps the persistent notification from making sound.
            manager.createNotificationChannel(new NotificationChannel(channel, getString(context, R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(context, R.string.app_name))
                .setContentText(getString(context, R.string.run))
                .setOngoing(true)
                .setContentIntent(createPendingIntent(context, new Intent(context, home.class)))
                .build();
        // Id 365 identifies this ongoing notification. Calling again with the same id updates it
        // instead of adding another.
        service.startForeground(365, notification);
    }

    public static void sendEvent(Context context, String event) {
        // An empty string is sent as the third param when no point applies.
        sendEvent(context, event, "");
    }

    public static void sendEvent(Context context, final String event, String point) {
        // The reply is only logged. If the server does not confirm the event, RequestAsync.send
        // still queues it for resending.
        new RequestAsync(context, new response() {
            @Override
            public void PostResponse(String response) {
                Log.e("sendEvent", event + " " + response);
            }
        }).execute("action/event", event, point);
    }

    /** Datos del QR de acceso: servidor, puerto y las credenciales que escribe AESUtils.encrypt. */
    public static JSONObject getInfoServer(JSONObject json, Context context) throws JSONException {
        JSONObject info = new JSONObject();
        // If server, port, login or pass is missing, getString throws JSONException.
        info.put("server", json.getString("server"));
        info.put("port", json.getString("port"));
        info.put("login", AESUtils.decrypt(json.getString("login")));
        info.put("pass", AESUtils.decrypt(json.getString("pass")));
        return info;
    }

    /** Informa cada cambio de la conexion a statusConex, que despierta el reenvio de la cola. */
    public static void deviceOther(Context context) {
        // Only the first call registers the callback; later calls do nothing, whatever context
        // they pass.
        if (conexion != null) return;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        conexion = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                statusConex.setConnexionStatus(true);
            }

            @Override
            public void onLost(Network network) {
                statusConex.setConnexionStatus(false);
            }
        };
        // registerDefaultNetworkCallback needs API 24 and the ACCESS_NETWORK_STATE permission.
        manager.registerDefaultNetworkCallback(conexion);
    }

    /** Termina la sesion en este dispositivo: datos del guardia, rondas y servicios. */
    public static void logout(Context context, boolean open) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Server settings such as servidor, puerto and http are not in guardKeys, so they survive
        // logout.
        for (String key : guardKeys) {
            editor.remove(key);
        }
        editor.apply();
        // The local round and temporary data are cleared before the services stop and the login
        // screen opens.
        managerDb.resetRound(context);
        managerDb.resetDataTemp(context);
        killSession(context, open);
    }

    /** Detiene los servicios y cierra las pantallas; con true abre el inicio de sesion. */
    public static void killSession(Context context, boolean open) {
        context.stopService(new Intent(context, PositionProvider.class));
        context.stopService(new Intent(context, PanicButton.class));
        context.stopService(new Intent(context, ServiceDataTemp.class));
        // Only receivers registered in this process for the local "killSession" action receive
        // this broadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("killSession"));
        if (open) {
            Intent login = new Intent(context, MainActivity.class);
            // NEW_TASK allows starting the screen from a non-activity context such as a service,
            // and CLEAR_TASK removes the old screens from the back stack.
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(login);
        }
    }

    public static void SetBAndera(boolean valor) {
        bandera = valor;
    }

    public static Bitmap Resize(Bitmap bitmap) {
        // Scales to 64 by 64 pixels whatever the aspect ratio, without filtering.
        return Bitmap.createScaledBitmap(bitmap, 64, 64, false);
    }

    /** Marcador con el numero de orden del punto. */
    public static Bitmap getMarkerBitmapFromView(Context context, String orden) {
        View marker = LayoutInflater.from(context).inflate(R.layout.marker, null);
        ((TextView) marker.findViewById(R.id.orden)).setText(orden);
        // The inflated view is not attached to a window, so it must be measured and laid out by
        // hand before drawing. UNSPECIFIED lets it take its natural size.
        marker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        // ARGB_8888 keeps an alpha channel, so pixels the view does not paint stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        marker.draw(new Canvas(bitmap));
        return bitmap;
    }
}
