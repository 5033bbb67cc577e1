/*
 * Collects the inputs for a fare lookup (train, source and destination stations, travel date,
 * class and quota) and hands them to TrainFareDetails as intent extras. onCreate builds the form:
 * train suggestions come from column 4 of the DataAdapter cursor, and station suggestions come
 * from a bundled JSON asset that src and dst share. Both spinners get a disabled placeholder at
 * position 0, src and dst are prefilled from shared preferences, and the date starts at today.
 * onClick opens a date picker that writes mDay, mMonth and mYear, and submit sends those fields
 * rather than parsing the date text. submit starts the next screen only when every check passes
 * and otherwise does nothing.
 */
package com.fensabex.railways.pnr;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

import com.railway.db.DataAdapter;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Take user Input to get fare details
 */
public class TrainFare extends BaseActivity implements View.OnClickListener {

    /**
     * src and dst both use the station suggestions; datepick only displays the date, while the
     * values submit sends are held in mYear, mMonth and mDay.
     */
    AutoCompleteTextView train_no_name, src, dst, datepick;
    Spinner spn_class, spn_quota;
    boolean ad10;
    /**
     * These code arrays hold no placeholder entry, so spinner position p maps to index p - 1 in
     * them.
     */
    String qouta[], cls[];

    /**
     * train_names_list is filled from the database and station from the JSON asset; the lists back
     * the autocomplete adapters.
     */
    List<String> train_names_list = new ArrayList<String>();
    List<String> station = new ArrayList<String>();
    List<String> class_name = new ArrayList<String>();
    List<String> qouta_name = new ArrayList<String>();

