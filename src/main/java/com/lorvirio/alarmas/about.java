/*
 * Shows the about screen. It inflates the layout, blanks the version label, and makes the link
 * label open an address in whatever app handles ACTION_VIEW. The address comes from the pagina
 * string resource through EngineUtility.
 */
package com.lorvirio.alarmas;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import utility.EngineUtility;

public class about extends AppCompatActivity {
    TextView version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        version =(TextView)findViewById(R.id.version);
        // The label is set to empty text, so whatever the layout holds for it is not shown.
        version.setText("");
        TextView url=(TextView)findViewById(R.id.url);
        url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read and parsed on each click, not once when the screen is
                // created.
                Uri url = Uri.parse(EngineUtility.getString(about.this, com.lorvirio.alarmas.R.string.pagina));
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);

            }
        });
    }
}
