/*
 * Lists diverted trains in an activity. onCreate sets up the toolbar and views, then calls
 * networkconn, which either posts a request to a railway enquiry page or asks the user to connect.
 * The first matching HTML table in the reply is parsed with Jsoup into one HashMap per row in
 * rowdata, through shared instance fields, and the inner ListData adapter shows those rows.
 * Tapping a row's route area saves a "traincode" preference and opens TimeTable. Network and parse
 * failures show the same error dialog, whose Retry runs networkconn again and whose Cancel
 * finishes the activity.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import appnextstudio.trainlivelocation.R;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Suppresses deprecation warnings, such as those raised by the NetworkInfo calls in
 * isNetworkConnected.
 */
@SuppressWarnings("deprecation")
public class TrainDiverted extends BaseActivity {
	/**
	 * Scratch values filled while parsing a row and then copied into its map. A row missing a
	 * column keeps the previous row's value.
	 */
	String trainno, source, destination, starttime, divertedfrom, divertedto,
			src;
	/**
	 * Incremented once per Volley error for this activity instance.
	 */
	int errorCount = 0;
	List<HashMap<String, String>> rowdata;
	ListView list;
	AVLoadingIndicatorView progressBar;
	TextView titleView;
	String title;
	/**
	 * Holds the route layout of the most recently bound row; each getView call overwrites it.
	 */
	LinearLayout route;
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		// Status bar colouring needs API 21. The translucent flag is cleared and system bar
		// drawing is enabled so that the colour takes effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// getSupportActionBar returns the toolbar only because setSupportActionBar ran just
		// before.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setTitle(
				getResources().getString(R.string.train_diverted1));

		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		titleView = (TextView) findViewById(R.id.title);
		list = (ListView) findViewById(R.id.list);
		prefs = getSharedPreferences("appnextstudio.trainlivelocation", MODE_PRIVATE);
		// rowdata must exist before networkconn, because jsondata clears it first thing.
		rowdata = new ArrayList<HashMap<String, String>>();
		networkconn();


	}

	/**
	 * Each load and retry starts here. It requests data when connected. Otherwise a dialog that
	 * back cannot dismiss offers Yes, which checks again, or No, which finishes the activity.
	 */
	public void networkconn() {

		boolean isConnected = isNetworkConnected(this);

		if (isConnected == true) {
			jsondata();
		}

		else {
			AlertDialog.Builder alertadd = new AlertDialog.Builder(this);

			alertadd
					.setMessage(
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

			AlertDialog alert = alertadd.create();
			alert.show();
		}

	}

	/**
	 * True only if the mobile or Wi-Fi network info reports connected. A null context, a missing
	 * service or another transport gives false.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context == null) {

			return false;
		}
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {

			return false;
		}
		NetworkInfo mobNetInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean isMobileConn = false;
		if (mobNetInfo != null) {
			isMobileConn = mobNetInfo.isConnected();
		}

		boolean isWifiConn = false;
		if (wifiNetInfo != null) {
			isWifiConn = wifiNetInfo.isConnected();
		}

		if (isMobileConn || isWifiConn) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Posts the query and fills the list. rowdata is emptied first, so a Retry does not repeat
	 * rows of an earlier attempt.
	 */
	public void jsondata() {

		// The spinner shows until parsing finishes or an error dialog appears.
		progressBar.setVisibility(View.VISIBLE);
		rowdata.clear();
		StringRequest strReq = new StringRequest(
				Request.Method.POST, "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							System.out.println("response:::::::::::::::::::::::::::"+response);

							Document doc = Jsoup.parse(response);
							// Reads only the first table with all three classes. If there is none,
							// get(0) throws into the catch below.
							Element table = doc
									.select("table.table-bordered.table-condensed.table-striped")
									.get(0);
							Elements rows = table.select("tr");
							// k counts rows: row 0 gives the title, rows 1 and 2 are skipped, and
							// each later row becomes one map.
							int k = 0;
							for (Element row : rows) {
								// column index within the current row
								int i = 0;
								Elements columns = row.select("td");
								if (k == 0) {
									title = row.text();
								}

								else if (k != 1 && k != 2) {
									HashMap<String, String> map = new HashMap<String, String>();

									for (Element column : columns) {
										// Column 1 is skipped, and columns past 3 match no branch
										// and are ignored.
										if (i != 1) {
											if (i == 3) {
												// Column 3 pairs each font with the span of the same
												// index: font "X" and span "Y" give "X [Y ]". Fewer
												// than two of either throws and ends the parse.
												divertedfrom = column
														.select("font").get(0)
														.text()
														+ " ["
														+ column.select("span")
														.get(0).text()
														+ " ]";
												divertedto = column
														.select("font").get(1)
														.text()
														+ " ["
														+ column.select("span")
														.get(1).text()
														+ " ]";

											} else if (i == 2) {
												starttime = column.text();

											}

											else if (i == 0) {
												// Column 0 uses the first span alone as trainno. It
												// splits the second font's text, at index 1, on
												// hyphens: "AAA-BBB" gives source "AAA" and
												// destination "BBB", while text without a hyphen
												// makes src[1] throw.
												trainno = column.select("span")
														.get(0).text();
												String src[] = column
														.select("font").get(1)
														.text().split("-");
												source = src[0];
												destination = src[1];

											}
										}

										i++;
									}

									// All six keys are always put, possibly with values carried
									// over from an earlier row or still null.
									map.put("trainno", trainno);
									map.put("source", source);
									map.put("dest", destination);
									map.put("starttime", starttime);
									map.put("divertedfrom", divertedfrom);
									map.put("divertedto", divertedto);
									rowdata.add(map);
								}
								k++;
							}

							titleView.setText(title);

							// The adapter shares rowdata by reference and is rebuilt on each
							// successful load.
							ListData listdata = new ListData(TrainDiverted.this,
									rowdata);
							list.setAdapter(listdata);

							listdata.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);

						} catch (Exception e) {
							// Parse failures land here. Errors while showing the dialog are
							// swallowed, so the callback never throws.
							try {
								new AlertDialog.Builder(TrainDiverted.this)
										.setTitle(
												getResources().getString(
														R.string.server_error))
										.setMessage(
												getResources().getString(
														R.string.msg_server_error))
										.setIcon(R.drawable.alert_logo)
										.setNegativeButton(
												"Cancel",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														finish();
													}
												})
										.setPositiveButton(
												"Retry",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Retry re-checks connectivity through networkconn
														// before posting again.
														networkconn();
													}
												}).create().show();

								progressBar.setVisibility(View.GONE);
							} catch (Exception e2) {
							}

						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					// Called by Volley on transport or HTTP errors. It hides the spinner, shows
					// the same dialog as a parse failure, counts the error and rewrites the "url3"
					// preference.
					progressBar.setVisibility(View.GONE);
					new AlertDialog.Builder(TrainDiverted.this)
							.setTitle(
									getResources().getString(
											R.string.server_error))
							.setMessage(
									getResources().getString(
											R.string.msg_server_error))
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											finish();
										}
									})
							.setPositiveButton("Retry",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											networkconn();

										}
									}).create().show();
					errorCount++;
					if (prefs.getString("url3", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ED").equals("http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED")) {
						prefs.edit()
								.putString("url3",
										"http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED")
								.commit();
					} else {
						prefs.edit()
								.putString("url3",
										"http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ED")
								.commit();
					}
				} catch (Exception e) {
				}

			}
		})

		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// No form fields are sent, so the POST body is empty; every query value sits in
				// the URL.
				Map<String, String> params = new HashMap<String, String>();

				return params;
			}
		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq,
				"cancelled_obj_req");

	}

	@Override
	public void onBackPressed() {
		// Only the default back behaviour runs, so back simply finishes this activity.
		super.onBackPressed();

	}

	/**
	 * Adapter over the row maps. Each item fills six text views and opens TimeTable when its route
	 * area is tapped.
	 */
	public class ListData extends BaseAdapter {
		List<HashMap<String, String>> row;
		LayoutInflater inflater;
		Context con;

		/**
		 * Separate from the activity's prefs, and used only to store the selected "traincode".
		 */
		SharedPreferences prefs;

		public ListData(Context con, List<HashMap<String, String>> row) {
			try {
				this.row = row;
				this.con = con;
				inflater = (LayoutInflater) con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				prefs = this.con.getSharedPreferences(
						"appnextstudio.trainlivelocation", Context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public int getCount() {

			return row.size();

		}

		/**
		 * Returns the position, not the map, so callers read row directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			// Only a missing view is inflated, without a parent; a recycled one is refilled as it
			// is.
			if (vi == null)
				try {
					vi = inflater.inflate(R.layout.diverted_row, null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			TextView trainnum = (TextView) vi.findViewById(R.id.trainNumber);
			TextView Source = (TextView) vi.findViewById(R.id.Source);
			TextView Destination = (TextView) vi.findViewById(R.id.Destination);
			TextView starttime = (TextView) vi.findViewById(R.id.starttime);
			TextView divertedfrom = (TextView) vi.findViewById(R.id.divertedfrom);
			TextView divertedto = (TextView) vi.findViewById(R.id.divertedto);
			route = (LinearLayout) vi.findViewById(R.id.route);
			// Rebound on every bind, so a recycled view opens the train at its current position.
			route.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent goToNextActivity = new Intent(TrainDiverted.this,
							TimeTable.class);

					// Splits trainno at the first space and strips square brackets from the rest.
					// "A1 B2" gives trainNumber "A1" and trainName "B2", saved as "B2 - A1".
					// Without a space, indexOf returns -1 and substring throws.
					String trainNumber = row.get(position).get("trainno")
							.substring(0, row.get(position).get("trainno").indexOf(" ")).trim();

					String trainName = row.get(position).get("trainno")
							.substring(row.get(position).get("trainno").indexOf(" ") + 1, row.get(position).get("trainno").length()).replace("[", "").replace("]", "");

					// commit stores the value synchronously, so TimeTable can read it as soon as
					// it starts.
					prefs.edit().putString("traincode", trainName+" - "+trainNumber)
							.commit();
					System.out.println("tranin;;;;;;;;;;;;;;"+trainName+" - "+trainNumber);
					startActivity(goToNextActivity);
				}
			});

			// The texts come straight from the maps built while parsing, including the bracketed
			// diversion points.
			trainnum.setText(row.get(position).get("trainno"));

			Source.setText(row.get(position).get("source"));
			Destination.setText(row.get(position).get("dest"));

			starttime.setText(row.get(position).get("starttime"));
			divertedfrom.setText(row.get(position).get("divertedfrom"));
			divertedto.setText(row.get(position).get("divertedto"));

			return vi;
		}
	}

}
