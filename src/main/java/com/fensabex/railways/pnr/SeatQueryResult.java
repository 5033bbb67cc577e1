/*
 * Shows seat availability for one train over a run of dates. The train, stations, date, class and
 * quota are read from shared preferences and the results appear in a list. onCreate fills the
 * class and quota spinners from resource arrays and the saved codes, then networkconn checks
 * connectivity and starts a jsonstr task. That task builds the request from preferences, looks up
 * the destination in a bundled station list and queues a Volley GET; the response listener fills
 * the header fields and a SeatCustomAdapter and records each returned date in date_np. next and
 * prev rewrite the saved day, month and year from date_np and reload, while spinner listeners
 * attached after each task save the chosen class or quota code and reload.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gc.materialdesign.views.ButtonRectangle;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class SeatQueryResult extends BaseActivity {
    ListView list;
    Element tab;
    LinearLayout ll1;
    AVLoadingIndicatorView progressBar;
    ButtonRectangle route;
    TextView train;
    TextView date;
    TextView from;
    TextView to;

    /**
     * Stays false until the first jsonstr task reaches onPostExecute; the spinner listeners only
     * call networkconn once it is true.
     */
    private boolean call_flag = false;

    static final String KEY_DATE = "date";
    static final String KEY_CLASS1 = "class1";
    static final String KEY_CLASS2 = "class2";
    Context c;
    Spinner spinner_class;
    Spinner spinner_quota;
    String[] class_arrays;
    String[] class_arrayValues;
    String[] quota_seat_arrays;
    String[] quota_seat_arrayValues;
    String class1 = null;
    String class2 = null;
    /**
     * Display names offered in the class spinner, taken from the launching intent's "class_array"
     * extra, or from the whole class_arrays resource when that extra is absent.
     */
    ArrayList<String> class_array = new ArrayList<>();
    String src;
    String dst;
    String train_name;

    /**
     * Returns true when either the mobile or the Wi-Fi network reports a connection; no other
     * network type is checked. A null context or a missing ConnectivityManager gives false instead
     * of throwing.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager conMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) {
            return false;
        }
        // Checks the status of both MOBILE and WI-FI
        NetworkInfo mobNetInfo =
                conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo =
                conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isNetConnected = false;

        if (mobNetInfo != null) {
            isNetConnected = mobNetInfo.isConnected();
        }

        boolean isWiFiConnected = false;

        if (wifiNetInfo != null) {
            isWiFiConnected = wifiNetInfo.isConnected();
        }

        if (isNetConnected || isWiFiConnected) {
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    SharedPreferences prefs = null;
    RelativeLayout relativeLayout;
    String trainname = null;
    @SuppressWarnings("deprecation")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.seatresult);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.menuslide);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.seat_availability));

        // Every query parameter lives in this preferences file under classopt, quata, traincode,
        // trainname, day, month, year, srccode and dstcode. Each load re-reads them, so a new
        // query is made by writing a key and then calling networkconn.
        prefs = getSharedPreferences("appnextstudio.trainlivelocation", MODE_PRIVATE);

        c = this;
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        train = (TextView) findViewById(R.id.trainname);
        date = (TextView) findViewById(R.id.traindate);
        from = (TextView) findViewById(R.id.from);
        to = (TextView) findViewById(R.id.to);
        route = (ButtonRectangle) findViewById(R.id.route);

        list = (ListView) findViewById(R.id.list);
         progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

            /*
         * preference data
         */

        String url_class = prefs.getString("classopt", "").trim();
        String url_quota = prefs.getString("quata", "").trim();


        // getting INTENT data
        boolean stringArrayListExtra = false;
        // getStringArrayListExtra yields null when the extra is missing, so the size() call throws
        // and the catch switches to the fallback list filled below.
        try {
            class_array = getIntent().getStringArrayListExtra("class_array");
            System.out.println("DATA--=: class_array:: " + class_array.size());
        }
        catch(Exception e) {
            stringArrayListExtra = true;
            class_array = new ArrayList<>();
        }
        System.out.println("DATA--=: url_class:: " + url_class);
        System.out.println("DATA--=: url_quota:: " + url_quota);

        class_arrays = getResources().getStringArray(R.array.class_arrays);
        class_arrayValues = getResources().getStringArray(R.array.class_arrayValues);
        if(stringArrayListExtra) {
            for (String name : class_arrays) {
                class_array.add(name);    // adding value to list
            }
        }
        quota_seat_arrays = getResources().getStringArray(R.array.quota_seat_arrays);
        quota_seat_arrayValues = getResources().getStringArray(R.array.quota_seat_arrayValues);

        // Maps the saved class code back to a position in the parallel name and value arrays,
        // using position 0 when no value matches. For example, a saved code equal to the third
        // entry of class_arrayValues gives classPos 2 and so the third display name.
        int classPos = 0;
        for(int i = 0; i< class_arrayValues.length; i++) {
            if(class_arrayValues[i].trim().equals(url_class)){
                classPos = i;
                break;
            }
        }
        // Same lookup for the quota; quota_seat_arrays and quota_seat_arrayValues must keep the
        // same length and order, since one position indexes both.
        int quotaPos = 0;
        for(int i = 0; i< quota_seat_arrayValues.length; i++) {
            if(quota_seat_arrayValues[i].trim().equals(url_quota)){
                quotaPos = i;
                break;
            }
        }

        String selected_class = class_arrays[classPos];

        System.out.println("DATA--=: classPos:: " + classPos);
        System.out.println("DATA--=: quotaPos:: " + quotaPos);

        spinner_class = (Spinner) findViewById(R.id.spinner_class);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, class_array);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_class.setAdapter(adapter);
        // The class spinner lists class_array, which may hold fewer names than class_arrays, so
        // the selection is found by display name rather than by classPos.
        spinner_class.setSelection(class_array.indexOf(selected_class));

        spinner_quota = (Spinner) findViewById(R.id.spinner_quota);
        ArrayAdapter adapter1 = new ArrayAdapter(this, R.layout.spinner_item, quota_seat_arrays);
        adapter1.setDropDownViewResource(R.layout.spinner_item);
        spinner_quota.setAdapter(adapter1);
        // The quota spinner lists the whole resource array, so quotaPos can be used as the
        // position directly.
        spinner_quota.setSelection(quotaPos);

        // Starts the first load; the spinner listeners are only attached once that task finishes.
        networkconn();

    }

    public void route_data(View v){
        // Replaces "traincode" with "name-code" before TimeTable opens, joining the name to the
        // number after the last "-" so a second tap does not repeat the name. Later seat loads
        // take the train number after its last "-", as TimeTable does.
        String traincode = prefs.getString("traincode", "");
        // For example, with traincode "12345" and trainname "Express" the key becomes
        // "Express-12345"; a later tap splits at the last hyphen, gets "12345" again and writes
        // the same value.
        prefs.edit().putString("traincode", prefs.getString("trainname", "").trim() + "-" + traincode.substring(traincode.lastIndexOf("-") + 1).trim()).commit();

        Intent i = new Intent(SeatQueryResult.this,TimeTable.class);
        startActivity(i);
    }

    public void fare_data(View v){
        Intent i = new Intent(SeatQueryResult.this,BookTicket.class);
        startActivity(i);
    }

    String prevdate;
    String prevmonth;
    String nextdate;
    String nextmonth;
    /**
     * Holds every date returned by the loads so far, as yyyy-MM-dd strings in first-seen order.
     * The LinkedHashSet drops repeats, so reloading an overlapping range keeps each date's earlier
     * position. next reads its last element and prev trims its tail.
     */
    Set<String> date_np = new LinkedHashSet<String>();

    /**
     * Moves the query forward by saving the newest loaded date as the start date and reloading.
     * When date_np is empty, lastDate stays null, split throws and the empty catch leaves
     * preferences and the list unchanged.
     */
    public void next(View v) {
        try {
            // the last loaded date becomes the new start date
            String lastDate = null;
            for (String aDate_np : date_np) {
                lastDate = aDate_np;
            }

            String date = null;
            String month = null;
            String year = null;
            // Index 0 is the year, 1 the month, 2 the day. This matches the yyyy-MM-dd output of
            // parseDateToyyyyMMdd.
            String[] dateTemp = lastDate.split("-");
            date = dateTemp[2];
            month = dateTemp[1];
            year = dateTemp[0];

            // commit writes synchronously, so the onPreExecute started by networkconn below
            // already reads the new day, month and year.
            prefs.edit().putString("day", date).commit();
            prefs.edit().putString("month", month).commit();
            prefs.edit().putString("year", year).commit();

            networkconn();
        }
        catch(Exception e) {}
    }

    /**
     * Goes back by dropping the ten newest dates from date_np and reloading from the newest date
     * that remains. Nothing happens unless more than ten dates are held.
     */
    public void prev(View v) {
        try {
            if(date_np.size() > 10) {
                ArrayList<String> date_np_al = new ArrayList<String>();
                date_np_al.addAll(date_np);
                System.out.println("DATA--=: date_np_al.size()before::: " + date_np_al.size());
                int a = date_np_al.size();
                // Removes indices a-1 down to a-10; with 25 dates it removes indices 24 to 15 and
                // keeps 15.
                for (int i = a - 1; i > a - 11; i--) {
                    System.out.println("DATA--=: date_np_al_for::: " + i);
                    date_np_al.remove(i);
                }
                System.out.println("DATA--=: date_np_al.size()after::: " + date_np_al.size());
                // The set is emptied and refilled from the trimmed list, which keeps the remaining
                // dates in their original order.
                date_np.removeAll(date_np);
                date_np.addAll(date_np_al);
                date_np_al.removeAll(date_np_al);
                // Each pass overwrites day, month and year, so after the loop they hold the last
                // remaining date, which becomes the new start.
                for (String aDate_np : date_np) {
                    System.out.println("DATA--=: " + aDate_np);

                    String date = null;
                    String month = null;
                    String year = null;
                    String[] dateTemp = aDate_np.split("-");
                    date = dateTemp[2];
                    month = dateTemp[1];
                    year = dateTemp[0];

                    System.out.println("DATA--=: " + "date::: " + date);
                    System.out.println("DATA--=: " + "month::: " + month);
                    System.out.println("DATA--=: " + "year::: " + year);

                    prefs.edit().putString("day", date).commit();
                    prefs.edit().putString("month", month).commit();
                    prefs.edit().putString("year", year).commit();
                }
                networkconn();
            }
        } catch (Exception e) {

        }
    }

    /**
     * When offline, shows a dialog that back or outside taps cannot dismiss; Yes runs the check
     * again, which may open another dialog, and No closes the activity. When online, starts a new
     * jsonstr task.
     */
    public void networkconn(){
        if(!isNetworkConnected(this)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            networkconn();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
        else{
            // From Honeycomb on, the thread pool executor lets tasks run in parallel instead of
            // queuing behind other AsyncTasks, so a quick second trigger can start a second
            // request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new jsonstr().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new jsonstr().execute();
            }
        }
    }

    /**
     * Runs one seat query. onPreExecute snapshots the query from preferences and clears the screen
     * on the main thread; doInBackground reads the station asset and queues a Volley request,
     * returning before any response arrives; Volley then calls the listeners on the main thread to
     * fill the list. A non-null result from doInBackground is an error text and means no request
     * was queued.
     */
    public class jsonstr extends AsyncTask<String, Integer, String> {

        boolean code = false;

        String url_trainno;
        String url_train_name;
        String url_date;
        String url_source_code;
        String url_source_name;
        String url_destination_code;
        String url_destination_name = null;
        String url_class;
        String url_quota;
        String d;
        String m;
        String className;
        Element ul;
        Element div;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

			/*
             * preference data
			 */

            url_trainno = prefs.getString("traincode", "12963");
            // Keeps only the text after the last hyphen, so both a plain number and a
            // "name-number" value written by route_data give the number.
            url_trainno = url_trainno.substring(url_trainno.lastIndexOf("-") + 1).trim();
            url_train_name = prefs.getString("trainname", "").trim().replace(" ", "%20");
            // Pads single-digit values to two digits: "7" becomes "07", while "07" and "12" are
            // kept. Day and month must parse as integers here, so both have to be saved before a
            // load.
            if (Integer.parseInt(prefs.getString("day", "")) < 10 && prefs.getString("day", "").length() < 2) {
                d = "0" + prefs.getString("day", "");
            } else {
                d = prefs.getString("day", "");
            }
            if (Integer.parseInt(prefs.getString("month", "")) < 10 && prefs.getString("month", "").length() < 2) {
                m = "0" + prefs.getString("month", "");
            } else {
                m = prefs.getString("month", "");
            }
            url_class = prefs.getString("classopt", "").trim();
            url_quota = prefs.getString("quata", "").trim();

            try {
                // url_date is in yyyy-MM-dd form; the request URL below builds its own dd-MM-yyyy
                // date from d and m.
                url_date = prefs.getString("year", "").trim() + "-" + m.trim() + "-" + d.trim();
                url_source_name = prefs.getString("srccode", "").trim();
                url_destination_code = prefs.getString("dstcode", "").trim();
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            ArrayList<String> dateList = new ArrayList<String>();
            ArrayList<String> statusList = new ArrayList<String>();
            // An empty adapter reports one row, so the list shows the no-data text while loading;
            // the header fields are cleared as well.
            SeatCustomAdapter adapter = new SeatCustomAdapter(SeatQueryResult.this, dateList, statusList, "");
            train.setText("");
            date.setText("");
            from.setText("");
            to.setText("");
            list.setAdapter(adapter);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                AssetManager assetManager = getAssets();

                InputStream input;
                // The asset holds a JSON array of station strings; the whole stream is read into
                // one buffer sized by available().
                input =assetManager.open("array_station.json");

                int size = input.available();
                byte[] buffer = new byte[size];
                input.read(buffer);
                input.close();
                String json = new String(buffer, "UTF-8");
                Log.e("DATA--=:", " url::: Seat::" + json);

                JSONArray stationArray = null;

                try {
                    stationArray = new JSONArray(json);
                }catch (Exception e){
                    System.out.println("DATA--=: ErrorCatched:: " + e.getMessage());
                    return e.toString();
                }
                // Picks the first entry whose text after its last hyphen equals the saved
                // destination code, ignoring case, and keeps that entry URL-encoded for the
                // request.
                for(int i=0; i<stationArray.length(); i++){
                    if(stationArray.getString(i).substring(stationArray.getString(i).lastIndexOf("-") + 1, stationArray.getString(i).length()).trim().equalsIgnoreCase(url_destination_code)){
                        // Left null when no entry matches. The substring in the URL then throws,
                        // and the outer catch ends the task without sending a request;
                        // onPostExecute then hides the progress indicator.
                        url_destination_name = URLEncoder.encode(stationArray.getString(i), "utf-8");
                        break;
                    }
                }
                System.out.println("DATA--=: url_destination_name::: " + url_destination_name);

                // The date is sent as dd-MM-yyyy. The source keeps the text after the first hyphen
                // of srccode, and the destination keeps the text from two characters past the
                // first hyphen of the encoded entry, skipping the hyphen and the character after
                // it. Class and quota are sent as the saved codes.
                String url = "http://api.indianrails.in/seat?trainNo="+ url_trainno + "&dt=" + d.trim() + "-" + m.trim() + "-" + prefs.getString("year", "").trim() +"&sourceStation=" + url_source_name.substring(url_source_name.indexOf("-") + 1, url_source_name.length()).trim() +"&destinationStation=" + url_destination_name.substring(url_destination_name.indexOf("-") + 2, url_destination_name.length()).trim() + "&class=" + url_class+"&quota="+url_quota;
                System.out.println("DATA--=: url::: Seat::" + url);
                Log.e("DATA--=:", " url::: Seat::" + url);
                StringRequest strReq = new StringRequest(Request.Method.GET,
                        url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        String destinationStation = "";
                        String sourceStation = "";
                        String dt = "";
                        String trainNo = "";
                        try {
                            System.out.println("DATA--=: response seat" + response);
                            Log.e("DATA--=:", " response seat" + response);
                            // A null body gets the same Cancel or Retry dialog as a network error:
                            // Retry runs networkconn again and Cancel closes the activity. The
                            // dialog is built in its own try so a failure there still hides the
                            // progress indicator.
                            if (response == null) {
                                try{
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SeatQueryResult.this);
                                    builder.setTitle(getResources().getString(R.string.server_error))
                                            .setMessage(getResources().getString(R.string.msg_server_error))
                                            .setIcon(R.drawable.alert_logo)
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            })
                                            .setPositiveButton("Retry",  new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    networkconn();
                                                }
                                            });
                                    builder.create().show();
                                }
                                catch(Exception e){}
                                progressBar.setVisibility(View.GONE);
                                return;
                            }
                            ArrayList<String> dateList = new ArrayList<String>();
                            ArrayList<String> statusList = new ArrayList<String>();
                            try {
                                JSONObject jObj2 = new JSONObject(response);
                                // An error reply ends handling with the list still empty from
                                // onPreExecute; the finally block below still hides the progress
                                // indicator.
                                if(jObj2.has("errorMessage")){
                                    jObj2.getString("errorMessage");
                                    return;
                                }
                                JSONArray seatArray = jObj2.getJSONArray("clusterStation");

                                // Each pass overwrites the four header values, so the last element
                                // of clusterStation is the one shown; an empty array leaves them
                                // as empty strings.
                                for (int j = 0; j < seatArray.length(); j++) {
                                    JSONObject c = seatArray.getJSONObject(j);
                                    trainNo = c.getString("trainNo");
                                    dt = c.getString("dt");
                                    sourceStation = c.getString("sourceStation");
                                    destinationStation = c.getString("destinationStation");
                                }

                                JSONObject jObj = new JSONObject(response);
                                JSONArray jsonArray = jObj.getJSONArray("seatAvailability");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject c1 = jsonArray.getJSONObject(i);
                                    // Dates arrive as dd-MM-yyyy and are stored as yyyy-MM-dd so
                                    // that next and prev can split them into year, month and day.
                                    dateList.add(parseDateToyyyyMMdd(c1.getString("date")));
                                    statusList.add(c1.getString("status"));
                                }
                                // Adds this load's dates to the running set; the adapter itself
                                // gets only this load's lists.
                                date_np.addAll(dateList);
                                SeatCustomAdapter adapter = new SeatCustomAdapter(SeatQueryResult.this, dateList, statusList, url_class);
                                train.setText(trainNo);
                                date.setText(dt);
                                from.setText(sourceStation);
                                to.setText(destinationStation);
                                list.setAdapter(adapter);
                            }
                            catch(Exception e) {
                            }
                            finally{
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                        catch(Exception e) {
                            try{
                                AlertDialog.Builder builder = new AlertDialog.Builder(SeatQueryResult.this);
                                builder.setTitle(getResources().getString(R.string.server_error))
                                        .setMessage(getResources().getString(R.string.msg_server_error))
                                        .setIcon(R.drawable.alert_logo)
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .setPositiveButton("Retry",  new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                networkconn();
                                            }
                                        });
                                builder.create().show();
                            }
                            catch(Exception ee){}
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    // Volley reports network failures and error status codes here once the retry
                    // is used up, and they get the same Cancel or Retry dialog.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try{
                            AlertDialog.Builder builder = new AlertDialog.Builder(SeatQueryResult.this);
                            builder.setTitle(getResources().getString(R.string.server_error))
                                        .setMessage(getResources().getString(R.string.msg_server_error))
                                        .setIcon(R.drawable.alert_logo)
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .setPositiveButton("Retry",  new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                networkconn();
                                            }
                                        });
                            builder.create().show();
                        }
                        catch(Exception ee){}
                        progressBar.setVisibility(View.GONE);
                    }
                });

                // Adding request to request queue
                strReq.setRetryPolicy(new DefaultRetryPolicy(
                        20000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Queued under a fixed tag, with a 20000 ms timeout per attempt, one retry and the
                // default backoff multiplier.
                AppController.getInstance().addToRequestQueue(strReq, "setquery_obj_req");

            } catch (Exception e) {
                System.out.println("DATA--=: ErrorCatched:: " + e.getMessage());
                return e.toString();
            }
            // null tells onPostExecute the request was queued, so a response or error listener
            // will hide the progress indicator.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A result means no request was sent, so no response will hide the progress indicator.
            if (result != null)
                progressBar.setVisibility(View.GONE);
            // Attaches spinner listeners after the task; each selection saves the code for the
            // chosen item and reloads with it when call_flag is set.
            if(!code) {
                spinner_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // class_array may list fewer names than class_arrays, so the spinner
                        // position is mapped back to the full array by name before the parallel
                        // code array is read. Each name in class_array must appear in class_arrays
                        // for this lookup.
                        int classPos = -1;
                        for(int i = 0; i< class_arrays.length; i++) {
                            if(class_arrays[i].trim().equals(class_array.get(position).trim())){
                                classPos = i;
                                break;
                            }
                        }
                        prefs.edit().putString("classopt", class_arrayValues[classPos]).commit();

                        if (call_flag)
                            networkconn();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                spinner_quota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The quota spinner shows the whole quota_seat_arrays list, so its
                        // position indexes the value array directly.
                        prefs.edit().putString("quata", quota_seat_arrayValues[position]).commit();
                        if (call_flag)
                            networkconn();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            // Set at the end of every task, so from the first completed load on, spinner changes
            // trigger reloads.
            call_flag = true;
        }
    }

    /**
     * Converts a dd-MM-yyyy string to yyyy-MM-dd with two-digit month and day. Returns null when
     * the text does not parse, after printing the stack trace; SimpleDateFormat is lenient by
     * default, so out-of-range fields roll over instead of failing.
     */
    public String parseDateToyyyyMMdd(String time) {
        String outputPattern = "yyyy-MM-dd";
        String inputPattern = "dd-MM-yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Backs the seat list with two parallel lists of dates and statuses that share positions, so
     * both must have the same length.
     */
    private class SeatCustomAdapter extends BaseAdapter {

        private Context activity;
        private LayoutInflater inflater = null;
        ArrayList<String> sa_date = new ArrayList<>();
        ArrayList<String> sa_status = new ArrayList<>();
        String class_code;

        public SeatCustomAdapter(Context context, ArrayList<String> dates, ArrayList<String> statuses, String class_code) {
            activity = context;
            sa_date = dates;
            sa_status = statuses;
            this.class_code = class_code;
        }

        /**
         * An empty date list still reports one row, which getView fills with the no-data text
         * instead of a date.
         */
        public int getCount() {
            if (sa_date.size() <= 0)
                return 1;
            return sa_date.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public class ViewHolder {
            public TextView date;
            public TextView status1;
        }

        /**
         * Reuses a recycled row and its ViewHolder when one is passed in, so findViewById runs
         * only when a row is first inflated.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            final ViewHolder holder;
            if (convertView == null) {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.seatresult_row, null);
                holder = new ViewHolder();

                holder.date = (TextView) vi.findViewById(R.id.date);
                holder.status1 = (TextView) vi.findViewById(R.id.status1);

                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();

            // In the empty case only the status text is set; the date view keeps whatever the
            // row's layout or a previous use put there.
            if (sa_date.size() <= 0)
                holder.status1.setText(getResources().getString(R.string.text_no_data));
            else {
                try {
                    // Shows yyyy-MM-dd dates as day, short English month name and year; when
                    // parsing fails, for instance on a null entry, the raw string is shown
                    // instead.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    Date date = inputFormat.parse(sa_date.get(position));
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                    holder.date.setText(outputFormat.format(date));
                    holder.status1.setText(sa_status.get(position));
                } catch(Exception e) {
                    holder.date.setText(sa_date.get(position));
                    holder.status1.setText(sa_status.get(position));
                }
            }
            return vi;
        }
    }
}
