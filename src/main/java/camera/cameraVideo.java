/*
 * Records video from camera 0 into a file; the record button starts recording when no recorder
 * exists and stops it otherwise. Starting opens and unlocks the camera, configures a MediaRecorder
 * on it and starts a one-second ticker showing elapsed seconds. Stopping ends the recording,
 * releases everything and reads the whole file into base64. It passes the text and the file uri to
 * the static listener and then closes. A failure in start, or leaving the screen, releases the
 * recorder and the camera.
 */
package camera;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorvirio.alarmas.R;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import utility.EngineUtility;

/**
 * Graba un video con la camara 0; al detenerlo entrega el archivo en base64 y su uri.
 */
public class cameraVideo extends Activity {
    /**
     * Must be set through setButtons before stop runs, since stop calls it without a null check.
     */
    private static Button buttons;
    private Camera mCamera;
    private MediaRecorder recorder;
    private SurfaceHolder holder;
    private TextView timeCamera;
    private ImageButton btnRec;
    private Uri uri;
    private int seconds = 0;
    private Handler handler = new Handler();

    public interface Button {
        void ok(String base64, Uri uri);
    }

    public static void setButtons(Button button) {
        buttons = button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camara);
        holder = ((SurfaceView) findViewById(R.id.surface)).getHolder();
        timeCamera = (TextView) findViewById(R.id.timeCamera);
        btnRec = (ImageButton) findViewById(R.id.btnRec);
        btnRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    start();
                } else {
                    stop();
                }
            }
        });
    }

    private void start() {
        try {
            uri = EngineUtility.getOutputMediaFileUri(2);
            mCamera = Camera.open(0);
            mCamera.setDisplayOrientation(90);
            // The camera has to be unlocked before MediaRecorder.setCamera can use it.
            mCamera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(mCamera);
            // MediaRecorder requires this order: sources first, then the output format, then
            // encoders, file and preview surface, and prepare before start. Any other order
            // throws, and the catch below turns that into a release.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(uri.getPath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.setOrientationHint(90);
            recorder.prepare();
            recorder.start();
            btnRec.setImageResource(R.drawable.mutedrec);
            handler.post(tick);
        } catch (Exception e) {
            Log.e("cameraVideo", "" + e.getMessage());
            // release sets recorder back to null, so the next button press tries start again
            // rather than stop.
            release();
        }
    }

    private void stop() {
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example when stopped right after starting. The file is still read below.
            recorder.stop();
        } catch (RuntimeException e) {
            /*Sin datos grabados*/
        }
        release();
        // Stays empty if the file cannot be read. The listener is still called, with the empty
        // string.
        String base64 = "";
        try {
            base64 = Base64.encodeToString(FileUtils.readFileToByteArray(new File(uri.getPath())), Base64.DEFAULT);
        } catch (IOException e) {
            Log.e("cameraVideo", "" + e.getMessage());
        }
        buttons.ok(base64, uri);
        finish();
    }

    private void release() {
        // Removing the ticker first keeps the seconds label from changing after the recording has
        // ended.
        handler.removeCallbacks(tick);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    private Runnable tick = new Runnable() {
        public void run() {
            // The post-increment shows the count before raising it: the first run shows "0 Seg",
            // and the run one second later shows "1 Seg".
            timeCamera.setText(seconds++ + " Seg");
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        release();
    }
}
