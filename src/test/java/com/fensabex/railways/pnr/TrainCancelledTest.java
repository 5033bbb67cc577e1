package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import appnextstudio.trainlivelocation.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cancelled trains: the home's entry opens the two tabs, and each lists today's trains. */
@RunWith(RobolectricTestRunner.class)
public class TrainCancelledTest {

    @Test
    public void bothTabsListTheirTrains() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("appnextstudio.trainlivelocation", 0)
                .edit().putBoolean("first_time", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.entries);
        entries.getChildAt(entries.getChildCount() - 1).performClick();
        TrainCancelled host = Robolectric.buildActivity(TrainCancelled.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = host.findViewById(R.id.pager);
        assertEquals("Partially Cancelled", pager.getAdapter().getPageTitle(1));
        ListView fully = list(host, 0), partially = list(host, 1);
        for (int i = 0; i < 200 && (fully.getAdapter() == null || partially.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The stand-in server cancels one train of each kind a day, by the day's parity.
        LocalDate today = LocalDate.now();
        String date = today.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH));
        boolean odd = today.getDayOfMonth() % 2 == 1;
        assertEquals(1, fully.getAdapter().getCount());
        View row = fully.getAdapter().getView(0, null, fully);
        assertEquals(odd ? "12229 (LUCKNOW MAIL)" : "12839 (HOWRAH CHENNAI MAIL)", text(row, R.id.trainNumber));
        assertEquals(odd ? "LKO" : "HWH", text(row, R.id.Source));
        assertEquals(odd ? "NDLS" : "MAS", text(row, R.id.Destination));
        assertEquals(date + (odd ? " 22:00" : " 23:55"), text(row, R.id.starttime));
        assertEquals(1, partially.getAdapter().getCount());
        row = partially.getAdapter().getView(0, null, partially);
        assertEquals(odd ? "12621 (TAMIL NADU EXPRESS)" : "12301 (HOWRAH RAJDHANI)", text(row, R.id.trainNumber));
        assertEquals(odd ? "Vijayawada Jn [BZA]" : "Kanpur Central [CNB]", text(row, R.id.from));
        assertEquals(odd ? "Chennai Central [MAS]" : "New Delhi [NDLS]", text(row, R.id.to));
    }

    private static ListView list(TrainCancelled host, int tab) {
        return host.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
