/*
 * Shows a non-cancelable countdown dialog as soon as it is constructed, so build it on the UI
 * thread. When the countdown ends or OK is pressed, Send() runs. Cancel stops the timer without
 * sending and, in widget mode, also finishes the activity.
 */
package utility;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirio.alarmas.R;

public abstract  class  Temporary extends Thread {
    Activity activity;
    Dialog dialog;
    preference config;
    private boolean click = false;
    private boolean widget = false;
    private int time; // Milisegundos
    private CountDownTimer tempCount = null;

    public Temporary(Activity activity) {
        this.activity = activity;
        this.dialog = new Dialog(activity);
        // Creating preference reloads the stored alert time before the next line reads it.
        this.config = new preference(activity.getApplicationContext());
        // One second is added to the configured count, e.g. 5 gives 6000 ms.
        time = (preference.getTimeAlert() + 1) * 1000;
        paint();
    }

    public Temporary(Activity activity,boolean widget) {
        this.activity = activity;
        this.dialog = new Dialog(activity);
        this.config = new preference(activity.getApplicationContext());
        time = (preference.getTimeAlert() + 1) * 1000;
        this.widget=widget;
        paint();
    }

    public void count(final TextView timer) {
        tempCount = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division shows whole seconds, e.g. 4999 ms is shown as 4.
                timer.setText(l / 1000 + " " + "Seg");
            }

            @Override
            public void onFinish() {
                Send();
                dialog.dismiss();
            }
        }.start();
    }


    private void paint() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialogtemp);
        TextView timer = (TextView) dialog.findViewById(R.id.tiempo);
        // The timer starts before the buttons are wired, so tempCount is already set when either
        // button is clicked.
        count(timer);


        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tempCount.cancel();
                dialog.cancel();
                if(widget)
                    activity.finish();
            }
        });

        Button ok = (Button) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK sends at once, and cancelling the timer afterward keeps onFinish from sending
                // a second time.
                Send();
                click = true;
                dialog.cancel();
                tempCount.cancel();
            }
        });

        dialog.show();

    }


    public abstract void Send();

    @Override
    public void run() {
    }
}
