/*
 * Sends one event to the guard's traccar URL taken from the preferences. doInBackground builds a
 * requestBasic off the main thread from the task's string params and the given position, or the
 * last known one if none was given. onPostExecute passes it to send, which posts it and, depending
 * on the reply, either stores the data as delivered or queues the whole request for resending, and
 * then calls the caller's callback. send and lastPosition are shared with requestCache.
 */
package request;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import buffer.managerBuffer;

import models.Position;
import models.requestBasic;

import org.json.JSONException;
import org.json.JSONObject;

import services.PositionProvider;

import utility.EngineUtility;

/**
 * Envia un evento (params: accion, data, subdata) con la posicion dada o la ultima conocida al
 * servidor traccar del guardia, y lo registra en el historial o en la cola de reenvio.
 */
public class RequestAsync extends AsyncTask<String, Void, requestBasic> {
    private Context context;
    private EngineUtility.response response;
    private Position position;

    public RequestAsync(Context context, EngineUtility.response response) {
        this(context, response, null);
    }

    public RequestAsync(Context context, EngineUtility.response response, Position position) {
        this.context = context;
        this.response = response;
        this.position = position;
    }

    @Override
    protected requestBasic doInBackground(String... split) {
        return new requestBasic(context, position != null ? position : lastPosition(context), split);
    }

    @Override
    protected void onPostExecute(final requestBasic basic) {
        send(context, basic, response);
    }

    static Position lastPosition(Context context) {
        Location location = PositionProvider.getloc();
        double battery = EngineUtility.getBatteryLevel(context);
        // Without a live fix this falls back to the coordinates stored in preferences, which are
        // 0.0 when none were saved.
        return location != null ? new Position(location, battery) : new Position(context, battery);
    }

    static void send(final Context context, final requestBasic basic, final EngineUtility.response response) {
        try {
            EngineUtility.POST(EngineUtility.getpreferences(context, "traccar"), basic.jsonToString(), context, new EngineUtility.response() {
                @Override
                public void PostResponse(String result) {
                    // Any reply other than a JSON object with error set to false queues the
                    // request, and that includes "not_work".
                    if (ResponceBool(result)) {
                        managerBuffer.saveGood(context, basic.getData());
                    } else {
                        managerBuffer.saveRequestBasic(context, basic);
                    }
                    response.PostResponse(result);
                }
            });
        } catch (JSONException e) {
            // If the body is not valid JSON, nothing is sent and the callback is never called.
            Log.e("RequestAsync", e.getMessage());
        }
    }

    public static boolean ResponceBool(String response) {
        try {
            JSONObject json = new JSONObject(response);
            return json.has("error") && !json.getBoolean("error");
        } catch (Exception e) {
            return false;
        }
    }
}
