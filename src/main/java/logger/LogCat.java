/*
 * Captures error-level logcat output into a text file on external storage while the service runs,
 * then uploads it as a multipart POST to a server address read from preferences. onCreate starts
 * capture through initLogCat and posts a notification. stopLog kills the capture process, sets
 * statuslog to "0" and calls sendLog. On success sendLog clears the shared static process and file
 * and stops the service. stopLog does nothing unless initLogCat has set ProcessLog.
 */
package logger;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import utility.Asyncronizer;
import utility.EngineUtility;

public class LogCat extends Service {

	/**
	 * Static so the static stopLog can reach the process the service instance started; null means
	 * no capture is running.
	 */
	public static Process ProcessLog;

	private static File file;
	/**
	 * Minute precision, so two starts within the same minute produce the same file name.
	 */
	private static final SimpleDateFormat SFName = new SimpleDateFormat(
			"dd-MM-yyyy-HH-mm");

	@Override
	public void onCreate() {

		super.onCreate();

		initLogCat(getApplicationContext());
		EngineUtility.notification(this, this);

	}

	public static void stopLog(Context context) {
		if (ProcessLog != null) {

			ProcessLog.destroy();
			EngineUtility.putprefrences(context, "statuslog", "0");
			String servidor = EngineUtility.getpreferences(context, "servidor");
			String puerto = EngineUtility.getpreferences(context, "puerto");
			String iduser = EngineUtility.getpreferences(context, "iduser");
			String http = EngineUtility.getpreferences(context, "http");
			sendLog(http + "://" + servidor + ":" + puerto + "/Logger",
					iduser, context);

		}
	}

	public static void sendLog(final String upLoadServerUri,
							   final String idUser, final Context context) {
		new Asyncronizer(false) {

			@Override
			protected String Firts() {

				try {
					Log.e("url", upLoadServerUri);
					MultipartUtilityV2 multipart = new MultipartUtilityV2(
							upLoadServerUri);
					multipart.addFilePart("uploaded_file", file);
					multipart.addFormField("iduser", idUser);

					multipart.finish();
					return "ok";
				} catch (IOException e) {
					Log.e("IOException", "No se pudo enviar esperando 30Seg");
					Log.e("IOException", "ERROR AL POST");
					Log.e("IOException", e.getMessage());
					// On failure the worker sleeps 30 seconds and calls sendLog again, which
					// starts a new Asyncronizer; this attempt returns null, so only the attempt
					// that succeeds stops the service.
					waitTime();
					sendLog(upLoadServerUri, idUser,context);

				}
				return null;
			}

			@Override
			protected void Second(String result) {
				// A null result comes from a failed attempt and leaves the state in place for the
				// retry.
				if (result != null) {
					ProcessLog = null;
					file = null;
					context.stopService(new Intent(context,LogCat.class));
				}

			}
		};
	}

	public static void waitTime() {
		try {
			Thread.sleep(30000);
		} catch (InterruptedException ie) {
		}
	}

	public void initLogCat(Context context) {

		if (isExternalStorageWritable()) {

			Log.e("initLogCat", "Iniciado");
			EngineUtility.putprefrences(context, "statuslog", "1");

			File Folder = new File(Environment.getExternalStorageDirectory()
					+ "/Log365Guard");

			File LogFolder = new File(Folder + "/log");

			// Spaces become underscores for the file name, e.g. "Night Guard" gives "Night_Guard".
			String nombreguard = EngineUtility.getpreferences(context, "nombre")
					.replaceAll(" ", "_");
			file = new File(LogFolder, nombreguard.trim() + SFName.format(new Date()) + ".txt");

			// Both folders must exist before logcat can write to the file.
			if (!Folder.exists())
				Folder.mkdir();
			if (!LogFolder.exists())
				LogFolder.mkdir();

			try {
				ProcessLog = Runtime.getRuntime().exec(
						"logcat -f " + file + " *:E com.lorvirio.alarmas:E Log365:E");
				Log.e("Log365", "Logger iniciado");

			} catch (IOException e1) {
				e1.printStackTrace();
				// Resets the flag set above, since no capture process was started.
				EngineUtility.putprefrences(context, "statuslog", "0");

			}

		} else {
			isExternalStorageReadable();
		}

	}

	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	private void stopForeground(Service service) {

		service.stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
