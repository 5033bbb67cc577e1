/*
 * Looks up trains between two picked stations on a chosen date and lists them. submit takes the
 * code after the last dash of each station and sends a GET through the shared Volley queue. A
 * reply either shows the server's errorMessage or is turned into row maps by rows. show then
 * replaces the adapter in every case, so the progress indicator hides and the old list is cleared
 * even on errors. The date fields are set only through setDate and are read by the dialog and by
 * rows.
 */
package com.fensabex.railways.pnr;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Trains between two stations on a date, listed with TrainResultListData; the search field
 * narrows the list.
 */
public class TrainsBetween extends BaseActivity implements View.OnClickListener {

    AutoCompleteTextView src, dst, datepick;
    EditText search;
    ListView list;
    TextView title;
    AVLoadingIndicatorView progressBar;
    TrainResultListData adapter;
    /**
     * mMonth is 0-based, as Calendar gives it; the date text and the row maps add 1.
     */
    private int mYear, mMonth, mDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trains_between);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.trains_between));

        src = findViewById(R.id.src);
        dst = findViewById(R.id.dst);
        datepick = findViewById(R.id.date);
        search = findViewById(R.id.search);
        list = findViewById(R.id.list);
        title = findViewById(R.id.title);
        progressBar = findViewById(R.id.progressBar1);

        suggestStations(src, dst);

        Calendar c = Calendar.getInstance();
        setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datepick.setOnClickListener(this);

        // TrainResultListData.search matches lower-case text.
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter stays null until the first reply arrives, so typing before any search
                // does nothing.
                if (adapter != null)
                    adapter.search(s.toString().trim().toLowerCase(Locale.ENGLISH));
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setDate(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
        // Day 5 with 0-based month 0 becomes "05-01-" followed by the year. This is the text sent
        // as the date parameter.
        datepick.setText(String.format(Locale.ENGLISH, "%02d-%02d-%d", day, month + 1, year));
    }

    @Override
    public void onClick(View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                setDate(year, monthOfYear, dayOfMonth);
            }
        }, mYear, mMonth, mDay);
        // The minimum is one second before now, so today stays selectable and earlier days are
        // disabled.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /** Needs two "Name - CODE" stations; asks for the trains between them on the date. */
    public void submit(View v) {
        String from = src.getText().toString().trim(), to = dst.getText().toString().trim();
        // Both fields need a dash; otherwise submit returns without sending a request or giving
        // any message.
        if (!from.contains("-") || !to.contains("-"))
            return;
        // For "Some Station - ABC", lastIndexOf finds the final dash, substring gives " ABC", and
        // trim leaves "ABC". Using the last dash keeps station names that contain dashes working.
        String url = "http://api.indianrails.in/trainsbetween?from=" + from.substring(from.lastIndexOf("-") + 1).trim()
                + "&to=" + to.substring(to.lastIndexOf("-") + 1).trim() + "&date=" + datepick.getText().toString().trim();
        progressBar.setVisibility(View.VISIBLE);
        // Any message from the previous search is cleared while the new one runs.
        title.setText("");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // rows starts empty, so an errorMessage or a parse failure still shows an empty
                // list.
                List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.has("errorMessage"))
                        title.setText(jobj.getString("errorMessage"));
                    else
                        rows = rows(jobj.getJSONArray("trains"));
                } catch (Exception e) {
                    // Any JSON problem ends up here, including a missing key or a short array
                    // inside rows; the whole reply then shows as a server error.
                    title.setText(getResources().getString(R.string.msg_server_error));
                }
                show(rows);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                title.setText(getResources().getString(R.string.msg_server_error));
                show(new ArrayList<HashMap<String, String>>());
            }
        });
        // The tag groups this screen's requests in the shared queue, for example so they can be
        // cancelled by tag.
        AppController.getInstance().addToRequestQueue(request, "trainsbetween_req");
    }

    private void show(List<HashMap<String, String>> rows) {
        progressBar.setVisibility(View.GONE);
        // A new adapter is made for each reply, so the search filter works on the latest results.
        adapter = new TrainResultListData(this, rows, getSupportFragmentManager());
        list.setAdapter(adapter);
    }

    /** One row map a train, with the keys and values TrainResultListData.getView reads. */
    private List<HashMap<String, String>> rows(JSONArray trains) throws Exception {
        String[] dayKeys = {TrainResultListData.KEY_MON_COLOR, TrainResultListData.KEY_TUE_COLOR,
                TrainResultListData.KEY_WED_COLOR, TrainResultListData.KEY_THU_COLOR, TrainResultListData.KEY_FRI_COLOR,
                TrainResultListData.KEY_SAT_COLOR, TrainResultListData.KEY_SUN_COLOR};
        // Same order as class_arrayValues and the adapter's fares: 1A 2A 3A CC FC SL 2S 3E.
        String[] classKeys = {TrainResultListData.KEY_1A_COLOR, TrainResultListData.KEY_2A_COLOR,
                TrainResultListData.KEY_3A_COLOR, TrainResultListData.KEY_CC_COLOR, TrainResultListData.KEY_FC_COLOR,
                TrainResultListData.KEY_SL_COLOR, TrainResultListData.KEY_2S_COLOR, TrainResultListData.KEY_3E_COLOR};
        String[] codes = getResources().getStringArray(R.array.class_arrayValues);
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < trains.length(); i++) {
            JSONObject t = trains.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(TrainResultListData.KEY_STATION, t.getString("name"));
            map.put(TrainResultListData.KEY_TRAIN_CODE, t.getString("number"));
            map.put(TrainResultListData.KEY_TRAIN_SRCCODE, t.getString("srcCode"));
            map.put(TrainResultListData.KEY_TRAIN_DSTCODE, t.getString("dstCode"));
            map.put(TrainResultListData.KEY_DEP, t.getString("dep"));
            map.put(TrainResultListData.KEY_ARR, t.getString("arr"));
            map.put(TrainResultListData.KEY_DISTANCE, t.getString("distance"));
            map.put(TrainResultListData.KEY_TIME, t.getString("travelTime"));
            map.put(TrainResultListData.KEY_SPEED, t.getString("speed"));
            map.put(TrainResultListData.KEY_PANTRY, t.getBoolean("pantry") ? "1" : "0");
            // Every row gets the day and 1-based month held in the date fields at the time the
            // reply is parsed.
            map.put(TrainResultListData.KEY_DATE, String.valueOf(mDay));
            map.put(TrainResultListData.KEY_MONTH, String.valueOf(mMonth + 1));
            JSONArray days = t.getJSONArray("days");
            // days is read as seven booleans, index 0 to Monday through index 6 to Sunday: true
            // becomes "green" and false "red". A shorter array throws.
            for (int k = 0; k < 7; k++)
                map.put(dayKeys[k], days.getBoolean(k) ? "green" : "red");
            JSONArray classes = t.getJSONArray("classes");
            List<String> has = new ArrayList<String>();
            for (int k = 0; k < classes.length(); k++)
                has.add(classes.getString(k));
            JSONObject fares = t.getJSONObject("fares");
            StringBuilder fare = new StringBuilder();
            // Walks the 8 codes, marking a class green when the train's class list contains that
            // exact code. Fares are joined into one comma string in the same order, with "-" where
            // a code has no fare. If only codes[2] and codes[5] have fares a and b, the result is
            // "-,-,a,-,-,b,-,-".
            for (int k = 0; k < 8; k++) {
                map.put(classKeys[k], has.contains(codes[k]) ? "green" : "red");
                fare.append(k > 0 ? "," : "").append(fares.optString(codes[k], "-"));
            }
            map.put(TrainResultListData.KEY_FARES, fare.toString());
            // KEY_CLASS lists the classes as the server sent them, including codes that are not
            // among the 8.
            map.put(TrainResultListData.KEY_CLASS, android.text.TextUtils.join(", ", has));
            rows.add(map);
        }
        return rows;
    }
}
