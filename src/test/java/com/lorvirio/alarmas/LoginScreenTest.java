/*
 * Checks the login screen's empty state and its refusal to log in: both fields start blank, the QR
 * label shows its text, and pressing login shows the required-code toast without sending any
 * request.
 */
package com.lorvirio.alarmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends Backend {

    @Test
    public void emptyLoginShowsRequiredAndSendsNothing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText code = activity.findViewById(R.id.code);
        EditText numero = activity.findViewById(R.id.numero);
        TextView qr = activity.findViewById(R.id.loginqrr);
        assertEquals("", code.getText().toString());
        assertEquals("", numero.getText().toString());
        assertEquals(activity.getString(R.string.haveqr), qr.getText().toString());

        ((Button) activity.findViewById(R.id.ingresar)).performClick();
        // Runs the main-looper tasks the click posted, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.required_codig), ShadowToast.getTextOfLatestToast());
        // Gives any background request time to arrive, so the empty list is not checked too early.
        Thread.sleep(200);
        assertTrue(server.received("/login").isEmpty());
    }
}
