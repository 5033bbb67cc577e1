/*
 * Shows live train times for one station and lets a row open that train's timetable. onCreate
 * reads the "src" extra and calls networkconn, which either runs jsondata or shows a dialog whose
 * Yes button checks the connection again. jsondata sends one GET through AppController's queue.
 * Its listener turns titleString and each scheduleData element into a map in rowdata and binds a
 * ListData adapter to the list. Either failure path offers Retry, which re-enters networkconn. A
 * tap on a row's route layout writes that train into the "traincode" preference and then starts
 * TimeTable, which reads that preference.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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

/**
 * Screen listing live train times at the station passed in the "src" extra; one request per
 * attempt, with each successful response shown as rows.
 */
public class StationStatusResult extends BaseActivity {
ListView list;
/**
 * src holds the raw station text from the intent, and jsondata cuts the station code out of it;
 * title keeps the titleString of the last successful response.
 */
String src,title;
/**
 * Each jsondata call replaces this field, so onDestroy cancels only the most recent request.
 */
private StringRequest stringRequest;
List<HashMap<String, String>> rowdata;
AVLoadingIndicatorView progressBar;
SharedPreferences prefs;
/**
 * ListData.getView reassigns this on every bind to the route layout of the row it just bound.
 */
LinearLayout route;
TextView titleView;
@Override
protected void onDestroy() {
    super.onDestroy();
    // A response still on its way must not reach this closed screen.
    if(stringRequest!=null) stringRequest.cancel();
}
@Override
protected void onResume() {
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
    super.onPause();
}
 
public void onCreate(Bundle savedInstanceState) 
{
    super.onCreate(savedInstanceState);
    setContentView(R.layout.listview);
    
    // The window colour calls need API 21. setStatusBarColor takes effect only when the
    // translucent flag is cleared and the system-bar-background flag is set, hence the order of
    // the three calls. On older versions the status bar keeps its theme colour.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
		Window window = StationStatusResult.this.getWindow();
		//clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		 //add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		 //finally change the color
		window.setStatusBarColor(ContextCompat.getColor(this,R.color.primary_dark));}
	
	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	setSupportActionBar(toolbar);
	ActionBar actionBar = getSupportActionBar();
	actionBar.setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setTitle(getResources().getString(R.string.live_station_result));

    progressBar=(AVLoadingIndicatorView) findViewById(R.id.progressBar1);
    titleView=(TextView) findViewById(R.id.title);
    list=(ListView) findViewById(R.id.list);
    // Any exception from here through the first request is caught and dropped, so a failed setup
    // leaves the screen as far as it was built, with no dialog.
    try
    {
    src = getIntent().getStringExtra("src");

    System.out.println("src_name::: "+src);
    
    
    // This is the same preference file that ListData writes "traincode" to and that TimeTable
    // reads it from.
    prefs=this.getSharedPreferences("appnextstudio.trainlivelocation", Context.MODE_PRIVATE);
    
    // Created once and emptied by jsondata before each request, so rows of a response that
    // failed midway are gone before Retry fills the list again.
    rowdata = new ArrayList<HashMap<String, String>>();
    
    networkconn();
    } catch(Exception e)
    {
    	
    }
}

/**
 * Each attempt enters here, whether from onCreate, from Retry or from the no-network Yes button.
 * The no-network dialog can't be closed by back or an outside tap, so the user must pick Yes,
 * which runs this check again and may show a new dialog, or No, which closes the screen.
 */
public void networkconn()
{
	if(isNetworkConnected(this))
	{
		 jsondata();
	}
	else
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(StationStatusResult.this);
			alert.setMessage("Unable to reach network\n\nplease connect your device to internet?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int id) {
					networkconn();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int id) {
					finish();
					}
				});
		AlertDialog alert11 = alert.create();
		alert11.show();
	}
}

/**
 * Builds the request URL from the station code in src, shows the progress bar, empties rowdata and
 * queues one GET. Volley delivers the response or the error to the listeners below on the main
 * thread, so they can touch views directly.
 */
