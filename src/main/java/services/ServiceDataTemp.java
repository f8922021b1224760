/*
 * Resends queued requests from the local database resend queue to the server URL in the "traccar"
 * preference, one at a time. reenvio takes the first queued entry through managerBuffer, and
 * sendData posts its JSON. On success the entry is dropped, a "TAIL_ACTIVE" local broadcast
 * reports how many remain, and the awaiter calls reenvio again for the next entry. On failure the
 * same entry is retried after ten seconds. The static flagSend keeps sends from overlapping, and
 * UpdateConex starts draining when the connection returns.
 */
package services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import buffer.managerBuffer;

import connect.statusConex;

import managerDB.managerDb;

import models.requestBasic;
import models.requestIncidence;
import models.requestTask;

import request.RequestAsync;

import utility.EngineUtility;

public class ServiceDataTemp extends Service implements statusConex.OnChanguedConex, EngineUtility.await {
    static final String TAG = "ServiceDataTemp";


    @Override
    public void onCreate() {
        // Passes this service, which implements statusConex.OnChanguedConex, so connection changes
        // reach UpdateConex.
        status = new statusConex(this);
    }

    public ServiceDataTemp() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void ready() {

    }

    @Override
    public void UpdateConex(Boolean status) {
        // Starts draining only when the connection is up and no send is already in flight.
        if (status) {
            if (!flagSend) {
                Log.e(TAG, "--->Buscanco cola");
                reenvio(getApplicationContext());
            }
        }
    }

    statusConex status;


    /**
     * Shared by the whole process. It is true from the start of sendData until a success, an empty
     * queue or desactive. It stays true during timed retries.
     */
    private static Boolean flagSend = false;

    /**
     * Returns only the number of queued rows. The cursor is closed before returning.
     */
    public static int verifyTail(Context con) {
        Cursor cTail = managerDb.consultaReenvio(con);
        int count = cTail.getCount();
        cTail.close();
        return count;
    }

    /**
     * Listeners get value true with the remaining count in "elements". desactive sends value false
     * and also clears flagSend.
     */
    private static void active(Context con, int value) {
        Intent intent = new Intent("TAIL_ACTIVE");
        intent.putExtra("value", true);
        intent.putExtra("elements", value);
        LocalBroadcastManager.getInstance(con).sendBroadcast(intent);
    }

    private static void desactive(Context con) {
        Intent intent = new Intent("TAIL_ACTIVE");
        intent.putExtra("value", false);
        LocalBroadcastManager.getInstance(con).sendBroadcast(intent);
        flagSend = false;
    }

    public static void reenvio(Context con) {


        Cursor cTail = managerDb.consultaReenvio(con);
        // Example: with three queued rows, the first is sent, and success calls reenvio with two
        // left, then one, then none. The empty branch then clears flagSend.
        if (cTail.getCount() > 0) {

            active(con, cTail.getCount());
            // The first row is read through managerBuffer before the cursor is closed.
            Object obj = managerBuffer.getTailIdent(con, cTail, 0);
            cTail.close();

            try {
                // flagforce is false, so if another send is in flight, sendData returns at once,
                // the awaiter is never called, and this chain stops.
                sendData(con, obj, false, new EngineUtility.await() {
                    @Override
                    public void ready() {
                        Log.e(TAG, "ready");
                        reenvio(con);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            cTail.close();
            flagSend = false;


        }
    }

    public static String getJson(Context con, Object obj) {
        String json = "";
        // requestBasic is matched by exact class, the other types with instanceof. A type that
        // matches none of them gives an empty string. getTable uses the same order, and getId
        // gives 0 for an unmatched type.
        if (obj.getClass() == requestBasic.class) {
            json = ((requestBasic) obj).jsonToString();
        } else if (obj instanceof requestIncidence) {
            json = ((requestIncidence) obj).jsonToString();
        } else if (obj instanceof requestTask) {
            json = ((requestTask) obj).jsonToString(con);
        }
        return json;
    }

    public static int getId(Context con, Object obj) {
        int id = 0;
        if (obj instanceof requestBasic) {
            id = ((requestBasic) obj).getIdTail();
        } else if (obj instanceof requestIncidence) {
            id = ((requestIncidence) obj).getIdTail();
        } else if (obj instanceof requestTask) {
            id = ((requestTask) obj).getIdTail();
        }
        return id;
    }

    public static String getTable(Context con, Object obj) {
        String table = "";
        if (obj.getClass() == requestBasic.class) {
            table = "requestBasic";
        } else if (obj instanceof requestIncidence) {
            table = "requestIncidence";
        } else if (obj instanceof requestTask) {
            table = "requestTask";
        }
        return table;
    }

    public static void sendData(final Context context, Object obj, final Boolean flagforce, final EngineUtility.await awaiter) throws Exception {
        // A forced call skips this guard. Timed retries rely on that, because flagSend is still
        // true from the failed attempt.
        if (flagSend && !flagforce) return;
        flagSend = true;
        EngineUtility.POST(
                EngineUtility.getpreferences(context, "traccar"),
                getJson(context, obj),
                context,
                new EngineUtility.response() {
                    @Override
                    public void PostResponse(String result) {
                        if (RequestAsync.ResponceBool(result)) {
                            // The entry is removed from the table that getTable picks, and
                            // updatedbEspera receives the same id.
                            managerDb.dropTail(context, getTable(context, obj), getId(context, obj));

                            managerDb.updatedbEspera(context, getId(context, obj));

                            // The queue is counted again on a background thread. The broadcast is
                            // active with the count, or desactive when the queue is empty.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Cursor cTail = managerDb.consultaReenvio(context);
                                    if (cTail.getCount() > 0) {


                                        active(context, cTail.getCount());
                                    } else {
                                        desactive(context);
                                    }
                                    cTail.close();
                                }
                            }).start();
                            // flagSend must be cleared before awaiter.ready, otherwise the next
                            // sendData started by reenvio would hit the guard and return.
                            flagSend = false;
                            awaiter.ready();

                        } else {
                            // retry the same item after ten seconds
                            new CountDownTimer(10000, 1000) {

                                // Ticks come once a second and only log. After the ten seconds,
                                // onFinish resends with flagforce true. Each further failure
                                // starts another timer, so retries go on until the send succeeds.
                                public void onTick(long millisUntilFinished) {
                                    Log.e(TAG, "onTick->" + millisUntilFinished);
                                }

                                public void onFinish() {
                                    try {
                                        sendData(context, obj, true, awaiter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }.start();
                        }
                    }
                });
    }
}
