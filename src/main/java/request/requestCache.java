/*
 * Posts a point reading through RequestAsync.send and answers from the local database when the
 * server cannot be reached. Any reply other than "not_work" goes to PostResponse unchanged. On
 * "not_work" the reading has already been queued by send, and cacheResponse receives the tasks
 * found for the zone, plus those for the same zone in the active round when inRound is true.
 */
package request;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import managerDB.managerDb;

import models.requestBasic;

import utility.EngineUtility;

/**
 * Como RequestAsync para la lectura de un punto (params: accion, qrread|nfcread, zona). Sin
 * respuesta del servidor la lectura queda en cola y se responde con las tareas de las tablas
 * locales.
 */
public class requestCache extends AsyncTask<String, Void, requestBasic> {
    private Context context;
    private boolean inRound;
    private EngineUtility.responseCache response;

    public requestCache(Context context, boolean inRound, EngineUtility.responseCache response) {
        this.context = context;
        this.inRound = inRound;
        this.response = response;
    }

    @Override
    protected requestBasic doInBackground(String... split) {
        return new requestBasic(context, RequestAsync.lastPosition(context), split);
    }

    @Override
    protected void onPostExecute(final requestBasic basic) {
        RequestAsync.send(context, basic, new EngineUtility.response() {
            @Override
            public void PostResponse(String result) {
                if (!result.equals("not_work")) {
                    response.PostResponse(result);
                    return;
                }
                String zone = basic.getSubData();
                Cursor round = null;
                if (inRound) {
                    round = tasksOf(managerDb.getConsultaPuntoFromRound(context, zone, EngineUtility.getpreferences(context, "RoundActive")));
                }
                response.cacheResponse(tasksOf(managerDb.getConsultaPunto(context, zone)), round);
            }
        });
    }

    /**
     * Reads the first row of a point lookup, closes that cursor and returns a new cursor of that
     * point's tasks, or null when the lookup is empty. The caller owns and must close the returned
     * cursor.
     */
    private Cursor tasksOf(Cursor point) {
        if (!point.moveToFirst()) {
            point.close();
            return null;
        }
        String id_punto = managerDb.getString(point, "id_punto");
        point.close();
        return managerDb.getConsultaTask(context, id_punto);
    }
}
