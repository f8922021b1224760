/*
 * Scans QR codes from the live camera preview and sends each accepted code to the next step of a
 * round or point check. onResume calls init, which opens camera 0, builds a ZBar scanner and adds
 * a CameraPreview whose frame callback feeds previewCb; onPause releases all of it again. The
 * first decoded symbol goes to showResultAction, which checks the configured prefix, stops the
 * preview and runs requestCache for "action/read". The server reply or the cached cursors then
 * open the tasks screen, the incidence screen, the create-point screen, a location map or a
 * message. The static barcodeScanned and the instance flag keep one scan and one result dialog
 * active at a time.
 */
package camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.alarmas.R;
import com.lorvirio.alarmas.createPoint;
import com.lorvirio.alarmas.incidence;
import com.lorvirio.alarmas.tasks;
import com.google.android.gms.maps.model.LatLng;

import dialog.dialogLoad;
import dialog.dialogMessage;
import dialog.dilogMap;

import norleLin.AdminRound;

import java.util.ArrayList;
import java.util.List;

import managerDB.managerDb;

import models.Parent;
import models.Position;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import request.RequestAsync;
import request.requestCache;

import services.PositionProvider;

import utility.EngineUtility;

/**
 * Camera and scanner state lives in fields and is rebuilt on every resume and torn down on every
 * pause, so callbacks must tolerate a released camera.
 */
public class CameraTestActivity extends Activity {
    /**
     * Open camera, or null once releaseCamera has run; init rebuilds everything only while this is
     * null.
     */
    private Camera mCamera;
    /**
     * ZBar scanner, rebuilt together with the camera, with a scan density of 3 on both axes.
     */
    ImageScanner scanner;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;
    private dialogLoad load;
    private String id_zona;
    /**
     * Static guard set by the first decoded symbol so that later frames and the other symbols in
     * the same set are dropped. It is cleared on pause, destroy, init and by either result dialog
     * button.
     */
    private static boolean barcodeScanned;
    /**
     * Gates doAutoFocus; releaseCamera clears it so a pending focus run never touches a released
     * camera.
     */
    private boolean previewing = true;
    /**
     * Dialog guard read through isBandera: while true, a new dialogIncidence builds nothing and
     * never shows.
     */
    boolean flag = false;
    /**
     * Set by init; addPreview and removepreview look the frame up into locals instead.
     */
    FrameLayout preview;
    /**
     * Static flag written only through setAsynBadera; the back-out paths below set it to false
     * before leaving.
     */
    static boolean flagAsyn;
    /**
     * Current torch state, flipped by setFlash so each tap alternates between on and off.
     */
    private Boolean flash = false;
    ImageView flashView;

