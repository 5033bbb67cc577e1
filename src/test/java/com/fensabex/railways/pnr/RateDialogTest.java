/*
 * Checks under Robolectric that pressing back on the home screen shows the rating dialog, and what
 * each of its three buttons leaves in the two preference stores. It then checks that back finishes
 * the activity with no dialog once rating is turned off or a reminder lies ahead. Each button case
 * builds a fresh MainActivity through backAndClick. The preferences outlive those activities, so
 * the order of the steps matters.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rate dialog: back from the home offers it, and its buttons do what the listener says. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @Test
    public void backFromHomeOffersRating() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("appnextstudio.trainlivelocation", 0);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Saved with commit so the value is on disk before the first activity is built.
        prefs.edit().putBoolean("first_time", true).commit();

        MainActivity main = backAndClick(DialogInterface.BUTTON_NEUTRAL, "No, thanks");  // only closes
        assertTrue(main.isFinishing());
        // The neutral button stores no reminder, so the next back still shows the dialog, which
        // the Later step relies on.
        assertFalse(defaults.contains("PREF_REMINDER_TIME"));

        long before = System.currentTimeMillis();
        main = backAndClick(DialogInterface.BUTTON_NEGATIVE, "Later");  // reminder now, closes
        assertTrue(main.isFinishing());
        long reminder = defaults.getLong("PREF_REMINDER_TIME", 0);
        // The reminder is the click's own current time in milliseconds, so it must fall between
        // the two readings taken around the click.
        assertTrue(reminder >= before && reminder <= System.currentTimeMillis());

        main = backAndClick(DialogInterface.BUTTON_POSITIVE, "Rate now");  // store page, asks no more
        // Rate now turns the 'rate' flag off, which is what makes the later back skip the dialog.
        assertFalse(prefs.getBoolean("rate", true));
        assertEquals("market://details?id=appnextstudio.trainlivelocation",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Counts the dialogs shown so far, so the last assertion proves that neither of the next
        // two backs adds one.
        int shown = ShadowDialog.getShownDialogs().size();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();  // "rate" off: back just leaves
        assertTrue(main.isFinishing());
        prefs.edit().putBoolean("rate", true).commit();
        // Rating is back on but the reminder lies one hour ahead (3600000 ms), so only the
        // reminder can suppress the dialog.
        defaults.edit().putLong("PREF_REMINDER_TIME", System.currentTimeMillis() + 3600000).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();  // reminder ahead: back just leaves
        assertTrue(main.isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Builds a new MainActivity, presses back, and checks that the dialog is up, the activity is
     * still open and the button carries the expected label. It then clicks that button and idles
     * the main looper, so posted work such as finishing or starting the store page runs before the
     * caller asserts.
     */
    private static MainActivity backAndClick(int which, String label) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
