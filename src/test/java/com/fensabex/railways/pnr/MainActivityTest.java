/*
 * Builds MainActivity with first_time already set, so it goes straight to the home, which must be
 * a FragmentLive in frame_layout. For each entry button the test checks its text against
 * FragmentLive.TITLES, clicks it, matches the started screen against FragmentLive.SCREENS at the
 * same index, and builds that activity from the intent to show it sets up.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import appnextstudio.trainlivelocation.R;

import com.fensabex.railways.pnr.Fragments.FragmentLive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The start job: the launcher opens the home, and each home entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsEntriesThatOpenTheirScreens() throws Exception {
        // Without this, MainActivity finishes and opens the language screen, as LangThemeTest
        // shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("appnextstudio.trainlivelocation", 0)
                .edit().putBoolean("first_time", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(home instanceof FragmentLive);
        LinearLayout entries = home.getView().findViewById(R.id.entries);
        // One button per screen, in the same order as SCREENS and TITLES.
        assertEquals(FragmentLive.SCREENS.length, entries.getChildCount());
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            assertEquals(main.getString(FragmentLive.TITLES[i]), entry.getText().toString());
            entry.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(FragmentLive.SCREENS[i].getName(), next.getComponent().getClassName());
            assertNotNull(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), next).setup().get());
        }
    }
}
