package com.lorvirio.alarmas;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preferencias de la aplicacion (R.xml.preferencia) que lee utility.preference.
 */
public class settings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferencia);
    }
}
