/*
 * Builds CoachLocationCustomAdapter once with a three-coach list and once with an empty one, and
 * reads the views getView inflates. A row shows its zero-based position and the coach name; an
 * empty list still counts one row, which holds position "0" and a fixed "No data available".
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import appnextstudio.trainlivelocation.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CoachLocationCustomAdapter (no screen uses it): one row a coach, or a single "no data" row. */
@RunWith(RobolectricTestRunner.class)
public class CoachLocationCustomAdapterTest {

    @Test
    public void rowsAndNoDataRow() {
        Context context = RuntimeEnvironment.getApplication();
        CoachLocationCustomAdapter coaches = new CoachLocationCustomAdapter(context,
                new ArrayList<String>(Arrays.asList("ENG", "S1", "B2")));
        assertEquals(3, coaches.getCount());
        // Null convertView and parent make the adapter inflate a fresh row; position 2 is the
        // third coach, shown as "2".
        View row = coaches.getView(2, null, null);
        assertEquals("2", text(row, R.id.coach_list_position));
        assertEquals("B2", text(row, R.id.coach_list_name));

        CoachLocationCustomAdapter none = new CoachLocationCustomAdapter(context, new ArrayList<String>());
        assertEquals(1, none.getCount());
        row = none.getView(0, null, null);
        assertEquals("0", text(row, R.id.coach_list_position));
        assertEquals("No data available", text(row, R.id.coach_list_name));
    }

    /**
     * Reads a row's TextView by id as plain text.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
