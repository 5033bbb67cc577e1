/*
 * Lets the user pick a train for a live status check. Train names from the local database feed an
 * autocomplete field, and submit hands the chosen text to LiveStatusResult. The last submitted
 * text is kept in preferences under src5 and filled back in on the next open. A touch on the
 * field's right-hand icon clears the text.
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import appnextstudio.trainlivelocation.R;

import com.railway.db.DataAdapter;

import java.util.ArrayList;
import java.util.List;

public class LiveStatus extends BaseActivity {
    AutoCompleteTextView src;
    List<String> trainNames = new ArrayList<String>();
    SharedPreferences prefs;
    boolean ad13;
    private LinearLayout adView; 	private LinearLayout nativeAdContainer;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livestatus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,
                    R.color.primary_dark));
        }
        prefs=getSharedPreferences("appnextstudio.trainlivelocation", MODE_PRIVATE);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.live_status1));
        prefs=getSharedPreferences("appnextstudio.trainlivelocation", MODE_PRIVATE);
        src = (AutoCompleteTextView) findViewById(R.id.livestatus);
        src.setText(prefs.getString("src5",""));
        // Index 2 of getCompoundDrawables is the right drawable; a press whose x falls within its
        // width from the right edge clears the field, e.g. with width 600 and an icon 48 wide, any
        // x from 552 clears. Returning true consumes that touch.
        src.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if(event.getX() >= (src.getWidth() - src.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
                    {
                        src.getText().clear();
                        return true;
                    }
                }

                return false;
            }


        });
        try {

            // Column 4 of each cursor row is taken as the train name. The do-while reads the
            // current row before moving, so it relies on getTrainname returning a cursor already
            // on its first row; any exception skips the adapter setup and only prints the trace.
            DataAdapter entry = new DataAdapter(this);
            entry.createDatabase();
            entry.open();
            Cursor cur = entry.getTrainname();
            if(cur!=null)  {
                do {
                    trainNames.add(cur.getString(4));
                    System.out.println("get station:::::::::::::::"+cur.getString(4));
                }while(cur.moveToNext());
                cur.close();
            }
            entry.close();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, trainNames);
            // Suggestions appear after one typed character.
            src.setThreshold(1);
            src.setAdapter(adapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        finish();
        super.onBackPressed();

    }

    /**
     * Opens the result screen only when the text has at least two characters and contains a dash,
     * e.g. "12345 - Express"; otherwise nothing happens. The text is saved to src5 in either case.
     */
    public void submit(View v) {

        try {
            Intent intent = new Intent(LiveStatus.this, LiveStatusResult.class);
            if (src.getText().toString().length()>=2 &&src.getText().toString().trim().contains("-"))
            {
                intent.putExtra("src", src.getText().toString());
                startActivity(intent);
            }

        } catch (Exception e) {

        }
        prefs.edit().putString("src5", src.getText().toString()).commit();



    }



}
