/*
 * Collects a journey (train, two stations, date, class, quota) and one or more passenger rows,
 * then writes everything into a shared preferences file and starts BookTicketResult. onCreate
 * fills the train and station suggestions and sets today's date. It also binds the class and quota
 * spinners to their label arrays and adds the first passenger row; add_passenger appends further
 * rows to the passengers layout. submit checks the text fields, then walks the same child rows in
 * order. The child count is therefore both the passenger count stored and the range of passenger
 * keys written.
 */
package com.fensabex.railways.pnr;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

import com.railway.db.DataAdapter;
import com.railway.db.ObjectSerializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Takes the journey and the passengers, stores them for BookTicketResult and starts it.
 */
public class AddTrainDetails extends BaseActivity {

    // The values BookTicketResult compares with or maps, shown as they are stored
    static final String[] GENDERS = {"Male", "Female", "Transgender"};
    static final String[] FOODS = {"Veg", "Non Veg"};
    static final String[] BERTHS = {"LOWER", "MIDDLE", "UPPER", "SIDE LOWER", "SIDE UPPER"};
    /**
     * Position 0 is a prompt rather than a card type. submit stores whatever item is selected, so
     * a spinner left untouched saves the prompt text.
     */
    static final String[] ID_CARDS = {"Select ID Card Type", "Driving Licence", "Passport", "PAN Card",
            "Voter ID-Card", "Govt Issued ID-Card", "Student ID-Card", "Bank Passbook",
            "Credit card with Photo", "Aadhaar ID"};