private void jsondata()
{
	String requestTag="cancelled_obj_req";
	String url = "http://api.liveboard.example/livestation?station=";
	// station code follows the "- " separator in the selected entry
	String src_name=src.substring(src.indexOf("-")+2,src.length()).trim();
	// For src "ABC - XYZ", indexOf("-") is 4, so the code starts at index 6 and "XYZ" is appended
	// after the station parameter. A value with no "-" gives start index 1.
	url=url+src_name;
	System.out.println("HAHAHA: url:::::::::::::::::::::::::::"+url);
	
	progressBar.setVisibility(View.VISIBLE);
	// Clearing here also empties the list held by any adapter from an earlier response, because
	// ListData keeps this same list object.
	rowdata.clear();
	stringRequest = new StringRequest(Request.Method.GET, url,
			new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						
						try{
							 System.out.println("HAHAHA: response:::::::::::::::::::::::::::"+response);
							 // Any missing key or malformed value throws here or in the loop and
							 // leads to the Retry dialog. Rows added before the failing element
							 // stay in rowdata until the next request.
							 JSONObject jobj = new JSONObject(response);
							 title = jobj.getString("titleString");
		
							 titleView.setText(title);
		
							  JSONArray jarray = jobj.getJSONArray("scheduleData");
		                      for (int i = 0; i < jarray.length(); i++) 
		                      {
		                              // Each element gets a fresh map, and its five keys are the
		                              // ones getView reads back for the row texts.
		                              HashMap<String, String> map = new HashMap<String, String>();
		                              JSONObject c = jarray.getJSONObject(i);
		
		                              String trainNumber = c.getString("trainNumber");
		                              String scheduledTime = c.getString("scheduledTime");
		                              String delay = c.getString("delay");
		                              String estimatedTime = c.getString("estimatedTime");
		                              String platformNo = c.getString("platformNo");
		
		                             
		                              
		                              map.put("trainNumber", trainNumber);
		                              map.put("scheduledTime", scheduledTime);
		                              map.put("delay", delay);
		                              map.put("estimatedTime", estimatedTime);
		                              map.put("platformNo", platformNo);
		                             
		                              rowdata.add(map);
		                      }
		                      // A new adapter is made for each successful response. It is given
		                      // rowdata itself, since the constructor stores the reference passed
		                      // in.
		                      ListData listdata = new ListData(StationStatusResult.this, rowdata);
		                      list.setAdapter(listdata);
		                      listdata.notifyDataSetChanged();
		
			                      // The bar is hidden only after the adapter is set. An exception
			                      // earlier in the parse leaves the hiding to the catch block.
			                      progressBar.setVisibility(View.GONE);
		
							}
							catch(Exception e)
							{
								// A parse failure gets the same dialog as a network error. Cancel
								// closes the screen, and Retry starts over through networkconn,
								// whose jsondata call clears rowdata first.
								System.out.println("HAHAHA--: catch1:::::::::::::::::::::::::::"+e.getMessage());
								try
								{
								new AlertDialog.Builder(StationStatusResult.this)
								.setTitle(getResources().getString(R.string.server_error))
								.setMessage(getResources().getString(R.string.msg_server_error))
								.setIcon(R.drawable.alert_logo)
								.setNegativeButton("Cancel",new DialogInterface.OnClickListener()  
								{
								public void onClick(DialogInterface dialog, int which) {
								finish();
								}
								})
								.setPositiveButton("Retry",new DialogInterface.OnClickListener()  
								{
								public void onClick(DialogInterface dialog, int which) {
									networkconn();
								}
								}).create().show();
								
								progressBar.setVisibility(View.GONE);
								}catch(Exception e2){
								}
								
							}
				
						}
					
				},
			new Response.ErrorListener() {
						// Volley calls this for timeouts, lost connections and HTTP error codes.
						// It offers the same Cancel and Retry choice as a parse failure.
						@Override
						public void onErrorResponse(VolleyError error) {
										
							try
							{
							new AlertDialog.Builder(StationStatusResult.this)
							.setTitle(getResources().getString(R.string.server_error))
							.setMessage(getResources().getString(R.string.msg_server_error))
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel",new DialogInterface.OnClickListener()  
							{
							public void onClick(DialogInterface dialog, int which) {
							finish();
							}
							})
							.setPositiveButton("Retry",new DialogInterface.OnClickListener()  
							{
							public void onClick(DialogInterface dialog, int which) {
								networkconn();
							}
							}).create().show();
							
							progressBar.setVisibility(View.GONE);
							}catch(Exception e2){
							}
							}
						});

		// TimeTable tags its schedule requests with this same string.
		AppController.getInstance().addToRequestQueue(stringRequest, requestTag);

	}


