/*
 * Opens the booking site's login page in a WebView and, as each known page finishes loading, fills
 * its forms by running JavaScript built from saved data. Passenger records deserialized from
 * shared preferences in onCreate feed the passenger form. The stored username and the password
 * extra feed the login form, and stored journey fields feed the quick-booking form. The
 * WebViewClient matches pages by exact URL, so a page reached at any other address is left
 * unfilled. Back walks the WebView's history before leaving the activity.
 */
package com.fensabex.railways.pnr;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

import com.railway.db.ObjectSerializer;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class BookTicketResult extends BaseActivity {

    SharedPreferences prefs;

    WebView webView;
    AVLoadingIndicatorView progressBar;
    /**
     * Filled once in onCreate. Each inner list is one passenger, read at indexes 1 to 8 for name,
     * age, gender, food, berth, concession, ID card type and ID card number.
     */
    ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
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

    public void onBackPressed() {
        // Back steps through the pages visited inside the WebView first, so the activity closes
        // only from the first page loaded.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.webview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar =getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));
        prefs = getSharedPreferences("appnextstudio.trainlivelocation",MODE_PRIVATE);
        try{
            // Passengers are stored under the keys passenger1, passenger2 and so on, up to
            // passenger_count. With a count of 0 the list stays empty and the passenger page gets
            // no values.
            int passenger_count = prefs.getInt("passenger_count",0);
            for(int i=1;i<=passenger_count;i++){
                // A failed deserialize ends the loop at that passenger. Passengers already added
                // are kept and later ones are dropped.
                data.add((ArrayList<String>) ObjectSerializer.deserialize(prefs.getString("passenger"+i, "")));
            }
        }catch (Exception e){

        }
        try {
            webView = (WebView) findViewById(R.id.webView1);
            progressBar=findViewById(R.id.progressBar1);
            webView.setWebViewClient(new MyWebViewClient());
            // Scale 1 with overview mode and a wide viewport loads the page zoomed out to fit the
            // screen width. The zoom settings below let the user enlarge it.
            webView.setInitialScale(1);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // JavaScript must stay enabled, or none of the form-filling scripts in MyWebViewClient
            // would run.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadUrl("https://www.irctc.co.in/eticketing/loginHome.jsf");
            // Shown here and hidden in onPageFinished, so it stays hidden for every later page
            // load.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String jsEscape(String value) {
        // Null passes through, so the string formatting or concatenation that uses the result
        // writes the text null into the script.
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first, so the backslashes added for quotes and line breaks are
        // not doubled. For example, O'Brien becomes O\'Brien.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * These fields only hold the two format arguments for the select-matching scripts, and
         * each passenger loop pass overwrites them.
         */
        private Object[] birthobj;
        private Object[] cardtypeobj;
        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // Login page: fills the username from preferences and the password from the starting
            // intent, then focuses the captcha box for the user to type.
            if (url.equals("https://www.irctc.co.in/eticketing/loginHome.jsf")){
                final String js = "javascript:" + "" +
                        "document.getElementById('usernameId').value = '"+jsEscape(prefs.getString("username", ""))+"';" +
                        "document.getElementsByClassName('loginPassword')[0].value='"+jsEscape(getIntent().getStringExtra("password"))+"';" +
                        "document.getElementsByName('j_captcha')[0].focus();";

                // evaluateJavascript exists from API 19. Older versions run the same javascript:
                // URL through loadUrl, and the result is ignored in both cases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {    //call for api>=19
                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                } else {
                    webView.loadUrl(js);
                }
            }
            // Home page: puts source, destination and date into the journey form, then rewrites
            // tab styles to show the quick-book tab and hide the journey tab before filling the
            // quick-book form with the same values.
            if (url.equals("https://www.irctc.co.in/eticketing/home")){

                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:fromStation').value = '%s'})()", jsEscape(prefs.getString("Irctc_source", ""))));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:toStation').value = '%s'})()", jsEscape(prefs.getString("Irctc_dest", ""))));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:journeyDateInputDate').value = '%s'})()", jsEscape(prefs.getString("Irctc_date", ""))));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:inactive').style = '%s'})()", "display: table-cell;"));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:active').style = '%s'})()", "display: none;"));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:disabled').style = '%s'})()", "display: none;"));

                webView.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:inactive').style = '%s'})()", "display: none;"));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:active').style = '%s'})()", "display: table-cell;"));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:disabled').style = '%s'})()", "display: none;"));

                String trainno = prefs.getString("Irctc_trainno", "");
                // Keeps the trimmed text after the last hyphen. For example, "Express - 12345"
                // gives "12345". A value with no hyphen is kept whole, since lastIndexOf returns
                // -1 and the substring starts at 0.
                trainno = trainno.substring(trainno.lastIndexOf("-")+1,trainno.length()).trim();
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab').style = '%s'})()", "display: none;"));

                webView.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab').style = '%s'})()", "display: block;"));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:trainNUmber').value = '%s'})()", jsEscape(trainno)));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:fromStation').value = '%s'})()", jsEscape(prefs.getString("Irctc_source", ""))));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:toStation').value = '%s'})()", jsEscape(prefs.getString("Irctc_dest", ""))));
                webView.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:qbJrnyDateInputDate').value = '%s'})()", jsEscape(prefs.getString("Irctc_date", ""))));
                // Selects the option whose value equals the stored class exactly. When nothing
                // matches, including an empty value, the first option stays selected. The next
                // line does the same for quota.
                webView.loadUrl(String.format("javascript:(function(){ var sel = document.getElementById('qbform:class'); var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i; break;}}})()", jsEscape(prefs.getString("Irctc_class", ""))));
                webView.loadUrl(String.format("javascript:(function(){var sel = document.getElementById('qbform:quota'); var val = '%s'; sel.selectedIndex = 0;for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i; break;}}})()", jsEscape(prefs.getString("Irctc_quota", ""))));
            }
            // Passenger page: runs one set of scripts per passenger, using the list index i in the
            // element ids, so passenger 0 fills psdetail:0.
            if (url.equals("https://www.irctc.co.in/eticketing/mainpage.jsf")){
                HashMap<String,String> map = new HashMap<String,String>();
                // Translates the stored berth label into the option value the site's select uses.
                // A label not listed maps to null and is written as the text null, which leaves
                // the first option selected unless an option has that value.
                map.put("LOWER","LB");
                map.put("MIDDLE","MB");
                map.put("UPPER","UB");
                map.put("SIDE LOWER","SL");
                map.put("SIDE UPPER","SU");

                // Plays the same role for ID card types. Stored text must match a key exactly,
                // because HashMap lookups are case-sensitive.
                HashMap<String,String> cardtype = new HashMap<String,String>();
                cardtype.put("Select ID Card Type","NULL_IDCARD");
                cardtype.put("Driving Licence","DRIVING_LICENSE");
                cardtype.put("Passport","PASSPORT");
                cardtype.put("PAN Card","PANCARD");
                cardtype.put("Voter ID-Card","VOTER_ICARD");
                cardtype.put("Govt Issued ID-Card","GOVT_ICARD");
                cardtype.put("Student ID-Card","STUDENT_ICARD");
                cardtype.put("Bank Passbook","BANK_PASSBOOK");
                cardtype.put("Credit card with Photo","CREDIT_CARD");
                cardtype.put("Aadhaar ID","UNIQUE_ICARD");

                for(int i=0;i<data.size();i++){
                    // Finds the i-th element carrying both name-input classes, reads its name
                    // attribute and uses that as an element id. This requires those two attributes
                    // to hold the same value.
                    webView.loadUrl(String.format("javascript:(function(){var prop = %s; document.getElementById(prop).value = '%s'})()", String.format("document.getElementsByClassName('input-style1 psgn-name')[%d].name", i), jsEscape(data.get(i).get(1))));
                    webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnAge').value = '%s'})()", i, jsEscape(data.get(i).get(2))));
                    // Gender select indexes are Male 2, Female 1 and anything else 3, with the
                    // first two compared ignoring case.
                    if (data.get(i).get(3).equalsIgnoreCase("Male"))
                        webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnGender').selectedIndex = '%d'})()", i, 2));
                    else if (data.get(i).get(3).equalsIgnoreCase("Female"))
                        webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnGender').selectedIndex = '%d'})()", i, 1));
                    else
                        webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnGender').selectedIndex = '%d'})()", i, 3));
                    // Only Veg, in any case, selects index 1; every other value selects 2.
                    if (data.get(i).get(4).equalsIgnoreCase("Veg"))
                        webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:foodChoice').selectedIndex = '%d'})()", i, 1));
                    else
                        webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:foodChoice').selectedIndex = '%d'})()", i, 2));

                    birthobj = new Object[] { String.format("document.getElementById('addPassengerForm:psdetail:%d:berthChoice')", i), map.get(data.get(i).get(5)) };
                    // birthobj supplies both placeholders as the varargs array: the element
                    // expression and the mapped berth value.
                    webView.loadUrl(String.format("javascript:(function(){var sel = %s; var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i;break;}}})()", birthobj));
                    // The concession box is checked only for yes, in any case.
                    if (data.get(i).get(6).equalsIgnoreCase("yes"))
                        webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:concessionOpt').checked = %s})()", i, "true"));
                    else
                        webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:concessionOpt').checked = %s})()", i, "false"));

                    cardtypeobj = new Object[]{String.format("document.getElementById('addPassengerForm:psdetail:%d:idCardType')", i), cardtype.get(data.get(i).get(7))};

                    webView.loadUrl(String.format("javascript:(function () {var sel = %s; var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) {if(sel.options[i].value === val) {sel.selectedIndex = i; break;}}})()", cardtypeobj));
                    webView.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:idCardNumber').value = '%s'})()", i,jsEscape(data.get(i).get(8))));
                }
            }
        }
    }

}
