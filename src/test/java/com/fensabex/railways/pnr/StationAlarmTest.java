/*
 * Drives the StationAlarm screen under Robolectric. Setting an alarm from a station name and a
 * seek-bar distance saves one database row and one kept geofence, and the second tab lists the
 * saved rows. A simulated GPS fix inside a fence starts GeofenceTransitionsIntentService, whose
 * notification names that alarm's radius and station, and deleting a row removes both the row and
 * its fence. Other tests show that a zero radius, an unknown name, denied permission or disabled
 * providers save nothing. Before grants fine location and After removes every kept fence, so no
 * test sees another test's fences.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import appnextstudio.trainlivelocation.R;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** The station alarm: set, list, the fence's notification, delete, and the branches. */
@RunWith(RobolectricTestRunner.class)
public class StationAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void dropKeptFences() {
        // Collects the request id of each kept fence and removes them all through a newly built
        // client; without this, one test's fences would count in the next test's size checks.
        List<String> ids = new ArrayList<String>();
        for (Geofence fence : GeofencingApi.getKeptGeofences()) {
            ids.add(fence.getRequestId());
        }
        LocationServices.GeofencingApi.removeGeofences(new GoogleApiClient.Builder(app).build(), ids);
    }

    private StationAlarm setAlarm(String station, int km) {
        // Each call to this overload opens a new screen through the full setup, so it is a
        // separate visit.
        return setAlarm(Robolectric.buildActivity(StationAlarm.class).setup().get(), station, km);
    }

    /** Sets an alarm from the first tab of a screen already open (one visit). */
    private StationAlarm setAlarm(StationAlarm screen, String station, int km) {
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // Runs the work posted by the tab change before the form is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((AutoCompleteTextView) screen.findViewById(R.id.station_name)).setText(station);
        ((SeekBar) screen.findViewById(R.id.distance_seekbar)).setProgress(km);
        screen.findViewById(R.id.set_alarm).performClick();
        // Lets the click's posted work finish before the caller asserts: the saved row, the fence,
        // or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private ListView showSavedAlarms(StationAlarm screen) {
        TabHost tabs = screen.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1); // the tab's click (Robolectric's TabHost draws no tab views)
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.alarm_list);
    }

    private static String text(ListView list, int id) {
        // Reads only the list's first child, so it suits a list with one row or the placeholder
        // row left after a delete.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void setAlarmSavesRowAndFence() {
        StationAlarm screen = setAlarm("Kota Jn - KOTA", 3);
        // Each row is a list of strings: id, station name, radius, latitude and longitude, in that
        // order, and the row id is reused as the fence's request id.
        List<ArrayList<String>> rows = new Alarm_SQLite(app).getAllAlarmData();
        assertEquals(1, rows.size());
        assertEquals("Kota Jn - KOTA", rows.get(0).get(1));
        assertEquals("3", rows.get(0).get(2));
        assertEquals("25.2223", rows.get(0).get(3));
        assertEquals("75.8847", rows.get(0).get(4));
        List<Geofence> fences = GeofencingApi.getKeptGeofences();
        assertEquals(1, fences.size());
        assertEquals(rows.get(0).get(0), fences.get(0).getRequestId());
        // A successful set clears the station field.
        assertEquals("", ((TextView) screen.findViewById(R.id.station_name)).getText().toString());
    }

    @Test
    public void secondTabListsSavedAlarm() {
        ListView list = showSavedAlarms(setAlarm("Surat - ST", 7));
        assertEquals(1, list.getAdapter().getCount());
        // The position column shows the 1-based index with a trailing dot.
        assertEquals("1.", text(list, R.id.lv_pos));
        assertEquals("Surat - ST", text(list, R.id.lv_station_name));
        assertEquals("21.2057", text(list, R.id.lv_latitude));
        assertEquals("72.8404", text(list, R.id.lv_longitude));
        assertEquals("7 Kms", text(list, R.id.lv_radius));
    }

    /** Reports a location and runs the one service that a fence started; the notification's text. */
    private String notificationAt(double latitude, double longitude) {
        Location near = new Location(LocationManager.GPS_PROVIDER);
        near.setLatitude(latitude);
        near.setLongitude(longitude);
        near.setTime(System.currentTimeMillis());
        // The shadow location manager delivers this fix to every registered listener, including
        // the fences' listener.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(near);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceTransitionsIntentService.class.getName(), started.getComponent().getClassName());
        // A second start would mean another fence also fired, so this proves the fix lies inside
        // exactly one fence.
        assertNull(shadowOf(app).getNextStartedService());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears older notifications so the single one counted below belongs to this fix.
        nm.cancelAll();
        // The shadow only records the start, so the recorded intent is replayed into a service
        // built by Robolectric.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, started).create().startCommand(0, 1);
        // The notification can appear after startCommand returns, so this polls every 50 ms for up
        // to 200 tries, about ten seconds.
        for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            sleep();
        }
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void twoAlarmsInOneVisitEachNotifyWithTheirOwnStation() {
        StationAlarm screen = setAlarm("Lucknow - LKO", 4);
        setAlarm(screen, "Surat - ST", 7);
        assertEquals(2, GeofencingApi.getKeptGeofences().size());
        // about 1.8 km east of each station
        assertEquals("You are within 4 km of Lucknow - LKO.", notificationAt(26.8317, 80.9400));
        // Each fix lies only in its own station's fence, so each call sees one start and a text
        // with that alarm's own radius and name.
        assertEquals("You are within 7 km of Surat - ST.", notificationAt(21.2057, 72.8584));
    }

    @Test
    public void locationUpdatesEndWithTheNextSetAndWithTheScreen() {
        ActivityController<StationAlarm> visit = Robolectric.buildActivity(StationAlarm.class).setup();
        setAlarm(visit.get(), "Lucknow - LKO", 4);
        setAlarm(visit.get(), "Surat - ST", 7);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The fences' listener, and the updates asked for by the last Set (no last location is known)
        assertEquals(2, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        visit.destroy();
        // Destroying the screen ends the updates it requested, leaving only the fences' listener.
        assertEquals(1, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void deleteRemovesFenceAndRow() {
        StationAlarm screen = setAlarm("Kanpur Central - CNB", 2);
        ListView list = showSavedAlarms(screen);
        list.getChildAt(0).findViewById(R.id.lv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GeofencingApi.getKeptGeofences().isEmpty());
        assertTrue(new Alarm_SQLite(app).getAllAlarmData().isEmpty());
        // After the delete the list shows one placeholder row, with position 0 and the no-alarm
        // text.
        assertEquals("0.", text(list, R.id.lv_pos));
        assertEquals(app.getString(R.string.text_no_alarm_set), text(list, R.id.lv_station_name));
        // Another alarm set in the same visit registers only its own fence.
        setAlarm(screen, "Surat - ST", 2);
        List<Geofence> fences = GeofencingApi.getKeptGeofences();
        assertEquals(1, fences.size());
        // The only kept fence carries the new row's id, so the deleted alarm's fence was not
        // registered again.
        assertEquals(new Alarm_SQLite(app).getAllAlarmData().get(0).get(0), fences.get(0).getRequestId());
    }

    @Test
    public void zeroRadiusOrUnknownStationSetsNothing() {
        setAlarm("Kota Jn - KOTA", 0);
        // Neither a radius of 0 nor a name that matches no station entry saves a row or a fence.
        setAlarm("Kota Junction", 5);
        assertTrue(new Alarm_SQLite(app).getAllAlarmData().isEmpty());
        assertTrue(GeofencingApi.getKeptGeofences().isEmpty());
    }

    @Test
    public void withoutLocationPermissionSetSaysWhyAndSetsNothing() {
        // Takes back, for this test only, the permission granted in Before.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setAlarm("Kota Jn - KOTA", 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_location_permission), shadowOf(dialog).getMessage().toString());
        assertTrue(new Alarm_SQLite(app).getAllAlarmData().isEmpty());
        assertTrue(GeofencingApi.getKeptGeofences().isEmpty());
    }

    @Test
    public void locationOffShowsLocationSettingsDialog() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and the network provider off, the screen treats location as off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        StationAlarm screen = setAlarm("Kota Jn - KOTA", 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.location_service_disabled), shadowOf(dialog).getTitle().toString());
        // The positive button opens the system location settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(new Alarm_SQLite(app).getAllAlarmData().isEmpty());
    }

    private static void sleep() {
        try {
            // Waits 50 ms and then idles the main looper, the step the polling loop repeats.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
