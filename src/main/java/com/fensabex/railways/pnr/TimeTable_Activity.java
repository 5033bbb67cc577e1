/*
 * Lets the user pick a train for its timetable. onCreate fills an autocomplete field with train
 * names read through DataAdapter and restores the last entry from shared preferences. submit saves
 * the typed text and chooses the next screen: text containing a hyphen goes to TimeTable, and
 * other non-empty text goes to RouteScheduleResult with the text as an extra.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

import com.railway.db.DataAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimeTable_Activity extends BaseActivity {
    protected static final String TAG = TimeTable_Activity.class.getSimpleName();
    SharedPreferences prefs;
    AutoCompleteTextView trainname;

    public void onBackPressed() {

        super.onBackPressed();
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchtrainshedule);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.time_table1));
        // The same preference file is opened by Timetable_adaptor and TrainCancelled_Fully, so the
        // "traincode" key written in submit is shared with the cancelled-train list.
        this.prefs = getSharedPreferences("appnextstudio.trainlivelocation", MODE_PRIVATE);
        this.trainname = (AutoCompleteTextView) findViewById(R.id.trainname);
        // Restores the text that submit last saved under "src5"; on first run the field starts
        // empty.
        this.trainname.setText(this.prefs.getString("src5", ""));
        this.trainname.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({"ClickableViewAccessibility"})
            public boolean onTouch(View v, MotionEvent event) {
                // Only an ACTION_DOWN inside the width of the right-hand compound drawable
                // (index 2) clears the field and consumes the touch. Any other touch returns
                // false, so normal cursor placement and typing still work.
                if (event.getAction() != MotionEvent.ACTION_DOWN || event.getX() < (trainname.getWidth() - trainname.getCompoundDrawables()[2].getBounds().width())) {
                    return false;
                }
                trainname.getText().clear();
                return true;
            }
        });
        try {
            List<String> names = new ArrayList<>();
            DataAdapter dataAdapter = new DataAdapter(this);
            // The database is created before it is opened, and it is closed once the names are
            // copied into the list. Any failure in this block is printed and leaves the field
            // without suggestions.
            dataAdapter.createDatabase();
            dataAdapter.open();
            Cursor cursor = dataAdapter.getTrainname();
            if (cursor != null) {
                do {
                    // Column 4 of each row is taken as the display name; the list keeps duplicates
                    // and cursor order.
                    names.add(cursor.getString(4));
                    System.out.println("get station:::::::::::::::" + cursor.getString(4));
                } while (cursor.moveToNext());
                cursor.close();
            }
            dataAdapter.close();
            // A threshold of 1 shows suggestions as soon as the first character is typed.
            this.trainname.setThreshold(1);
            this.trainname.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, names));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns true only when the whole string parses as a signed int. "42" and "-7" give true,
     * while "4a", " 42" (no trimming) and values past the int range give false; null also gives
     * false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException er) {
            return false;
        } catch (NullPointerException er) {
            return false;
        }
    }

    public void submit(View v) {
        Intent i = new Intent(this, TimeTable.class);
        // Both keys get the same trimmed text: "src5" refills the field next time, and "traincode"
        // is the key TrainCancelled_Fully also sets before opening TimeTable. commit writes
        // synchronously, so both values are stored before any activity starts.
        this.prefs.edit().putString("src5", this.trainname.getText().toString().trim()).commit();
        this.prefs.edit().putString("traincode", this.trainname.getText().toString().trim()).commit();
        // TimeTable opens for text containing "-"; other non-empty text opens the schedule search
        // (RouteScheduleResult). An empty field opens nothing.
        if (this.trainname.getText().toString().trim().contains("-")) {
            startActivity(i);
        } else if (this.trainname.getText().toString().trim().length() > 0) {
            startActivity(new Intent(this, RouteScheduleResult.class).putExtra("trainname", this.trainname.getText().toString().trim()));
        }
    }
}
