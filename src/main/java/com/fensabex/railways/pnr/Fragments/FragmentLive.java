/*
 * Builds the home screen at run time. For each index it adds one button to the entries layout,
 * labeled from TITLES and opening the activity in SCREENS at that same index. The two arrays are
 * parallel, so adding or moving an entry means changing both at the same position.
 */
package com.fensabex.railways.pnr.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import appnextstudio.trainlivelocation.R;

import com.fensabex.railways.pnr.BookTicket;
import com.fensabex.railways.pnr.Lang_Theme;
import com.fensabex.railways.pnr.LiveStatus;
import com.fensabex.railways.pnr.RouteSchedule;
import com.fensabex.railways.pnr.StationAlarm;
import com.fensabex.railways.pnr.StationStatus;
import com.fensabex.railways.pnr.TimeTable_Activity;
import com.fensabex.railways.pnr.TrainCancelled;
import com.fensabex.railways.pnr.TrainDiverted;
import com.fensabex.railways.pnr.TrainFare;
import com.fensabex.railways.pnr.TrainsBetween;

/**
 * The home screen: one entry for each screen a user starts from.
 */
public class FragmentLive extends Fragment {

    /**
     * TITLES sets the loop's length, so SCREENS must be at least as long. Index 5, book_ticket,
     * opens BookTicket, and the last title opens TrainCancelled.
     */
    public static final int[] TITLES = {R.string.live_status1, R.string.rs_details, R.string.time_table1,
            R.string.fare_details, R.string.train_diverted1, R.string.book_ticket, R.string.language_theme,
            R.string.trains_between, R.string.station_alarm, R.string.live_station_result, R.string.cancelled_trains};
    public static final Class<?>[] SCREENS = {LiveStatus.class, RouteSchedule.class, TimeTable_Activity.class,
            TrainFare.class, TrainDiverted.class, BookTicket.class, Lang_Theme.class,
            TrainsBetween.class, StationAlarm.class, StationStatus.class, TrainCancelled.class};

    public static FragmentLive newInstance() {
        return new FragmentLive();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live, container, false);
        LinearLayout entries = (LinearLayout) v.findViewById(R.id.entries);
        for (int i = 0; i < TITLES.length; i++) {
            // The class is captured in a final local so each button's listener keeps its own
            // screen rather than reading the loop index.
            final Class<?> screen = SCREENS[i];
            Button entry = new Button(getActivity());
            // The int overload resolves the string resource for the button label.
            entry.setText(TITLES[i]);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), screen));
                }
            });
            entries.addView(entry);
        }
        return v;
    }
}
