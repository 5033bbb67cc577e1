/*
 * Shows the fare breakdown for one train journey. onCreate reads the train, stations, date, class
 * and quota from the launching intent, splits the name-and-code strings, fills the header views
 * and builds the request in the url field. networkconn checks connectivity and either calls
 * getData or offers a retry dialog, and the Retry or Yes button of every failure dialog loops back
 * through networkconn. getData sends one asynchronous GET, copies the fareDetail array into
 * rowdata and writes its first twelve entries into fixed label and value view pairs.
 * isActivityActive, switched in onPause and onResume, decides whether the error dialogs may
 * appear.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainFareDetails extends BaseActivity {
	/**
	 * Filled once in onCreate; url is built there and reused unchanged by every retry.
	 */
	String train_name_no, train_code, train_name, src,src_code,src_name, dst, dst_code, dst_name,class1,quota,day,month,year, url;
	TextView train_name_code, from, to;
        SharedPreferences prefs;
	public static final String SHARED_PREF_NAME = "railway_app";
	AVLoadingIndicatorView progressBar;
	/**
	 * Read by the response callbacks so that error dialogs are skipped while the activity is
	 * paused; onPause clears it and onResume sets it again.
	 */
	private boolean isActivityActive = true;
	/**
	 * One map per fareDetail entry, with keys fare_type and fare, kept in response order; getData
	 * reads positions 0 to 11 by index.
	 */
	ArrayList<HashMap<String, String>> rowdata = new ArrayList<>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		isActivityActive = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		isActivityActive = false;
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_fare_details);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.fare_enquiry1));

		from = (TextView) findViewById(R.id.from);
		to = (TextView) findViewById(R.id.to);
		train_name_code = (TextView) findViewById(R.id.train_name_code);
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

		train_name_no = getIntent().getStringExtra("train_name_no");
		src = getIntent().getStringExtra("src");
		dst = getIntent().getStringExtra("dst");
		day= getIntent().getStringExtra("day");
		month= getIntent().getStringExtra("month");
		year= getIntent().getStringExtra("year");
		class1= getIntent().getStringExtra("class");
		quota= getIntent().getStringExtra("quota");

		// Pads a single-digit day or month to two digits for the day-month-year date in the URL,
		// e.g. day "7" becomes "07"; parseInt needs the extras to be numeric strings.
		if (Integer.parseInt(day)<10)
		{
			day="0"+day;
		}
		if (Integer.parseInt(month)<10)
		{
			month="0"+month;
		}

		// Splits on the last hyphen, so a hyphen inside the name survives: "Sample-City Express -
		// 12345" gives the name "Sample-City Express" and the code "12345".
		train_name = train_name_no.substring(0, train_name_no.lastIndexOf("-")).trim();
		train_code = train_name_no.substring(train_name_no.lastIndexOf("-") + 1, train_name_no.length()).trim();
		// Station codes and names keep any spaces around the hyphen here; the codes are trimmed
		// when the URL is built, while the names are shown as they are.
		src_code = src.substring(src.lastIndexOf("-") + 1, src.length());
		dst_code = dst.substring(dst.lastIndexOf("-") + 1, dst.length());
		src_name = src.substring(0, src.lastIndexOf("-"));
		dst_name = dst.substring(0, dst.lastIndexOf("-"));

		from.setText(src_name);
		to.setText(dst_name);
		train_name_code.setText(train_name_no);

		// Every query value is trimmed and joined without URL encoding; the date is sent as day,
		// month and year joined by hyphens.
		url = "http://api.indianrails.in/fare?trainNo=" + train_code.trim() + "&dt=" + day.trim() + "-" + month.trim() + "-" + year.trim()
				+ "&sourceStation=" + src_code.trim() + "&destinationStation=" + dst_code.trim() + "&class=" + class1.trim() + "&quota=" + quota.trim();

		// The first request starts as soon as the screen is set up.
		networkconn();
	}

	/**
	 * Called again from the Yes button while offline, so the check repeats until the device
	 * connects or the user picks No, which closes the screen.
	 */
	public void networkconn() {
		if (isNetworkConnected(this)) {
			getData();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(TrainFareDetails.this);
			alert.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							networkconn();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog alert11 = alert.create();
			alert11.show();
		}
	}

	/**
	 * Counts only mobile and Wi-Fi networks: returns true if either reports connected, and false
	 * for a null context, a missing connectivity service or no matching network info.
	 */
	public static final boolean isNetworkConnected(Context mContext) {
		if (mContext == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		boolean isConnected = false;
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mobileInfo != null) {
			isConnected = mobileInfo.isConnected();
		}
		if (wifiInfo != null) {
			// The OR keeps a connected mobile result when Wi-Fi is down.
			isConnected = isConnected || wifiInfo.isConnected();
		}
		return isConnected;
	}
	/**
	 * Shows the spinner, then fetches url asynchronously; the listener handles three outcomes: a
	 * body with a fareDetail array, a body without one, and a transport failure in onError.
	 */
	private void getData() {
		progressBar.setVisibility(View.VISIBLE);
		// Requested at high priority in the networking library's queue.
		AndroidNetworking.get(url).setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener(){
			public void onResponse(JSONObject response) {
				try {
					if (response.has("fareDetail") == true) {
						JSONArray jsonArray = response.getJSONArray("fareDetail");
						// A retry's rows replace those of the failed response before it.
						rowdata.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							HashMap<String, String> content = new HashMap<String, String>();
							content.put("fare_type", jsonObject.getString("fareType"));
							content.put("fare", jsonObject.getString("fare"));
							rowdata.add(content);
						}			
					} else {
						// Prefers the server's own error text and falls back to a generic message
						// when the body has neither fareDetail nor error.
						String error = "";
						
						if (response.has("error") == true) {
							error = response.getString("error");
						} else {
							error = "Error in getting data. Please try again later.";
						}														              
						
						try {
							// Cuts the text at the last hyphen: "Invalid date - 45" becomes
							// "Invalid date ", which is trimmed when shown; with no hyphen
							// lastIndexOf gives -1, substring throws, and the catch keeps the
							// whole text.
							error = error.substring(0, error.lastIndexOf("-"));
						} catch(Exception e) {
							// no "-" in the message, keep it whole
						}						

						progressBar.setVisibility(View.GONE);
						// A paused screen gets no dialog; the spinner has already been hidden just
						// above.
						if (!isActivityActive) {
							return;
						}
						try {
							new AlertDialog.Builder(TrainFareDetails.this)

									.setTitle(getResources().getString(R.string.input_error)).setMessage(error.trim())
									.setIcon(R.drawable.alert_logo)
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											networkconn();
										}
									}).create().show();
						} catch (Exception e) {
							// dialog could not be shown
						}
						// Returning here means the row rendering below runs only for a response
						// that carried fareDetail.
						return;
					}
					// Debug output of how many fare rows were parsed.
					System.out.println("DATA ------ rowdata:: " + rowdata.size());
					
					// Rendering is positional: row i goes to the i-th label and value pair
					// whatever its fare_type says, so the response must list at least twelve
					// entries in this order; with fewer, get throws and the outer catch shows the
					// generic error dialog.
					if (rowdata.size() > 0) {
						TextView base_fare = (TextView) findViewById(R.id.base_fare);
						TextView reservation_fare_text = (TextView) findViewById(R.id.reservation_fare_title);
						TextView reservation_fare_rate = (TextView) findViewById(R.id.reservation_fare);
						TextView superfast_fare_text = (TextView) findViewById(R.id.superfast_fare_title);
						TextView superfast_fare_rate = (TextView) findViewById(R.id.superfast_fare);
						TextView fuel_fare_text = (TextView) findViewById(R.id.fuel_fare_title);
						TextView fuel_fare_rate = (TextView) findViewById(R.id.fuel_fare);
						TextView concession_fare_text = (TextView) findViewById(R.id.concession_fare_title);
						TextView concession_fare_rate = (TextView) findViewById(R.id.concession_fare);
						TextView tatkal_fare_text = (TextView) findViewById(R.id.tatkal_fare_title);
						TextView tatkal_fare_rate = (TextView) findViewById(R.id.tatkal_fare);
						TextView service_fare_text = (TextView) findViewById(R.id.service_fare_title);
						TextView service_fare_rate = (TextView) findViewById(R.id.service_fare);
						TextView other_fare_text = (TextView) findViewById(R.id.other_fare_title);
						TextView other_fare_rate = (TextView) findViewById(R.id.other_fare);
						TextView catering_fare_text = (TextView) findViewById(R.id.catering_fare_title);
						TextView catering_fare_rate = (TextView) findViewById(R.id.catering_fare);
						TextView dynamic_fare_text = (TextView) findViewById(R.id.dynamic_fare_title);
						TextView dynamic_fare_rate = (TextView) findViewById(R.id.dynamic_fare);
						TextView total_fare_text = (TextView) findViewById(R.id.total_fare_title);
						TextView total_fare_rate = (TextView) findViewById(R.id.total_fare);
						TextView wp_service_tax_text = (TextView) findViewById(R.id.wp_service_tax_title);
						TextView wp_service_tax_rate = (TextView) findViewById(R.id.wp_service_tax);

						((TextView) findViewById(R.id.base_fare_title)).setText(rowdata.get(0).get("fare_type"));
						// Each amount is shown with the R.string.Rs text placed in front of the
						// raw fare string.
						base_fare.setText(getResources().getString(R.string.Rs) + rowdata.get(0).get("fare"));

						reservation_fare_text.setText(rowdata.get(1).get("fare_type"));
						reservation_fare_rate.setText(getResources().getString(R.string.Rs) + rowdata.get(1).get("fare"));
						
						superfast_fare_text.setText(rowdata.get(2).get("fare_type"));
						superfast_fare_rate.setText(getResources().getString(R.string.Rs) + rowdata.get(2).get("fare"));

						fuel_fare_text.setText(rowdata.get(3).get("fare_type"));
						fuel_fare_rate.setText(getResources().getString(R.string.Rs) + rowdata.get(3).get("fare"));

						concession_fare_text.setText(rowdata.get(4).get("fare_type"));
						concession_fare_rate.setText(getResources().getString(R.string.Rs) + rowdata.get(4).get("fare"));

						tatkal_fare_text.setText(rowdata.get(5).get("fare_type"));
						tatkal_fare_rate.setText(getResources().getString(R.string.Rs) + rowdata.get(5).get("fare"));

						service_fare_text.setText(rowdata.get(6).get("fare_type"));
						service_fare_rate.setText(getResources().getString(R.string.Rs) + rowdata.get(6).get("fare"));

						other_fare_text.setText(rowdata.get(7).get("fare_type"));
						other_fare_rate.setText(getResources().getString(R.string.Rs) + rowdata.get(7).get("fare"));

						catering_fare_text.setText(rowdata.get(8).get("fare_type"));
						catering_fare_rate.setText(getResources().getString(R.string.Rs) + rowdata.get(8).get("fare"));

						dynamic_fare_text.setText(rowdata.get(9).get("fare_type"));
						dynamic_fare_rate.setText(getResources().getString(R.string.Rs) + rowdata.get(9).get("fare"));

						total_fare_text.setText(rowdata.get(10).get("fare_type"));
						total_fare_rate.setText(getResources().getString(R.string.Rs) + rowdata.get(10).get("fare"));

						wp_service_tax_text.setText(rowdata.get(11).get("fare_type"));
						wp_service_tax_rate.setText(getResources().getString(R.string.Rs) + rowdata.get(11).get("fare"));
					} else {
						// An empty fareDetail array is reported as an invalid train number,
						// offering Retry, which re-runs the connectivity check, or Cancel, which
						// closes the screen.
						try {
							new AlertDialog.Builder(TrainFareDetails.this)

									.setTitle(getResources().getString(R.string.input_error))
									.setMessage(getResources().getString(R.string.enter_valid_train_no))
									.setIcon(R.drawable.alert_logo)
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											networkconn();
										}
									}).create().show();
						} catch (Exception e) {
							// dialog could not be shown
						}
					}

					// Hides the spinner after either the fare table or the empty-result dialog.
					progressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					// Reached on any JSON or rendering exception, for example a missing fareType
					// or fare key, a non-array fareDetail, or a row index past the end of rowdata.
					progressBar.setVisibility(View.GONE);
					System.out.println("DATA ------ (ERROR) catch:: " + e.getMessage());
					// Like the server-error path, a paused screen skips the dialog; the spinner is
					// hidden either way.
					if (isActivityActive) {
						try {
							new AlertDialog.Builder(TrainFareDetails.this)

									.setTitle(getResources().getString(R.string.input_error))
									.setMessage("Error in getting data. Please try again later.")
									.setIcon(R.drawable.alert_logo)
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											networkconn();
										}
									}).create().show();
						} catch (Exception e1) {
							// dialog could not be shown
						}
					}
				}
			}

			// Called for network or HTTP failures; it shows the same generic dialog as the
			// parse-failure path, and Retry re-runs the connectivity check before fetching again.
			public void onError(ANError anError) {
				System.out.println("DATA ------ (ERROR) onError:: " + anError.getMessage());
				progressBar.setVisibility(View.GONE);
				if (isActivityActive) {
					try {
						new AlertDialog.Builder(TrainFareDetails.this)

								.setTitle(getResources().getString(R.string.input_error))
								.setMessage("Error in getting data. Please try again later.")
								.setIcon(R.drawable.alert_logo)
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										networkconn();
									}
								}).create().show();
					} catch (Exception e) {
						// dialog could not be shown
					}
				}
			}
		});
	}
}