    AutoCompleteTextView train_no_name, src, dst;
    EditText datepick;
    Spinner spn_class, spn_quota;
    LinearLayout passengers;
    /**
     * cls and qouta hold the codes that run parallel to the labels shown in spn_class and
     * spn_quota, so one spinner position indexes both. Each code array must keep the same length
     * and order as its label array.
     */
    String cls[], qouta[];
    /**
     * This is the preferences file that submit writes the booking into; the name given in onCreate
     * must match the one the reading screen opens.
     */
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.add_train_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));
        prefs = getSharedPreferences("appnextstudio.trainlivelocation", MODE_PRIVATE);
        train_no_name = findViewById(R.id.train_no_name);
        src = findViewById(R.id.src);
        dst = findViewById(R.id.dst);
        datepick = findViewById(R.id.date);
        spn_class = findViewById(R.id.spinnerclass);
        spn_quota = findViewById(R.id.spinnerquota);
        passengers = findViewById(R.id.passengers);

        // Train suggestions from the database, "NAME - NUMBER"
        try {
            List<String> trains = new ArrayList<String>();
            DataAdapter dataAdapter = new DataAdapter(this);
            dataAdapter.createDatabase();
            dataAdapter.open();
            Cursor cursor = dataAdapter.getTrainname();
            // Column 4 of each cursor row is the suggestion text. The loop reads the current row
            // before it moves, so the cursor must already sit on its first row.
            do {
                trains.add(cursor.getString(4));
            } while (cursor.moveToNext());
            dataAdapter.close();
            // A threshold of 1 shows suggestions after the first typed character.
            train_no_name.setThreshold(1);
            train_no_name.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, trains));
        } catch (Exception e) {
        }

        // Station suggestions, "Name - CODE"
        suggestStations(src, dst);

        // c is shared with the date dialog. It starts at today, and each picked date is written
        // back into it, so reopening the dialog starts on the last chosen day.
        final Calendar c = Calendar.getInstance();
        datepick.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(c.getTime()));
        datepick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(AddTrainDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        c.set(year, month, day);
                        datepick.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(c.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // The minimum is one second before now, so today stays selectable while earlier
                // days are disabled.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });

        // Labels shown, codes stored
        cls = getResources().getStringArray(R.array.class_arrayValues);
        spn_class.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item,
                getResources().getStringArray(R.array.class_arrays)));
        qouta = getResources().getStringArray(R.array.quota_seat_arrayValues);
        spn_quota.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item,
                getResources().getStringArray(R.array.quota_seat_arrays)));

        // The form starts with one passenger row. The View parameter lets a layout onClick call
        // add_passenger; here it is called directly with null.
        add_passenger(null);
    }

    public void add_passenger(View view) {
        // Inflated against passengers only for its layout params (attachToRoot false), then added
        // explicitly at the end. Each row gets fresh adapters over the shared static arrays.
        View row = getLayoutInflater().inflate(R.layout.passenger_row, passengers, false);
        ((Spinner) row.findViewById(R.id.passenger_gender)).setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, GENDERS));
        ((Spinner) row.findViewById(R.id.passenger_food)).setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, FOODS));
        ((Spinner) row.findViewById(R.id.passenger_berth)).setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, BERTHS));
        ((Spinner) row.findViewById(R.id.passenger_id_type)).setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, ID_CARDS));
        passengers.addView(row);
    }

    public void submit(View view) {
        String train = train_no_name.getText().toString().trim();
        String from = src.getText().toString().trim();
        String to = dst.getText().toString().trim();
        // Train and both stations must each contain a "-", as a picked suggestion such as "Name -
        // CODE" does. Typed text without a dash fails the check.
        boolean filled = train.contains("-") && from.contains("-") && to.contains("-")
                && datepick.getText().length() > 0;
        // filled is and-ed across every row, so a single row with an empty name or age blocks the
        // whole submit. The ID fields and spinners are not checked.
        for (int i = 0; i < passengers.getChildCount(); i++) {
            View row = passengers.getChildAt(i);
            filled = filled && ((EditText) row.findViewById(R.id.passenger_name)).getText().toString().trim().length() > 0
                    && ((EditText) row.findViewById(R.id.passenger_age)).getText().toString().trim().length() > 0;
        }
        if (!filled) {
            Toast.makeText(this, getResources().getString(R.string.msg_fill_booking), Toast.LENGTH_LONG).show();
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Irctc_trainno", train);
        editor.putString("Irctc_source", from);
        editor.putString("Irctc_dest", to);
        editor.putString("Irctc_date", datepick.getText().toString());
        // A spinner position indexes the parallel code array, so position 2 in spn_class stores
        // cls[2], not the label shown.
        editor.putString("Irctc_class", cls[spn_class.getSelectedItemPosition()]);
        editor.putString("Irctc_quota", qouta[spn_quota.getSelectedItemPosition()]);
        // passenger_count tells the reader how many passengerN keys follow, numbered from 1.
        editor.putInt("passenger_count", passengers.getChildCount());
        try {
            // Index 0 is the passenger's number; BookTicketResult reads 1 to 8
            for (int i = 0; i < passengers.getChildCount(); i++) {
                View row = passengers.getChildAt(i);
                ArrayList<String> passenger = new ArrayList<String>();
                // For the second row i is 1, so its list starts with "2" and is stored under
                // "passenger2". Each list has 9 entries: number, name, age, gender, food, berth,
                // concession "yes"/"no", ID type, ID number.
                passenger.add(String.valueOf(i + 1));
                passenger.add(((EditText) row.findViewById(R.id.passenger_name)).getText().toString().trim());
                passenger.add(((EditText) row.findViewById(R.id.passenger_age)).getText().toString().trim());
                passenger.add(((Spinner) row.findViewById(R.id.passenger_gender)).getSelectedItem().toString());
                passenger.add(((Spinner) row.findViewById(R.id.passenger_food)).getSelectedItem().toString());
                passenger.add(((Spinner) row.findViewById(R.id.passenger_berth)).getSelectedItem().toString());
                passenger.add(((CheckBox) row.findViewById(R.id.passenger_concession)).isChecked() ? "yes" : "no");
                passenger.add(((Spinner) row.findViewById(R.id.passenger_id_type)).getSelectedItem().toString());
                passenger.add(((EditText) row.findViewById(R.id.passenger_id_number)).getText().toString().trim());
                // Preferences cannot hold an ordered list, so each passenger list is serialized
                // into one string under its own key.
                editor.putString("passenger" + (i + 1), ObjectSerializer.serialize(passenger));
            }
        } catch (Exception e) {
        }
        // commit applies the edits before the next activity is started, so it sees the new values.
        editor.commit();
        // The "password" extra this screen was started with is forwarded to BookTicketResult
        // unchanged.
        startActivity(new Intent(this, BookTicketResult.class).putExtra("password", getIntent().getStringExtra("password")));
    }
}
