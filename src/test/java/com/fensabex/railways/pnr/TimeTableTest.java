/*
 * Covers the ways into the TimeTable screen and the branches of the screens along them. The entry
 * points are the two train search screens, the schedule list reached by a typed number or name,
 * and the station board's route button. The branches are the offline dialog, the server error and
 * the unknown station. Each test builds the first screen, takes the intent it started from its
 * shadow, builds the next screen from that intent, and waits with await until the network answer
 * fills the list. After clears railserver.clock so a fixed clock never leaks into later tests.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import appnextstudio.trainlivelocation.R;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The jobs that end in TimeTable (train search, schedule form, station board), and the branches of their screens. */
@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {
    @After public void clock() { System.clearProperty("railserver.clock"); }

    /**
     * Tries up to 200 times, 50 ms apart (about ten seconds), idling the main looper each time so
     * posted callbacks run, and fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }

    /**
     * Builds a screen from an intent with a single string extra, which is how the result screens
     * get their input here.
     */
    private static Activity open(Class<? extends Activity> screen, String key, String value) {
        return Robolectric.buildActivity(screen, new Intent().putExtra(key, value)).setup().get();
    }

    /** The TimeTable that the screen started, once its answer is shown. */
    private static TimeTable timetable(Activity from, String name, int stops) throws Exception {
        // Builds TimeTable from the intent that the given screen started last, then checks the
        // shown name and the stop count once the adapter is set.
        TimeTable table = Robolectric.buildActivity(TimeTable.class, shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView list = table.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        assertEquals(name, text(table.getWindow().getDecorView(), R.id.trainname));
        assertEquals(stops, list.getAdapter().getItemCount());
        return table;
    }

    @Test
    public void searchOpensTimetableWithDaysStopsAndLiveStatus() throws Exception {
        // Both search screens take the same "NAME - NUMBER" text and must lead to the same
        // timetable.
        for (Class<? extends Activity> screen : Arrays.asList(RouteSchedule.class, TimeTable_Activity.class)) {
            Activity search = Robolectric.buildActivity(screen).setup().get();
            ((TextView) search.findViewById(R.id.trainname)).setText("LUCKNOW SWARNA SHATABDI - 12004");
            search.findViewById(R.id.submit).performClick();
            TimeTable table = timetable(search, "LUCKNOW SWARNA SHATABDI", 3);
            int[] days = {R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat, R.id.sun};
            for (int d = 0; d < 7; d++)
                assertEquals(d < 6 ? R.drawable.ovel_green : R.drawable.ovel_red,
                        shadowOf(table.findViewById(days[d]).getBackground()).getCreatedFromResId());
            RecyclerView list = table.findViewById(R.id.list);
            list.measure(0, 0);
            // A RecyclerView has no children until it is measured and laid out, so a 1080 by 1920
            // layout is forced before the rows are read by child index.
            list.layout(0, 0, 1080, 1920);
            String[][] rows = {{"New Delhi (NDLS)", "Source", "06:10", "0"}, {"Kanpur Central (CNB)", "11:00", "11:05", "440"},
                    {"Lucknow (LKO)", "12:20", "Destination", "512"}};
            int[] ids = {R.id.station, R.id.arr, R.id.dep, R.id.dist};
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 4; c++) assertEquals(rows[r][c], text(list.getChildAt(r), ids[c]));

            table.findViewById(R.id.Live_Status).performClick();
            Intent live = shadowOf(table).getNextStartedActivity();
            assertEquals(LiveStatusResult.class.getName(), live.getComponent().getClassName());
            // The live status button passes only the train number as 'src'.
            assertEquals("12004", live.getStringExtra("src"));
        }
    }

    /** The schedule form that a search screen's submit started for the typed text, once its list is shown. */
    private static Activity scheduleForm(Class<? extends Activity> screen, String typed, int trains) throws Exception {
        // Types the text, submits, builds RouteScheduleResult from the started intent, and waits
        // until its list shows the expected number of trains.
        Activity search = Robolectric.buildActivity(screen).setup().get();
        ((TextView) search.findViewById(R.id.trainname)).setText(typed);
        search.findViewById(R.id.submit).performClick();
        Activity result = Robolectric.buildActivity(RouteScheduleResult.class, shadowOf(search).getNextStartedActivity()).setup().get();
        ListView list = result.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        assertEquals(trains, list.getAdapter().getCount());
        return result;
    }

    @Test
    public void typedNumberOrNameListsMatchesAndRowOpensTimetable() throws Exception {
        // A bare train number matches one train, and its row opens that train's timetable.
        Activity result = scheduleForm(RouteSchedule.class, "12621", 1);
        ListView list = result.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("12621 TAMIL NADU EXPRESS", text(row, R.id.trainname));
        assertEquals("New Delhi NDLS", text(row, R.id.from));
        assertEquals("Chennai Central MAS", text(row, R.id.to));
        row.performClick();
        timetable(result, "TAMIL NADU EXPRESS", 4);

        // A lower-case fragment of a name matches several trains, in the order checked below.
        list = scheduleForm(TimeTable_Activity.class, "mail", 2).findViewById(R.id.list);
        assertEquals("12839 HOWRAH CHENNAI MAIL", text(list.getAdapter().getView(0, null, list), R.id.trainname));
        assertEquals("12229 LUCKNOW MAIL", text(list.getAdapter().getView(1, null, list), R.id.trainname));

        for (Class<? extends Activity> screen : Arrays.asList(RouteSchedule.class, TimeTable_Activity.class)) {
            Activity search = Robolectric.buildActivity(screen).setup().get();
            ((TextView) search.findViewById(R.id.trainname)).setText("  ");
            search.findViewById(R.id.submit).performClick();
            // Text made only of spaces starts nothing on either screen.
            assertNull(shadowOf(search).getNextStartedActivity());
        }
    }

    @Test
    public void stationBoardListsTrainsAndRouteOpensTimetable() throws Exception {
        // The fixed clock is set before the board is built, since its request is sent during
        // setup; After clears it.
        System.setProperty("railserver.clock", "2025-12-16T10:30");
        Activity board = open(StationStatusResult.class, "src", "Kota Jn - KOTA");
        ListView list = board.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        assertEquals("Kota Jn (KOTA): 2 trains from 09:30 for 24 hours", text(board.getWindow().getDecorView(), R.id.title));
        assertEquals(2, list.getAdapter().getCount());
        // 12951 left Mumbai on 16 Dec 25 min late, + 4 min a stop: Kota is its 5th.
        View row = list.getAdapter().getView(1, null, list);
        int[] ids = {R.id.trainNumber, R.id.scheduledTime, R.id.delay, R.id.estimatedTime, R.id.platformNo};
        // The delay of 41 min is 25 plus 4 for each of the four stops before this station, and the
        // estimated time is 03:15 plus 41 min, 03:56.
        String[] want = {"12951 MUMBAI RAJDHANI", "03:15, 17 Dec", "41 min late", "03:56", "1"};
        for (int c = 0; c < 5; c++) assertEquals(want[c], text(row, ids[c]));
        row.findViewById(R.id.route).performClick();
        timetable(board, "MUMBAI RAJDHANI", 6);
    }

    @Test
    public void offlineAsksToConnectYesAsksAgainNoCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and wifi are both marked disconnected, so every screen finds no network.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        for (Class<? extends Activity> c : Arrays.asList(LiveStatusResult.class, TimeTable.class, RouteScheduleResult.class, StationStatusResult.class)) {
            Activity screen = open(c, "src", "Kota Jn - KOTA");
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            // Each result screen checks connectivity on start and asks the user before it loads
            // anything.
            assertTrue(shadowOf(ask).getMessage().toString().startsWith("Unable to reach"));
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            // Yes checks again and, still offline, shows a new dialog rather than the first one;
            // No then finishes the screen.
            assertTrue(again != ask && again.isShowing());
            again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void unknownTrainGivesServerErrorUnknownStationEmptyBoard() throws Exception {
        // Stores an unknown train as 'traincode' alongside the unknown 'trainname' extra, so
        // whichever input a screen reads, the server finds no match.
        RuntimeEnvironment.getApplication().getSharedPreferences("appnextstudio.trainlivelocation", Context.MODE_PRIVATE)
                .edit().putString("traincode", "NO SUCH TRAIN - 99999").commit();
        for (Class<? extends Activity> c : Arrays.asList(TimeTable.class, RouteScheduleResult.class)) {
            // Clears the recorded dialogs so the wait below sees only the dialog of this screen.
            ShadowAlertDialog.reset();
            open(c, "trainname", "no such train");
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Server Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        Activity board = open(StationStatusResult.class, "src", "Nowhere - XYZ");
        ListView list = board.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        // An unknown station code gives an empty list and a title naming the code, with no error
        // dialog.
        assertEquals("No station with the code XYZ", text(board.getWindow().getDecorView(), R.id.title));
        assertEquals(0, list.getAdapter().getCount());
    }
}
