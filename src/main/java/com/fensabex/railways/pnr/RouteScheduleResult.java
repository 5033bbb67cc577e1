/*
 * Fetches schedule rows for the name passed in the "trainname" extra. onCreate calls networkconn,
 * which shows a retry-or-exit dialog when neither mobile nor Wi-Fi is connected, and otherwise
 * starts ProgressAsyncTask. On a background thread the task posts the name with Jsoup, parses the
 * first "table.table_border_both" on the result page into maps keyed "stationname", "from" and
 * "to", and appends them to rowdata. onPostExecute runs only after doInBackground finishes, so it
 * reads flag and rowdata in order. It then shows a server error dialog with a retry option, or
 * binds rowdata to the list through RouteScheduleListData.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RouteScheduleResult extends BaseActivity
{
	String dst, src, dstcode, srccode;
	Element table;
	/**
	 * Created once in onCreate; after that, only the background task appends to it.
	 */
	List<HashMap<String, String>> rowdata;
	AVLoadingIndicatorView progressBar;
	ListView list;
	RelativeLayout relativeLayout;
	LinearLayout ll1;
	Document doc;
	SharedPreferences prefs;
	static final String KEY_FROM = "from";
	static final String KEY_TO = "to";
	static final String KEY_STATION = "stationname";
	/**
	 * i indexes the cells of the current row during doInBackground.
	 */
	int month, day,i;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainschedule);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.route_details));
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		list = (ListView) findViewById(R.id.list);
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		prefs = getSharedPreferences("appnextstudio.trainlivelocation", MODE_PRIVATE);

		rowdata = new ArrayList<HashMap<String, String>>();

		networkconn();

	}

	public void networkconn()
	{
		// check for Internet status
		if (isNetworkConnected(RouteScheduleResult.this) == false)
		{

			// Internet Connection is not present
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// setCancelable(false) forces a choice; "Yes" runs the check again, so the dialog
			// keeps returning until a connection exists or "No" closes the screen.
			builder.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							networkconn();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		}
		else
		{
			// Internet Connection is Present
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				ProgressAsyncTask task = new ProgressAsyncTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
			else
			{
				ProgressAsyncTask task = new ProgressAsyncTask();
				task.execute();
			}
		}

	}

	public class ProgressAsyncTask extends AsyncTask<String, Integer, String>
	{
		boolean flag = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the UI thread before doInBackground starts.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Posts the "trainname" extra as the form field lccp_trnname with a 15000 ms timeout,
			// then parses the response page in memory.
			try
			{
				// Connect to the web site
				Document document = Jsoup
						.connect("http://www.indianrail.gov.in/cgi_bin/inet_trnnum_cgi.cgi")
						.header("Host", "www.indianrail.gov.in")
						.header("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
						.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
						.header("Accept-Language", "en-us,en;q=0.5").header("Accept-Encoding", "gzip, deflate")
						.header("Connection", "keep-alive").header("Content-Type", "application/x-www-form-urlencoded")
						.referrer("http://www.indianrail.gov.in/train_Schedule.html").timeout(15000)
						.data("lccp_trnname", getIntent().getStringExtra("trainname")).data("getIt", "Get Schedule").post();
				// Get content of first table
				table = document.select("table.table_border_both").get(0);
				if (table == null)
				{
					this.flag = true;
				}
				else
				{
					Elements rows = table.select("tr");

					// The first two rows are headers.
					int k = 0;
					for (Element row : rows)
					{
						Elements columns = row.select("td");
						// k counts the skipped rows and stays at 2 after them.
						if (k < 2)
						{
							k++;
							continue;
						}
						// Reset for each row so that each cell maps to a fixed position.
						i = 0;
						HashMap<String, String> map = new HashMap<String, String>();
						String trainNumber = null, Place1 = null, Time1 = null;
						// Cells pair up by position: for cells c0..c5 the map gets stationname "c0
						// c1", from "c3 c2" and to "c5 c4". Cells past c5 are ignored, and a
						// shorter row gives a map with missing keys.
						for (Element column : columns)
						{
							switch (i)
							{
							case 0:
								trainNumber = column.text();
								break;
							case 1:
								map.put(KEY_STATION, trainNumber + " " + column.text());
								break;
							case 2:
								Place1 = column.text();
								break;
							case 3:
								map.put(KEY_FROM, column.text() + " " + Place1);
								break;
							case 4:
								Time1 = column.text();
								break;
							case 5:
								map.put(KEY_TO, column.text() + " " + Time1);
								break;

							}
							i++;
						}
						// Every data row adds a map, even a row with no cells.
						rowdata.add(map);
					}
				}
			}
			catch (Exception e) {
				// Any failure sets flag, so onPostExecute shows the server error dialog; failures
				// include a timeout, an HTTP error, or a page without table.table_border_both
				// (get(0) on an empty selection throws).
				this.flag = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				if (flag == true)
				{
					// Cancel closes the screen; Retry runs networkconn again, which checks
					// connectivity before starting a new fetch.
					new AlertDialog.Builder(RouteScheduleResult.this).setTitle(getResources().getString(R.string.server_error))
							.setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton)
								{
									finish();
								}
							}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton)
								{
									networkconn();
								}
							}).create().show();

				}
				else
				{
					
					// The adapter keeps a reference to rowdata, not a copy.
					RouteScheduleListData sLAdapter = new RouteScheduleListData(RouteScheduleResult.this, rowdata);
					Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
					list.setAdapter(sLAdapter);
					Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
				}
				// Runs after both the error branch and the success branch.
				progressBar.setVisibility(View.GONE);
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true only when the mobile or Wi-Fi NetworkInfo reports connected; a null context, a
	 * null manager, or any other network type counts as offline.
	 */
	public static final boolean isNetworkConnected(Context context)
	{
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean mobileConnected = false, wifiConnected = false;

		if (mobile != null)
		{
			mobileConnected = mobile.isConnected();
		}

		if (wifi != null)
		{
			wifiConnected = wifi.isConnected();
		}

		if (mobileConnected || wifiConnected)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
