/*
 * Lists saved station alarms and deletes them, one row per entry in a list of string lists. Index
 * 0 of an entry serves as both the geofence request id and the database key, 1 is the station
 * name, 2 the radius and 3 and 4 the coordinates. An empty list shows one placeholder row. Tapping
 * delete stores the row's id in the shared uuid field, and a new GoogleApiClient is connected. Its
 * connect callback removes the geofence and, on success, deletes the row and reloads the list from
 * Alarm_SQLite. Only one removal's id is held at a time, because the click and the callbacks share
 * the uuid and client fields.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import appnextstudio.trainlivelocation.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import customfonts.MyTextView_Bold;
import customfonts.MyTextView_Medium;

import java.util.ArrayList;
import java.util.List;

/** An adapter that displays the list of alarms that have been set. */
public class AlarmHistroyCustomAdapter extends BaseAdapter {

	/**
	 * Used for the inflater, string resources, the database and the removal client.
	 */
	private Activity activity;
	/**
	 * Static, and reassigned each time a new row is inflated.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Held by reference and not copied, so dataChanged and the removal callback change the
	 * caller's list in place.
	 */
	private ArrayList<ArrayList<String>> data;

	public AlarmHistroyCustomAdapter(Activity a, ArrayList<ArrayList<String>> d) {
		activity = a;
		data = d;
	}

	/**
	 * Cached on each row view with setTag, so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		public MyTextView_Bold lv_pos, lv_station_name;
		public MyTextView_Medium lv_latitude, lv_longitude, lv_radius;
		public ImageView lv_delete;
	}

	/**
	 * Returns at least 1, so the placeholder row can show: 0 alarms give 1 row and 3 alarms give 3
	 * rows.
	 */
	@Override
	public int getCount() {

		int data_size = data.size();
		if (data_size <= 0) {
			return 1;
		} else {
			return data.size();
		}

	}

	/**
	 * getView reads rows from data by position, not through getItem or getItemId.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void dataChanged(ArrayList<ArrayList<String>> data) {
		this.data.removeAll(this.data);
		this.data.addAll(data);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		// A null convertView means a fresh row that needs inflating and a holder. Otherwise the
		// holder comes from the recycled row's tag.
		if (convertView == null) {

			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.list_item_alarm_history, null);
			holder = new ViewHolder();

			holder.lv_pos = (MyTextView_Bold) vi.findViewById(R.id.lv_pos);
			holder.lv_station_name = (MyTextView_Bold) vi.findViewById(R.id.lv_station_name);
			holder.lv_latitude = (MyTextView_Medium) vi.findViewById(R.id.lv_latitude);
			holder.lv_longitude = (MyTextView_Medium) vi.findViewById(R.id.lv_longitude);
			holder.lv_radius = (MyTextView_Medium) vi.findViewById(R.id.lv_radius);
			holder.lv_delete = (ImageView) vi.findViewById(R.id.lv_delete);

			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Only position 0 reaches this branch, because getCount is 1 when the list is empty. The
		// delete icon is hidden so the placeholder can't be removed.
		if (data.size() <= 0) {
			holder.lv_pos.setText("0.");
			holder.lv_station_name.setText(activity.getResources().getString(R.string.text_no_alarm_set));
			holder.lv_latitude.setText(" - ");
			holder.lv_longitude.setText(" - ");
			holder.lv_radius.setText(" - ");
			holder.lv_delete.setVisibility(View.INVISIBLE);
		} else {

			// Numbering is 1-based, so position 0 shows "1.".
			holder.lv_pos.setText((position + 1) + ".");
			holder.lv_station_name.setText(data.get(position).get(1));
			holder.lv_latitude.setText(data.get(position).get(3));
			holder.lv_longitude.setText(data.get(position).get(4));
			// The radius is shown with a suffix, so "5" becomes "5 Kms".
			holder.lv_radius.setText(data.get(position).get(2) + " Kms");

			holder.lv_delete.setVisibility(View.VISIBLE);
			// The listener is set again on every bind, so a recycled row deletes the entry at its
			// current position.
			holder.lv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The callbacks read this id after the client connects.
					uuid = data.get(position).get(0);
					removeGeofence(activity);
				}
			});

		}

		return vi;
	}

	/**
	 * Reset to "" on connection failure, on suspension and after each removal result.
	 */
	String uuid = "";
	GoogleApiClient googleApiClient;

	/** Removes the GeoFence. Uses {@link GoogleApiClient.ConnectionCallbacks} with the {@link GoogleApiClient} to remove the GeoFence. */
	public void removeGeofence(Activity context) {
		// A new client is built for each removal. The removal itself runs in
		// connectionRemoveListener once the client is connected, and disconnects it.
		googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(connectionRemoveListener).addOnConnectionFailedListener(connectionFailedListener).build();
		// Connecting is asynchronous, so the removal happens later, in connectionRemoveListener.
		googleApiClient.connect();
	}

	private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			System.out.println("ADAPTER-- onConnectionFailed");
			uuid = "";
		}
	};

	private GoogleApiClient.ConnectionCallbacks connectionRemoveListener = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle connectionHint) {

			List<String> al = new ArrayList<String>();
			al.add(uuid);

			if (al.size() > 0) {
				LocationServices.GeofencingApi.removeGeofences(googleApiClient, al).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						if (status.isSuccess()) {

							// The row is deleted by the same id as the fence. The list is then
							// rebuilt from all stored rows instead of dropping one entry.
							Alarm_SQLite Db = new Alarm_SQLite(activity);
							Db.deleteRow(uuid);

							data.removeAll(data);
							data.addAll(Db.getAllAlarmData());
							notifyDataSetChanged();

							System.out.println("ADAPTER-- GeoFence Removed - UUID: " + uuid);

						} else {
							System.out.println("ADAPTER-- Removing geofence failed: " + status.getStatusMessage());

						}

						// The id is cleared on every outcome, as in the failure and suspend
						// callbacks, so a finished removal leaves no id behind, and its client is
						// disconnected.
						uuid = "";
						googleApiClient.disconnect();

					}
				});
			}

		}

		@Override
		public void onConnectionSuspended(int cause) {
			System.out.println("ADAPTER-- Connecting to GoogleApiClient suspended.");
			uuid = "";
		}
	};

}
