/*
 * Base for background jobs: Firts() runs on a worker thread, and its result goes to Second() on
 * the UI thread. The boolean constructor starts the task at once. It uses the shared thread pool
 * while fewer than 120 counted tasks are running, and execute() otherwise.
 */
package utility;

import android.os.AsyncTask;

public abstract  class Asyncronizer extends AsyncTask<String, String, String> {
    private  static final int maxThread=120;
    /**
     * Changes only for tasks built with asyn true, rising in onPreExecute and falling in
     * onPostExecute.
     */
    private static int readyThread;
    protected String id="";
    protected String foto="";
    protected String audio="";
    protected String texto="";
    protected String idzona="";
    protected String video="";
    boolean asyn;

    public Asyncronizer(){}

    public Asyncronizer(boolean asyn) {
        this.asyn=asyn;

        if(readyThread<maxThread)
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        else
            synchronized(this) {
                execute();
            }
    }



    /**
     * Only stores the fields: the caller must start the task, and it is not counted.
     */
    public  Asyncronizer(String id, String foto, String audio, String texto, String idzona, String video){
        this.id=id;
        this.foto=foto;
        this.audio=audio;
        this.texto=texto;
        this.idzona=idzona;
        this.video=video;
    }




    protected void onPreExecute() {
        super.onPreExecute();
        if(asyn)
            readyThread++;
    }
    @Override
    protected String doInBackground(String... strings) {
        return Firts();
    }

    @Override
    protected void onPostExecute(String val) {
        Second(val);
        if(asyn)
            readyThread--;
    }

    protected abstract String Firts();
    protected abstract void Second(String respuesta);
}
