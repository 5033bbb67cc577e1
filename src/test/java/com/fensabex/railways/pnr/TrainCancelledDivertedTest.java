/*
 * Checks the cancelled and diverted train lists against server data that alternates between odd
 * and even days. The two cancelled lists are fragments added to a bare AppCompatActivity, and the
 * diverted list is an activity of its own. Each check waits for the first row, then compares the
 * title with today's date, the row's fields, and the route button. The route button must save the
 * train as 'traincode' and start TimeTable. Further tests cover the date sent under a Hindi locale
 * and the offline and server-error dialogs.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import appnextstudio.trainlivelocation.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Cancelled (fragments in a plain host) and diverted trains: today's rows; a route opens TimeTable. */
@RunWith(RobolectricTestRunner.class)
public class TrainCancelledDivertedTest {
    /**
     * Today's date as the screens should show it, with an English month name whatever the default
     * locale; computed once for each test instance.
     */
    private final String day = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
    /**
     * The first two characters are the day of the month, so "07" parses to 7 and selects the
     * odd-day data.
     */
    private final boolean odd = Integer.parseInt(day.substring(0, 2)) % 2 == 1;

    private static AppCompatActivity host(Fragment f) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists when host returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return host;
    }

    private static View row(AppCompatActivity a) throws Exception {
        ListView list = a.findViewById(R.id.list);
        // Stops as soon as a row is drawn or a dialog appears, within 200 tries 50 ms apart; it
        // returns null if a dialog ended the wait first.
        for (int i = 0; i < 200 && list.getChildCount() == 0 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(0);
    }

    /** Title, first row (number, source, destination, start, id4, id5) and its route. */
    private void check(AppCompatActivity a, String title, String traincode, int id4, int id5, String... texts) throws Exception {
        View row = row(a);
        // The title ends with today's date and the row count in brackets, one in each case here.
        assertEquals(title + " on " + day + " (1)", ((TextView) a.findViewById(R.id.title)).getText().toString());
        int[] ids = {R.id.trainNumber, R.id.Source, R.id.Destination, R.id.starttime, id4, id5};
        // Only as many fields as there are texts are checked, so with four texts the zero ids for
        // id4 and id5 are never looked up.
        for (int i = 0; i < texts.length; i++)
            assertEquals(texts[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        row.findViewById(R.id.route).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TimeTable.class.getName(), next.getComponent().getClassName());
        // The clicked row's train is saved under 'traincode' in "NAME - NUMBER" form.
        assertEquals(traincode, a.getSharedPreferences("appnextstudio.trainlivelocation", 0).getString("traincode", null));
    }

    @Test
    public void listsTodaysCancelledTrains() throws Exception {
        // The data cancels 12229 / 12839 and cuts 12621 / 12301 short on odd / even days.
        if (odd) check(host(new TrainCancelled_Fully()), "Fully Cancelled Trains", "LUCKNOW MAIL - 12229", 0, 0,
                "12229 (LUCKNOW MAIL)", "LKO", "NDLS", day + " 22:00");
        else check(host(new TrainCancelled_Fully()), "Fully Cancelled Trains", "HOWRAH CHENNAI MAIL - 12839", 0, 0,
                "12839 (HOWRAH CHENNAI MAIL)", "HWH", "MAS", day + " 23:55");
        if (odd) check(host(new TrainCancelled_partially()), "Partially Cancelled Trains", "TAMIL NADU EXPRESS - 12621",
                R.id.from, R.id.to, "12621 (TAMIL NADU EXPRESS)", "NDLS", "MAS", day + " 22:30", "Vijayawada Jn [BZA]", "Chennai Central [MAS]");
        else check(host(new TrainCancelled_partially()), "Partially Cancelled Trains", "HOWRAH RAJDHANI - 12301",
                R.id.from, R.id.to, "12301 (HOWRAH RAJDHANI)", "HWH", "NDLS", day + " 16:50", "Kanpur Central [CNB]", "New Delhi [NDLS]");
    }

    @Test
    public void sendsTodayWithAnEnglishMonthInAnyLocale() throws Exception {
        Locale device = Locale.getDefault();
        // The Hindi locale is set before the fragments are built, so a month name taken from the
        // default locale would not match day; finally restores the device locale.
        Locale.setDefault(new Locale("hi", "IN"));
        try {
            TrainCancelled_Fully fully = new TrainCancelled_Fully();
            TrainCancelled_partially partially = new TrainCancelled_partially();
            host(fully);
            host(partially);
            // The date both fragments post as excpDate and excpDateType.
            assertEquals(day, fully.created_at);
            assertEquals(day, partially.created_at);
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void listsTodaysDivertedTrainWithItsDivertPoints() throws Exception {
        // 12951 / 12952 go round between BRC and KOTA on odd / even days.
        TrainDiverted a = Robolectric.buildActivity(TrainDiverted.class).setup().get();
        if (odd) check(a, "Diverted Trains", "MUMBAI RAJDHANI - 12951", R.id.divertedfrom, R.id.divertedto,
                "12951 MUMBAI RAJDHANI", "MMCT", "NDLS", day + " 17:00", "Vadodara Jn [BRC ]", "Kota Jn [KOTA ]");
        else check(a, "Diverted Trains", "NDLS MMCT RAJDHANI - 12952", R.id.divertedfrom, R.id.divertedto,
                "12952 NDLS MMCT RAJDHANI", "NDLS", "MMCT", day + " 16:55", "Kota Jn [KOTA ]", "Vadodara Jn [BRC ]");
    }

    /** The stand-in runs outside Robolectric's sandbox. */
    private static void server(String call) throws Exception {
        // Loads the server class through the system class loader and calls the static no-argument
        // method named by call, such as stop or start.
        ClassLoader.getSystemClassLoader().loadClass("railserver.RailwayServer").getMethod(call).invoke(null);
    }

    private static void click(AlertDialog d, int button) {
        // Clears the recorded dialogs first, so getLatestAlertDialog afterwards returns only a
        // dialog that this click produced.
        ShadowAlertDialog.reset();
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineAsksAndUnreachableServerOffersRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // With the mobile network info removed, the fragment asks to connect; the original info is
        // kept so it can be restored later.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        AppCompatActivity partial = host(new TrainCancelled_partially());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to reach network\n\nplease connect your device to internet?", shadowOf(d).getMessage().toString());
        click(d, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(partial.isFinishing());

        ShadowAlertDialog.reset();
        TrainDiverted diverted = Robolectric.buildActivity(TrainDiverted.class).setup().get();
        d = ShadowAlertDialog.getLatestAlertDialog();
        // The network comes back before Yes, so the retry reaches the stopped server and fails;
        // finally restarts the server even if the wait throws.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        server("stop");
        try {
            click(d, AlertDialog.BUTTON_POSITIVE);
            row(diverted);
        } finally {
            server("start");
        }
        d = ShadowAlertDialog.getLatestAlertDialog();
        // The failed request shows the server-error message, and its Yes retries against the
        // restarted server until a row appears.
        assertEquals(diverted.getString(R.string.msg_server_error), shadowOf(d).getMessage().toString());
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(((TextView) row(diverted).findViewById(R.id.trainNumber)).getText().toString().endsWith("RAJDHANI"));
    }
}
