/*
 * Builds an incidence report from typed text, a recorded audio clip, a camera photo, a video, a
 * category and a monitoring point, then posts it as JSON. onCreate binds the views and asks
 * PositionProvider for the last location; only that callback creates the shared requestIncidence
 * and enables sending, and categories are fetched on a background thread. Each capture stores its
 * media as a string on that request, and the clear buttons reset those strings to empty. The
 * record and play buttons toggle through the mStartRecording and mStartPlaying flags. Sending
 * posts to a stored server, buffers the request on an error reply, empties it and closes the
 * screen.
 */
package com.lorvirio.alarmas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import buffer.managerBuffer;

import camera.CameraTestActivity;
import camera.cameraVideo;

import dialog.dialogBasicProgress;
import dialog.dialogCategory;
import dialog.dialogPuntos;
import dialog.dialogMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import models.Category;
import models.Position;
import models.requestIncidence;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.PositionProvider;

import utility.EngineUtility;
import utility.preference;

public class incidence extends Activity implements cameraVideo.Button {

    private ImageButton read,play,camara,video;
    private ImageView foto;
    private EditText multi;
    private Button send,punto,category;
    private static final String LOG_TAG = "AudioRecordTest";
    private MediaRecorder mRecorder = null;
    /**
     * Static, so it is shared by every instance; onCreate sets it and clear() nulls it, and both
     * startRecording and startPlaying dereference it, so audio works only between those two calls.
     */
    private static Uri mFileName = null;
    private static MediaPlayer mPlayer = null;
    public static File fileaudio;
    /**
     * True means the next tap on the record button starts recording; false means it stops.
     */
    boolean mStartRecording = true;
    /**
     * True means the next tap on the play button starts playback; false means it stops.
     */
    boolean mStartPlaying = true;
    private ArrayList<Category> categorys = new ArrayList<>();
    String id_zona = null;
    public Uri fileUriVideo;
    String id_task = null;
    /**
     * Null until the location callback in initRequest builds it, which is why most handlers check
     * it for null before writing to it.
     */
    private requestIncidence incidence;