    static {
        // Loads the native iconv library once, when the class is first used and before any scanner
        // is created.
        System.loadLibrary("iconv");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The qr layout holds the flash icon and the cameraPreview frame. The camera is not opened
        // here; onResume opens it through init.
        setContentView(R.layout.qr);
        flashView = (ImageView) findViewById(R.id.flash);
        //screen vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // One loading dialog per activity; showResultAction shows it and dialogIncidence or the
        // CreatePoint branch dismisses it.
        load = new dialogLoad(this);

        flashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFlash();
            }
        });
    }

    /**
     * Builds camera, scanner and preview with no check on mCamera. getCameraInstance releases any
     * held camera first, which also nulls mPreview before the new one is made.
     */
    private void addPreview() {
        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();
        scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
        preview.addView(mPreview);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Freeing the camera on pause lets other apps use it. It also leaves mCamera null, so init
        // rebuilds everything on the next resume.
        removepreview();
        // Lets the next resumed screen accept a scan again.
        barcodeScanned = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        barcodeScanned = false;
    }

    private void removepreview() {
        // The view is removed before releaseCamera runs because that call nulls mPreview.
        FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
        preview.removeView(mPreview);
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs before the round query, so the camera is open whichever way the query goes.
        init();
        Cursor cursor = managerDb.getConsultaRonda(this);
        // Any row in the round query makes AdminRound.EndRound run with both contexts. The cursor
        // is closed on both branches.
        if (cursor.moveToFirst()) {
            AdminRound.EndRound(getApplicationContext(), this);
        }
        cursor.close();
    }

    /**
     * Recreates the camera, scanner and preview only when no camera is held. A failed open or
     * setup is told in a toast and closes the screen.
     */
    public void init() {
        try {
            // Cleared here so the first frame after a resume can be handled.
            barcodeScanned = false;
            if (mCamera == null) {
                // The handler is recreated so that doAutoFocus posts go to a fresh queue after
                // releaseCamera removed the old ones.
                autoFocusHandler = new Handler();
                mCamera = getCameraInstance();
                // Restores the autofocus loop, which releaseCamera stopped by clearing this flag.
                previewing = true;
                /* Instance barcode scanner */
                scanner = new ImageScanner();
                scanner.setConfig(0, Config.X_DENSITY, 3);
                scanner.setConfig(0, Config.Y_DENSITY, 3);
                // previewCb and autoFocusCB are handed to CameraPreview, which is how frames and
                // focus results reach this activity.
                mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
                preview = (FrameLayout) findViewById(R.id.cameraPreview);
                preview.addView(mPreview);
            } else {
                EngineUtility.Toast(getApplicationContext(), "camara nula");
            }
        } catch (Exception c) {
            /*Mal ajuste de la camara*/
            EngineUtility.Toast(getApplicationContext(), "No se pudo abrir la camara");
            finish();
        }
    }


    /**
     * Needs an open camera, because mCamera is null between onPause and the next init. The
     * parameters are read, changed and written back; the mode change takes effect only through
     * setParameters.
     */
    public void setFlash() {
        Camera.Parameters mParameters = mCamera.getParameters();
        if (!flash) {
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            flashView.setImageResource(R.drawable.ic_flash_on);
            flash = true;
        } else {
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            flashView.setImageResource(R.drawable.ic_flash_off);
            flash = false;
        }
        mCamera.setParameters(mParameters);
    }

    /**
     * Together with autoFocusCB this forms a loop: autoFocus, then the callback, then a post 2000
     * ms later, then autoFocus again. The loop stops when previewing turns false or releaseCamera
     * removes the pending post. A failing autofocus call is ignored so the loop cannot crash the
     * screen.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                try {
                    mCamera.autoFocus(autoFocusCB);
                } catch (Exception c) {
                    /*Mal ajuste del autofocus*/
                }
        }
    };
    /**
     * Runs for every preview frame until the callback is cleared by camOcuped or releaseCamera.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            // "Y800" is ZBar's 8-bit luminance format. A preview frame in the default NV21 layout
            // begins with a width*height luminance plane, so the scanner reads only that plane.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            // scanImage returns the number of symbols found, so any non-zero value means at least
            // one code was decoded.
            int result = scanner.scanImage(barcode);
            if (result != 0) {
                SymbolSet syms = scanner.getResults();
                // Every symbol is passed on, but the barcodeScanned guard in showResultAction lets
                // only the first one through.
                for (Symbol sym : syms) {
                    String scannedData = sym.getData();
                    showResultAction(scannedData);
                }
            }
        }
    };
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Reschedules focus whether or not this attempt succeeded, keeping the 2-second loop
            // running.
            autoFocusHandler.postDelayed(doAutoFocus, 2000);
        }
    };


    /**
     * Any held camera is released first, so calling this twice never keeps two cameras open. On an
     * exception the stack trace is printed and c is returned as it stands: null if open failed, or
     * an opened but unconfigured camera if a later step failed.
     */
    public Camera getCameraInstance() {
        Camera c = null;
        try {
            releaseCamera();
            c = Camera.open(0);
            Camera.Parameters params = c.getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            Camera.Size size = sizes.get(sizes.size() - 1);
            // The choice starts from the first supported size. Any size with a width from 311 to
            // 399 replaces it, and the last match wins. With sizes 1920x1080, 640x480, 352x288 and
            // 320x240, both 352 and 320 match, so 320x240 is used. With no match, 1920x1080 stays.
            size = sizes.get(0);
            for (int j = 0; j < sizes.size(); j++) {
                if (sizes.get(j).width < 400)
                    if (sizes.get(j).width > 310)
                        size = sizes.get(j);
            }
            params.setPreviewSize(size.width, size.height);
            c.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Safe to call repeatedly: it does nothing once mCamera is null. The preview callback is
     * cleared before release so no frame arrives on a released camera, and mPreview is nulled as
     * well, so removepreview removes the view first.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            // Cleared first so doAutoFocus, if it runs before removal, does not call autoFocus.
            previewing = false;
            // autoFocusHandler is set before mCamera in init and addPreview, so it is never null
            // here.
            autoFocusHandler.removeCallbacks(doAutoFocus);
            mCamera.setPreviewCallback(null);
            // Detaches CameraPreview from its surface holder so later surface events do not reach
            // a released camera.
            mPreview.getHolder().removeCallback(mPreview);
            mCamera.release();
            mCamera = null;
            mPreview = null;
        }
    }


    /**
     * Stops frame delivery while the scanned code is being processed; the camera itself stays open
     * until onPause releases it.
     */
    private void camOcuped() {
        EngineUtility.Toast(getApplicationContext(), "Leyendo qr");
        // This is the static EngineUtility method, not this activity's own SetBAndera.
        EngineUtility.SetBAndera(false);
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
    }

    /**
     * Base dialog for a scan result. It fills a temporary task table and a Parent list from a
     * JSONArray or a Cursor. With at least one row it opens the tasks screen and finishes this
     * activity. With none, it shows a yes/no question about reporting an incidence, or the message
     * String it was given, and reports the choice through accept. Any other item type, such as a
     * message String, counts as having no tasks.
     */
    public abstract class dialogIncidence extends Dialog {
        public dialogIncidence(final Object item) {
            super(CameraTestActivity.this);
            // The loading dialog closes as soon as any result dialog is built, including when the
            // guard below makes it build nothing.
            load.dismiss();
            // With a dialog already up, this constructor returns with nothing built or shown, so
            // the subclass's accept never runs for this result.
            if (!isBandera()) {
                // Empties the temporary task table so it holds only this scan's tasks.
                managerDb.resetDataTemp(getApplicationContext());
                boolean flagArrayList = false;
                boolean flagCursor = false;
                ArrayList<Parent> parent = new ArrayList<Parent>();
                parent.clear();
                if (item instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) item;
                    // An empty array counts as no tasks and leads to the incidence question.
                    if (jsonArray.length() > 0) {
                        flagArrayList = true;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A malformed row is skipped, but flagArrayList is already true, so
                            // the tasks screen opens even if every row fails.
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Parent is added before createTaskTemp. If getInt then throws on
                                // a non-numeric id, the row ends up in the list but not in the
                                // temporary table.
                                parent.add(new Parent(jsonObject.getString("id"), jsonObject.getString("id_punto"), jsonObject.getString("tarea"), jsonObject.getString("info")));
                                managerDb.createTaskTemp(getApplicationContext(), jsonObject.getInt("id"), jsonObject.getInt("id_punto"), jsonObject.getString("tarea"), jsonObject.getString("info"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    if (item instanceof Cursor) {
                        Cursor cursor = (Cursor) item;
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                flagCursor = true;
                                do {
                                    // Columns 0, 1, 2 and 4 are read by position; column 3 is not
                                    // used.
                                    parent.add(new Parent(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(4)));
                                    managerDb.createTaskTemp(getApplicationContext(), cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(4));
                                } while (cursor.moveToNext());
                            }
                            // The cursor is closed here, so a caller must not read it again after
                            // building the dialog.
                            cursor.close();
                        }
                    }
                }
                final boolean task = (flagArrayList || flagCursor) ? true : false;
                // Android requires the window feature to be requested before setContentView.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back and outside taps do nothing, so only the two buttons close the dialog.
                setCancelable(false);
                setContentView(R.layout.dialogqr);
                // Blocks further result dialogs. On the tasks branch it stays set, because that
                // branch never shows the dialog and this activity finishes.
                SetBAndera(true);
                if (task) {
                    // Stores the scanned code under the "qr" preference before the tasks screen
                    // opens.
                    EngineUtility.putprefrences(getApplicationContext(), "qr", id_zona);
                    tasks.setLista(getApplicationContext(), parent);
                    Intent intent = new Intent(CameraTestActivity.this, tasks.class);
                    startActivity(intent);
                    // Both calls follow startActivity, so the tasks screen is already requested
                    // when this screen closes.
                    CameraTestActivity.super.onDestroy();
                    finish();
                } else {
                    // Shown before the views are looked up; setContentView above already inflated
                    // them, so findViewById finds them.
                    show();
                    TextView tiempo = (TextView) findViewById(R.id.tiempo);
                    // Inside this branch task is always false: a message String is shown as it
                    // came, anything else gets the incidence question.
                    String msg = task ? EngineUtility.getString(getContext(), R.string.task_performed) : item instanceof String ? (String) item : getResources().getString(R.string.pregincidencia);
                    tiempo.setText(msg);
                }
                Button ok = (Button) findViewById(R.id.ok);
                Button not = (Button) findViewById(R.id.incidencia);
                // The question asks whether to report an incidence, so ok is labelled "no" and
                // incidencia "si". Pressing ok therefore reports true and means no incidence,
                // while incidencia reports false and leads callers to the incidence screen.
                if (!task) {
                    ok.setText(getResources().getString(R.string.no));
                    not.setText(getResources().getString(R.string.si));
                }
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The guard is cleared before accept so that accept may build another
                        // result dialog. barcodeScanned is reset only after accept has run.
                        SetBAndera(false);
                        dismiss();
                        accept(true);
                        barcodeScanned = false;
                    }

                });
                not.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SetBAndera(false);
                        dismiss();
                        accept(false);
                        barcodeScanned = false;
                    }
                });
            }
        }

        /**
         * Receives true from the ok button and false from the incidencia button.
         */
        public abstract void accept(Boolean task);
    }


    /**
     * Throws JSONException when the reply has no "tasks" array; the caller swallows it, so no
     * dialog appears.
     */
    private void positiveRoundQr(JSONObject jsonObject) throws JSONException {
        new dialogIncidence(jsonObject.getJSONArray("tasks")) {
            @Override
            public void accept(Boolean task) {
                // true ends the round with a toast; false opens the incidence screen for the
                // scanned point.
                if (task) {
                    AdminRound.EndRoundToas(getApplicationContext(), CameraTestActivity.this);
                } else {
                    Intent intent = new Intent(CameraTestActivity.this, incidence.class);
                    intent.putExtra("id_zona", id_zona);
                    Cursor cursor = managerDb.getConsultaPunto(CameraTestActivity.this, id_zona);
                    if (cursor.moveToFirst()) {
                        // The point name is read from column 4 and is added only when the point
                        // query finds a row.
                        intent.putExtra("nombre_zona", cursor.getString(4));
                    }
                    cursor.close();
                    startActivity(intent);
                    finish();
                }
            }
        };
    }

    /**
     * Same handling as positiveRoundQr, but fed from the cached cursor, which dialogIncidence
     * closes.
     */
    private void negativeRoundQr(Cursor localTasks) {
        new dialogIncidence(localTasks) {
            @Override
            public void accept(Boolean task) {
                if (task) {
                    AdminRound.EndRoundToas(getApplicationContext(), CameraTestActivity.this);
                } else {
                    Intent intent = new Intent(CameraTestActivity.this, incidence.class);
                    intent.putExtra("id_zona", id_zona);
                    Cursor cursor = managerDb.getConsultaPunto(CameraTestActivity.this, id_zona);
                    if (cursor.moveToFirst()) {
                        intent.putExtra("nombre_zona", cursor.getString(4));
                    }
                    cursor.close();
                    startActivity(intent);
                    finish();
                }
            }
        };
    }

    /**
     * Shared by the point path: it opens the incidence screen with the scanned code and, when the
     * point is found, its name from column 4, then closes this screen.
     */
    private void activityIncidence() {
        Intent intent = new Intent(CameraTestActivity.this, incidence.class);
        intent.putExtra("id_zona", id_zona);
        Cursor cursor = managerDb.getConsultaPunto(CameraTestActivity.this, id_zona);
        if (cursor.moveToFirst()) {
            intent.putExtra("nombre_zona", cursor.getString(4));
        }
        cursor.close();
        startActivity(intent);
        finish();
    }

    /**
     * Handles a point the server knows but has no location for. It gets the last device position
     * and shows it on a map. Saving posts the user id, point and coordinates to
     * "/addLocationPoint" and then shows the task dialog. Cancelling shows the task dialog without
     * posting. With no device position the last saved one is shown.
     */
    private void qrNotPosition(final JSONObject objectPoint) {
        PositionProvider.getLastLocation(new PositionProvider.getLastLocationListener() {
            @Override
            public void Success(Position position) {
                // Final so the save callback can post the same coordinates that were shown on the
                // map.
                final LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
                new dilogMap(CameraTestActivity.this, latLng, false) {
                    @Override
                    public void save() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            String ip = EngineUtility.getpreferences(getApplicationContext(), "servidor");
                            String puerto = EngineUtility.getpreferences(getApplicationContext(), "puerto");

                            // A non-numeric "iduser" preference throws NumberFormatException,
                            // which the outer catch absorbs, so nothing is posted and no dialog
                            // follows.
                            jsonObject.accumulate("id", Integer.parseInt(EngineUtility.getpreferences(getApplicationContext(), "iduser")));
                            jsonObject.accumulate("point", id_zona);
                            jsonObject.accumulate("latitud", latLng.latitude);
                            jsonObject.accumulate("longitud", latLng.longitude);
                            String json = jsonObject.toString();
                            // The URI is "servidor:puerto/addLocationPoint"; for example, server
                            // "srv" and port "80" give "srv:80/addLocationPoint".
                            String uri = ip + ":" + puerto + "/addLocationPoint";
                            EngineUtility.POST(uri, json, getApplicationContext(), new EngineUtility.response() {
                                @Override
                                public void PostResponse(String respon) {
                                    // A null response shows nothing further.
                                    if (respon != null) {
                                        CameraTestActivity.this.setAsynBadera(false);
                                        try {
                                            // A success reply leads to the task dialog for the
                                            // point, and a failure leads to the updateFail
                                            // message, whose buttons go back.
                                            if (RequestAsync.ResponceBool(respon)) {
                                                new dialogIncidence(objectPoint.getJSONArray("tasks")) {
                                                    @Override
                                                    public void accept(Boolean task) {
                                                        if (task) {
                                                            CameraTestActivity.this.setAsynBadera(false);
                                                            CameraTestActivity.this.onBackPressed();
                                                        } else {
                                                            activityIncidence();
                                                        }
                                                    }
                                                };
                                            } else {
                                                new dialogIncidence(EngineUtility.getString(CameraTestActivity.this, R.string.updateFail)) {
                                                    @Override
                                                    public void accept(Boolean task) {
                                                        CameraTestActivity.this.onBackPressed();
                                                    }
                                                };
                                            }
                                        } catch (JSONException e) {
                                        }

                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void cancel() {
                        try {
                            // Cancelling skips the post; a missing "tasks" array is logged and no
                            // dialog appears.
                            new dialogIncidence(objectPoint.getJSONArray("tasks")) {
                                @Override
                                public void accept(Boolean task) {
                                    if (task) {
                                        CameraTestActivity.this.setAsynBadera(false);
                                        CameraTestActivity.this.onBackPressed();
                                    } else {
                                        activityIncidence();
                                    }
                                }
                            };
                        } catch (Exception e) {
                            Log.e("Log365", "SIN POSICION " + e.getLocalizedMessage());
                        }
                    }
                };
            }

            @Override
            public void Failure(Exception e) {
                // A location error is routed through Success so the map and the dialogs still
                // appear.
                Success(new Position(getApplicationContext(), EngineUtility.getBatteryLevel(getApplicationContext())));
            }
        }, this.getApplicationContext());
    }


    private void showResultAction(String zone) {
        // Only the first call after a reset gets past here; later frames and extra symbols in the
        // same frame are dropped.
        if (!barcodeScanned) {
            barcodeScanned = true;
            load.show();
            Log.e("showResultAction", zone);
            // A code is accepted only if it starts with the "prefix" preference. For example,
            // prefix "PT" accepts "PT15", while "XX15" gets the qr_fail_pref message.
            String prefix = EngineUtility.getpreferences(getApplicationContext(), "prefix");
            if (zone.startsWith(prefix)) {
                // The preview stops only for accepted codes. On a prefix mismatch frames keep
                // arriving, but barcodeScanned stays true, so they are ignored.
                camOcuped();
                // Every later handler and intent reads the scanned code from this field.
                id_zona = zone;
                // isPoints picks the round path (true) or the point path (false), and the same
                // value is passed on to requestCache.
                boolean ok = AdminRound.isPoints(new Dialog(this), getApplicationContext(), zone);
                if (ok) {
                    new requestCache(getApplicationContext(), true, new EngineUtility.responseCache() {
                        @Override
                        public void PostResponse(String responseString) {
                            try {
                                // A success reply goes to positiveRoundQr. A failure shows qr_fail
                                // and backs out, and a JSON error in between is swallowed with no
                                // dialog.
                                if (RequestAsync.ResponceBool(responseString)) {
                                    positiveRoundQr(new JSONObject(responseString));
                                } else {
                                    String msg = EngineUtility.getString(CameraTestActivity.this, R.string.qr_fail);
                                    new dialogMessage(CameraTestActivity.this, msg) {
                                        @Override
                                        public void accept() {
                                            CameraTestActivity.this.setAsynBadera(false);
                                            CameraTestActivity.this.onBackPressed();
                                        }
                                    };
                                }
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void cacheResponse(Cursor consultaTask, Cursor localTasks) {
                            // Cached local tasks are preferred; the general task cursor is used
                            // only when there are none.
                            negativeRoundQr(localTasks != null ? localTasks : consultaTask);
                        }
                    }).execute("action/read", "qrread", id_zona);
                } else {
                    new requestCache(getApplicationContext(), false, new EngineUtility.responseCache() {
                        @Override
                        public void PostResponse(String responseString) {
                            // The "mensaje" field of a success reply selects the next step. Any
                            // value not matched below does nothing, and the loading dialog stays
                            // up.
                            if (RequestAsync.ResponceBool(responseString)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String type = jsonObject.getString("mensaje");
                                    switch (type) {
                                        case "NotUbication":
                                            qrNotPosition(jsonObject);
                                            break;
                                        case "OK":
                                            JSONArray jsonArray = jsonObject.getJSONArray("tasks");
                                            new dialogIncidence(jsonArray) {
                                                @Override
                                                public void accept(Boolean task) {
                                                    if (task) {
                                                        CameraTestActivity.this.setAsynBadera(false);
                                                        CameraTestActivity.this.onBackPressed();
                                                    } else {
                                                        activityIncidence();
                                                    }
                                                }
                                            };
                                            break;
                                        // This branch builds no dialogIncidence, so the loading
                                        // dialog is dismissed here before the create-point screen
                                        // opens with type "4".
                                        case "CreatePoint":
                                            Intent intent = new Intent(CameraTestActivity.this, createPoint.class);
                                            intent.putExtra("id_zona", id_zona);
                                            intent.putExtra("type", "4");
                                            CameraTestActivity.this.setAsynBadera(false);
                                            load.dismiss();
                                            CameraTestActivity.this.startActivity(intent);
                                            break;
                                        case "PointUsed":
                                            String msg = EngineUtility.getString(CameraTestActivity.this, R.string.info_point_exist);
                                            // A String item counts as no tasks, so the dialog
                                            // shows this message, and either button goes back.
                                            new dialogIncidence(msg) {
                                                @Override
                                                public void accept(Boolean task) {
                                                    CameraTestActivity.this.setAsynBadera(false);
                                                    CameraTestActivity.this.onBackPressed();
                                                }
                                            };
                                            break;
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                String msg = EngineUtility.getString(CameraTestActivity.this, R.string.qr_fail);
                                new dialogMessage(CameraTestActivity.this, msg) {
                                    @Override
                                    public void accept() {
                                        Log.e("->", "accept");
                                        CameraTestActivity.this.setAsynBadera(false);
                                        CameraTestActivity.this.onBackPressed();
                                    }
                                };
                            }
                        }

                        @Override
                        public void cacheResponse(Cursor consultaTask, Cursor localTasks) {

                            // Local tasks are preferred over the general task cursor, which
                            // mirrors the round path's cache handling.
                            new dialogIncidence(localTasks != null ? localTasks : consultaTask) {
                                @Override
                                public void accept(Boolean task) {
                                    if (task) {
                                        CameraTestActivity.this.setAsynBadera(false);
                                        CameraTestActivity.this.onBackPressed();
                                    } else {
                                        activityIncidence();
                                    }
                                }
                            };

                        }
                    }).execute("action/read", "qrread", id_zona);

                }
            } else {
                String msg = EngineUtility.getString(this, R.string.qr_fail_pref);
                new dialogMessage(CameraTestActivity.this, msg) {
                    @Override
                    public void accept() {
                        Log.e("->", "accept");
                        CameraTestActivity.this.setAsynBadera(false);
                        CameraTestActivity.this.onBackPressed();
                    }
                };
            }
        }
    }

    /**
     * Static, so it writes the class-wide flagAsyn whichever instance calls it.
     */
    public static void setAsynBadera(Boolean bandera) {
        flagAsyn = bandera;
    }

    /**
     * Sets the instance dialog guard that dialogIncidence reads through isBandera.
     */
    public void SetBAndera(boolean valor) {
        this.flag = valor;
    }

    public boolean isBandera() {
        return this.flag;
    }

}
