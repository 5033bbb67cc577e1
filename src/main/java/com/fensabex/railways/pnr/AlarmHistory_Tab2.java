package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import appnextstudio.trainlivelocation.R;

import java.util.ArrayList;

/** The saved station alarms, each with delete. */
public class AlarmHistory_Tab2 extends Fragment {

	ListView alarm_list;
	AlarmHistroyCustomAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.alarmhistory_fragment_tab2, container, false);
		alarm_list = (ListView) v.findViewById(R.id.alarm_list);
		adapter = new AlarmHistroyCustomAdapter(getActivity(), new ArrayList<ArrayList<String>>());
		alarm_list.setAdapter(adapter);
		return v;
	}

	// Reloaded each time the tab shows, so an alarm just set on the first tab is listed.
	@Override
	public void onResume() {
		super.onResume();
		adapter.dataChanged(new Alarm_SQLite(getActivity()).getAllAlarmData());
	}
}
