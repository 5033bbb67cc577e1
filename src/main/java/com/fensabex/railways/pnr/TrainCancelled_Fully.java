/*
 * Shows the list of fully cancelled trains for today. onCreateView formats today's date and calls
 * networkconn, which either starts jsondata or shows a dialog until a mobile or Wi-Fi connection
 * exists. jsondata posts a form request through the Volley queue of AppController, and its
 * listener parses the returned HTML with Jsoup into maps stored in rowdata, then shows them
 * through ListData. Tapping a row stores the train under "traincode" and opens TimeTable. Parse
 * failures and network errors both show a dialog: Retry reruns the connection check, and Cancel
 * finishes the activity.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TrainCancelled_Fully extends Fragment {
    /**
     * Today's date as sent in the request. It is set once in onCreateView, so a retry after
     * midnight still sends the earlier date.
     */
    String created_at;
    /**
     * destination, source, starttime and trainno hold the values of the row being parsed. They are
     * not reset between rows, so a row that lacks a cell keeps the previous row's value.
     */
    String destination;
    int errorCount = 0;
    ListView list;
    AVLoadingIndicatorView progressBar;
    SharedPreferences prefs;
    LinearLayout route;
    List<HashMap<String, String>> rowdata;
    String source;
    String src;
    String starttime;
    TextView titleView;
    String title;
    String trainno;

    /**
     * List adapter over the rowdata maps, with keys "trainno", "source", "dest" and "starttime",
     * that inflates cancelled_row for each item.
     */
    public class ListData extends BaseAdapter {
        List<HashMap<String, String>> row;
        Context con;
        LayoutInflater inflater;
        SharedPreferences prefs;

        public ListData(Context con, List<HashMap<String, String>> row) {
            try {
                this.row = row;
                this.con = con;
                this.inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.prefs = this.con.getSharedPreferences("appnextstudio.trainlivelocation", Context.MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getCount() {
            return this.row.size();
        }

        /**
         * Returns the position itself, not the row map; the click handler reads row by index
         * instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ResourceAsColor"})
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled view is reused as it is, so only the four text fields and the click
            // listener are replaced for the new position.
            if (convertView == null) {
                try {
                    convertView = this.inflater.inflate(R.layout.cancelled_row, null);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            TextView trainno = (TextView) convertView.findViewById(R.id.trainNumber);
            TextView Source = (TextView) convertView.findViewById(R.id.Source);
            TextView Destination = (TextView) convertView.findViewById(R.id.Destination);
            TextView starttime = (TextView) convertView.findViewById(R.id.starttime);
            // The outer fragment field route is overwritten on each call, so afterwards it holds
            // only the layout of the last bound row.
            route = (LinearLayout) convertView.findViewById(R.id.route);
            // A new listener is set on each bind and captures that bind's position, so a reused
            // view opens the train it currently shows.
            route.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(), TimeTable.class);
                    // trainno has the form "A (B C)", built in onResponse. trainNumber is the text
                    // before the first space ("A"); trainName is the rest with parentheses removed
                    // ("B C"). They are stored as "B C - A". A value with no space makes indexOf
                    // return -1, and substring then throws.
                    String trainNumber = row.get(position).get("trainno").substring(0, row.get(position).get("trainno").indexOf(" ")).trim();
                    String trainName = row.get(position).get("trainno").substring(row.get(position).get("trainno").indexOf(" ") + 1, row.get(position).get("trainno").length()).replace("(", "").replace(")", "");
                    // commit writes synchronously before startActivity, so the key already holds
                    // the value when the next screen starts.
                    prefs.edit().putString("traincode", trainName + " - " + trainNumber).commit();
                    System.out.println("tranin;;;;;;;;;;;;;;" + trainName + " - " + trainNumber);
                    startActivity(intent);

                }
            });
            trainno.setText(this.row.get(position).get("trainno"));
            Source.setText(this.row.get(position).get("source"));
            Destination.setText(this.row.get(position).get("dest"));
            starttime.setText(this.row.get(position).get("starttime"));

            return convertView;
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onPause() {
        super.onPause();
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.list_without_toolbar, container, false);
        // Two-digit day, short month name in English as the server reads it, four-digit year. It
        // is sent as both date parameters.
        this.created_at = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
        this.progressBar = (AVLoadingIndicatorView) rootView.findViewById(R.id.progressBar1);
        this.titleView = (TextView) rootView.findViewById(R.id.title);
        this.list = (ListView) rootView.findViewById(R.id.list);
        this.prefs = getActivity().getSharedPreferences("appnextstudio.trainlivelocation", Context.MODE_PRIVATE);
        // jsondata empties it before each request, so a Retry does not repeat rows.
        this.rowdata = new ArrayList();
        networkconn();
        return rootView;
    }

    /**
     * Either starts the download or asks the user. Yes reruns this check, so the dialog reappears
     * until a connection exists, and No finishes the host activity.
     */
    public void networkconn() {
        if (isNetworkConnected(getActivity())) {
            jsondata();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                networkconn();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().finish();
            }
        });
        builder.create().show();
    }

    /**
     * Counts only mobile and Wi-Fi connections, using the per-type NetworkInfo lookups. A null
     * context, no ConnectivityManager, or neither type connected gives false.
     */
    public static final boolean isNetworkConnected(Context context) {
        boolean isWifiAvail = false;
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo mobile_info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi_info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobileAvail = mobile_info != null ? mobile_info.isConnected() : false;
        if (wifi_info != null) {
            isWifiAvail = wifi_info.isConnected();
        }
        if (isMobileAvail || isWifiAvail) {
            return true;
        }
        return false;
    }

    public void jsondata() {
        // Clearing before the request means a retry starts from an empty list. The adapter already
        // set keeps pointing at this same list object until the response replaces it.
        this.progressBar.setVisibility(View.VISIBLE);
        this.rowdata.clear();
        // Posts to a fixed address under the tag "cancelled_obj_req". Volley delivers both
        // listeners on the main thread, so they may update views directly.
        AppController.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST, "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC", new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    Document doc = Jsoup.parse(response);
                    int i = 0;
                    // Only the first table carrying all three classes is read. If none exists,
                    // get(0) throws and the catch below shows the error dialog.
                    Iterator<Element> it = doc.select("table.table-bordered.table-condensed.table-striped").get(0).select("tr").iterator();
                    while (it.hasNext()) {
                        Element table = it.next();
                        Iterator<Element> tds = table.select("td").iterator();
                        // first row holds the title, second row the column headers
                        if (i == 0) {
                            title = table.text();
                        } else if (i != 1) {
                            HashMap<String, String> map = new HashMap();
                            // j counts cells within the current row, so each field is taken from a
                            // fixed column.
                            int j = 0;
                            while (tds.hasNext()) {
                                Element value = tds.next();
                                if (j == 0) {
                                    // The first cell gives a value such as "A (B)", built from its
                                    // first span and first link. Its third font element holds
                                    // "FROM-TO", and the split puts the source in sd[0] and the
                                    // destination in sd[1]. Parts after a second hyphen are
                                    // dropped. With no hyphen, sd[1] throws and the outer catch
                                    // shows the error dialog.
                                    trainno = value.select("span").get(0).text() + " (" + value.select("a").get(0).text() + ")";
                                    String[] sd = value.select("font").get(2).text().split("-");
                                    source = sd[0];
                                    destination = sd[1];
                                } else if (j == 2) {
                                    starttime = value.text();
                                }
                                j++;
                            }
                            map.put("trainno", trainno);
                            map.put("source", source);
                            map.put("dest", destination);
                            map.put("starttime", starttime);
                            rowdata.add(map);
                            // continue skips the i++ below, so i stops at 2 after the two header
                            // rows and every later row is treated as data.
                            continue;
                        }
                        i++;
                    }
                    // A fresh adapter is built on every successful response, using the application
                    // context rather than the activity.
                    titleView.setText(title);
                    ListData ld = new ListData(getActivity().getApplicationContext(), rowdata);
                    list.setAdapter(ld);
                    ld.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    System.out.println("HAHAHA--: catch1:::::::::::::::::::::::::::" + e.getMessage());
                    // Errors while building or showing the dialog are swallowed, so this callback
                    // never throws out to Volley.
                    try {
                        new AlertDialog.Builder(getActivity()).setTitle("Server Error Catched").setMessage("Server is not responding. Please try again later.").setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                getActivity().finish();
                            }
                        }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                networkconn();
                            }
                        }).create().show();
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception ex) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors show the same Retry and Cancel dialog as a parse
                // failure.
                try {
                    new AlertDialog.Builder(getActivity()).setTitle("Server Error Response").setMessage("Server is not responding. Please try again later.").setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getActivity().finish();
                        }
                    }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            networkconn();
                        }
                    }).create().show();
                    progressBar.setVisibility(View.GONE);
                    errorCount++;
                    if (prefs.getString("url1", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC").equals("http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC")) {
                        prefs.edit().putString("url1", "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC").commit();
                        return;
                    } else {
                        prefs.edit().putString("url1", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC").commit();
                        return;
                    }
                } catch (Exception ex) {
                }
            }
        }) {
            // Volley sends these as form fields of the POST. The date goes into both date fields,
            // and EC is given as both the cancel type and the exception type.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap();
                params.put("cancelType", "EC");
                params.put("excpDate", created_at);
                params.put("excpDateType", created_at);
                params.put("excpType", "EC");
                return params;
            }
        }, "cancelled_obj_req");
    }
}
