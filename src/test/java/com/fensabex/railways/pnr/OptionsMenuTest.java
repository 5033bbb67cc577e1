/*
 * Reaches StationStatus through the home's second-to-last entry, then checks the toolbar menu:
 * items with ids 1 to 4 and titles in that order. Items 1 and 2 start intents whose data is a
 * store address, item 3 shows the About dialog, and item 4 starts a chooser around an email intent
 * with one recipient.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Options menu: a screen opened from the home offers items 1-4, and each does what BaseActivity says. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    @Test
    public void menuItemsStartTheirIntentsOrShowAbout() {
        // first_time set so MainActivity shows the home instead of the language screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("appnextstudio.trainlivelocation", 0)
                .edit().putBoolean("first_time", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.entries);
        // The second-to-last entry is the one whose started intent builds StationStatus below.
        entries.getChildAt(entries.getChildCount() - 2).performClick();
        StationStatus screen = Robolectric.buildActivity(StationStatus.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs posted main-thread work so the toolbar menu is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertEquals(4, menu.size());
        String[] titles = {"More apps", "Rate us", "About us", "Feedback"};
        for (int id = 1; id <= 4; id++) assertEquals(titles[id - 1], menu.findItem(id).getTitle().toString());

        // performIdentifierAction runs the item as a tap would, with 0 for no flags.
        menu.performIdentifierAction(1, 0);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
                shadowOf(screen).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(2, 0);
        assertEquals("http://play.google.com/store/apps/details?id=com.fensabex.railways.pnr",
                shadowOf(screen).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(3, 0);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About us", shadowOf(about).getTitle().toString());
        menu.performIdentifierAction(4, 0);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the email intent in EXTRA_INTENT; the first EXTRA_EMAIL entry is its
        // recipient.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