    /**
     * Returns false only when starting fails; stopping always returns true, so the click handler
     * can flip its flag after a stop.
     */
    private Boolean onRecord(boolean start) {
        if (start == true) {
            return startRecording();
        } else {
            stopRecording();
        }
        return true;
    }

    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    /**
     * Releases any earlier player, then prepares synchronously and starts. A reset of the play
     * icon and flag is scheduled for the clip's duration, so a 4000 ms clip restores the play
     * state after 4 s without a second tap.
     */
    private void startPlaying() {
        if (mPlayer != null) mPlayer.release();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName.getPath());
            mPlayer.prepare();
            mPlayer.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    play.setImageResource(R.drawable.play_ba);
                    mStartPlaying = true;
                }
            }, mPlayer.getDuration());

        } catch (IOException e) {
            Log.e("Log365", "prepare() failed");
        }
    }

    /**
     * If onPause has already released and nulled the player, release() throws a
     * NullPointerException; it is caught here and the play button is disabled.
     */
    private void stopPlaying() {
        try {
            mPlayer.release();
            mPlayer = null;
        }catch (Exception e){
            play.setEnabled(false);
        }
    }

    private void dialogCallActive(){
        // The accept override is empty, so the dialog only informs the user.
        new dialogMessage(this, EngineUtility.getString(this,R.string.callActive)){
            @Override
            public void accept() {
            }
        };
    }

    /**
     * Refuses to record during an active call. Otherwise it tries WEBM with the default encoder
     * and then MPEG_4 with AMR_NB, both writing to the same path. It returns false when both fail,
     * so the caller leaves the button state unchanged.
     */
    private Boolean startRecording() {
        if(EngineUtility.isCallActive(getApplicationContext())){
            dialogCallActive();
            return false;
        }
        // The neutral background marks any earlier clip as no longer ready while a new one is
        // recorded.
        play.setBackground(getResources().getDrawable(R.drawable.circle));
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.WEBM);
        mRecorder.setOutputFile(mFileName.getPath());
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        {
            try {
                mRecorder.prepare();
                mRecorder.start();
                return true;
            } catch (Exception e2) {
                // fall back to another format/encoder combination
                Log.e("Log365", "prepare() failed 1");
                // Builds a fresh recorder for the second attempt instead of reconfiguring the one
                // whose prepare or start threw.
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                Log.e("file",mFileName.getPath());
                mRecorder.setOutputFile(mFileName.getPath());
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                Log.e("Log365", "prepare() failed 1.1");
                try {
                    mRecorder.prepare();
                    mRecorder.start();
                    return true;
                } catch (Exception ex) {
                    Log.e("Log365", "prepare() failed dialog");
                    return false;
                }
            }
        }
    }

    /**
     * Reads the whole finished file into memory and stores it Base64-encoded on the request. The
     * green background signals that a clip is attached; if the request does not exist yet, the
     * file is written but not attached.
     */
    private void stopRecording() {
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        try {
            fileaudio = new File(mFileName.getPath());
            byte[] bytes = FileUtils.readFileToByteArray(fileaudio);
            if(incidence != null) incidence.setAudiopBase64(Base64.encodeToString(bytes, Base64.DEFAULT));
            play.setBackground(getResources().getDrawable(R.drawable.circlegree));
        } catch (IOException e) {
            Log.e("Log365",  ""+e);
        }
    }


    /**
     * On failure, a Position built from the context and the battery level is passed to Success, so
     * both outcomes create the request and enable the send button.
     */
    public void initRequest(Context context){
        PositionProvider.getLastLocation(new PositionProvider.getLastLocationListener() {
                    @Override
                    public void Success(Position position) {
                        incidence = new requestIncidence(getApplicationContext(),position,null);
                        send.setEnabled(true);
                    }
                    @Override
                    public void Failure(Exception exception) {
                        Success(new Position(getApplicationContext(), EngineUtility.getBatteryLevel(getApplicationContext())));
                    }
                },context
        );
    }

    /**
     * Although limit is 19, substring keeps limit+1 characters: a 25-character name becomes its
     * first 20 characters plus "..", a 20-character name gets ".." added, and a 19-character name
     * is unchanged.
     */
    String getNameCategory(String nombre){
        String resp;
        int limit = 19;
        if(nombre.length() > limit){
            resp = nombre.substring(0, limit+1)+"..";
        }else{
            resp = nombre;
        }
        return  resp;
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Order matters: the class registers as the video callback, reads the extras, binds the
        // views, starts the location request and wires the listeners. Only then does it set the
        // audio path and start the category load.
        super.onCreate(icicle);
        setContentView(R.layout.activity_incidencia);
        // Registers this activity so that cameraVideo can hand the recorded video back through
        // ok().
        cameraVideo.setButtons(this);

        this.id_zona = getIntent().getStringExtra("id_zona");
        this.id_task = getIntent().getStringExtra("id_task");

        read = (ImageButton) findViewById(R.id.read);
        play = (ImageButton) findViewById(R.id.play);

        // Playback stays disabled until a recording has been stopped.
        play.setEnabled(false);
        camara = (ImageButton)findViewById(R.id.camara);
        video = (ImageButton)findViewById(R.id.vide);
        multi = (EditText) findViewById(R.id.multi);
        send = (Button) findViewById(R.id.send);
        punto = (Button)findViewById(R.id.punto);
        category = (Button)findViewById(R.id.category);
        foto = (ImageView)findViewById(R.id.foto);


        CameraTestActivity.setAsynBadera(false);

        initRequest(getApplicationContext());
        // A zone passed in the intent fixes the point and locks the button; Send applies id_zona
        // again, so it overrides any other selection.
        if(id_zona!=null){
            punto.setText(id_zona);
            punto.setEnabled(false);
        }

        //categorias
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new dialogCategory(incidence.this,categorys){
                    @Override
                    public void seletCategory(Category category) {
                        // Shows the shortened description but stores the category id on the
                        // request.
                        incidence.this.category.setText(getNameCategory(category.getDescripcion()));
                        if(incidence.this.incidence != null) incidence.this.incidence.setCategory(category.getId());
                    }
                };
            }
        });

        multi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the request text in step with every edit; text typed before the request
                // exists is not stored.
                if(incidence!=null){
                    incidence.setText(multi.getText().toString());
                }


            }
        });



        camara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photo itself comes back through onActivityResult, which handles request code
                // 100 by reading the image at EngineUtility.fileUri.
                if(EngineUtility.isCallActive(getApplicationContext())){
                    dialogCallActive();
                }else{
                    EngineUtility.ShowDialog(incidence.this,new Dialog(incidence.this));
                }


            }
        });

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(EngineUtility.isCallActive(getApplicationContext())){
                    dialogCallActive();
                }else{
                    // The video result returns through ok(), because onCreate registered this
                    // activity with cameraVideo.
                    Intent interescan = new Intent(incidence.this, cameraVideo.class);
                    startActivity(interescan);
                }

            }
        });

        ///audio
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When starting fails (an active call or both recorder setups failing), the flag
                // is not flipped, so the next tap tries to record again.
                if (!onRecord(mStartRecording))return;
                if(mStartRecording){
                    read.setBackground(getResources().getDrawable(R.drawable.circlered));
                    read.setImageResource(R.drawable.mutedrec);
                }else{
                    read.setBackground(getResources().getDrawable(R.drawable.circle));
                    read.setImageResource(R.drawable.reec);
                    // Playback is enabled only after a recording has been stopped and read into
                    // the request.
                    play.setEnabled(true);

                }
                mStartRecording = !mStartRecording;
            }
        });

        //playing
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the flag is flipped, so a true flag means start playback and the
                // icon switches to pause.
                onPlay(mStartPlaying);
                if (mStartPlaying) {
                    play.setImageResource(R.drawable.pause);
                } else {
                    play.setImageResource(R.drawable.play_ba);
                }
                mStartPlaying = !mStartPlaying;
            }
        });

        //send incidence
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when all five media and text fields are empty is the user told there is no
                // data; the category does not count toward this check.
                if(incidence.getAudiopBase64().equals("")   &&
                        incidence.getBitmapBase64().equals("")  &&
                        incidence.getMyZone().equals("")    &&
                        incidence.getText().equals("")  &&
                        incidence.getVideopBase64().equals("")
                ){
                    EngineUtility.showDialog( new Dialog(incidence.this),"No hay datos para la incidencia",false);
                }else {
                    Send();
                    // Disabled after sending so another tap cannot post again while the reply is
                    // pending; the reply handler closes the screen.
                    send.setEnabled(false);
                }

            }
        });

        //limpiar audio
        ImageButton clear = (ImageButton)findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the request string is reset; the recorded file stays at mFileName.
                if(incidence == null || incidence.getAudiopBase64().equals(""))return;
                incidence.setAudiopBase64("");
                play.setBackground(getResources().getDrawable(R.drawable.circle));
                play.setEnabled(false);
            }
        });
        //limpiar fotos
        ((ImageButton)findViewById(R.id.clearbitmap)).setEnabled(false);
        ((ImageButton)findViewById(R.id.clearbitmap)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(incidence == null || incidence.getBitmapBase64().equals(""))return;
                // Removes the captured photo through the content resolver before clearing the
                // preview and the encoded string.
                getContentResolver().delete(EngineUtility.fileUri, null, null);

                foto.setImageResource(android.R.color.transparent);
                incidence.setBitmapBase64("");
                camara.setBackground(getResources().getDrawable(R.drawable.circle));
                ((ImageButton)findViewById(R.id.clearbitmap)).setEnabled(false);

            }
        });
        //limpiar videos
        ((ImageButton)findViewById(R.id.clearvideo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(incidence == null || incidence.getVideopBase64().equals(""))return;
                Log.e("aa","asdasd");
                // Deletes the video file at the uri that ok() stored, then drops the encoded video
                // from the request.
                File fileDelete = new File(fileUriVideo.getPath());
                fileDelete.delete();

                incidence.setVideopBase64("");
                video.setBackground(getResources().getDrawable(R.drawable.circle));
            }
        });


        //seleccion de punto monitoreo
        punto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new dialogPuntos(incidence.this){
                    @Override
                    public void seletPunto(String id, String name) {
                        // Stores the point id on the request and shows its name on the button.
                        if(incidence != null) incidence.setMyZone(id);
                        punto.setText(name);
                    }
                };
            }
        });

        // One output path shared by recording and playback.
        mFileName = EngineUtility.getOutputMediaFileUri(3);

        // The category request runs off the UI thread; loadCategory posts its visibility change
        // back with runOnUiThread.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                loadCategory();
            }
        });
        th.start();


    }

    @Override
    public void onPause() {
        super.onPause();
        // The recorder is released without stop(), so the partial clip is never read into the
        // request, and the record button goes back to its idle state.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
            mStartRecording = true; // the next tap records again
            read.setBackground(getResources().getDrawable(R.drawable.circle));
            read.setImageResource(R.drawable.reec);
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Writes the request text back into the box, which also fires afterTextChanged with the
        // same value.
        if(incidence!=null){
            multi.setText(""+incidence.getText());
        }
    }

    @Override
    public void onDestroy(){
        // Empties the request and nulls the static audio path when the screen is destroyed.
        super.onDestroy();
        clear();
    }

    /**
     * Intent zone and task override any selection. The request JSON is posted to the server stored
     * under "traccar". An "error" of false saves the data as sent and shows a toast; true buffers
     * the request and shows the server's "mensaje"; unparsable JSON buffers it too. A null
     * response saves nothing.
     */
    public void Send() {
        final dialogBasicProgress dialog = new dialogBasicProgress(incidence.this);
        try {
            if(id_zona != null)incidence.setMyZone(id_zona);
            if(id_task != null)incidence.setMyTask(id_task);

            String server =  EngineUtility.getpreferences(getApplicationContext(),"traccar");
            EngineUtility.POST(server,incidence.jsonToString(),getApplicationContext(),new EngineUtility.response() {

                @Override
                public void PostResponse(String response) {
                    if(response!=null){
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean respuesta = jsonObject.getBoolean("error");
                            if(!respuesta){
                                managerBuffer.saveGood(getApplicationContext(),incidence.getData());


                                clear();
                                EngineUtility.Toast(incidence.this, EngineUtility.getString(incidence.this,R.string.send));
                            }else{
                                managerBuffer.saveRequestIncidence(getApplicationContext(),incidence);
                                String comprove = jsonObject.getString("mensaje");
                                EngineUtility.Toast(incidence.this, comprove);
                            }
                        } catch (JSONException e) {
                            managerBuffer.saveRequestIncidence(getApplicationContext(),incidence);
                        }
                    }

                    // Runs for every reply, including a null one, so the progress dialog closes,
                    // the request is emptied and the screen is left.
                    dialog.dismiss();
                    clear();
                    onBackPressed();
                }
            });



        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions thrown while starting the post reach here; errors in the reply are
            // handled in PostResponse.
            EngineUtility.showDialog(this,new Dialog(this), EngineUtility.getString(this,R.string.sendFail),false);
        }
    }




    /**
     * Resets every string field to empty rather than nulling the request, so the equals checks in
     * the send handler keep working. The category is not reset, and mFileName is nulled even when
     * no request exists.
     */
    public void clear(){
        mFileName = null;
        if(incidence == null) return;
        incidence.setBitmapBase64(""+"");
        incidence.setAudiopBase64(""+"");
        incidence.setText(""+"");
        incidence.setVideopBase64(""+"");
        incidence.setMyZone(""+"");
        incidence.setMyTask(""+"");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code is RESULT_OK only if the user captures an Image
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("1");
        // Code 100 is the photo capture. On success the image at EngineUtility.fileUri is loaded,
        // stored as JPEG at quality 90 in Base64 and shown as a preview, and its clear button is
        // enabled. A cancel or any other result only shows a toast.
        if (requestCode == 100) {
            try {
                if (resultCode == RESULT_OK) {
                    final Bitmap imgage =  new preference(getApplicationContext()).getImgage(getApplicationContext(),EngineUtility.fileUri);
                    if(incidence != null) incidence.setBitmapBase64(EngineUtility.encodeToBase64(imgage, Bitmap.CompressFormat.JPEG, 90));
                    camara.setBackground(getResources().getDrawable(R.drawable.circlegree));
                    foto.setImageBitmap(imgage);
                    ((ImageButton)findViewById(R.id.clearbitmap)).setEnabled(true);
                }
                else if (resultCode == RESULT_CANCELED) {
                    // user cancelled Image capture
                    Toast.makeText(getApplicationContext(),
                            EngineUtility.getString(getApplicationContext(),R.string.usercancel), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // failed to capture image
                    Toast.makeText(getApplicationContext(),
                            "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (FileNotFoundException e) {
                // A missing image file is only printed, so the photo state stays unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the background thread started in onCreate and posts {"id": iduser} to the server and
     * port preferences as server:port/getIncidenceCategories. A non-numeric iduser throws
     * NumberFormatException, which the outer catch prints, and no request is made.
     */
    public void loadCategory(){
        JSONObject jsonObject = new JSONObject();
        try {
            String server =  EngineUtility.getpreferences(getApplicationContext(),"servidor");
            String port =  EngineUtility.getpreferences(getApplicationContext(),"puerto");
            int id = Integer.parseInt(EngineUtility.getpreferences(getApplicationContext(),"iduser"));
            jsonObject.accumulate("id",id);
            String url = server+":"+port+"/getIncidenceCategories";
            EngineUtility.POST(url, jsonObject.toString(), getApplicationContext(),
                    new EngineUtility.response() {
                        @Override
                        public void PostResponse(String response) {
                            Log.e("result",response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A reply with "error" true leaves the list empty and the category
                                // button as it was.
                                if(jsonObject.has("error") && jsonObject.getBoolean("error"))return;
                                // Each element of "Segmento" must have id and descripcion; a
                                // missing key throws and stops the loop, keeping the categories
                                // already added.
                                JSONArray array =  jsonObject.getJSONArray("Segmento");
                                if(array.length()>0){
                                    for (int i = 0;i<array.length();i++){
                                        // Reuses jsonObject for each array element, since the
                                        // outer reply is no longer needed.
                                        jsonObject = array.getJSONObject(i);
                                        String idC = jsonObject.getString("id");
                                        String descripcion = jsonObject.getString("descripcion");
                                        categorys.add(new Category(idC,descripcion));
                                    }

                                    // Shows the category button only when at least one category
                                    // arrived, and does so on the UI thread because this callback
                                    // may run elsewhere.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            category.setVisibility(View.VISIBLE);
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ok(String video, Uri uri) {
        if(!video.isEmpty()){
            Log.e("ok","guardado");
            this.fileUriVideo = uri;

            if(incidence != null) incidence.setVideopBase64(video);
            this.video.setBackground(getResources().getDrawable(R.drawable.circlegree));
        }
    }
}
