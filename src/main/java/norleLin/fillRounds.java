/*
 * Downloads the client's rounds, points and tasks from the configured server and rewrites the
 * local tables from the response. fillRoundDb posts the user id. On a successful reply it clears
 * the round data, fills Rounds, Points and Tasks in that order, and then signals the optional
 * await. Each table is read from the JSON array stored under the matching key.
 */
package norleLin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import managerDB.managerDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import request.RequestAsync;

import utility.EngineUtility;

@SuppressWarnings("Convert2Diamond")
public class fillRounds {

    /**
     * Keys of the response arrays, also used as the switch labels in fillTable.
     */
    final private static String rounds = "Rounds";
    final private static String points = "Points";
    final private static String tasks = "Tasks";


    /**
     * Sends nothing while RoundActive holds a round id, so stored data is not replaced during a
     * round. Otherwise it posts {"id_cliente": iduser} to servidor:puerto/getDataBase. awaits is
     * called only after a successful fill; after a failed reply, or when a round is active, it is
     * not called.
     */
    public static void fillRoundDb(final Context context, final EngineUtility.await awaits) throws Exception {
        if (EngineUtility.getpreferences(context, "RoundActive").equals("null")) {
            final String serv = EngineUtility.getpreferences(context, "servidor");
            final String port = EngineUtility.getpreferences(context, "puerto");
            String baseURL = serv + ":" + port + "/getDataBase";
            String userId = EngineUtility.getpreferences(context, "iduser");
            JSONObject myData = new JSONObject();
            myData.accumulate("id_cliente", userId);
            EngineUtility.POST(baseURL, myData.toString(), context, new EngineUtility.response() {
                @Override
                public void PostResponse(String responce) {
                    Log.e("getDataBase->",responce);
                    // Tables are cleared only after the server reports success, so a failed reply
                    // leaves the old data in place.
                    if (RequestAsync.ResponceBool(responce)) {
                          managerDb.resetRoundFill(context);
                          fillTable(context, responce, rounds);
                          fillTable(context, responce, points);
                          fillTable(context, responce, tasks);
                        if (awaits != null) awaits.ready();
                    }
                }
            });
        }
    }

    /**
     * If the response is not JSON or lacks the named array, the table stays as resetRoundFill left
     * it.
     */
    private static void fillTable(Context context ,String responce, String nameTable) {
        JSONArray array;
        try {
            JSONObject object = new JSONObject(responce);
            array = object.getJSONArray(nameTable);
        } catch (JSONException ignored) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // A record that lacks a field or has one of the wrong type is skipped alone, so the
            // records after it are still stored.
            try {
                JSONObject table = array.getJSONObject(i);
                switch (nameTable) {
                    case points:
                        // A JSON null in id_ronda or orden is stored as 0.
                        int round = table.isNull("id_ronda") ? 0 : table.getInt("id_ronda");
                        int idorden = table.isNull("orden") ? 0 : table.getInt("orden");
                        managerDb.createPoints(context, table.getInt("id_punto"),
                                table.getString("id_zona"), round, idorden,
                                table.getString("nombre_punto"),
                                table.getString("lng"), table.getString("lat"),
                                table.getString("info"), table.getInt("type_punto"));
                        break;
                    case tasks:
                        managerDb.createTask(context,table.getInt("id_task"),table.getInt("id_punto"),table.getString("tarea"),table.getString("info"));
                        break;
                    case rounds:
                        @SuppressLint("Recycle") Cursor cursor = managerDb.getConsultaRondaToId(context,table.getString("id_ronda"));
                        // A stored round whose fecha_inicio differs from the incoming hora_inicio
                        // loses its round view. With the same start time, the view survives the
                        // round being dropped and re-created below.
                        if(cursor.moveToFirst() && !managerDb.getString(cursor, "fecha_inicio").equals(table.getString("hora_inicio"))) {
                            managerDb.dropRoundView(context, table.getString("id_ronda"));
                        }
                        cursor.close();
                        managerDb.dropRound(context, table.getString("id_ronda"));
                        // Status defaults to "1" when the record has no status key.
                        String status = "1";
                        if(table.has("status")){
                            status = table.getString("status");
                        }
                        managerDb.createRount(context,table.getInt("id_ronda"),table.getString("nombre"),table.getString("hora_inicio"),table.getString("hora_fin"),table.getInt("id_tipo"), status);
                        break;
                }
            } catch (JSONException ignored) {
            }
        }
    }
}
