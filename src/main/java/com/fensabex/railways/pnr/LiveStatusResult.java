/*
 * Shows a train's running status for a chosen day as a list of stations plus a summary dialog
 * shown once. onCreate takes the train number from the "src" intent extra and the day from a radio
 * group. Each choice goes through networkconn, which either asks the user to reconnect or starts a
 * ProgressAsyncTask. The task fetches an HTML status page with several attempts and parses its
 * first striped table into one map per row. onPostExecute then hands those maps to
 * LiveStatusCustomAdapter or offers Retry and Cancel. When the task's flag is false, onPostExecute
 * instead requests a JSON feed through AppController's request queue and fills the same list from
 * it.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import appnextstudio.trainlivelocation.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

@SuppressWarnings("deprecation")
public class LiveStatusResult extends BaseActivity {


	SharedPreferences prefs;
	private RadioGroup radioGroup1;

    /**
     * Result table of the last fetch. doInBackground resets it to null first, so onPostExecute
     * reads null as a failed download or lookup.
     */
    Element table ;
	ProgressBar progressBar ;


	ListView list ;
	ProgressDialog progressDialog;

	Document doc;
	
	String randomstring ;
	String cookies ;

	/**
	 * Page heading cut after its first ")". It is only assigned when the table lookup before it
	 * succeeds.
	 */
	String title ;
	/**
	 * Day sent to the server and read again on the main thread: "today", "yesterday" or
	 * "tomorrow". onCreate and the radio listener set it before each networkconn call.
	 */
	String date ;
	
	TextView titleView;

	/**
	 * Holds only the train number, after onCreate drops everything up to the last "-" of the
	 * intent extra.
	 */
	String src;
        
    String stationname;

	/**
	 * Text for the summary dialog. The HTML path keeps the second content div after its first ".";
	 * the JSON path builds it from the current station and the last update time.
	 */
	String live_status;
	
	String[] days = {"Today", "Yesterday", "Tomorrow"} ;
	
	String journ_station ;
	 ArrayList<String> data = new ArrayList<String>() ;
	    /**
	     * ProgressAsyncTask declares its own flag, and its methods read that one, not this field.
	     */
	    boolean flag = true;
        /**
         * Cleared after the first summary dialog, so later day changes refresh the list without
         * showing the dialog again.
         */
        boolean livestatus_flag = true;

	/**
	 * The full "src" extra as received, before the train number is cut out of it.
	 */
	String train_no ;
	String jdate ;
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.livestatusresult);

		// Initializing Toolbar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.live_status1_result) );

        // A missing extra gives null here, and the substring call below then throws.
        src = getIntent().getStringExtra("src");


        // For an extra "Express-12345", train_no keeps the whole string and src becomes "12345".
        // With no "-", lastIndexOf gives -1, so src stays the whole extra.
        this.train_no = src;

        // Train number is the part after the last "-"
        this.src = src.substring(src.lastIndexOf("-") + 1,
                src.length());


        
        
		prefs = getSharedPreferences(
				"appnextstudio.trainlivelocation",
				Context.MODE_PRIVATE);
        
        
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        // Each checked button stores its day and refetches. Checking the button that is already
        // checked fires no change, so it does not refetch.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
   		    public void onCheckedChanged(RadioGroup group, int checkedId) {
   		         switch(checkedId)
   		         {
   		              case R.id.radioToday:
   		                date = "today" ;
     	                networkconn() ;
   		                break;
   		              case R.id.radioYesterday:
     	                date = "yesterday" ;
     	                networkconn() ;
     	                break;
   		              case R.id.radioTomorrow:
   		            	date = "tomorrow" ;
 		                networkconn() ;
    	                  break;
   		          }
   		    }
   		});
        


		// The first load always asks for today. Assigning date does not fire the radio listener,
		// so only this call starts the fetch.
		date = "today" ;
		networkconn();
	  			 
	}

	
	/**
	 * Offline, the dialog's Yes calls networkconn again, which re-checks and shows the same dialog
	 * until a connection exists, and No closes the activity. Online, each call starts a new task,
	 * and all tasks write the same doc, table, title and live_status fields.
	 */
	public void networkconn(){
	if(!isNetworkConnected(LiveStatusResult.this)) {
	
	   	  AlertDialog.Builder builder = new AlertDialog.Builder(LiveStatusResult.this);
	   	  builder.setMessage(getResources().getString(R.string.msg_connect_internet)).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	      public void onClick(final DialogInterface dialog, final int id) {
	    	  
	    	networkconn();
	      }
	   }).setNegativeButton("No", new DialogInterface.OnClickListener() {
	      public void onClick(final DialogInterface dialog, final int id) {
	    	  LiveStatusResult.this.finish();
	    	 
	      }
	   });
	

	   	  AlertDialog alert = builder.create();
	   	  alert.show();
	} else {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        // Run on the thread pool so the task executes in parallel
			new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	    } else {
	        new ProgressAsyncTask().execute();
	       
	    }
	}
	}

	 /**
	  * True when either the mobile or the Wi-Fi network reports connected. A null context, a null
	  * manager or missing network info counts as not connected. No other network type is checked.
	  */
	 public static final boolean isNetworkConnected(final Context context) {
		    if (context == null) {
		        return false;
		    }
		    final ConnectivityManager connManager = (ConnectivityManager) context
		            .getSystemService(Context.CONNECTIVITY_SERVICE);
		    if (connManager == null) {
		        return false;
		    }
		    final NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    final NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		    final boolean isMobileConnected = (mobile != null) ? mobile.isConnected() : false;
		    final boolean isWifiConnected = (null != wifi) ? wifi.isConnected() : false;	   
		    return (isMobileConnected || isWifiConnected);
	   } 
    /**
     * One fetch per instance. onPreExecute shows a progress dialog, doInBackground downloads and
     * parses off the main thread, and onPostExecute fills the list or shows an error, dismissing
     * the dialog on success and on failure.
     */
    public class ProgressAsyncTask extends AsyncTask<String, Integer, String>{
    	
    	  /**
    	   * Starts true, which selects the HTML path in both doInBackground and onPostExecute.
    	   * When false, the download is skipped and the JSON branch runs instead.
    	   */
    	  boolean flag = true ;
    	  /**
    	   * One map per station row with the keys station, platform, sch_arr, sch_dep, act_arr,
    	   * act_dep, avg_spped and train_status. Both the HTML and the JSON path fill this same
    	   * list for the adapter.
    	   */
    	  List<HashMap<String, String>> rowdata = new ArrayList<HashMap<String, String>>() ;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				   rowdata.removeAll(rowdata) ;
				   progressDialog = new ProgressDialog(LiveStatusResult.this);
				   progressDialog.setMessage(getResources().getString(R.string.please_wait));
				   // Not cancelable, so the user waits until onPostExecute or a Volley callback
				   // dismisses it.
				   progressDialog.setCancelable(false);
				   progressDialog.show();
			}
			

			@Override
			protected String doInBackground(String... params) {
			    
								
				    if(flag)
					{

					            // Cleared so that a failed run cannot leave the previous day's
					            // table for onPostExecute to show.
					            doc = null;
					            table = null;
					    	       
					  

					    	       // For example, src "12345" and date "yesterday" give a page
					    	       // path ending in "12345-yesterday".
					    	       String url = "http://runningstatus.in/status/"+src.trim()+"-"+date;
					    	       System.out.println("url:::::::::::::::::::::::::"+url);
					    	       
					    	       
					    	       int i=0;
					    	       
					    	       // A success sets connect and ends the loop. Each exception,
					    	       // such as the 15 second timeout or an HTTP error, only counts
					    	       // an attempt, so after the third failure doc stays null.
					    	       Boolean connect = false;
					    	       
					    	       
					    	       // Up to three attempts to fetch the page
					    	       while (!connect && i<=2) {
					    	           try {
					    	        	   doc = Jsoup.connect(url).header("Upgrade-Insecure-Requests", "1")
					    	        			    .header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.87 Safari/537.36")
					    	        			    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
					    	        			    .header("Referer", "http://runningstatus.in/")
					    	        			    .header("Accept-Encoding", "gzip, deflate, sdch")
					    	        			    .header("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6")
					    	        			    .header("Cookie", "_ga=GA1.2.979562574.1482496765; _gat=1")
					    	        			    .timeout(15000)
					    	        			    .get();
                        
					    	        	   
					    	               connect = true;
					    	           } catch (Exception e) {
					    	        	   i++;
					               }
					    	       }
					    	   
						
						// Any failure here is swallowed: a null doc, no matching table, or fewer
						// than two content divs. table then stays null, while title and
						// live_status keep whatever they held before this run.
						try{
							// Order matters here. table is assigned first, so if the title or
							// status lookups below throw, table stays set and the list is still
							// shown with the older title and live_status.
							table = doc.select("table.table.table-striped.table-bordered").get(0) ;
                            title = doc.select("div.runningstatus-widget-title").select("h1").text() ;
							// Keeps text through the first ")", so "12345 Express (ABC - XYZ)
							// Status" becomes "12345 Express (ABC - XYZ)". With no ")", indexOf
							// gives -1 and the title becomes empty.
							title = title.substring(0, title.indexOf(")")+1);

							live_status = doc.select("div.runningstatus-widget-content").get(1).text() ;
                            // Drops the first sentence, so "Train is late. Departed ABC at 10:05"
                            // becomes "Departed ABC at 10:05". With no ".", indexOf gives -1 and
                            // the whole text is kept.
                            live_status = live_status.substring(live_status.indexOf(".")+1, live_status.length()).trim();
						} catch (Exception e) {
						}
						try {
							if (table != null) {
								// Every tbody row gives one map, even a row with no td cells,
								// which then shows "-" in every column.
								for (Element rowElement : table.select("tbody tr")) {
	
									Iterator<Element> allTdElements = rowElement.select("td").iterator();

									HashMap<String, String> rowmap = new HashMap<String, String>() ;
	
									rowmap.put("station", "-");
									rowmap.put("platform", "-");
									rowmap.put("sch_arr", "-");
									rowmap.put("sch_dep", "-");
									rowmap.put("act_arr", "-");
									rowmap.put("act_dep", "-");
									rowmap.put("avg_spped", "-");
                                    rowmap.put("train_status", "-");
                                    
									// Cells map by position. Cells after the seventh fall through
									// the switch unused, and a short row keeps "-" for its missing
									// columns.
									int column = 0;
									while (allTdElements.hasNext()) {
	
										Element ele = allTdElements.next();

										switch (column++) {
										case 0:
											rowmap.put("station", ele.text().trim());
											break;
										case 1:
											rowmap.put("platform", ele.text().trim());
											break;
										case 2:
											rowmap.put("sch_arr", ele.text().trim());
											break;
										case 3:
											rowmap.put("sch_dep", ele.text().trim());
											break;
										case 4:
                                            // The cell reads like "E.T.A.: 10:05 / E.T.D.: 10:10"
                                            // and is split at the first "/" into "10:05" and
                                            // "10:10". "Waiting for Update" or any other cell
                                            // without "/" shows "-" for both.
                                            if (!ele.text().equalsIgnoreCase("Waiting for Update") && ele.text().contains("/")) {
                                            rowmap.put("act_arr",ele.text().substring(0, ele.text().indexOf("/")).replace("E.T.A.:", "").trim());
                                            rowmap.put("act_dep",ele.text().substring(ele.text().indexOf("/")+1, ele.text().length()).replace("E.T.D.:", "").trim());
                                            } else {
                                                rowmap.put("act_arr","-");
                                                rowmap.put("act_dep","-");
                                            }
											break;
                                        case 5:
											rowmap.put("avg_spped", ele.text().trim());
                                            break;

                                        case 6:
											rowmap.put("train_status", ele.text().trim());
                                            break;

                                    }
								} rowdata.add(rowmap);
	
							}}
						} catch (Exception e) {
							// A parse error in the middle of the table stops at that row. Rows
							// added before it stay in rowdata and table is non-null, so the
							// partial list is shown.
							System.out.println("DATA--::"+" ERROR CATCHED:"+e.getMessage());
						}
					}
									
				
				// The result value is not used; onPostExecute reads the activity fields and
				// rowdata instead.
				return null;
			}
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try
				{
					if(flag){
					// A null table means the download or the table lookup failed. Retry reruns
					// networkconn with the same date, and Cancel closes the activity.
					if(table==null){
						if(progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						new AlertDialog.Builder(LiveStatusResult.this)
			    	    .setTitle(getResources().getString(R.string.server_error))
			    	    .setMessage(getResources().getString(R.string.msg_server_error))
			    	    .setIcon(R.drawable.alert_logo)			    	  
			    	    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) { 
				            	LiveStatusResult.this.finish();
				            }
				        })
			    	    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) { 
				            	networkconn();
				            }
				        })
			    	    .create().show();
					} else {
						ListView lv = (ListView) findViewById(R.id.livestatus_lv);				
						
						
						// A new adapter per run replaces whatever list the previous day showed.
						LiveStatusCustomAdapter adapter = new LiveStatusCustomAdapter(LiveStatusResult.this, rowdata);					
		
					    
						lv.setAdapter(adapter);
						
						//Notify the adapter of change.
						adapter.notifyDataSetChanged();

						// Dismissed after the adapter is set, so the filled list is behind the
						// summary dialog when it appears.
						if(progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

                        if (livestatus_flag) {
                            AlertDialog alertDialog = new AlertDialog.Builder(LiveStatusResult.this).create();
                            alertDialog.setTitle(getResources().getString(R.string.live_running_train_status));
                            alertDialog.setMessage(live_status);
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                            livestatus_flag = false;
                        }
						
					}
				}
				
				
				else
				{
					// The JSON path has no entry for tomorrow, so it shows an empty list and a
					// fixed message without sending a request.
					if(date.equalsIgnoreCase("tomorrow"))
					{
						
						
						if(progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						
						
						ListView lv = (ListView) findViewById(R.id.livestatus_lv);
						
						LiveStatusCustomAdapter adapter = new LiveStatusCustomAdapter(LiveStatusResult.this, new ArrayList<HashMap<String, String>>());	
						
						
						lv.setAdapter(adapter);
						
						AlertDialog alertDialog = new AlertDialog.Builder(LiveStatusResult.this).create();
						alertDialog.setTitle(getResources().getString(R.string.live_running_train_status));
						alertDialog.setMessage(getResources().getString(R.string.msg_live_status));
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, int which) {
		
						    	  dialog.dismiss();
						      }
						});
						alertDialog.show();
						
					}
					else
					{
						
                                                // Only the train number goes into the request; the
                                                // day is picked from the response array afterwards.
                                                String cutUrl = "http://api.indianrails.in/newlivestatus" + "?trainNum=" + src.trim();
                                    
                        // Volley delivers onResponse and onErrorResponse on the main thread, so
                        // both can touch views directly. The progress dialog stays up until one of
                        // them runs.
                        AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET
                        		, cutUrl, new Response.Listener<String>() {							
							@Override
							public void onResponse(String response){							
								try {
										System.out.println("ABC:: :: response:::::::::::::"+response);
										 
										 JSONArray array = new JSONArray(response);
									        JSONObject obj = null;
									    // Index 0 holds today and index 1 yesterday. A response
									    // array with a single element makes getJSONObject(1)
									    // throw, which ends in the error dialog below.
									    if(date.equalsIgnoreCase("today"))
									    {
									    	obj = array.getJSONObject(0);
									    }
									    else if(date.equalsIgnoreCase("yesterday"))
									    {
									    	obj = array.getJSONObject(1);
									    }
									        JSONArray arr = obj.getJSONArray("stations");
									        
									         
									         // Replaces the summary with two lines, such as
									         // "Current station ABC" followed by "Last Updated"
									         // and the feed's time text.
									         live_status = "Current station "+obj.getString("curStn") + "\n" +"Last Updated "+ obj.getString("lastUpdated");

									         // Every station needs all six keys. One missing key
									         // makes getString throw and sends the whole response
									         // to the catch, so the list is not shown.
									         for (int i = 0; i < arr.length(); i++) {
									             JSONObject row = arr.getJSONObject(i);
 

												    HashMap<String, String> rowmap = new HashMap<String, String>() ;
    
												    rowmap.put("station", row.getString("stnCode"));
												    rowmap.put("platform", row.getString("pfNo"));
												    rowmap.put("sch_arr", row.getString("schArrTime"));
												    rowmap.put("sch_dep", row.getString("schDepTime"));
												    rowmap.put("act_arr", row.getString("actArr"));
												    rowmap.put("act_dep", row.getString("actDep"));
												    // The feed has no speed or status field, so these
												    // columns show "-".
												    rowmap.put("avg_spped", "-");
												    rowmap.put("train_status", "-");
    
												    rowdata.add(rowmap);
									         }
	 
								         ListView lv = (ListView) findViewById(R.id.livestatus_lv);				
									
									LiveStatusCustomAdapter adapter = new LiveStatusCustomAdapter(LiveStatusResult.this, rowdata);					
					
									    
									lv.setAdapter(adapter);
									
									//Notify the adapter of change.
									adapter.notifyDataSetChanged();

									if(progressDialog.isShowing()) {
									progressDialog.dismiss();
									}
                                    if (livestatus_flag) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(LiveStatusResult.this).create();
                                        alertDialog.setTitle(getResources().getString(R.string.live_running_train_status));
                                        alertDialog.setMessage(live_status);
                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                        livestatus_flag = false;
                                    }
									
								} catch (Exception e) {
									// Errors while showing the dialog are swallowed so that they
									// do not escape the Volley callback.
									try
									{
									progressDialog.dismiss();
									new AlertDialog.Builder(LiveStatusResult.this)
					    	    .setTitle(getResources().getString(R.string.server_error))
					    	    .setMessage(e.getMessage())
					    	    .setIcon(R.drawable.alert_logo)			    	  
					    	    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) { 
						            	LiveStatusResult.this.finish();
						            }
						        })
					    	    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) { 
						            	networkconn();
						            }
						        })
					    	    .create().show();
									}catch(Exception e1){
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								try
								{
								progressDialog.dismiss();
								
								new AlertDialog.Builder(LiveStatusResult.this)
				    	    .setTitle(getResources().getString(R.string.server_error))
				    	    .setMessage(getResources().getString(R.string.msg_server_error))
				    	    .setIcon(R.drawable.alert_logo)			    	  
				    	    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) { 
					            	LiveStatusResult.this.finish();
					            }
					        })
				    	    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) { 
					            	networkconn();
					            }
					        })
				    	    .create().show();
 
								}catch(Exception e){
								}
							}
						}), "livestatusresult_req");
					}
				}
				}
				catch(Exception e)
				{
					
					// An exception on this path only removes the progress dialog; no message or
					// retry is offered.
					if(progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

				}
			}
    }

}
