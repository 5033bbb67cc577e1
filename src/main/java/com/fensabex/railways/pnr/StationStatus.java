/*
 * Shows one station field with suggestions. On submit, it passes the field's untrimmed text to
 * StationStatusResult if that text contains a dash; otherwise nothing happens.
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

/**
 * Station search screen. Suggestions come from assets/array_station.json, and submit opens
 * StationStatusResult with the chosen "Name - CODE" in "src".
 */
public class StationStatus extends BaseActivity {
    AutoCompleteTextView src;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livestatus);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.live_station_result));
        // The livestatus layout is reused for this screen, so its field gets a station hint here.
        src = (AutoCompleteTextView) findViewById(R.id.livestatus);
        src.setHint(R.string.station_hint);
        suggestStations(src);
    }

    public void submit(View v) {
        // StationStatusResult takes the code after the "-".
        if (src.getText().toString().trim().contains("-")) {
            Intent intent = new Intent(StationStatus.this, StationStatusResult.class);
            // The check uses trimmed text, but the extra carries the raw text, surrounding spaces
            // included.
            intent.putExtra("src", src.getText().toString());
            startActivity(intent);
        }
    }
}