//---------ListData----------//
public class ListData extends BaseAdapter {
Context con;
LayoutInflater inflater;

List<HashMap<String, String>> row;
SharedPreferences prefs;

public ListData(Context con,List<HashMap<String, String>> map)
{
   try
   {
   	this.row=map;
       this.con=con;
       this.inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       this.prefs=con.getSharedPreferences("appnextstudio.trainlivelocation", Context.MODE_PRIVATE);
    }
   
     catch (Exception ex) 
     {ex.printStackTrace();}

}
@Override
public int getCount() {
   return row.size();
}

@Override
public Object getItem(int position) {
   // Returns the index rather than the row map, and getView reads row data straight from row.
   return position;
}

@Override
public long getItemId(int position) {
   return position;
}

/**
 * Inflates only when no recycled view is given, then rebinds all five texts and the click
 * listener. A reused view therefore never keeps the previous row's text or the previous row's
 * position in its listener.
 */
@Override
public View getView(final int position, View convertView, ViewGroup parent) {
           if(convertView == null)
          {
            try
              {
           	// The row is inflated with a null parent, so layout params declared on the row's root
           	// element are not applied.
           	convertView = inflater.inflate(R.layout.stationstatus_row, null);
              }       
            catch (Exception e) {
          e.printStackTrace();
             }
           }
          TextView trainNumber=(TextView) convertView.findViewById(R.id.trainNumber);
          TextView scheduledTime=(TextView) convertView.findViewById(R.id.scheduledTime);
          TextView delay=(TextView) convertView.findViewById(R.id.delay);
          TextView estimatedTime=(TextView) convertView.findViewById(R.id.estimatedTime);
          TextView platformNo=(TextView) convertView.findViewById(R.id.platformNo);
          
          route=(LinearLayout) convertView.findViewById(R.id.route);
          // A new listener is set on each bind and captures this call's final position, so the tap
          // always refers to the row now shown.
          route.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
				
					Intent myintent=new Intent(con, TimeTable.class);
					
					// Text before the first space goes into train_num and the rest into
					// train_name. For "12345 ABC EXP" the stored value is "ABC EXP-12345". A value
					// with no space goes whole into train_num, so "12345" is stored as "-12345".
					int space=row.get(position).get("trainNumber").indexOf(" ");
					if(space<0) space=row.get(position).get("trainNumber").length();
					String train_num=row.get(position).get("trainNumber").substring(0,space).trim();
					String train_name=row.get(position).get("trainNumber").substring(space,row.get(position).get("trainNumber").length()).trim();
					// commit writes synchronously, so the value is stored before TimeTable starts
					// and reads "traincode" in its task.
					prefs.edit().putString("traincode", train_name+"-"+train_num).commit();
					System.out.println("train;;;;;;;;;;;;;;"+train_name+"-"+train_num);
					con.startActivity(myintent);
					
					
				}
			});
          
         trainNumber.setText(row.get(position).get("trainNumber"));
         scheduledTime.setText(row.get(position).get("scheduledTime"));
         delay.setText(row.get(position).get("delay"));
         estimatedTime.setText(row.get(position).get("estimatedTime"));
         platformNo.setText(row.get(position).get("platformNo"));
      
   return convertView;
}


}


/**
 * Returns true only when the mobile or the Wi-Fi network reports connected. A null context or a
 * null manager gives false, and other network types are not checked.
 */
public static final boolean isNetworkConnected(Context context) 
{
    if (context == null) {
        return false;
    }
  
	  final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivityManager == null) {
	        return false;
	    }
	  
	
	    final NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    final NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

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
