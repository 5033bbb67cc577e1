/*
 * Drives ticket booking through three screens: BookTicket takes the login, AddTrainDetails the
 * journey and passenger rows, and BookTicketResult loads the booking site in a WebView. The
 * helpers login, journey, passenger and submit run in that order, each building the next activity
 * from the intent the last one started. page then plays the browser's part by calling the WebView
 * client's onPageFinished for one page address, and the tests look for expected pieces in the
 * scripts the activity answers with through has. Spinners are set by position, so the assertions
 * show how each position maps to the site's values.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import appnextstudio.trainlivelocation.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Book ticket: login, journey and passengers, and the scripts that fill the booking site's pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookTicketTest.RecordingWebView.class)
public class BookTicketTest {

    /**
     * Base address that every page address in the checks and in page() is appended to.
     */
    private static final String SITE = "https://www.irctc.co.in/eticketing/";

    /** Robolectric's WebView, also keeping every address and script given to loadUrl. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Cleared by page() before each simulated load, so it holds only the scripts one page
         * produced.
         */
        final List<String> loaded = new ArrayList<String>();

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling the superclass keeps Robolectric's own record, which getLastLoadedUrl reads.
            super.loadUrl(url);
        }
    }

    @Test
    public void bookingFillsTheSitesThreePagesWithWhatWasEntered() {
        AddTrainDetails form = login("ravi.k", "s3cret");
        journey(form);
        // The date from the picker
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        form.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the picker's OK button posts, so the form holds the date
        // before it is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) form.findViewById(R.id.spinnerclass)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spinnerquota)).setSelection(1);
        // Gender 1, food 0, berth 0 and card 2 come back below as selectedIndex '1', food '1',
        // 'LB' and 'PASSPORT'.
        passenger(form, 0, "Asha Rao", "34", 1, 0, 0, true, 2, "P1234567");
        // Adds the second passenger row, which passenger() then finds as child 1 of the passengers
        // layout.
        form.findViewById(R.id.add_passenger).performClick();
        passenger(form, 1, "Vikram Rao", "36", 0, 1, 2, true, 3, "ABCDE1234F");

        BookTicketResult result = submit(form);
        WebView web = result.findViewById(R.id.webView1);
        // Only the login page has been asked for so far; the later pages are reached here only
        // through page().
        assertEquals(SITE + "loginHome.jsf", shadowOf(web).getLastLoadedUrl());

        page(result, "loginHome.jsf");
        // The login script goes through evaluateJavascript, unlike the later pages' scripts, which
        // reach loadUrl and so the recorded list.
        String login = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(login, login.contains("getElementById('usernameId').value = 'ravi.k'"));
        assertTrue(login, login.contains("getElementsByClassName('loginPassword')[0].value='s3cret'"));

        // The home page gets the same stations and date twice, in the jpform and the qbform
        // fields; class position 2 becomes '3A' and quota position 1 becomes 'TQ'.
        List<String> home = page(result, "home");
        has(home, "'jpform:fromStation').value = 'New Delhi - NDLS'");
        has(home, "'jpform:toStation').value = 'Mumbai Central - MMCT'");
        has(home, "'jpform:journeyDateInputDate').value = '15-01-" + year + "'");
        has(home, "'qbform:trainNUmber').value = '12951'");
        has(home, "'qbform:fromStation').value = 'New Delhi - NDLS'");
        has(home, "'qbform:toStation').value = 'Mumbai Central - MMCT'");
        has(home, "'qbform:qbJrnyDateInputDate').value = '15-01-" + year + "'");
        has(home, "'qbform:class'); var val = '3A'");
        has(home, "'qbform:quota'); var val = 'TQ'");

        List<String> main = page(result, "mainpage.jsf");
        has(main, "psgn-name')[0].name; document.getElementById(prop).value = 'Asha Rao'");
        has(main, "psdetail:0:psgnAge').value = '34'");
        has(main, "psdetail:0:psgnGender').selectedIndex = '1'");
        has(main, "psdetail:0:foodChoice').selectedIndex = '1'");
        has(main, "psdetail:0:berthChoice'); var val = 'LB'");
        has(main, "psdetail:0:concessionOpt').checked = true");
        has(main, "psdetail:0:idCardType'); var val = 'PASSPORT'");
        has(main, "psdetail:0:idCardNumber').value = 'P1234567'");
        has(main, "psgn-name')[1].name; document.getElementById(prop).value = 'Vikram Rao'");
        has(main, "psdetail:1:psgnAge').value = '36'");
        // In the second row gender 0 gives index '2' and food 1 gives '2': food is the spinner
        // position plus one.
        has(main, "psdetail:1:psgnGender').selectedIndex = '2'");
        has(main, "psdetail:1:foodChoice').selectedIndex = '2'");
        has(main, "psdetail:1:berthChoice'); var val = 'UB'");
        has(main, "psdetail:1:concessionOpt').checked = true");
        has(main, "psdetail:1:idCardType'); var val = 'PANCARD'");
        has(main, "psdetail:1:idCardNumber').value = 'ABCDE1234F'");
    }

    @Test
    public void secondVisitShowsTheSavedUserNameButNoPasswordIsStored() {
        login("ravi.k", "s3cret");
        // A new BookTicket instance, as on a later visit, reads what the first login saved.
        BookTicket again = Robolectric.buildActivity(BookTicket.class).setup().get();
        assertEquals("ravi.k", ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.password)).getText().toString());
        // prefs is read directly: the login wrote no "password" key at all.
        assertNull(again.prefs.getString("password", null));
    }

    @Test
    public void gendersBerthsAndNoConcessionMapToTheSitesChoices() {
        AddTrainDetails form = login("ravi.k", "s3cret");
        // Without a train and stations the form stays, with its message
        form.findViewById(R.id.submit).performClick();
        // With no train or stations the click only shows the message, and no activity starts.
        assertEquals(form.getString(R.string.msg_fill_booking), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        journey(form);
        // Gender 2 maps to index '3', berth 1 to 'MB' and card 0 to 'NULL_IDCARD'; gender
        // positions 0, 1, 2 become 2, 1, 3 on the site.
        passenger(form, 0, "Kiran", "40", 2, 1, 1, false, 0, "");
        form.findViewById(R.id.add_passenger).performClick();
        // Berth 3 and card 9 expect 'SL' and 'UNIQUE_ICARD'; the third row's berth 4 and card 6
        // expect 'SU' and 'STUDENT_ICARD'.
        passenger(form, 1, "Meena", "61", 1, 0, 3, false, 9, "123412341234");
        form.findViewById(R.id.add_passenger).performClick();
        passenger(form, 2, "Arun", "8", 0, 0, 4, false, 6, "S-77");
        List<String> main = page(submit(form), "mainpage.jsf");
        has(main, "psdetail:0:psgnGender').selectedIndex = '3'");
        has(main, "psdetail:0:berthChoice'); var val = 'MB'");
        has(main, "psdetail:0:idCardType'); var val = 'NULL_IDCARD'");
        has(main, "psdetail:1:psgnGender').selectedIndex = '1'");
        has(main, "psdetail:1:berthChoice'); var val = 'SL'");
        has(main, "psdetail:1:idCardType'); var val = 'UNIQUE_ICARD'");
        has(main, "psdetail:2:psgnGender').selectedIndex = '2'");
        has(main, "psdetail:2:berthChoice'); var val = 'SU'");
        has(main, "psdetail:2:idCardType'); var val = 'STUDENT_ICARD'");
        // An unchecked box must still be written out as false for every row.
        for (int i = 0; i < 3; i++) {
            has(main, "psdetail:" + i + ":concessionOpt').checked = false");
        }
    }

    /**
     * Each call builds a fresh BookTicket and fails unless the submit click starts
     * AddTrainDetails; that same intent builds the form, so whatever it carries reaches it.
     */
    private static AddTrainDetails login(String user, String password) {
        BookTicket book = Robolectric.buildActivity(BookTicket.class).setup().get();
        ((EditText) book.findViewById(R.id.username)).setText(user);
        ((EditText) book.findViewById(R.id.password)).setText(password);
        book.findViewById(R.id.submit).performClick();
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(AddTrainDetails.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AddTrainDetails.class, next).setup().get();
    }

    // Train and stations picked from the suggestions (the two stations share one adapter, which
    // typing filters, so both are read first)
    private static void journey(AddTrainDetails form) {
        AutoCompleteTextView train = form.findViewById(R.id.train_no_name);
        AutoCompleteTextView src = form.findViewById(R.id.src);
        AutoCompleteTextView dst = form.findViewById(R.id.dst);
        // The destination reads item 1 because both fields list the same stations from one
        // adapter.
        String[] picked = {(String) train.getAdapter().getItem(0), (String) src.getAdapter().getItem(0),
                (String) dst.getAdapter().getItem(1)};
        assertEquals("MUMBAI RAJDHANI - 12951", picked[0]);
        assertEquals("New Delhi - NDLS", picked[1]);
        assertEquals("Mumbai Central - MMCT", picked[2]);
        train.setText(picked[0]);
        src.setText(picked[1]);
        dst.setText(picked[2]);
    }

    private static void passenger(AddTrainDetails form, int index, String name, String age, int gender,
            int food, int berth, boolean concession, int card, String number) {
        // Rows are found by position among the passengers layout's children, so any row past the
        // first must be added with add_passenger first.
        View row = ((LinearLayout) form.findViewById(R.id.passengers)).getChildAt(index);
        ((EditText) row.findViewById(R.id.passenger_name)).setText(name);
        ((EditText) row.findViewById(R.id.passenger_age)).setText(age);
        ((Spinner) row.findViewById(R.id.passenger_gender)).setSelection(gender);
        ((Spinner) row.findViewById(R.id.passenger_food)).setSelection(food);
        ((Spinner) row.findViewById(R.id.passenger_berth)).setSelection(berth);
        ((CheckBox) row.findViewById(R.id.passenger_concession)).setChecked(concession);
        ((Spinner) row.findViewById(R.id.passenger_id_type)).setSelection(card);
        ((EditText) row.findViewById(R.id.passenger_id_number)).setText(number);
    }

    /**
     * Fails unless the click starts BookTicketResult; the activity built from that intent loads
     * the login page on setup.
     */
    private static BookTicketResult submit(AddTrainDetails form) {
        form.findViewById(R.id.submit).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(BookTicketResult.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BookTicketResult.class, next).setup().get();
    }

    // The browser's part: the page at that address has loaded; returns the scripts given for it
    private static List<String> page(BookTicketResult result, String address) {
        WebView web = result.findViewById(R.id.webView1);
        // Shadow.extract returns the RecordingWebView registered in @Config, giving access to its
        // list.
        RecordingWebView shadow = Shadow.extract(web);
        shadow.loaded.clear();
        // Calls the activity's own client directly, as if the page at that address had finished
        // loading.
        shadow.getWebViewClient().onPageFinished(web, SITE + address);
        // Copies the list, since the next page() call clears the shadow's.
        return new ArrayList<String>(shadow.loaded);
    }

    private static void has(List<String> scripts, String part) {
        for (String script : scripts) {
            if (script.contains(part)) {
                return;
            }
        }
        // The message lists every script, so a failing check shows what was produced.
        throw new AssertionError("no script with " + part + " in " + scripts);
    }
}
