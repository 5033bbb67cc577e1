/*
 * Gives the app's screens a shared options menu and a helper that loads station suggestions.
 * onCreateOptionsMenu adds four items with ids 1 to 4, which must match the numeric cases in
 * onOptionsItemSelected. Those cases open the developer page, the rating page, an about dialog or
 * an email chooser, while the toolbar's home arrow just finishes the activity. Subclasses can call
 * suggestStations once their fields exist to attach one shared adapter of station names to any
 * number of autocomplete fields.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import appnextstudio.trainlivelocation.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BaseActivity extends AppCompatActivity {
     public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * This is a compile-time constant, so it can serve as a case label in the switch below.
     */
    static final int home = android.R.id.home;
    protected ListFragment mFrag;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids come from onCreateOptionsMenu. Ids not handled here go to the superclass so its
        // default handling still applies.
        switch (item.getItemId()) {
            case home:
                finish();
                return true;
            // Shows the about text in a dialog with no buttons set, so it is dismissed with back
            // or by touching outside it.
            case 3:
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.about_us))

                        .setMessage("Railways is designed to give all our users latest and fastest Railway INFO , PNR status , REAL TIME Location , and all updates\n\nWe would love to hear from you about our app feedback.Please write to us at feedback@mail.example ")
                        .create().show();
                return true;

            // Opens the app's own store listing in whatever app handles the view intent.
            case 2:
                Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.fensabex.railways.pnr"));
                startActivity(intent);

                return true;
            case 1:
                Intent developerIntent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                startActivity(developerIntent);

                return true;
            // The message/rfc822 type with a chooser offers only apps that handle email. If none
            // is found, the exception is swallowed and the item is still reported as handled.
            case 4:
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "Railways Feedback");
                email.putExtra(Intent.EXTRA_TEXT, "") ;
                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    startActivity(Intent.createChooser(email, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private Intent createShareIntent()
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "FC SCORE App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Railways is designed to give all our users latest and fastest Railway INFO , PNR status , REAL TIME Location , and all updates\n" +
                "\n" +
                "  "+"download from"+"  http://play.google.com/store/apps/details?id=com.fensabex.railways.pnr" );
        shareIntent.setType("text/plain");
        return shareIntent;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The second argument is the item id checked in onOptionsItemSelected, so changing an id
        // here needs the matching case changed there.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.more_apps);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.rate_us);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.about_us);
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.feedback);
        return true;
    }

    /**
     * Suggests the stations of assets/array_station.json ("Name - CODE") in each field given; on
     * any failure the fields are left without suggestions.
     */
    protected void suggestStations(AutoCompleteTextView... fields) {
        // The buffer is sized from available() and filled by a single read, then parsed as UTF-8
        // JSON. Each array element is taken as a string.
        try {
            InputStream json = getAssets().open("array_station.json");
            byte[] buffer = new byte[json.available()];
            json.read(buffer);
            json.close();
            JSONArray jarray = new JSONArray(new String(buffer, "UTF-8"));
            List<String> station = new ArrayList<String>();
            for (int i = 0; i < jarray.length(); i++) {
                station.add(jarray.getString(i));
            }
            // One adapter instance is shared by all the fields. A threshold of 1 makes suggestions
            // appear after the first typed character.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, station);
            for (AutoCompleteTextView field : fields) {
                field.setThreshold(1);
                field.setAdapter(adapter);
            }
        } catch (Exception e) {
        }
    }
}
