package com.fensabex.railways.pnr;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class DialogFragmentSeatQuery extends DialogFragment {
    public static DialogFragmentSeatQuery newInstance(Activity activity, ArrayList<String> classes) {
        return new DialogFragmentSeatQuery();
    }
}
