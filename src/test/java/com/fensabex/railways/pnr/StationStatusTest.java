/*
 * Follows the live station flow end to end. It opens the search screen from an entry on the home
 * screen, picks a station from its suggestions, and submits, which passes the station as 'src'.
 * From that intent it builds StationStatusResult with a fixed server clock. The board's title,
 * train count and row texts are then checked against the server's fixed data.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import appnextstudio.trainlivelocation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Live station: the home's entry opens the station search, which opens the chosen station's board. */
@RunWith(RobolectricTestRunner.class)
public class StationStatusTest {

    @Test
    public void searchOpensTheStationBoard() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("appnextstudio.trainlivelocation", 0)
                .edit().putBoolean("first_time", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.entries);
        // Live station is the second-to-last child of the entries layout, so adding or reordering
        // entries changes which screen this opens.
        entries.getChildAt(entries.getChildCount() - 2).performClick();
        StationStatus search = Robolectric.buildActivity(StationStatus.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        AutoCompleteTextView field = search.findViewById(R.id.livestatus);
        // The suggestion adapter must hold this station at position 7; reordering the station list
        // breaks this check.
        assertEquals("Lucknow - LKO", field.getAdapter().getItem(7));
        field.setText("Lucknow - LKO");
        search.findViewById(R.id.submit).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("Lucknow - LKO", next.getStringExtra("src"));

        // The railserver.clock property fixes the server's idea of now. It is set before the board
        // is built and its request sent, and cleared once the answer is in.
        System.setProperty("railserver.clock", "2025-12-16T10:30");
        StationStatusResult board = Robolectric.buildActivity(StationStatusResult.class, next).setup().get();
        ListView list = board.findViewById(R.id.list);
        // Waits up to about ten seconds for the answer to set the adapter, idling the main looper
        // between 50 ms sleeps.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.clearProperty("railserver.clock");
        assertEquals("Lucknow (LKO): 2 trains from 09:30 for 24 hours",
                ((TextView) board.findViewById(R.id.title)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        // Rows are built straight from the adapter with no recycled view, so no layout pass is
        // needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("12004 LUCKNOW SWARNA SHATABDI", text(row, R.id.trainNumber));
        assertEquals("12:20, 16 Dec", text(row, R.id.scheduledTime));
        row = list.getAdapter().getView(1, null, list);
        assertEquals("12229 LUCKNOW MAIL", text(row, R.id.trainNumber));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
