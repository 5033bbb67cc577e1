/*
 * Robolectric tests of the trains-between screen and the seat-availability flow it leads to, each
 * comparing what the screens show with the same server's JSON fetched directly. list() fills the
 * two stations, picks a date three days ahead through the date picker, submits and waits for the
 * list's adapter. seatQuery() continues from the first listed train through the seat dialog,
 * choosing SL and quota position 1, into SeatQueryResult. assertStatuses() then waits until that
 * screen's rows equal the server's statuses. All waiting goes through await(), which pumps the
 * main looper in 50 ms steps for at most 200 rounds.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import appnextstudio.trainlivelocation.R;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Trains between stations, and seat availability from a listed train. */
@RunWith(RobolectricTestRunner.class)
public class TrainsBetweenTest {
    /**
     * Holds the last TrainsBetween built by list(). It stays null until then, and the search and
     * error tests read it after list() returns.
     */
    private TrainsBetween screen;
    private final Calendar day = Calendar.getInstance();

    {
        // JUnit makes a new instance per test, so each test's date is three days after its own
        // start. Calendar.add carries over a month end, so the 30th of a 30-day month becomes the
        // 3rd of the next.
        day.add(Calendar.DAY_OF_MONTH, 3);
    }

    /**
     * dd-MM-yyyy is the date form the server queries take and the form assertStatuses parses back.
     * Locale.ENGLISH keeps the digits ASCII whatever the JVM locale.
     */
    private static String dmy(Calendar c) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(c.getTime());
    }

    /**
     * The sleep gives network threads real time to answer. idleFor also moves the looper's clock
     * 50 ms ahead, so delayed posts that fall due in that window run, not only those already due.
     */
    private static void pump() throws Exception {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * done is called once more after the loop, so a timeout ends in an assertion failure rather
     * than letting the test go on with stale views.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++)
            pump();
        assertTrue(done.call());
    }

    /** The stand-in server's own answer, to compare the screens with. */
    private static JSONObject server(String query) throws Exception {
        // The request goes to the same host the app queries. The "\A" delimiter makes Scanner
        // return the whole body as a single token.
        try (InputStream in = new URL("http://api.indianrails.in/" + query).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * No convertView is passed, so each call inflates a fresh row, even for rows the ListView has
     * not laid out.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Types the two stations, picks the date and submits; waits for the list. */
    private ListView list(String from, String to) throws Exception {
        // A new activity is built on every call, and screen is replaced, so later lookups go to
        // the latest search.
        screen = Robolectric.buildActivity(TrainsBetween.class).setup().get();
        ((TextView) screen.findViewById(R.id.src)).setText(from);
        ((TextView) screen.findViewById(R.id.dst)).setText(to);
        screen.findViewById(R.id.date).performClick();
        // The date click is expected to have opened a DatePickerDialog as the latest dialog. Any
        // other dialog makes this cast fail.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the picker's positive button, so the chosen date is in place before
        // submit is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.submit).performClick();
        final ListView list = screen.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void listsTheTrainsTheServerComputed() throws Exception {
        ListView list = list("Vijayawada Jn - BZA", "Chennai Central - MAS");
        JSONArray trains = server("trainsbetween?from=BZA&to=MAS&date=" + dmy(day)).getJSONArray("trains");
        // The loop below walks the server's order, so the list must show the two trains in that
        // same order.
        assertEquals(2, trains.length());
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < trains.length(); i++) {
            JSONObject t = trains.getJSONObject(i);
            View row = row(list, i);
            assertEquals(t.getString("name") + " - " + t.getString("number"), text(row, R.id.trainname));
            assertEquals(t.getString("dep"), text(row, R.id.dep));
            assertEquals(t.getString("arr"), text(row, R.id.arr));
            // The source code stands beside the departure time, the destination's beside the arrival.
            ViewGroup times = (ViewGroup) row.findViewById(R.id.dep).getParent();
            // Children 0 to 3 of the layout holding the departure time are read in order: source
            // code, departure, arrival, destination code.
            assertEquals("BZA " + t.getString("dep") + " " + t.getString("arr") + " MAS", ((TextView) times.getChildAt(0)).getText() + " "
                    + ((TextView) times.getChildAt(1)).getText() + " " + ((TextView) times.getChildAt(2)).getText() + " " + ((TextView) times.getChildAt(3)).getText());
            assertEquals(t.getString("distance") + " Km", text(row, R.id.distance));
            // The server's travel time uses a dot that the row shows as a colon, so 6.15 appears
            // as "6:15 Hrs".
            assertEquals(t.getString("travelTime").replace(".", ":") + " Hrs", text(row, R.id.time));
            assertEquals(t.getString("speed") + " Km/hr", text(row, R.id.speed));
            assertEquals(t.getJSONObject("fares").getString("SL"), text(row, R.id.fare_sl));
            // 12621 has 3E, 12839 has not: green mark and fare row, or red and hidden.
            boolean has3E = !t.getJSONObject("fares").getString("3E").equals("-");
            assertEquals(has3E ? R.drawable.ovel_green : R.drawable.ovel_red,
                    shadowOf(row.findViewById(R.id.e3).getBackground()).getCreatedFromResId());
            assertEquals(has3E ? View.VISIBLE : View.GONE, row.findViewById(R.id.fare_3e_ll).getVisibility());
            // days[0] is checked against the Monday marker.
            assertEquals(t.getJSONArray("days").getBoolean(0) ? R.drawable.ovel_green : R.drawable.ovel_red,
                    shadowOf(row.findViewById(R.id.mon).getBackground()).getCreatedFromResId());
        }
    }

    /** The first train's seat availability, through the dialog with SL and Tatkal. */
    private SeatQueryResult seatQuery() throws Exception {
        ListView list = list("Vijayawada Jn - BZA", "Chennai Central - MAS");
        // The click opens DialogFragmentSeatQuery under the tag "Sample Fragment". The idle lets
        // the fragment transaction commit, so findFragmentByTag can find it.
        row(list, 0).findViewById(R.id.seat_availablity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragmentSeatQuery f = (DialogFragmentSeatQuery) screen.getSupportFragmentManager()
                .findFragmentByTag("Sample Fragment");
        AlertDialog dialog = (AlertDialog) f.getDialog();
        Spinner classes = dialog.findViewById(R.id.spinnerclass);
        // For this train the class spinner holds four entries with SL last. Quota position 1 is
        // the Tatkal quota that assertStatuses queries as TQ.
        assertEquals(4, classes.getCount());
        assertEquals("Sleeper (SL)", classes.getItemAtPosition(3));
        classes.setSelection(3);
        ((Spinner) dialog.findViewById(R.id.spinnerquota)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the positive button posted, which includes starting SeatQueryResult, before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        SeatQueryResult seat = Robolectric.buildActivity(SeatQueryResult.class, next).setup().get();
        // Each spinner's first selection loads again once its listener is set: let those land.
        for (int i = 0; i < 20; i++)
            pump();
        return seat;
    }

    /**
     * Each row becomes its date text and status1 text joined by a space, the same shape
     * assertStatuses builds from the server.
     */
    private static List<String> shown(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(text(row(list, i), R.id.date) + " " + text(row(list, i), R.id.status1));
        return rows;
    }

    /** Waits until the list shows the server's statuses of 12621 BZA-MAS from that date. */
    private void assertStatuses(SeatQueryResult seat, Calendar from, String cls) throws Exception {
        // The quota is always TQ, matching the dialog choice. cls is the server's class code, not
        // a spinner position.
        JSONArray days = server("seat?trainNo=12621&dt=" + dmy(from) + "&sourceStation=BZA&destinationStation=MAS&class="
                + cls + "&quota=TQ").getJSONArray("seatAvailability");
        final List<String> expected = new ArrayList<String>();
        SimpleDateFormat in = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat out = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // Server dates in dd-MM-yyyy are turned into the list's dd MMM yyyy form, so both sides
        // compare as equal strings.
        for (int i = 0; i < days.length(); i++)
            expected.add(out.format(in.parse(days.getJSONObject(i).getString("date"))) + " "
                    + days.getJSONObject(i).getString("status"));
        final ListView list = seat.findViewById(R.id.list);
        // Equality is exact and in order, so rows still left from an earlier class or date keep
        // the wait going until the reload lands.
        await(() -> shown(list).equals(expected));
        assertEquals("12621 TAMIL NADU EXPRESS", text(seat.getWindow().getDecorView(), R.id.trainname));
    }

    @Test
    public void seatAvailabilityShowsTheServerStatusesAndReloadsOnClassChange() throws Exception {
        SeatQueryResult seat = seatQuery();
        assertStatuses(seat, day, "SL");
        ((Spinner) seat.findViewById(R.id.spinner_class)).setSelection(1);
        assertStatuses(seat, day, "3A");
    }

    @Test
    public void nextLoadsTheFollowingDates() throws Exception {
        SeatQueryResult seat = seatQuery();
        assertStatuses(seat, day, "SL");
        seat.findViewById(R.id.next).performClick();
        // A clone is used so day stays unchanged, and the five-day step leaves the original date
        // as the base.
        Calendar later = (Calendar) day.clone();
        later.add(Calendar.DAY_OF_MONTH, 5);
        assertStatuses(seat, later, "SL");
    }

    @Test
    public void aDestinationMissingFromTheStationListStopsTheProgress() throws Exception {
        SeatQueryResult seat = seatQuery();
        assertStatuses(seat, day, "SL");
        // SBC is not in the app's station list, so the next load can build no request.
        seat.getSharedPreferences("appnextstudio.trainlivelocation", 0).edit().putString("dstcode", "SBC").commit();
        seat.findViewById(R.id.next).performClick();
        final View progress = seat.findViewById(R.id.progressBar1);
        // The progress bar is checked right after the click, with no looper run in between, so it
        // must be shown synchronously. The wait then requires the failed load to hide it again.
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void routeOpensTimeTableThenSeatsStillLoadAndFareOpensBookTicket() throws Exception {
        SeatQueryResult seat = seatQuery();
        assertStatuses(seat, day, "SL");
        seat.findViewById(R.id.route).performClick();
        Intent next = shadowOf(seat).getNextStartedActivity();
        assertEquals(TimeTable.class.getName(), next.getComponent().getClassName());
        final TimeTable table = Robolectric.buildActivity(TimeTable.class, next).setup().get();
        await(() -> text(table.getWindow().getDecorView(), R.id.trainname).equals("TAMIL NADU EXPRESS"));
        // The first timetable is finished before the route button is clicked again, so the second
        // TimeTable is built from a new started intent.
        table.finish();
        // Route again: the timetable still names the train once.
        seat.findViewById(R.id.route).performClick();
        final TimeTable again = Robolectric.buildActivity(TimeTable.class, shadowOf(seat).getNextStartedActivity()).setup().get();
        await(() -> text(again.getWindow().getDecorView(), R.id.trainname).equals("TAMIL NADU EXPRESS"));
        again.finish();
        // Back on the seat screen, a class change loads that train again.
        ((Spinner) seat.findViewById(R.id.spinner_class)).setSelection(1);
        assertStatuses(seat, day, "3A");
        seat.findViewById(R.id.fare).performClick();
        // Only the target class of the intent is checked, not its extras.
        assertEquals(BookTicket.class.getName(), shadowOf(seat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        ListView list = list("Vijayawada Jn - BZA", "Chennai Central - MAS");
        ((TextView) screen.findViewById(R.id.search)).setText("Mail");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("HOWRAH CHENNAI MAIL - 12839", text(row(list, 0), R.id.trainname));
        ((TextView) screen.findViewById(R.id.search)).setText("");
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void noClassesHideAvailabilityAndAnErrorLeavesTheListEmpty() throws Exception {
        ListView list = list("Surat - ST", "Vadodara Jn - BRC");
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            // The row whose name ends in 69149 is the one without classes. Its two availability
            // buttons must be gone, and the other row's buttons must stay visible.
            int shown = text(row, R.id.trainname).endsWith("69149") ? View.GONE : View.VISIBLE;
            assertEquals(shown, row.findViewById(R.id.seat_availablity).getVisibility());
            assertEquals(shown, row.findViewById(R.id.current_availablity).getVisibility());
        }
        // The view of the row without classes, reused for the other row, shows the buttons again.
        int none = text(row(list, 0), R.id.trainname).endsWith("69149") ? 0 : 1;
        // The no-class row's view is passed as convertView for the other position. The adapter
        // must therefore set the buttons back to visible, not only hide them.
        View reused = list.getAdapter().getView(1 - none, row(list, none), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.seat_availablity).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.current_availablity).getVisibility());
        // A second search builds a new screen. Here the server answers KOTA to LKO with an error,
        // so the list is empty and the title shows the server's errorMessage.
        list = list("Kota Jn - KOTA", "Lucknow - LKO");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(server("trainsbetween?from=KOTA&to=LKO&date=" + dmy(day)).getString("errorMessage"),
                text(screen.getWindow().getDecorView(), R.id.title));
    }
}
