/*
 * Starts MainActivity with no saved choice, follows it to Lang_Theme, picks Hindi and dark, and
 * checks the MainActivity that confirm starts. A second MainActivity built under an English,
 * non-night device configuration must still come up in Hindi and dark, so the choice comes from
 * saved state, not from the system.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;

import appnextstudio.trainlivelocation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Language and theme: the first start asks, and the home comes back (and starts again) in Hindi and dark. */
@RunWith(RobolectricTestRunner.class)
public class LangThemeTest {

    @After
    public void followSystem() {
        // The default night mode is static for the process, so without this reset the dark choice
        // would carry into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void firstStartAsksAndTheChoiceStays() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no choice saved, MainActivity finishes at once and starts the language screen
        // instead.
        assertTrue(first.isFinishing());
        Lang_Theme lang = Robolectric.buildActivity(Lang_Theme.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        lang.findViewById(R.id.ll_hindi).performClick();
        lang.findViewById(R.id.ll_dark).performClick();
        lang.findViewById(R.id.ll_confirm).performClick();
        assertHindiAndDark(Robolectric.buildActivity(MainActivity.class,
                shadowOf(lang).getNextStartedActivity()).setup().get());

        // A later start, from an English light device configuration.
        RuntimeEnvironment.setQualifiers("en-rUS-notnight");
        assertHindiAndDark(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static void assertHindiAndDark(MainActivity main) {
        LinearLayout entries = main.findViewById(R.id.entries);
        // The first home entry's text must be its Hindi title.
        assertEquals("लाइव ट्रेन स्थिति", ((Button) entries.getChildAt(0)).getText().toString());
        // Masking uiMode keeps only the night bits, which must read as night.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }
}
