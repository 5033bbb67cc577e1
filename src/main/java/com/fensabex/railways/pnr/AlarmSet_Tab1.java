/*
 * Sets a station arrival alarm as a geofence. Station names and coordinates load from a bundled
 * database into an autocomplete field, and a seek bar picks the alert radius in km. On Set, a name
 * that exactly matches a known station, with a location provider enabled, becomes one circular
 * fence at that station. A GoogleApiClient is then connected, and its connect callback registers
 * the fence with a PendingIntent for GeofenceTransitionsIntentService that carries the station
 * details. On success the alarm is stored in Alarm_SQLite and the form is reset. The uuid, radius
 * and station-coordinate fields carry values from the click to the callbacks, so createGeofences
 * must run before the client connects.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import appnextstudio.trainlivelocation.R;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.railway.db.DataAdapter;

import customfonts.MyTextView_Bold;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * As the LocationListener, it receives fused location updates into currentLatitude and
 * currentLongitude.
 */
public class AlarmSet_Tab1 extends Fragment implements LocationListener {

	// ********************** GPS ********************** //
	SharedPreferences prefs;
	
	/**
	 * Set to the station's coordinates on Set, then overwritten by the last known fix or by
	 * updates. The fence uses the values from before that overwrite.
	 */
	double currentLatitude = 0;
	double currentLongitude = 0;
	
	/**
	 * Read by the intent extras and the saved row, and reset to 0 after a save attempt.
	 */
	double stationLatitude = 0;
	double stationLongitude = 0;
	
	AutoCompleteTextView station_name;
	
	MyTextView_Bold distance;
	SeekBar distance_seekbar;
	/**
	 * Radius in km taken from the seek bar. A value of 0 sets no alarm.
	 */
	int stationRadius = 1;
	ButtonRectangle set_alarm;
	
