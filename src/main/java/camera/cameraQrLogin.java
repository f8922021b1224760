/*
 * Opens camera 0 on resume, shows its preview and feeds each preview frame to a ZBar scanner. The
 * first frame that yields a code stops the preview and parses the code's text as JSON for the
 * statically registered listener. If the text is not JSON, the listener's error method runs
 * instead, and either way the activity then closes. onPause undoes onResume by detaching
 * callbacks, removing the preview view and releasing the camera, so each resume builds a new
 * camera and preview.
 */
package camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import com.lorvirio.alarmas.R;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;

import org.json.JSONException;
import org.json.JSONObject;

import utility.EngineUtility;

/**
 * Lee el QR de ingreso como CameraTestActivity lee los puntos y entrega su JSON.
 */
public class cameraQrLogin extends Activity {
    /**
     * Static so the caller can register the listener before starting the activity. It must be set
     * by then, because the frame callback calls it without a null check.
     */
    private static resultLoginQr syncroResult;
    private Camera mCamera;
    private CameraPreview mPreview;
    private ImageScanner scanner;
    /**
     * Stops a second result from frames that are already queued before the preview callback is
     * cleared.
     */
    private boolean scanned = false;

    public interface resultLoginQr {
        void resultQr(JSONObject json);

        void errorQr();
    }

    public static void setSyncroResult(resultLoginQr result) {
        syncroResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrlogin);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open(0);
            scanner = new ImageScanner();
            // A ZBar density of 3 in both directions scans every third row and every third column
            // of the image.
            scanner.setConfig(0, Config.X_DENSITY, 3);
            scanner.setConfig(0, Config.Y_DENSITY, 3);
            mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
            ((FrameLayout) findViewById(R.id.cameraPreview)).addView(mPreview);
        } catch (Exception e) {
            Log.e("cameraQrLogin", "" + e.getMessage());
            EngineUtility.Toast(getApplicationContext(), "No se pudo abrir la camara");
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mPreview.getHolder().removeCallback(mPreview);
            ((FrameLayout) findViewById(R.id.cameraPreview)).removeView(mPreview);
            mCamera.release();
            mCamera = null;
        }
    }

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // "Y800" treats the first width times height bytes as grey levels. That matches the
            // luminance plane at the start of the default NV21 preview buffer.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            if (scanned || scanner.scanImage(barcode) == 0) {
                return;
            }
            scanned = true;
            camera.setPreviewCallback(null);
            camera.stopPreview();
            // When a frame holds several codes, only the first decoded one is used.
            String text = scanner.getResults().iterator().next().getData();
            try {
                syncroResult.resultQr(new JSONObject(text));
            } catch (JSONException e) {
                syncroResult.errorQr();
            }
            finish();
        }
    };

    /** Vuelve a enfocar cada dos segundos, como CameraTestActivity. */
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, final Camera camera) {
            // Kept in a local because inside the Runnable, this would refer to the Runnable and
            // not to the focus callback.
            final Camera.AutoFocusCallback callback = this;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        camera.autoFocus(callback);
                    } catch (Exception e) {
                        /*Camara liberada*/
                    }
                }
            }, 2000);
        }
    };
}
