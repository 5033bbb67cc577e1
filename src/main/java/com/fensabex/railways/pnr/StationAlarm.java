/*
 * Sets up the toolbar with an up button, plus a FragmentTabHost whose tab content goes into
 * realtabcontent. The host creates each tab's fragment from its class, with no arguments.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTabHost;

import appnextstudio.trainlivelocation.R;

/**
 * Hosts the station alarm in two tabs: AlarmSet_Tab1 sets an alarm, AlarmHistory_Tab2 lists the
 * saved ones.
 */
@SuppressWarnings("deprecation")
public class StationAlarm extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_alarm);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.station_alarm));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab, because the host needs the fragment manager and container
		// to attach tab fragments.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("set_alarm").setIndicator(getResources().getString(R.string.set_alarm)), AlarmSet_Tab1.class, null);
		tabHost.addTab(tabHost.newTabSpec("alarm_history").setIndicator(getResources().getString(R.string.alarm_history)), AlarmHistory_Tab2.class, null);
	}
}