	/**
	 * Holds only the current alarm's fence and is read by getGeofencingRequest.
	 */
	private List<Geofence> mGeofenceList = new ArrayList<Geofence>();
	/**
	 * The one id shared by the fence request id, the PendingIntent request code, the intent extras
	 * and the database row. It is null before the first Set and after each save attempt.
	 */
	String uuid = null;

	
	
	
	// ********************** ON CREATE ********************** //
	List<String> station = new ArrayList<String>();
	/**
	 * station, latitudes and longitudes are parallel lists filled at the same index. A name's
	 * position in station finds its coordinates, and for duplicate names indexOf returns the first
	 * match.
	 */
	List<String> latitudes = new ArrayList<String>();
	List<String> longitudes = new ArrayList<String>();

	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.alarmset_fragment_tab1, container, false);

		// When Play services are unavailable, no views are wired up and the dialog's button
		// finishes the activity.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {

			prefs = getActivity().getSharedPreferences("appnextstudio.trainlivelocation", Context.MODE_PRIVATE);

			station_name = (AutoCompleteTextView) v.findViewById(R.id.station_name);
			station_name.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// getCompoundDrawables returns left, top, right and bottom, so index 2 is the
					// right drawable.
					final int DRAWABLE_RIGHT = 2;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// The x value is measured from the view's left edge, so a touch within the
						// right drawable's width of the right edge clears the text.
						if (event.getX() >= (station_name.getWidth() - station_name.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
							station_name.getText().clear();
							return true;
						}
					}
					return false;
				}
			});

			try {

				// The database is created and opened before the query, and closed once the rows
				// are copied.
				DataAdapter dataAdapter = new DataAdapter(getActivity());
				dataAdapter.createDatabase();
				dataAdapter.open();

				ArrayList<ArrayList<String>> stationArray = dataAdapter.get_station_names();
				for (int i = 0; i < stationArray.size(); i++) {
					// Each row read gives the name at 0, the latitude at 1 and the longitude at 2,
					// added at the same index in all three lists.
					station.add(String.valueOf(stationArray.get(i).get(0)));
					latitudes.add(String.valueOf(stationArray.get(i).get(1)));
					longitudes.add(String.valueOf(stationArray.get(i).get(2)));
				}

				dataAdapter.close();

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, station);
				// Suggestions appear after the first typed character.
				station_name.setThreshold(1);
				station_name.setAdapter(adapter);

			} catch (Exception ex) {
				// On failure the lists may be empty or partly filled, and a name missing from
				// station never passes the Set check.
				System.out.println("SIZE --- Catch::" + ex.getMessage());
			}

			// ***** SeekBar Set
			distance = (MyTextView_Bold) v.findViewById(R.id.distance);
			distance_seekbar = (SeekBar) v.findViewById(R.id.distance_seekbar);
			// The alarm radius defaults to 5 km.
			distance_seekbar.setProgress(5);

			// The plural string is used above 1: 5 gives the kms text, while 1 and 0 give the km
			// text.
			if (distance_seekbar.getProgress() > 1) {
				distance.setText(getResources().getString(R.string.alert_before) + " " + distance_seekbar.getProgress() + " " + getResources().getString(R.string.kms));
			} else {
				distance.setText(getResources().getString(R.string.alert_before) + " " + distance_seekbar.getProgress() + " " + getResources().getString(R.string.km));
			}

			distance_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (progress > 1) {
						distance.setText(getResources().getString(R.string.alert_before) + " " + progress + " " + getResources().getString(R.string.kms));
					} else {
						distance.setText(getResources().getString(R.string.alert_before) + " " + progress + " " + getResources().getString(R.string.km));
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			// High-accuracy updates every 1000 ms, requested only when no last known location
			// exists.
			mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(1000).setFastestInterval(1000);
			set_alarm = (ButtonRectangle) v.findViewById(R.id.set_alarm);
			set_alarm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The name must be non-empty, at least 3 characters and an exact,
					// case-sensitive match in station, since indexOf uses equals. Any failing name
					// is ignored with no message.
					if (!(station_name.getText().toString().trim().isEmpty()) && (station_name.getText().toString().trim().length() >= 3) && (station.indexOf(station_name.getText().toString().trim()) >= 0)) {

						LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
						boolean gps_enabled = false;
						boolean network_enabled = false;

						// A provider check that throws counts as disabled.
						try {
							gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
						} catch (Exception ex) {
						}

						try {
							network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
						} catch (Exception ex) {
						}

						// Either GPS or network is enough. With neither, a dialog offers the
						// location settings screen.
						if (gps_enabled || network_enabled) {

							stationRadius = distance_seekbar.getProgress();
							// A radius of 0 builds no fence and shows no message.
							if (stationRadius != 0) {
								// Both coordinate pairs come from the matched station's entry, so
								// the fence is centred on the station and not on the device.
								currentLatitude = Double.parseDouble(latitudes.get(station.indexOf(station_name.getText().toString().trim())));
								currentLongitude = Double.parseDouble(longitudes.get(station.indexOf(station_name.getText().toString().trim())));

								stationLatitude = Double.parseDouble(latitudes.get(station.indexOf(station_name.getText().toString().trim())));
								stationLongitude = Double.parseDouble(longitudes.get(station.indexOf(station_name.getText().toString().trim())));

								// Sets uuid and the fence list, and the connect callback reads
								// both.
								createGeofences(currentLatitude, currentLongitude, stationRadius);

								// The previous Set's client and its location updates end before a new one starts.
								releaseLocationClient();
								// Kept in the field so that releaseLocationClient and the result
								// callback reach this same client.
								mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addConnectionCallbacks(connectionAddListener).addOnConnectionFailedListener(connectionFailedListener).build();
								mGoogleApiClient.connect();

							}

						} else {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

							alertDialog.setTitle(getResources().getString(R.string.location_service_disabled));

							alertDialog.setMessage(getResources().getString(R.string.msg_alarm_location_service));

							alertDialog.setCancelable(true);
							alertDialog.setPositiveButton("Open Location Settings", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									getActivity().startActivity(intent);
								}
							});

							alertDialog.show();

						}

					}

				}
			});

		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle(getResources().getString(R.string.gps_not_found));
			alertDialog.setMessage(getResources().getString(R.string.msg_gps));
			alertDialog.setCancelable(true);
			alertDialog.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getActivity().finish();
				}
			});
			alertDialog.show();
		}

		return v;
	}
	// ********************** END ON CREATE ********************** //
	
	
	
	
	
	
	// ********************** Create Geofence ********************** //

	public void createGeofences(double latitude, double longitude, int radius) {

		// A fresh random id for each Set.
		uuid = UUID.randomUUID().toString();
		// Radius is given in km and converted to metres, e.g. 5 becomes 5000. The fence fires on
		// enter and exit and never expires. The list holds only this alarm's fence, so each Set
		// registers its own fence with its own PendingIntent.
		mGeofenceList.clear();
		mGeofenceList.add(new Geofence.Builder().setRequestId(uuid).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).setCircularRegion(latitude, longitude, radius * 1000).setExpirationDuration(Geofence.NEVER_EXPIRE).build());

	}

	// ********************** END Create Geofence ********************** //

	
	
	// ********************** GPS REQUEST ********************** //

	LocationRequest mLocationRequest;

	/**
	 * Only the current coordinates change here. They are not passed to the fence, the intent or
	 * the saved row.
	 */
	@Override
	public void onLocationChanged(Location location) {
		currentLatitude = location.getLatitude();
		currentLongitude = location.getLongitude();
	}

	GoogleApiClient mGoogleApiClient;

	private GoogleApiClient.ConnectionCallbacks connectionAddListener = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle connectionHint) {
			System.out.println("onConnected");

			try {

				// Without location permission this call throws the SecurityException caught below.
				Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

				if (mCurrentLocation == null) {
					// With no last known fix, updates are requested every 1 s at high accuracy and
					// delivered to onLocationChanged until releaseLocationClient. The fence already
					// built does not depend on them.
					LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, AlarmSet_Tab1.this);
				} else {
					currentLatitude = mCurrentLocation.getLatitude();
					currentLongitude = mCurrentLocation.getLongitude();
				}

				Intent serviceIntent = new Intent(getActivity(), GeofenceTransitionsIntentService.class);
				// Every extra is a string, for example kms "5" for a 5 km radius.
				serviceIntent.putExtra("station", station_name.getText().toString().trim());
				serviceIntent.putExtra("kms", String.valueOf(stationRadius));
				serviceIntent.putExtra("uuid", uuid);

				serviceIntent.putExtra("stationLat", String.valueOf(stationLatitude));
				serviceIntent.putExtra("stationLong", String.valueOf(stationLongitude));

				// A request code of its own for each alarm, so that each fence keeps its station's extras.
				pendingIntent = PendingIntent.getService(getActivity(), uuid.hashCode(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// getGeofencingRequest reads mGeofenceList, so it builds the fence made by
				// createGeofences on this Set.
				LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, getGeofencingRequest(), pendingIntent).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						if (status.isSuccess()) {
							System.out.println("Saving Geofence");

							// Stays false if addAlarmData throws JSONException or returns false.
							boolean complete = false;

							try {
								Alarm_SQLite alarm_history = new Alarm_SQLite(getActivity());
								complete = alarm_history.addAlarmData(uuid, station_name.getText().toString().trim(), String.valueOf(stationRadius), String.valueOf(stationLatitude), String.valueOf(stationLongitude));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// The form is reset to the same defaults whether or not the row was
							// saved. A fence whose row was not saved is removed, and the user told.
							if (complete) {
								station_name.getText().clear();
								distance_seekbar.setProgress(5);

								stationLatitude = 0.0;
								stationLongitude = 0.0;
								uuid = null;
							} else {
								// The removal result isn't awaited.
								LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, Collections.singletonList(uuid));
								new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.msg_alarm_not_saved)).setCancelable(true).show();
								station_name.getText().clear();
								distance_seekbar.setProgress(5);

								stationLatitude = 0.0;
								stationLongitude = 0.0;
								uuid = null;
							}

						} else {
							// On a failed registration nothing is saved, and the form and uuid
							// keep their values.
							System.out.println("Registering Geofence failed: " + status.getStatusMessage() + " : " + status.getStatusCode());
						}
					}
				});
			} catch (SecurityException securityException) {
				// Reached when location permission is missing. The fence is not added, nothing is
				// saved, and the user is told why.
				System.out.println("---------------Error");
				new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.msg_location_permission)).setCancelable(true).show();
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			System.out.println("onConnectionSuspended");
		}
	};

	/**
	 * Any connection failure shows an error dialog whose button finishes the activity.
	 */
	private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {

			System.out.println("onConnectionFailed");

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

			alertDialog.setTitle(getResources().getString(R.string.error));
			alertDialog.setMessage(getResources().getString(R.string.msg_error_location));

			alertDialog.setCancelable(true);
			alertDialog.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getActivity().finish();
				}
			});

			alertDialog.show();

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops updates and disconnects the last Set's client when the fragment is destroyed.
		releaseLocationClient();
	}

	/** Ends the location updates asked for in onConnected and disconnects the client that asked. */
	private void releaseLocationClient() {
		// The client is null when Set was never pressed.
		if (mGoogleApiClient != null) {
			// Updates can be removed only through a connected client, while disconnect runs in
			// either case.
			if (mGoogleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			}
			mGoogleApiClient.disconnect();
		}
	}

	// ********************** END GPS REQUEST ********************** //

	
	
	
	// ********************** Add Geofence to Intent Service ********************** //
	
	// Add Geofences
	private GeofencingRequest getGeofencingRequest() {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		// If the device is already inside the circle when the fence is added, an enter transition
		// fires at once.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
		builder.addGeofences(mGeofenceList);
		return builder.build();
	}

	/**
	 * Assigned only in the connect callback.
	 */
	PendingIntent pendingIntent;
	
	// ********************** END Add Geofence to Intent Service ********************** //
	
}
