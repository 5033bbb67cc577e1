/*
 * Runs the cancelled-trains screen end to end under Robolectric. The test sets a preference flag,
 * builds MainActivity and clicks the last entry in its entries layout, then builds TrainCancelled
 * from the intent that click started. It then pumps the main looper until both tabs' ListViews
 * have adapters. Each tab must hold exactly one train, and which train depends on whether today's
 * day of the month is odd.
 */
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
        // commit() writes synchronously, so the flag is stored before MainActivity is built on the
        // next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("appnextstudio.trainlivelocation", 0)
                .edit().putBoolean("first_time", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.entries);
        // The test relies on the cancelled-trains entry being the last child of the entries
        // layout.
        entries.getChildAt(entries.getChildCount() - 1).performClick();
        // getNextStartedActivity gives the intent MainActivity fired on the click, so
        // TrainCancelled is built with whatever extras that intent carries.
        TrainCancelled host = Robolectric.buildActivity(TrainCancelled.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = host.findViewById(R.id.pager);
        assertEquals("Partially Cancelled", pager.getAdapter().getPageTitle(1));
        ListView fully = list(host, 0), partially = list(host, 1);
        // Up to 200 rounds of a 50 ms sleep plus a looper idle, about ten seconds in all, let
        // replies posted back to the main thread fill both lists. If time runs out, the adapter
        // reads below fail on null.
        for (int i = 0; i < 200 && (fully.getAdapter() == null || partially.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The stand-in server cancels one train of each kind a day, by the day's parity.
        LocalDate today = LocalDate.now();
        // For example, the 15th gives odd, so the expected trains are LUCKNOW MAIL and TAMIL NADU
        // EXPRESS.
        boolean odd = today.getDayOfMonth() % 2 == 1;
        // The rows' fields are checked in TrainCancelledDivertedTest; here each tab holds its list.
        assertEquals(1, fully.getAdapter().getCount());
        assertEquals(odd ? "12229 (LUCKNOW MAIL)" : "12839 (HOWRAH CHENNAI MAIL)",
                text(fully.getAdapter().getView(0, null, fully), R.id.trainNumber));
        assertEquals(1, partially.getAdapter().getCount());
        assertEquals(odd ? "12621 (TAMIL NADU EXPRESS)" : "12301 (HOWRAH RAJDHANI)",
                text(partially.getAdapter().getView(0, null, partially), R.id.trainNumber));
    }

    /**
     * Fragments are picked by index in the fragment manager: index 0 is taken as the fully
     * cancelled tab and index 1 as the partially cancelled tab. getView() is only non-null once
     * the host's setup has created the fragments' views.
     */
    private static ListView list(TrainCancelled host, int tab) {
        return host.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
