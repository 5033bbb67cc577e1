/*
 * Binds the row maps built by RouteScheduleResult to list rows that show their "from", "to" and
 * "stationname" values. A row click rewrites the station value as NAME-NUMBER and commits it under
 * "traincode" in the shared preference file. It then starts TimeTable from the owning activity.
 * Items are identified only by their position.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import appnextstudio.trainlivelocation.R;

import java.util.HashMap;
import java.util.List;

public class RouteScheduleListData extends BaseAdapter
{

	/**
	 * The list is held by reference, so getCount reads the caller's current list size.
	 */
	List<HashMap<String, String>> row;
	LayoutInflater inflater;
	Activity con;
	SharedPreferences prefs;
	static final String KEY_FROM = "from";
	static final String KEY_TO = "to";
	static final String KEY_STATION = "stationname";

	public RouteScheduleListData(Activity context, List<HashMap<String, String>> rw)
	{

		try
		{
			this.row = rw;
			this.con = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			prefs = context.getSharedPreferences("appnextstudio.trainlivelocation", Context.MODE_PRIVATE);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount()
	{

		return row.size();
	}

	@Override
	public Object getItem(int position)
	{

		// Returns the position, not the map; row data is reached by indexing row.
		return position;
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		try
		{
			// A recycled view is reused as it is; only new rows are inflated.
			if (convertView == null)
				vi = inflater.inflate(R.layout.trainschedulelistdata, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		TextView trainname = (TextView) vi.findViewById(R.id.trainname);
		TextView dep_to = (TextView) vi.findViewById(R.id.to);
		TextView dep_from = (TextView) vi.findViewById(R.id.from);

		dep_from.setText(row.get(position).get(KEY_FROM));
		dep_to.setText(row.get(position).get(KEY_TO));
		trainname.setText(row.get(position).get(KEY_STATION));
		// The listener captures position, so a recycled view gets a new listener for the row it
		// now shows.
		vi.setOnClickListener(new View.OnClickListener() {
			Intent i;

			@Override
			public void onClick(View v)
			{
				// A launching intent without the "flag" extra counts as true and opens TimeTable;
				// false opens TimeTable.
				boolean flg = con.getIntent().getBooleanExtra("flag", true);
				// The train is stored as "NAME-NUMBER" (the form TimeTable reads) from the station column
				if(flg)
				{
					Intent i = new Intent(con, TimeTable.class);
					// For example, a station value of "12951 Mumbai Rajdhani" stores "Mumbai Rajdhani-12951".
					prefs.edit().putString("traincode", row.get(position).get(KEY_STATION).replaceFirst("(\\S+) (.*)", "$2-$1")).commit();
					con.startActivity(i);
				}
				else
				{
					i = new Intent(con, TimeTable.class);
					prefs.edit().putString("traincode", row.get(position).get(KEY_STATION).replaceFirst("(\\S+) (.*)", "$2-$1")).commit();
					con.startActivity(i);
				}
			}
		});
		return vi;
	}
}
