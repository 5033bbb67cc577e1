/*
 * Runs live train status against a railway server in the test process whose current time comes
 * from the railserver.clock property. The search screen turns typed digits into suggestions; the
 * chosen one starts LiveStatusResult, which fetches in the background and shows a status dialog
 * and a row per station. The tests poll with await until results land, count dialogs with answers,
 * and read rows with cell.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import appnextstudio.trainlivelocation.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Live train status: LiveStatus (a suggestion chosen) -> LiveStatusResult. */
@RunWith(RobolectricTestRunner.class)
public class LiveStatusTest {
    /**
     * Clears the fixed clock so no other test inherits it.
     */
    @After public void clock() { System.clearProperty("railserver.clock"); }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 200 tries 50 ms apart, about 10 s, idling the main looper each time so results
        // posted from the background run; the final assert fails on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(done.getAsBoolean());
    }

    private static String cell(LiveStatusResult live, int row, int id) {
        ListView list = live.findViewById(R.id.livestatus_lv);
        // Asks the adapter for a fresh row view, so the row need not be laid out in the list.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The shown dialogs that are not progress dialogs, latest last. */
    private static AlertDialog[] answers() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).toArray(AlertDialog[]::new);
    }

    @Test
    public void chosenTrainShowsStationsStatusOnceAndAnotherDay() throws Exception {
        System.setProperty("railserver.clock", "2025-12-16T10:30");
        // Window focus is needed before the AutoCompleteTextView will show its drop-down.
        LiveStatus search = Robolectric.buildActivity(LiveStatus.class).setup().windowFocusChanged(true).get();
        AutoCompleteTextView field = search.findViewById(R.id.livestatus);
        field.requestFocus();
        field.setText("1295");
        // Suggestions arrive asynchronously; "1295" has to match exactly two trains before one is
        // picked.
        await(() -> field.getAdapter().getCount() == 2);
        field.showDropDown();
        ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 0, 0);
        assertEquals("MUMBAI RAJDHANI - 12951", field.getText().toString());
        search.findViewById(R.id.submit).performClick();

        LiveStatusResult live = Robolectric.buildActivity(LiveStatusResult.class, shadowOf(search).getNextStartedActivity()).setup().get();
        await(() -> answers().length == 1);
        assertEquals("Train has not started yet; it is due to leave Mumbai Central (MMCT) at 17:00 on 16 Dec 2025, expected 25 min late.",
                shadowOf(answers()[0]).getMessage().toString());
        assertEquals("Mumbai Central (MMCT) Station", cell(live, 0, R.id.lslv_station_name));
        assertEquals("Yet to arrive", cell(live, 5, R.id.lslv_train_status));
        assertEquals("-", cell(live, 5, R.id.lslv_act_arrival));

        // Yesterday's run (15 Dec, odd: diverted between Vadodara and Kota), 20 min late + 4 a stop.
        live.findViewById(R.id.radioYesterday).performClick();
        // Row 0 leaves at 17:20, the 17:00 departure plus 20 min; row 5, five stops on, arrives 20
        // + 4 × 5 = 40 min late.
        await(() -> "17:20".equals(cell(live, 0, R.id.lslv_act_dep)));
        assertEquals("94 km/h", cell(live, 1, R.id.lslv_avg_speed));
        assertEquals("Diverted", cell(live, 3, R.id.lslv_train_status));
        assertEquals("09:12", cell(live, 5, R.id.lslv_act_arrival));
        assertEquals("Reached, 40 min late", cell(live, 5, R.id.lslv_train_status));
        // Changing the day adds no dialog, so the count stays at one.
        assertEquals(1, answers().length);

        // Tomorrow's page cannot be fetched: the error shows, not yesterday's stations again.
        server("stop");
        try {
            live.findViewById(R.id.radioTomorrow).performClick();
            await(() -> answers().length == 2);
        } finally {
            // Restarting in finally keeps the server up for the other test even if await fails.
            server("start");
        }
        assertEquals("Server Error", shadowOf(answers()[1]).getTitle().toString());
    }

    /** The stand-in runs outside Robolectric's sandbox. */
    private static void server(String call) throws Exception {
        // Goes through the system class loader because the server class lives outside
        // Robolectric's sandbox; the named static method takes no arguments.
        ClassLoader.getSystemClassLoader().loadClass("railserver.RailwayServer").getMethod(call).invoke(null);
    }

    @Test
    public void unknownTrainGivesServerErrorAndDayWithoutRunSaysSo() throws Exception {
        System.setProperty("railserver.clock", "2025-12-21T10:30");
        String[] trains = {"NO SUCH TRAIN - 99999", "LUCKNOW SWARNA SHATABDI - 12004"};
        for (int i = 0; i < 2; i++) {
            // Builds the result screen directly with the train in the "src" extra, skipping the
            // search; waiting for each dialog before the next build keeps answers in train order.
            Robolectric.buildActivity(LiveStatusResult.class, new Intent().putExtra("src", trains[i])).setup();
            int shown = i + 1;
            await(() -> answers().length == shown);
        }
        assertEquals("Server Error", shadowOf(answers()[0]).getTitle().toString());
        assertEquals("Train 12004 does not run on Sunday, 21 Dec 2025 (runs MON TUE WED THU FRI SAT).",
                shadowOf(answers()[1]).getMessage().toString());
    }
}
