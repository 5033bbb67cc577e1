/*
 * Shows one train's stops and running days, and links to its live status. onCreate wires the views
 * and calls networkconn, which checks connectivity and either starts a ProgressAsyncTask or shows
 * a Yes/No dialog. The task does nothing in the background, so its onPostExecute runs on the main
 * thread: it reads the "traincode" preference written by StationStatusResult, splits it into name
 * and number, and queues a GET through AppController. The listener fills data with running-day
 * tokens and rowdata with one map per stop, marks the running days green and hands rowdata to
 * Timetable_adaptor on the RecyclerView. Failures offer Retry through networkconn.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import appnextstudio.trainlivelocation.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class TimeTable extends BaseActivity {

	SharedPreferences prefs;
	TextView train, mon, tue, wed, thu, fri, sat, sun;
	TextView live_status;
	Element tab;
	Element table = null;
	/**
	 * Day tokens of the latest response; emptied, like rowdata, as each response is parsed.
	 */
	ArrayList<String> data = new ArrayList<String>();
	/**
	 * Both values are rebuilt from the preference in each onPostExecute, and after that traincode
	 * holds only the number.
	 */
	String nameTrain = "";
	String traincode = "";
	RelativeLayout relativeLayout;
	String trainname = null;
	String train_name;
	/**
	 * These values equal the map keys put into each stop row in the response listener.
	 */
	static final String KEY_STATION = "station";
	static final String KEY_ARRIVAL = "arrival";
	static final String KEY_DEPARTURE = "departure";
	static final String KEY_DISTANCE = "distance";
	static final String KEY_HALT = "halt";
	static final String KEY_PLATFORM = "platform";
	static final String KEY_DAY = "day";
	AVLoadingIndicatorView progressBar;
	/**
	 * Holds one map per scheduleData element. It is cleared at the start of each parse and passed
	 * as the same object to the adapter.
	 */
	List<HashMap<String, String>> rowdata;
	private RecyclerView mRecyclerView;

	public void onResume() {
		super.onResume();
	}

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetable);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.route_details));
		
		prefs = this.getSharedPreferences("appnextstudio.trainlivelocation", Context.MODE_PRIVATE);
		train = (TextView) findViewById(R.id.trainname);

		mon = (TextView) findViewById(R.id.mon);
		tue = (TextView) findViewById(R.id.tue);
		wed = (TextView) findViewById(R.id.wed);
		thu = (TextView) findViewById(R.id.thu);
		fri = (TextView) findViewById(R.id.fri);
		sat = (TextView) findViewById(R.id.sat);
		sun = (TextView) findViewById(R.id.sun);
		
		live_status = (TextView) findViewById(R.id.Live_Status);
		// traincode is read when the button is tapped, not when the listener is set. After a
		// successful parse it holds only the numeric part, and that part goes out as "src".
		live_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(TimeTable.this,
						LiveStatusResult.class);
				myintent.putExtra("src", traincode);
				startActivity(myintent);
			}
		});

		mRecyclerView = (RecyclerView) findViewById(R.id.list);
		mRecyclerView.setLayoutManager(getLinearLayoutManager());

		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

		rowdata = new ArrayList<HashMap<String, String>>();

		networkconn();

	}

	private LinearLayoutManager getLinearLayoutManager() {
		return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
				false);
	}

	// ----Override AsyncTask----//
	public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Chooses which schedule host onPostExecute asks. Each new task starts with true.
		 */
		boolean code = true;

		@Override
		protected String doInBackground(String... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Parsing.

			try {
				// stored value has the form "<name>-<number>"
				traincode = prefs.getString("traincode", "12963");
				// "ABC EXP-12345" gives nameTrain "ABC EXP" and traincode "12345", splitting at
				// the last "-". A code with no "-", such as the default "12963", gives an empty
				// nameTrain and keeps the whole code.
				nameTrain = traincode.substring(0, Math.max(traincode.lastIndexOf("-"), 0))
						.trim();
				System.out.println("ABC:: :: nameTrain:: " + nameTrain);
				traincode = traincode.substring(traincode.lastIndexOf("-") + 1,
						traincode.length()).trim();

				final String url;
				if (code) {
					url = "http://timetable.example/api/newtrainschedule?trainNum="
							+ traincode;
				} else {
					url = "http://api.liveboard.example/newtrainschedule?trainNum="
							+ traincode;
				}
				String requestTag = "cancelled_obj_req";
				StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// parse JSON data
								try {
									// Both lists are emptied before parsing, so a Retry after a
									// partial parse starts with no leftover days or stops.
									data.clear();
									rowdata.clear();
									JSONObject jobj = new JSONObject(response);
									String runningDays = jobj
											.getString("daysRunning");
									// For "Runs On: MON WED FRI", the text after ": " splits on
									// spaces into MON, WED and FRI. A value without ": " throws at
									// the index, which leads to the error dialog.
									String[] day = runningDays.split(": ")[1]
											.split(" ");

									for (int i = 0; i < day.length; i++) {
										data.add(day[i].trim());
										System.out.println("ABC:: :: data:::"
												+ data.get(i));
									}

									System.out
											.println("ABC:: :: data.size(background)::: "
													+ data.size());

									JSONArray jarray = jobj
											.getJSONArray("scheduleData");
									// Every field is read with getString, so a stop missing any of
									// them aborts the whole parse into the error dialog. Stops
									// added before it stay in rowdata until the next attempt
									// clears them.
									for (int i = 0; i < jarray.length(); i++) {
										JSONObject c = jarray.getJSONObject(i);

										HashMap<String, String> map = new HashMap<String, String>();

										String stationName = c
												.getString("stationName");
										String arrivalTime = c
												.getString("arrivalTime");
										String departureTime = c
												.getString("departureTime");
										String dist = c.getString("distance");
										String avgDelay = c
												.getString("avgDelay");
										String platform = c
												.getString("platform");
										String day1 = c.getString("day");

										map.put("station", stationName);
										map.put("arrival", arrivalTime);
										map.put("departure", departureTime);
										map.put("distance", dist);
										// avgDelay is stored under the halt key.
										map.put("halt", avgDelay);
										map.put("platform", platform);
										map.put("day", day1);

										rowdata.add(map);
									}
									// An empty nameTrain comes from a stored value with no "-",
									// and in that case the train title keeps what it showed
									// before.
									if (!nameTrain.equals("")) {
										train.setText(nameTrain);
									}
									live_status.setVisibility(View.VISIBLE);

									System.out
											.println("ABC:: :: data.size(post)::: "
													+ data.size());
									// Tokens are matched ignoring case, so "mon" marks Monday too,
									// and a token that is not one of the seven names marks
									// nothing.
									for (int i = 0; i < data.size(); i++) {

										if (data.get(i).equalsIgnoreCase("MON")) {

											mon.setBackgroundResource(R.drawable.ovel_green);

										} else if (data.get(i)
												.equalsIgnoreCase("TUE")) {

											tue.setBackgroundResource(R.drawable.ovel_green);

										} else if (data.get(i)
												.equalsIgnoreCase("WED")) {

											wed.setBackgroundResource(R.drawable.ovel_green);

										} else if (data.get(i)
												.equalsIgnoreCase("THU")) {

											thu.setBackgroundResource(R.drawable.ovel_green);

										} else if (data.get(i)
												.equalsIgnoreCase("FRI")) {

											fri.setBackgroundResource(R.drawable.ovel_green);

										} else if (data.get(i)
												.equalsIgnoreCase("SAT")) {

											sat.setBackgroundResource(R.drawable.ovel_green);

										} else if (data.get(i)
												.equalsIgnoreCase("SUN")) {

											sun.setBackgroundResource(R.drawable.ovel_green);
										}
									}

									// The adapter is created only after every stop has been added,
									// and it receives rowdata itself.
									Timetable_adaptor adapter = new Timetable_adaptor(
											TimeTable.this, rowdata);
									Log.i("BEFORE",
											"<<------------- Before SetAdapter-------------->>");
									mRecyclerView.setAdapter(adapter);
									Log.i("AFTER",
											"<<------------- After SetAdapter-------------->>");
									// Success hides the bar here. Each failure path also hides it,
									// either before showing its dialog or, in the outer catch, on
									// its own.
									progressBar.setVisibility(View.GONE);
								} catch (Exception e) {
									// A parse failure and a network error show the same dialog.
									// Retry goes through networkconn and so starts a fresh task
									// that rereads the preference.
									try {
										progressBar.setVisibility(View.GONE);
										new AlertDialog.Builder(TimeTable.this)
												.setTitle(
														getResources()
																.getString(
																		R.string.server_error))
												.setMessage(
														getResources()
																.getString(
																		R.string.msg_server_error))
												.setIcon(R.drawable.alert_logo)
												.setNegativeButton(
														"Cancel",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																finish();
															}
														})
												.setPositiveButton(
														"Retry",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																networkconn();

															}
														}).create().show();
									} catch (Exception e2) {
									}
								}
							}
						}, new Response.ErrorListener() {
							// Volley calls this for timeouts, lost connections and HTTP error
							// codes.
							@Override
							public void onErrorResponse(VolleyError error) {

								try {
									progressBar.setVisibility(View.GONE);
									new AlertDialog.Builder(TimeTable.this)
											.setTitle(
													getResources()
															.getString(
																	R.string.server_error))
											.setMessage(
													getResources()
															.getString(
																	R.string.msg_server_error))
											.setIcon(R.drawable.alert_logo)
											.setNegativeButton(
													"Cancel",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();

														}
													})
											.setPositiveButton(
													"Retry",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

															networkconn();

														}
													}).create().show();
								} catch (Exception e2) {
								}
							}
						});

				// This request shares its tag with StationStatusResult's requests.
				AppController.getInstance().addToRequestQueue(stringRequest,
						requestTag);
			}// end of onPost try
			catch (Exception e) {
				// Any exception while reading the preference or building and queueing the request
				// only hides the progress bar, and no dialog appears.
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called from onCreate, from Retry and from the no-network dialog's Yes button. Each call that
	 * finds a connection starts a new task.
	 */
	public void networkconn() {
		if (isNetworkConnected(this)) {
			// From API 11 a plain execute runs tasks one at a time on a shared serial executor, so
			// the thread pool is named here to keep this task from waiting behind others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new ProgressAsyncTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				new ProgressAsyncTask().execute();
			}
		} else {
			// setCancelable(false) keeps a back press or an outside tap from closing the dialog.
			// Yes checks again, and No closes the screen.
			AlertDialog.Builder alert = new AlertDialog.Builder(TimeTable.this);
			alert.setMessage(
					"Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									networkconn();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							});
			AlertDialog alert11 = alert.create();
			alert11.show();
		}
	}

	/**
	 * Performs the same check as StationStatusResult.isNetworkConnected: true only when the mobile
	 * or the Wi-Fi network reports connected, and false for a null context or manager.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}

		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}

		final NetworkInfo mobileNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean mobileNetworkConnected = false;
		if (mobileNetworkInfo != null) {
			mobileNetworkConnected = mobileNetworkInfo.isConnected();
		}
		boolean wifiNetworkConnected = false;
		if (wifiNetworkInfo != null) {
			wifiNetworkConnected = wifiNetworkInfo.isConnected();
		}

		return mobileNetworkConnected || wifiNetworkConnected;
	}
}
