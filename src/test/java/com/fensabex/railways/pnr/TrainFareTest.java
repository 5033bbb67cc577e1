/*
 * Checks the fare enquiry flow. enquire() fills TrainFare's form for 12621 from NDLS to BZA,
 * chooses a class by spinner position and quota position 2, submits, and builds TrainFareDetails
 * from the started intent. text() waits until the details screen has either filled its total fare
 * or raised an alert dialog, then reads one field. Each test therefore sees either the loaded
 * fares or the server's error.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import appnextstudio.trainlivelocation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Fare enquiry: TrainFare's form -> TrainFareDetails with the stand-in's 12 fare parts. */
@RunWith(RobolectricTestRunner.class)
public class TrainFareTest {

    /**
     * cls is a spinner position, not a class code. The tests pass 3 for 3A and 1 for 1A.
     */
    private static TrainFareDetails enquire(int cls) {
        TrainFare form = Robolectric.buildActivity(TrainFare.class).setup().get();
        ((TextView) form.findViewById(R.id.train_no_name)).setText("TAMIL NADU EXPRESS - 12621");
        ((TextView) form.findViewById(R.id.src)).setText("New Delhi - NDLS");
        ((TextView) form.findViewById(R.id.dst)).setText("Vijayawada Jn - BZA");
        ((Spinner) form.findViewById(R.id.spinnerclass)).setSelection(cls);
        ((Spinner) form.findViewById(R.id.spinnerquota)).setSelection(2);
        form.findViewById(R.id.submit).performClick();
        return Robolectric.buildActivity(TrainFareDetails.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    private static String text(TrainFareDetails d, int id) throws Exception {
        TextView v = d.findViewById(R.id.total_fare);
        // The wait stops on whichever comes first, a filled total or an alert dialog, and gives up
        // after about ten seconds of 50 ms steps.
        for (int i = 0; i < 200 && v.getText().length() == 0 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The field is read whatever the wait ended on, so a screen that never loaded gives back
        // an empty string, not an exception.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTwelveFareParts() throws Exception {
        // 12621 NDLS (0 km) -> BZA (1801 km), 3A, Tatkal: base 1801 x 1.60, reservation 40,
        // superfast 45, fuel 1%, tatkal 30% capped at 400, service 30, GST 5% (AC), total the sum.
        TrainFareDetails d = enquire(3);
        int[] ids = {R.id.base_fare, R.id.reservation_fare, R.id.superfast_fare, R.id.fuel_fare, R.id.concession_fare,
                R.id.tatkal_fare, R.id.service_fare, R.id.other_fare, R.id.catering_fare, R.id.dynamic_fare,
                R.id.total_fare, R.id.wp_service_tax};
        // The expected figures add up as follows. 1801 x 1.60 = 2881.6, shown as 2882. 1% of 2882
        // = 28.82, shown as 29. 30% of 2882 = 864.6, capped to 400. Then 2882+40+45+29+400 = 3396,
        // 5% of which is 169.8, shown as 170. Finally 3396+30+170 = 3596.
        String[] fares = {"2882", "40", "45", "29", "0", "400", "30", "0", "0", "0", "3596", "170"};
        // ids[i] pairs with fares[i]. Only the first call waits, because later calls find the
        // total already filled and return at once.
        for (int i = 0; i < 12; i++) assertEquals("Rs. " + fares[i], text(d, ids[i]));
        assertEquals("Tatkal Fare", text(d, R.id.tatkal_fare_title));
    }

    @Test
    public void showsTheServerErrorText() throws Exception {
        // 12621 has no 1A: the server's "text - detail" error shows as its text, and no fares.
        TrainFareDetails d = enquire(1);
        // On the error path no fare field is filled, and text() stopped waiting because the alert
        // dialog appeared.
        assertEquals("", text(d, R.id.total_fare));
        assertEquals("Class not available on 12621", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
