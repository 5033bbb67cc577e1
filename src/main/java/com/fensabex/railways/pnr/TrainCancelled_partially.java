/*
 * Shows one day's partially cancelled trains in a list. On view creation it checks for a mobile or
 * Wi-Fi connection, posts a form with today's date to a railway enquiry page, parses the first
 * matching HTML table with Jsoup and binds the rows to a ListView through the inner ListData
 * adapter. Parsed cells pass through shared instance fields into one HashMap per row in rowdata,
 * which the adapter reads by reference. Tapping a row's route area saves a "traincode" string to
 * shared preferences and opens TimeTable. Connection or server failures show dialogs whose Yes or
 * Retry runs networkconn again and whose No or Cancel finishes the host activity.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import appnextstudio.trainlivelocation.R;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TrainCancelled_partially extends Fragment {
	/**
	 * Scratch values written while parsing a row and then copied into that row's map. Because they
	 * live on the fragment, a row that lacks a column keeps the value from the row before it.
	 */
	String trainno, source, destination, starttime, from, to, src,created_at;
	/**
	 * Counts failed requests for this fragment instance; the Volley error listener increments it
	 * once per error.
	 */
	int errorCount = 0;
	/**
	 * Holds one map per parsed table row, keyed trainno, source, dest, starttime, from and to. It
	 * is created in onCreateView and cleared at the start of each jsondata call.
	 */
	List<HashMap<String, String>> rowdata;
	ListView list;
	AVLoadingIndicatorView progressBar;
	TextView titleView;
	/**
	 * Text of the table's first row, shown in titleView once the whole table has been parsed.
	 */
	String title;
	SharedPreferences prefs;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout is inflated without attaching it, since the fragment manager adds the
		// returned view to the container itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.list_without_toolbar, container, false);

		// Day, short month name and four-digit year joined by hyphens, with the month name in
		// English as the server reads it. It is computed once per view creation and sent as both
		// date parameters.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		created_at = sdf.format(new Date());
		System.out.println("Date: " + created_at);
		progressBar = (AVLoadingIndicatorView) rootView
				.findViewById(R.id.progressBar1);
		titleView = (TextView) rootView.findViewById(R.id.title);
		list = (ListView) rootView.findViewById(R.id.list);
		prefs = getActivity().getSharedPreferences(
				"appnextstudio.trainlivelocation", Context.MODE_PRIVATE);
		// rowdata must exist before networkconn runs, because jsondata clears it straight away.
		rowdata = new ArrayList<HashMap<String, String>>();
		// The fetch starts as soon as the views are found, so every new view creation loads the
		// list again.
		networkconn();
		return rootView;
	}


	/**
	 * Every load and retry goes through here. With a connection it starts jsondata. Otherwise it
	 * shows a dialog that the back key cannot dismiss: Yes checks again and may show the dialog
	 * anew, and No finishes the host activity.
	 */
	public void networkconn() {

		boolean isConnected = isNetworkConnected(getActivity());

		if (isConnected == true) {
			jsondata();
		}

		else {
			AlertDialog.Builder alertadd = new AlertDialog.Builder(
					getActivity());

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
									getActivity().finish();
								}
							});

			AlertDialog alert = alertadd.create();
			alert.show();
		}

	}

	/**
	 * Returns true only when the mobile or Wi-Fi network info reports connected. A null context, a
	 * missing connectivity service or any other transport gives false. It is static, so no
	 * fragment instance is needed.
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
	 * Posts the query and fills the list from the reply. rowdata is emptied first, so a Retry
	 * does not repeat rows of an earlier attempt.
	 */
	public void jsondata() {

		// The spinner stays visible until parsing succeeds or an error dialog replaces it.
		progressBar.setVisibility(View.VISIBLE);
		rowdata.clear();

		StringRequest strReq = new StringRequest(
				Request.Method.POST, "https://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {

							Document doc = Jsoup.parse(response);
							// Only the first table carrying all three classes is read. If none
							// matches, get(0) throws and the catch below shows the server error
							// dialog.
							Element table = doc
									.select("table.table-bordered.table-condensed.table-striped")
									.get(0);
							Elements rows = table.select("tr");
							// k counts rows: row 0 supplies the title, rows 1 and 2 are skipped,
							// and each later row becomes one map.
							int k = 0;
							for (Element row : rows) {
								// column index within the current row
								int i = 0;
								Elements columns = row.select("td");
								if (k == 0) {
									title = row.text();
								}

								else if (k > 2) {
									HashMap<String, String> map = new HashMap<String, String>();
									for (Element column : columns) {
										// Column 1 is never read, and columns past 3 fall through
										// every branch and are ignored.
										if (i != 1) {
											// Column 3 needs two spans, the first stored as from
											// and the second as to. Fewer than two spans throws
											// and ends the parse in the catch.
											if (i == 3) {
												from = column.select("span")
														.get(0).text();
												to = column.select("span")
														.get(1).text();

											} else if (i == 2) {
												starttime = column.text();

											}

											else if (i == 0) {
												// Column 0 joins the first span and the first link
												// as "A1 (B2)", the form the row click later splits.
												// Its first font text is split on hyphens, so
												// "AAA-BBB" gives source "AAA" and destination
												// "BBB". Text without a hyphen leaves src with one
												// element, and src[1] throws.
												trainno = column.select("span")
														.get(0).text()
														+ " ("
														+ column.select("a")
														.get(0).text()
														+ ")";
												String src[] = column
														.select("font").get(0)
														.text().split("-");
												source = src[0];
												destination = src[1];

											}
										}

										i++;
									}

									// Every map gets all six keys, even where a value was carried
									// over from an earlier row or was never set and is still null.
									map.put("trainno", trainno);
									map.put("source", source);
									map.put("dest", destination);
									map.put("starttime", starttime);
									map.put("from", from);
									map.put("to", to);
									rowdata.add(map);
								}
								k++;
							}

							titleView.setText(title);

							// The adapter keeps the rowdata list itself rather than a copy, and a
							// new adapter is built on every successful load.
							ListData listdata = new ListData(getActivity()
									.getApplicationContext(), rowdata);
							list.setAdapter(listdata);

							listdata.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);

						} catch (Exception e) {
							// Any exception from parsing lands here. Building the dialog is
							// guarded as well, and a failure there is swallowed so the callback
							// does not throw.
							try {
								new AlertDialog.Builder(getActivity())
										.setTitle("Server Error")
										.setMessage(
												"Server is not responding. Please try again later.")
										.setIcon(R.drawable.alert_logo)
										.setNegativeButton("Cancel",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														getActivity().finish();
													}
												}
										)
										.setPositiveButton("Retry",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Retry goes back through networkconn, so
														// connectivity is checked again before a new request
														// is made.
														networkconn();

													}
												}).create().show();

								progressBar.setVisibility(View.GONE);
							} catch (Exception ex) {

							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// Volley calls this for transport and HTTP failures. It hides the
							// spinner before showing the same dialog as the parse failure, then
							// counts the error and rewrites the "url2" preference.
							progressBar.setVisibility(View.GONE);
							new AlertDialog.Builder(
									getActivity())
									.setTitle("Server Error")
									.setMessage(
											"Server is not responding. Please try again later.")
									.setIcon(R.drawable.alert_logo)
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													getActivity().finish();
												}
											}
									)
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
							if (prefs.getString("url2", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=ExcpTrains&subOpt=show").equals("http://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show")) {
								prefs.edit()
										.putString("url2",
												"http://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show")
										.commit();
							} else {
								prefs.edit()
										.putString("url2",
												"http://enquiry.indianrail.gov.in/mntes/enquiry?opt=ExcpTrains&subOpt=show")
										.commit();
							}
						} catch (Exception e) {
						}

					}
				})

		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("cancelType", "EPC");
				params.put("excpDate", created_at);
				params.put("excpDateType", created_at);
				params.put("excpType", "EPC");

				return params;
			}
		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq,
				"cancelled_obj_req");

	}

	/**
	 * Adapter over the row maps. Each item fills six text views from its map and wires the row's
	 * route area to open TimeTable.
	 */
	public class ListData extends BaseAdapter {
		List<HashMap<String, String>> row;
		LayoutInflater inflater;
		Context con;

		/**
		 * This field shadows the fragment's prefs and is used only to save the "traincode" choice.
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
		 * Returns the position itself rather than the map, so code needing row data reads row
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// A recycled view is reused as it is, and only a null one is inflated, with no parent.
			View vi = convertView;
			if (vi == null)
				try {
					vi = inflater.inflate(R.layout.traincancelled_row_partially,
							null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			TextView Source = (TextView) vi.findViewById(R.id.Source);
			TextView Destination = (TextView) vi.findViewById(R.id.Destination);

			TextView starttime = (TextView) vi.findViewById(R.id.starttime);
			TextView from = (TextView) vi.findViewById(R.id.from);
			TextView to = (TextView) vi.findViewById(R.id.to);
			TextView trainnum = (TextView) vi.findViewById(R.id.trainNumber);
			trainnum.setText(row.get(position).get("trainno"));
			Source.setText(row.get(position).get("source"));
			Destination.setText(row.get(position).get("dest"));

			starttime.setText(row.get(position).get("starttime"));
			// A closing bracket is appended to both the from and the to values before display.
			from.setText(row.get(position).get("from").concat("]"));
			to.setText(row.get(position).get("to").concat("]"));
			LinearLayout route = (LinearLayout) vi.findViewById(R.id.route);
			// The listener is set again on every bind, so a recycled view always opens the row at
			// its current position.
			route.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent goToNextActivity = new Intent(getActivity(),
							TimeTable.class);

					// Splits trainno at the first space. For "A1 (B2)", trainNumber is "A1" and
					// trainName is "B2", saved as "B2 - A1" before TimeTable starts. A value without a
					// space makes indexOf return -1, and substring then throws.
					String trainNumber = row.get(position).get("trainno")
							.substring(0, row.get(position).get("trainno").indexOf(" ")).trim();

					String trainName = row.get(position).get("trainno")
							.substring(row.get(position).get("trainno").indexOf(" ") + 1, row.get(position).get("trainno").length()).replace("(", "").replace(")", "");

					// TimeTable learns the train only through this preference. commit writes it
					// synchronously, before the activity starts.
					prefs.edit().putString("traincode", trainName+" - "+trainNumber)
							.commit();
					System.out.println("tranin;;;;;;;;;;;;;;"+trainName+" - "+trainNumber);
					startActivity(goToNextActivity);
				}
			});
			return vi;
		}
	}
}