    /**
     * Read in onCreate to prefill src and dst from the keys "src" and "dst"; this class only reads
     * it.
     */
    SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.fare_details));
        prefs = getSharedPreferences(
                "appnextstudio.trainlivelocation", MODE_PRIVATE);
        train_no_name = findViewById(R.id.train_no_name);

        // Tapping the right-hand drawable clears the field
        train_no_name.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, so a press is in
                    // the icon when x is at least width minus icon width; with width 400 and a
                    // 48-pixel icon, presses at x >= 352 clear the text.
                    if (arg1.getX() < train_no_name
                            .getWidth()
                            - train_no_name.getCompoundDrawables()[2]
                            .getBounds().width()) {
                        // Returning false lets the field handle the press normally (focus, cursor,
                        // dropdown); returning true after clearing consumes it.
                        return false;
                    } else {
                        train_no_name.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        // Get Values from SQLite DB for AutoComplete Text
        try {
            // The database is created and opened before the query and closed after reading; any
            // exception skips the rest of this block and leaves the train field without
            // suggestions.
            DataAdapter dataAdapter = new DataAdapter(this);
            dataAdapter.createDatabase();
            dataAdapter.open();
            Cursor cursor = dataAdapter.getTrainname();
            if (cursor != null) {
                do {
                    train_names_list.add(cursor.getString(4));
                    System.out.println("get station:::::::::::::::"
                            + cursor.getString(4));
                } while (cursor.moveToNext());
                cursor.close();
            }
            dataAdapter.close();
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line,
                    train_names_list);
            // A threshold of 1 shows suggestions after a single typed character.
            train_no_name.setThreshold(1);
            train_no_name.setAdapter(adapter1);
        } catch (Exception e) {
        }

        /** Get Class List and assign to Spinner **/
        cls = getResources().getStringArray(
                R.array.class_arrayValues);
        // Only the first eight labels are copied, after the placeholder, so spinner positions 1 to
        // 8 line up with cls[0] to cls[7].
        String classname[] = getResources().getStringArray(
                R.array.class_arrays);
        // Position 0 is a prompt, not a class; submit rejects it.
        class_name.add("Select Class");
        class_name.add(classname[0]);
        class_name.add(classname[1]);
        class_name.add(classname[2]);
        class_name.add(classname[3]);
        class_name.add(classname[4]);
        class_name.add(classname[5]);
        class_name.add(classname[6]);
        class_name.add(classname[7]);

        ArrayAdapter<String> classdataAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_row_other, R.id.textid, class_name) {

            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView,
                        parent);
                TextView mTextView = (TextView) mView.findViewById(R.id.textid);

                // The placeholder row is drawn gray in the dropdown to set it apart from real
                // choices.
                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }

            // Disabling position 0 keeps the placeholder from being picked in the dropdown, though
            // it is what the spinner shows at start.
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };

        spn_class = findViewById(R.id.spinnerclass);
        spn_class.setAdapter(classdataAdapter);

        // Get Qouta List and Assign to Spinner
        qouta = getResources().getStringArray(
                R.array.quota_seat_arrayValues);
        String qouta_seat[] = getResources().getStringArray(
                R.array.quota_seat_arrays);
        qouta_name.add("Select Quota");
        // Unlike the class list, every quota label is appended after the placeholder.
        Collections.addAll(qouta_name, qouta_seat);
        ArrayAdapter<String> qouta_dataAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_row_other, R.id.textid, qouta_name) {

            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView,
                        parent);
                TextView mTextView = (TextView) mView.findViewById(R.id.textid);

                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }

            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };

        spn_quota = findViewById(R.id.spinnerquota);
        spn_quota.setAdapter(qouta_dataAdapter);
        // Preselecting position 1 means quota already passes submit's check, while class starts on
        // its placeholder and must be chosen.
        spn_quota.setSelection(1);

        src = findViewById(R.id.src);
        // Falls back to an empty field when no value is stored.
        src.setText(prefs.getString("src", ""));
        src.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    if (arg1.getX() < src.getWidth()
                            - src.getCompoundDrawables()[2]
                            .getBounds().width()) {
                        return false;
                    } else {
                        src.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        dst = findViewById(R.id.dst);
        dst.setText(prefs.getString("dst", ""));
        dst.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    if (arg1.getX() < dst.getWidth()
                            - dst.getCompoundDrawables()[2]
                            .getBounds().width()) {
                        return false;
                    } else {
                        dst.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        datepick = findViewById(R.id.date);
        // Same dd-MM-yyyy layout that onDateSet writes, so the field looks the same before and
        // after picking.
        java.text.DateFormat df = new SimpleDateFormat("dd-MM-yyyy",
                java.util.Locale.ENGLISH);
        String date = df.format(new Date());
        datepick.setText(date);
        datepick.setOnClickListener(this);

        try {

            // The whole asset is read into one buffer sized by available(), decoded as UTF-8, and
            // parsed as a JSON array whose elements are read as strings; any failure leaves both
            // station fields without suggestions.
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
            // src and dst share one adapter over the same station list.
            src.setThreshold(1);
            src.setAdapter(adapter);

            dst.setThreshold(1);
            dst.setAdapter(adapter);
        } catch (Exception e) {
        }

        // Seeds the stored date with today so that submitting without opening the picker sends
        // today; mMonth is 0-based as Calendar returns it.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    public void submit(View v) {

        String trainNameNumber = train_no_name.getText().toString().trim();

        // An empty or blank train field makes submit do nothing.
        if (!trainNameNumber.trim().isEmpty()) {

            try {
                // Every check must hold: the train text and both station texts contain "-", each
                // station text is at least 2 characters long, and neither spinner is on its
                // placeholder. If any check fails, nothing is shown and no screen opens.
                if (trainNameNumber.contains("-")
                        && src.getText().toString().length() >= 2
                        && dst.getText().toString().length() >= 2
                        && src.getText().toString().trim().contains("-")
                        && dst.getText().toString().trim().contains("-")
                        && spn_class.getSelectedItemPosition() >= 1
                        && spn_quota.getSelectedItemPosition() >= 1) {
                    Intent i = new Intent(this, TrainFareDetails.class);
                    i.putExtra("train_name_no", trainNameNumber.trim());
                    i.putExtra("src", src.getText().toString().trim());
                    i.putExtra("dst", dst.getText().toString().trim());
                    // When the date text has been emptied, the literal "ZZ" is sent for day, month
                    // and year instead of the stored values.
                    if (datepick.getText().toString().trim().length() > 0) {
                        i.putExtra("day", String.valueOf(mDay));
                        // Calendar months start at 0, so a picked March (mMonth 2) is sent as "3".
                        i.putExtra("month", String.valueOf(mMonth + 1));
                        i.putExtra("year", String.valueOf(mYear));
                    } else {
                        i.putExtra("day", "ZZ");
                        i.putExtra("month", "ZZ");
                        i.putExtra("year", "ZZ");
                    }
                    // Class position 3 sends cls[2], and quota position 1 sends qouta[0].
                    i.putExtra("class", cls[spn_class.getSelectedItemPosition() - 1]);
                    i.putExtra("quota", qouta[spn_quota.getSelectedItemPosition() - 1]);

                    // Any exception while building or starting the intent is caught, and the tap
                    // then has no effect.
                    startActivity(i);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Written by onCreate with today's date and by onDateSet; submit reads them.
     */
    private int mYear, mMonth, mDay;

    @Override
    public void onClick(View v) {

        // The dialog opens on the last stored date rather than always on today.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                view.setMinDate(System.currentTimeMillis() - 1000);
                mDay = dayOfMonth;
                mMonth = monthOfYear;
                mYear = year;
                // Day and month are padded to two digits, so day 5 with monthOfYear 0 becomes
                // "05-01-" followed by the year.
                datepick.setText((dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : dayOfMonth) + "-" + ((monthOfYear + 1) < 10 ? "0"
                        + String.valueOf(monthOfYear + 1) : monthOfYear + 1) + "-" + year);

            }
        }, mYear, mMonth, mDay);

        // Setting the minimum to now minus one second greys out past days but keeps today
        // selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }
}
