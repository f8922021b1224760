/*
 * Shows the pending tasks of the current point as a checklist where each row can be marked done,
 * opened as an incidence form or expanded to its description, and then reports the result to the
 * server. The static list is set by a caller through setLista or, when null, loaded from the
 * temporary task table through managerDb. incomplets starts with the id of every task in it, and
 * each toggle moves its task's id in or out while also writing the new state back to that table.
 * The ok button and the confirmation dialog shown on back press both join those ids with commas
 * and call finishTasks. finishTasks gets a position, posts the request, clears the temporary data
 * and closes the activity. list and point are static, so they outlive any single activity
 * instance.
 */
package com.lorvirio.alarmas;

import adapter.listAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import buffer.managerBuffer;

import dialog.dialogBasicProgress;

import norleLin.AdminRound;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import managerDB.managerDb;

import models.Parent;
import models.Position;
import models.requestTask;

import org.json.JSONException;

import request.RequestAsync;

import services.PositionProvider;

import utility.EngineUtility;

public class tasks extends AppCompatActivity {
    /**
     * Event names sent as the second element of requestTask's array; EVENT_COMPLETE is chosen only
     * when incomplets is empty.
     */
    public static String EVENT_COMPLETE="task_complete";
    public static String EVENT_INCOMPLETE="task_not_completed";
    private static tasksComplete CallBack;
    /**
     * Ids of tasks not marked done; a row's toggle is shown checked exactly when its id is absent
     * from this list.
     */
    private List<String> incomplets;
    private static ArrayList<Parent> list;
    private static  String point;
    /**
     * Set to true once a position is available and the request is about to be posted; from then on
     * onBackPressed does nothing.
     */
    private Boolean buttonFinish=false;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the static list from the temporary task table on every resume; if the table has
        // no rows the previous list is kept, because setLista only replaces it when the cursor has
        // a first row.
        setLista(tasks.this,null);
    }
    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);
        final ListView  listTasks= findViewById(R.id.listtasks);
        final  Button ok = findViewById(R.id.ok);
        incomplets= new ArrayList<>();
        if(list==null) setLista(this,null); // a new process: the tasks the scan stored
        // Every task starts as incomplete, so every toggle starts unchecked when the screen opens.
        for (Parent t : list){
            incomplets.add(t.getId_task());
        }
        listAdapter  Adapter = new listAdapter(this.getApplicationContext(), R.layout.task, list) {
            @Override
            public void onEntrada(Object entrada, View view) {
                TextView nombre = (TextView) view.findViewById(R.id.titulo);
                final ToggleButton select = (ToggleButton) view.findViewById(R.id.select);
                final Button inc= (Button) view.findViewById(R.id.incidence);
                ImageView info = (ImageView) view.findViewById(R.id.info_task);
                final Parent itemlista = (Parent) entrada;
                nombre.setText(itemlista.getTask());
                // The checked state is derived from incomplets on every bind, so a reused row view
                // shows the right state for its task.
                select.setChecked(!incomplets.contains(itemlista.getId_task()));
                select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    // isChecked already holds the state after the click: checked removes the id
                    // from incomplets and unchecked adds it back.
                    boolean s = select.isChecked();
                    if(s){
                        incomplets.remove(itemlista.getId_task());
                    }else{
                        incomplets.add(itemlista.getId_task());
                    }
                     // Stores the same flag through managerDb so the temporary task table matches
                     // the toggle.
                     managerDb.updatedTask(getApplicationContext(),itemlista.getId_task(),"TaskTemp",s);
                    }
                });
                inc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(tasks.this, com.lorvirio.alarmas.incidence.class);
                        // The zone id comes from the "qr" preference, which finishTasks blanks
                        // after a successful post.
                        i.putExtra("id_zona", EngineUtility.getpreferences(getApplicationContext(),"qr"));
                        i.putExtra("id_task", itemlista.getId_task());
                        startActivity(i);
                    }
                });
                /**Show the task description*/
                info.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    EngineUtility.showdescrip(tasks.this,itemlista.getInfo());
                    }
                });
            }
        };
        listTasks.setAdapter(Adapter);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins the ids with a trailing comma that the next call strips, e.g. ids "4" and
                // "7" give "4,7," and then "4,7"; with no incomplete ids the "qr" preference is
                // sent in their place.
                Iterator<String> itr =  incomplets.iterator();
                String idtasks="";
                while (itr.hasNext()){
                    idtasks+=itr.next()+",";
                }

                finishTasks(incomplets.size()==0? EVENT_COMPLETE:EVENT_INCOMPLETE,idtasks.length()>0? idtasks.substring(0,idtasks.length()-1) : EngineUtility.getpreferences(getApplicationContext(),"qr"));
            }
        });
    }

    public static void setCallBack( tasksComplete callBack) {
        tasks.CallBack = callBack;
    }


    /**
     * Callback contract that takes an event name and the failed task ids as an array.
     */
    public interface  tasksComplete{
        void finishTasks(String event, String[] id_task_failed);
    }

    /**
     * Opens a cursor over the temporary tasks and asks PositionProvider for the last position; the
     * request is built and posted only if that cursor has at least one row, and the Failure path
     * falls back to a battery-level Position so a request is still sent without a fix.
     */
    public void finishTasks(final String event,final String id_task_failed ) {
        // The cursor stays open until the location callback runs and is closed there, right after
        // the post has been started, not after its response.
        final Cursor tasks= managerDb.taskTemp(getApplicationContext());
        PositionProvider.getLastLocationListener oldLocationListener = new PositionProvider.getLastLocationListener() {
            @Override
            public void Success(Position location) {
                if (tasks.moveToFirst()) {
                    try {
                        buttonFinish=true;
                        // The array is "", the event name and the "qr" zone; the failed ids are
                        // attached separately on the next line.
                        final requestTask requestTask = new requestTask(getApplicationContext(), location, new String[]{"", event, EngineUtility.getpreferences(getApplicationContext(), "qr")});
                        requestTask.setId_task_failed(id_task_failed);
                        final dialogBasicProgress  progress = new dialogBasicProgress(tasks.this);
                        // The request is turned into JSON twice, once for the log and once as the
                        // POST body.
                        Log.e("json",requestTask.jsonToString(getApplicationContext()));
                        EngineUtility.POST(EngineUtility.getpreferences(getApplicationContext(), "traccar"), requestTask.jsonToString(getApplicationContext()), getApplicationContext(), new EngineUtility.response() {
                            @Override
                            public void PostResponse(String jsonresponse) {
                                Log.e("respon",jsonresponse);
                                // After any response the temporary data and the "qr" preference
                                // are cleared and the round is ended, whether or not the server
                                // reported success.
                                managerDb.resetDataTemp(getApplicationContext());
                                EngineUtility.putprefrences(getApplicationContext(),"qr","");
                                AdminRound.EndRoundToas(getApplicationContext(),tasks.this);

                                // MainActivity is opened only when the fragment back stack is
                                // empty.
                                if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                    Intent main = new Intent(tasks.this, MainActivity.class);
                                    startActivity(main);
                                }

                                    // A response that ResponceBool accepts records the event
                                    // through saveGood; any other response stores the whole
                                    // request through managerBuffer.saveRequestTask.
                                    if(RequestAsync.ResponceBool(jsonresponse)) {
                                        managerBuffer.saveGood(getApplicationContext(), event);
                                    }else{
                                        managerBuffer.saveRequestTask(getApplicationContext(),requestTask);
                                    }
                                // The progress dialog is dismissed and the activity finished only
                                // once a response arrives.
                                progress.dismiss();
                                finish();
                            }
                        });

                    } catch (JSONException e) {
                         e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs in every case; with an empty table nothing is posted and the activity stays
                // open.
                tasks.close();
            }

            @Override
            public void Failure(Exception error) {
                // A missing position is replaced by one built from the context and the battery
                // level, and the normal Success path then runs with it.
                Success(new Position(getApplicationContext(), EngineUtility.getBatteryLevel(getApplicationContext())));
            }
        };
        PositionProvider.getLastLocation(oldLocationListener, getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // Before finishing starts, back opens the confirmation dialog; afterwards the press is
        // consumed, since super.onBackPressed is never called.
        if(!buttonFinish) {
            new TaskExit(this) {
                @Override
                public void Send() {
                    // Same id joining and event choice as the ok button, e.g. no incomplete ids
                    // sends EVENT_COMPLETE with the "qr" value.
                    Iterator<String> itr = incomplets.iterator();
                    String idtasks = "";
                    while (itr.hasNext()) {
                        idtasks += itr.next() + ",";
                    }
                    finishTasks(incomplets.size() == 0 ? EVENT_COMPLETE : EVENT_INCOMPLETE, idtasks.length() > 0 ? idtasks.substring(0, idtasks.length() - 1) : EngineUtility.getpreferences(getApplicationContext(), "qr"));
                }
            };
        }
    }


    public static ArrayList<Parent> getLista() {
        return list;
    }

    /**add from local */
    public static void setLista(Context context ,ArrayList<Parent> listaD) {
        if(listaD!=null)
            tasks.list =listaD;
        else{
            Cursor task_pendientes = managerDb.taskTemp(context);
                if(task_pendientes.moveToFirst()){
                    list= new ArrayList<>();
                    do{
                        // Reads cursor columns 0, 1, 2 and 4 into each Parent; column 3 is not
                        // used here.
                        list.add(new Parent(task_pendientes.getString(0),task_pendientes.getString(1),task_pendientes.getString(2),task_pendientes.getString(4)));
                    }while(task_pendientes.moveToNext());
                }
                task_pendientes.close();

        }
    }
    public static String getPoint() {
        return point;
    }

    public static void setPoint(String  point) {
        tasks.point = point;
    }

    /**
     * Confirmation dialog that builds and shows itself in its constructor; a subclass supplies
     * Send, which the ok button runs before closing, while cancel only closes.
     */
    public abstract class TaskExit extends Dialog{
        public TaskExit(Context context){
            super(context);
            // Because paint ends with show(), constructing a TaskExit is enough to display it.
            paint(context);
        }
        private void paint(Context context){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside touches do not close it, so one of its two buttons must be
            // used.
            setCancelable(false);
            setContentView(R.layout.dialogtemp);
            ((TextView)findViewById(R.id.tiempo)).setText(EngineUtility.getString(context, R.string.task_exit));
            ((Button)findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            ((Button)findViewById(R.id.ok)).setText(EngineUtility.getString(context, R.string.positivo));
            ((Button)findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Send runs before cancel, so finishTasks has started by the time the dialog
                    // closes.
                    Send();
                    cancel();
                }
            });
            show();

        }
        public abstract void Send ();
    }
}
