/*
 * Builds the seat availability dialog from a train's class codes passed in the arguments.
 * onCreateDialog keeps only the codes found in class_arrayValues, pairing each with its label so
 * that class spinner positions index codes. It preselects the date from the stored "day" and
 * "month". On OK it writes the chosen values into shared preferences, then starts SeatQueryResult
 * with the label list.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import appnextstudio.trainlivelocation.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Asks for the class (of the train's classes), the quota and the journey date, stores them as
 * SeatQueryResult reads them ("classopt", "quata", "day", "month", "year") and starts it.
 */
public class DialogFragmentSeatQuery extends DialogFragment {

    /**
     * The class list travels in the arguments bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static DialogFragmentSeatQuery newInstance(Activity activity, ArrayList<String> classes) {
        DialogFragmentSeatQuery dialog = new DialogFragmentSeatQuery();
        Bundle args = new Bundle();
        args.putStringArrayList("classes", classes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences prefs = getActivity().getSharedPreferences("appnextstudio.trainlivelocation", Context.MODE_PRIVATE);
        final String[] class_arrays = getResources().getStringArray(R.array.class_arrays);
        final List<String> class_arrayValues = Arrays.asList(getResources().getStringArray(R.array.class_arrayValues));
        final String[] quota_seat_arrayValues = getResources().getStringArray(R.array.quota_seat_arrayValues);

        // The train's class codes with their labels, in the train's order.
        final ArrayList<String> codes = new ArrayList<String>();
        final ArrayList<String> labels = new ArrayList<String>();
        for (String code : getArguments().getStringArrayList("classes")) {
            // Codes are trimmed before lookup, and any code not in class_arrayValues is dropped.
            // This keeps codes and labels the same length and in step; for example, [" 3A", "XX"]
            // yields one entry if 3A is a known code.
            int i = class_arrayValues.indexOf(code.trim());
            if (i >= 0) {
                codes.add(class_arrayValues.get(i));
                labels.add(class_arrays[i]);
            }
        }

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_seat_query, null);
        final Spinner spinner_class = (Spinner) v.findViewById(R.id.spinnerclass);
        spinner_class.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, labels));
        final Spinner spinner_quota = (Spinner) v.findViewById(R.id.spinnerquota);
        spinner_quota.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                getResources().getStringArray(R.array.quota_seat_arrays)));

        // The row gives the journey's day and month: the date is their next one from today.
        final DatePicker date = (DatePicker) v.findViewById(R.id.datepicker);
        // The year is the current one unless the stored day and month have already passed this
        // year; in that case it is the next year.
        Calendar today = Calendar.getInstance();
        int day = Integer.parseInt(prefs.getString("day", ""));
        // Month is made 0-based to compare with Calendar.MONTH. If today is the 15th of month
        // index 2 and the stored values are day 10, month 3, then month becomes 2 and 10 < 15, so
        // the year is incremented. A stored day of 20 in that month stays in this year.
        int month = Integer.parseInt(prefs.getString("month", "")) - 1;
        int year = today.get(Calendar.YEAR);
        if (month < today.get(Calendar.MONTH)
                || month == today.get(Calendar.MONTH) && day < today.get(Calendar.DAY_OF_MONTH))
            year++;
        // updateDate takes the 0-based month computed above.
        date.updateDate(year, month, day);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.seat_availability))
                .setView(v)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Class spinner positions index codes, which was built in step with
                        // labels. The month is stored 1-based again, matching the way it was read.
                        prefs.edit().putString("classopt", codes.get(spinner_class.getSelectedItemPosition()))
                                .putString("quata", quota_seat_arrayValues[spinner_quota.getSelectedItemPosition()])
                                .putString("day", String.valueOf(date.getDayOfMonth()))
                                .putString("month", String.valueOf(date.getMonth() + 1))
                                .putString("year", String.valueOf(date.getYear())).commit();
                        Intent i = new Intent(getActivity(), SeatQueryResult.class);
                        // SeatQueryResult receives the labels, not the codes.
                        i.putStringArrayListExtra("class_array", labels);
                        startActivity(i);
                    }
                }).create();
    }
}
