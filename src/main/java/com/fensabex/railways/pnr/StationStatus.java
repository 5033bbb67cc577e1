package com.fensabex.railways.pnr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Station search screen. Suggestions come from assets/array_station.json, and submit opens
 * StationStatusResult with the chosen "Name - CODE" in "src".
 */
public class StationStatus extends BaseActivity {
    AutoCompleteTextView src;
    List<String> station = new ArrayList<String>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livestatus);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.live_station_result));
        src = (AutoCompleteTextView) findViewById(R.id.livestatus);
        src.setHint(R.string.station_hint);
        try {
            InputStream json = getAssets().open("array_station.json");
            int size = json.available();
            byte[] buffer = new byte[size];
            json.read(buffer);
            json.close();
            JSONArray jarray = new JSONArray(new String(buffer, "UTF-8"));
            for (int i = 0; i < jarray.length(); i++) {
                station.add(jarray.getString(i));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, station);
            src.setThreshold(1);
            src.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    public void submit(View v) {
        // StationStatusResult takes the code after the "-".
        if (src.getText().toString().trim().contains("-")) {
            Intent intent = new Intent(StationStatus.this, StationStatusResult.class);
            intent.putExtra("src", src.getText().toString());
            startActivity(intent);
        }
    }
}
