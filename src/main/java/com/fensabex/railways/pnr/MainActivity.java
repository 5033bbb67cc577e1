/*
 * Acts as the home screen. onCreate applies the saved theme, sends a first start to Lang_Theme,
 * applies the saved language, places FragmentLive in the frame layout and starts an update check.
 * Pressing back shows a rate dialog, whose buttons open the store page, set a reminder or just
 * finish. Theme, language, first-start and rate flags live in one named preferences file, while
 * the reminder time lives in the default preferences.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import appnextstudio.trainlivelocation.R;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.fensabex.railways.pnr.Fragments.FragmentLive;

import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

	/**
	 * Same named file that LiveStatusResult opens; it holds theme, lang, first_time and rate.
	 */
	private SharedPreferences prefs;

/**
 * Created only in onCreate's fragment setup; onBackPressed passes it to all three rate buttons.
 */
private AlertDialogButtonListener listener;

/**
 * Null whenever onCreate runs on a new instance, so the setup block runs on each creation,
 * including after a rotation.
 */
Fragment selectedLive = null;
Fragment selectedOff = null;

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		prefs = getSharedPreferences(
				"appnextstudio.trainlivelocation",
				Context.MODE_PRIVATE);
		// Theme and language as Lang_Theme saved them; the night mode is set before super.onCreate
		// so it applies without recreating the activity.
		AppCompatDelegate.setDefaultNightMode("dark".equals(prefs.getString("theme", "light"))
				? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
		super.onCreate(savedInstanceState);
		// The first start asks for language and theme; Lang_Theme's confirm starts the home again.
		if (!prefs.getBoolean("first_time", false)) {
			startActivity(new Intent(this, Lang_Theme.class));
			finish();
			return;
		}
		Configuration config = getBaseContext().getResources().getConfiguration();
		// The base context's resources are updated before setContentView, so the layout inflates
		// with the saved language, "en" by default.
		config.locale = new Locale(prefs.getString("lang", "en"));
		Locale.setDefault(config.locale);
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.activity_main1);

		//Initialize Fragments
		if(selectedLive== null){
			selectedLive = FragmentLive.newInstance();
			Fragment selected = selectedLive;
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.frame_layout, selected);
			transaction.commit();
			
			// A second FragmentLive replaces the first in the same container. Both transactions
			// commit, and the later fragment is the one that stays shown.
			Fragment selected1 = FragmentLive.newInstance();
			FragmentManager manager1 = getSupportFragmentManager();
			FragmentTransaction transaction1 = manager1.beginTransaction();
			transaction1.replace(R.id.frame_layout, selected1);
			transaction1.commit();

			// Checks the store for a newer version and reports it in a dialog, limited by
			// showEvery(2) to every second start.
			new AppUpdater(this)
					.setDisplay(Display.DIALOG)
					.setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
					.showEvery(2)
					.start();

			listener = new AlertDialogButtonListener();
		}
	}

    /**
     * Handles the buttons of the rate dialog.
     */
    private class AlertDialogButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    // Turning "rate" off stops the dialog for good, then the store page opens
                    // while this activity stays open.
                    SharedPreferences.Editor e = prefs. edit();
                    e.putBoolean("rate", false);
                    e.commit();
                    Intent buyIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(buyIntent);
                }
                break;
                case DialogInterface.BUTTON_NEGATIVE:
                    setReminderTime(0);
                    // getReminderTime now returns 0, so this adds 0 minutes and stores the current
                    // time. Any later back press shows the dialog again.
                    remindMeLater(getReminderTime());
                    finish();
                    break;
                // "No thanks" leaves "rate" true, so the dialog returns on a later back press. The
                // case falls through to default, which only breaks.
                case DialogInterface.BUTTON_NEUTRAL: {
                    finish();
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The rate dialog, unless "rate" was turned off or the reminder time is still ahead.
        if (prefs.getBoolean("rate", true) && getReminderTime() <= Calendar.getInstance().getTimeInMillis()) {
            // The default reminder of 0 lies in the past, so the first back press shows the
            // dialog.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.rate_title))
                    .setMessage(getResources().getString(R.string.rate_message))
                    .setPositiveButton(getResources().getString(R.string.rate_now), listener)
                    .setNegativeButton(getResources().getString(R.string.rate_later), listener)
                    .setNeutralButton(getResources().getString(R.string.rate_no_thanks), listener)
                    .create().show();
            // Back is consumed here; the dialog's buttons decide whether the activity finishes.
            return;
        }
        super.onBackPressed();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stores a reminder time the given number of minutes from now.
	 */
public void remindMeLater(long preDefinedTime){
        Calendar cal = Calendar.getInstance();
        // 30 gives a time 30 minutes ahead. Minute counts beyond the int range wrap when cast.
        cal.add(Calendar.MINUTE, (int) preDefinedTime);
        setReminderTime(cal.getTimeInMillis());
}
    private void setReminderTime(long reminderTime) {
        // commit writes synchronously, so the stored time is in place before the listener calls
        // finish.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("PREF_REMINDER_TIME", reminderTime).commit();
    }
    public long getReminderTime() {
        return PreferenceManager.getDefaultSharedPreferences(this).getLong("PREF_REMINDER_TIME", 0);
    }

}
