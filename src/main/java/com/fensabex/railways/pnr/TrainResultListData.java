/*
 * Shows a list of train search results, where each row is a HashMap of strings keyed by the KEY_
 * constants. getView binds one map into an expandable card with running days, class badges, fares,
 * speed, distance, travel time and a pantry icon. The adapter keeps its own row list: filter
 * replaces its contents wholesale, while search matches against a snapshot taken on its first
 * call. Buttons on each card start LiveStatusResult or TimeTable, or write the train's fields to
 * SharedPreferences and open a DialogFragmentSeatQuery. Tapping a card's header toggles its
 * expandable section, which collapses again each time the view is rebound.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import appnextstudio.trainlivelocation.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * BaseAdapter whose data is the row list of string maps. Most keys are read with equals, concat or
 * split, so a map without one of them throws NullPointerException while binding. The fare value
 * must split into at least eight comma-separated entries.
 */
public class TrainResultListData extends BaseAdapter {

	/**
	 * Host used to get the inflater, open the preferences file and start the screens the row
	 * buttons lead to.
	 */
	Activity activity;
	List<Integer> imgid;
	/**
	 * Caches the four views the shared binding reaches through the holder, so a recycled row finds
	 * them through its tag. fares holds the split fare list of the row last bound to this view and
	 * is replaced on every bind.
	 */
	public static class ViewHolder{
		public ArrayList<String> fares = new ArrayList<String>();
		public ImageView pantry;
		public LinearLayout header_ll, expandable_ll;
		public ImageView arrow;
	}
	/**
	 * Holder from the most recent getView call. It is overwritten on every bind, which is why the
	 * header listeners capture a final local copy instead of reading this field.
	 */
	ViewHolder viewHolder;
	private int position;
	/**
	 * Passed in by the owner and used to show the seat query dialog from the availability buttons.
	 */
	FragmentManager fragmentManager;
	/**
	 * The inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater;
	ImageView thumb_image;
	/**
	 * Keys into each row map. The seven day keys and the eight color_ keys each hold a status that
	 * getView compares with the exact string "green"; any other value counts as the other state.
	 */
	static final String KEY_TRA = "travel";
	static final String KEY_MON_COLOR = "Mon";
	static final String KEY_TUE_COLOR = "Tue";
	static final String KEY_WED_COLOR = "Wed";
	static final String KEY_THU_COLOR = "Thu";
	static final String KEY_FRI_COLOR = "Fri";
	static final String KEY_SAT_COLOR = "Sat";
	static final String KEY_SUN_COLOR = "Sun";
	static final String KEY_DATE = "date";
	static final String KEY_MONTH = "month";
	static final String KEY_STATION = "stationname";
	static final String KEY_TRAIN_CODE = "traincode";
	static final String KEY_TRAIN_SRCCODE = "srccode";
	static final String KEY_TRAIN_DSTCODE = "dstcode";
	static final String KEY_DEP = "departure";
	static final String KEY_ARR = "arrivel";
	static final String KEY_DISTANCE = "distance";
	static final String KEY_TIME = "time";
	static final String KEY_SPEED = "speed";
	static final String KEY_1A_COLOR = "color_1a";
	static final String KEY_2A_COLOR = "color_2a";
	static final String KEY_3A_COLOR = "color_3a";
	static final String KEY_3E_COLOR = "color_3e";
	static final String KEY_CC_COLOR = "color_cc";
	static final String KEY_FC_COLOR = "color_fc";
	static final String KEY_SL_COLOR = "color_sl";
	static final String KEY_2S_COLOR = "color_2s";
	/**
	 * Comma-separated fares read by position: index 0 is 1A, 1 is 2A, 2 is 3A, 3 is CC, 4 is FC, 5
	 * is SL, 6 is 2S and 7 is 3E.
	 */
	static final String KEY_FARES = "fares";
	/**
	 * Comma-separated class codes. A blank value hides both availability buttons; otherwise the
	 * split list is handed to the seat query dialog.
	 */
	static final String KEY_CLASS = "class";
	/**
	 * Only the exact value "1" selects the pantry drawable in the shared binding.
	 */
	static final String KEY_PANTRY = "pantry";
    /**
     * Preferences file that the click listeners write the selected train's fields into before
     * starting the next screen.
     */
    SharedPreferences prefs;
	/**
	 * True until the first search call, which snapshots row into storeValues_row; every later
	 * search reuses that snapshot.
	 */
	Boolean flag = true;

	/**
	 * The rows currently shown. getCount, getView and every click listener read it, and filter and
	 * search refill this same list object rather than replacing it.
	 */
	List<HashMap<String, String>> row = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch list for the latest search's matches. It is emptied at the start of each search and
	 * then copied into row.
	 */
	List<HashMap<String, String>> searchValues_row = new ArrayList<HashMap<String, String>>();
	/**
	 * Snapshot of row taken on the first search. Later searches match only against it, so rows
	 * passed to filter after that point are never searched.
	 */
	List<HashMap<String, String>> storeValues_row = new ArrayList<HashMap<String, String>>();

	/**
	 * Copies the entries of the given list into row, so later adds or removes on the caller's list
	 * do not reach the adapter, although the maps themselves are shared. Any exception during
	 * setup is printed and swallowed, which can leave inflater or prefs null.
	 */
	public TrainResultListData(Activity a, List<HashMap<String, String>> row,FragmentManager fragmentManager) {
		try {
		this.activity = a;
		this.row.addAll(row);
		this.fragmentManager=fragmentManager;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs=activity.getSharedPreferences("appnextstudio.trainlivelocation", Context.MODE_PRIVATE);
	} catch (Exception e) {
		e.printStackTrace();
	}
	}

	/**
	 * Follows row, so it changes whenever filter or search refill the list. Both of those call
	 * notifyDataSetChanged so the list view reads the new count.
	 */
	@Override
	public int getCount() {
		return row.size();
	}

	/**
	 * Returns the position itself, boxed as an Integer, not the row map; the data is reached by
	 * indexing row.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * The position doubles as the id, so ids shift whenever filter or search change the rows.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the shown rows with filterRow and redraws. removeAll with the list itself empties
	 * it before the copy. storeValues_row and flag are left alone, so a later search still works
	 * from the first snapshot.
	 */
	public void filter(List<HashMap<String, String>> filterRow) {
		this.row.removeAll(row);
		this.row.addAll(filterRow);
		System.out.println("DATA:=- :: " + row.size() + " = "
				+ filterRow.size());
		notifyDataSetChanged();

	}

	/**
	 * Rebuilds row from the stored rows that match query. Each stored map becomes "station -
	 * code", trimmed and lowercased, and is kept if it contains query. Example: station "Abc Exp"
	 * and code "12345" give "abc exp - 12345". That text matches "exp" or "12345" but not "Exp",
	 * because query itself is not lowercased. An empty query matches every stored row.
	 */
	public void search(String query) {
		if (flag) {
			// The first call keeps the full list as it is now. Row is cleared further down, so
			// without this copy the unfiltered rows would be lost.
			storeValues_row.addAll(row);
			flag = false;
		} else {
			row.addAll(storeValues_row);
		}
		int length = query.length();
		searchValues_row.removeAll(searchValues_row);
		for (int i = 0; i < storeValues_row.size(); i++) {
			String s = (storeValues_row.get(i).get(KEY_STATION) + " - " + storeValues_row
					.get(i).get(KEY_TRAIN_CODE)).trim().toLowerCase();
			// A query longer than the candidate cannot be contained in it, so this check only
			// skips the contains call.
			if (length <= s.length()) {
				if (s.contains(query)) {
					searchValues_row.add(storeValues_row.get(i));

				}
			}
		}

		// Empties row and refills it with the matches, in the snapshot's order.
		row.removeAll(row);
		row.addAll(searchValues_row);
		notifyDataSetChanged();

	}

	/**
	 * Creates or reuses a row view and binds the map at position into it. A new view is inflated,
	 * given a ViewHolder tag, and then falls through to the shared binding at the end, just as a
	 * recycled view does. Only when setting up the holder throws does one of the two catch blocks
	 * bind the row by itself and return early. An exception thrown inside the inner catch block
	 * reaches the outer one.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A non-null convertView is a recycled row that already carries its holder as its tag, so
		// only a missing view is inflated here.
		if (convertView == null) {
			try{
			vi = inflater.inflate(R.layout.trainresult_row_new, null);
			viewHolder = new ViewHolder();
			try {
				// Each cast throws ClassCastException if the id names a different view type, which
				// sends control to the catch below.
				viewHolder.pantry= (ImageView) vi.findViewById(R.id.pantry);
				viewHolder.header_ll= (LinearLayout) vi.findViewById(R.id.header_ll);
				viewHolder.expandable_ll= (LinearLayout) vi.findViewById(R.id.expandable_ll);
				viewHolder.arrow= (ImageView) vi.findViewById(R.id.arrow);
				// Storing the holder as the tag is what lets the shared binding retrieve these
				// views later without another lookup.
				vi.setTag(viewHolder);
			} catch (Exception e) {
				// Fallback binding when the holder views could not be set up
				e.printStackTrace();
				// This block repeats the full binding with the holder as it stands. Any exception
				// raised here propagates to the outer catch, which binds the row again.
				final ViewHolder holder = viewHolder;
				viewHolder.expandable_ll.setVisibility(View.GONE);
				viewHolder.arrow.setImageResource(R.drawable.down);

				viewHolder.header_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder.expandable_ll.getVisibility()==View.GONE) {
							holder.expandable_ll.setVisibility(View.VISIBLE);
							holder.arrow.setImageResource(R.drawable.up);
						} else if (holder.expandable_ll.getVisibility()==View.VISIBLE) {
							holder.expandable_ll.setVisibility(View.GONE);
							holder.arrow.setImageResource(R.drawable.down);
						}

					}
				});
				final LinearLayout dts_ll = (LinearLayout) vi
						.findViewById(R.id.dts_ll);
				final LinearLayout fare_ll = (LinearLayout) vi
						.findViewById(R.id.fare_ll);
				TextView trainname = (TextView) vi.findViewById(R.id.trainname);
				TextView mon = (TextView) vi.findViewById(R.id.mon);
				TextView tue = (TextView) vi.findViewById(R.id.tue);
				TextView wed = (TextView) vi.findViewById(R.id.wed);
				TextView thu = (TextView) vi.findViewById(R.id.thu);
				TextView fri = (TextView) vi.findViewById(R.id.fri);
				TextView sat = (TextView) vi.findViewById(R.id.sat);
				TextView sun = (TextView) vi.findViewById(R.id.sun);
				TextView dep = (TextView) vi.findViewById(R.id.dep);
				TextView arr = (TextView) vi.findViewById(R.id.arr);
				TextView arr_code = (TextView) vi.findViewById(R.id.arr_code);
				TextView dep_code = (TextView) vi.findViewById(R.id.dep_code);

				TextView a1 = (TextView) vi.findViewById(R.id.a1);
				TextView a2 = (TextView) vi.findViewById(R.id.a2);
				TextView a3 = (TextView) vi.findViewById(R.id.a3);
				TextView e3 = (TextView) vi.findViewById(R.id.e3);
				TextView cc = (TextView) vi.findViewById(R.id.cc);
				TextView fc = (TextView) vi.findViewById(R.id.fc);
				TextView sl = (TextView) vi.findViewById(R.id.sl);
				TextView s2 = (TextView) vi.findViewById(R.id.s2);

				TextView Live_Status = (TextView) vi.findViewById(R.id.Live_Status);
				TextView route = (TextView) vi.findViewById(R.id.route);
				TextView seat_availablity= (TextView) vi.findViewById(R.id.seat_availablity);
				TextView current_availablity= (TextView) vi.findViewById(R.id.current_availablity);

				TextView fare_1A= (TextView) vi.findViewById(R.id.fare_1A);
				TextView fare_2A= (TextView) vi.findViewById(R.id.fare_2A);
				TextView fare_3a= (TextView) vi.findViewById(R.id.fare_3a);
				TextView fare_3e= (TextView) vi.findViewById(R.id.fare_3e);
				TextView fare_cc= (TextView) vi.findViewById(R.id.fare_cc);
				TextView fare_fc= (TextView) vi.findViewById(R.id.fare_fc);
				TextView fare_sl= (TextView) vi.findViewById(R.id.fare_sl);
				TextView fare_2s= (TextView) vi.findViewById(R.id.fare_2s);

				TextView speed= (TextView) vi.findViewById(R.id.speed);
				TextView distance= (TextView) vi.findViewById(R.id.distance);
				TextView time= (TextView) vi.findViewById(R.id.time);

				final LinearLayout fare_1A_ll = (LinearLayout) vi.findViewById(R.id.fare_1A_ll);
				final LinearLayout fare_2A_ll = (LinearLayout) vi.findViewById(R.id.fare_2A_ll);
				final LinearLayout fare_3A_ll = (LinearLayout) vi.findViewById(R.id.fare_3A_ll);
				final LinearLayout fare_3e_ll = (LinearLayout) vi.findViewById(R.id.fare_3e_ll);
				final LinearLayout fare_cc_ll = (LinearLayout) vi.findViewById(R.id.fare_cc_ll);
				final LinearLayout fare_fc_ll = (LinearLayout) vi.findViewById(R.id.fare_fc_ll);
				final LinearLayout fare_sl_ll = (LinearLayout) vi.findViewById(R.id.fare_sl_ll);
				final LinearLayout fare_2s_ll = (LinearLayout) vi.findViewById(R.id.fare_2s_ll);

				fare_1A_ll.setVisibility(View.GONE);
				fare_2A_ll.setVisibility(View.GONE);
				fare_3A_ll.setVisibility(View.GONE);
				fare_3e_ll.setVisibility(View.GONE);
				fare_cc_ll.setVisibility(View.GONE);
				fare_fc_ll.setVisibility(View.GONE);
				fare_sl_ll.setVisibility(View.GONE);
				fare_2s_ll.setVisibility(View.GONE);

				this.position = position;
				Live_Status.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, LiveStatusResult.class);
						intent.putExtra("src",row.get(position).get(KEY_TRAIN_CODE));
						activity.startActivity(intent);
					}
				});
				this.position = position;
				route.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, TimeTable.class);
						prefs.edit().putString("traincode", row.get(position).get(KEY_STATION)+"-"+row.get(position).get(KEY_TRAIN_CODE)).commit();
						System.out.println("tranin;;;;;;;;;;;;;;"+row.get(position).get(KEY_TRAIN_CODE));
						activity.startActivity(intent);
					}
				});
				// Nothing in this block makes the buttons visible again; a freshly inflated view
				// keeps the visibility the layout gives it unless the class list is blank.
				if (row.get(position).get(KEY_CLASS).trim().length() == 0) {
					seat_availablity.setVisibility(View.GONE);
					current_availablity.setVisibility(View.GONE);
				}

				this.position = position;
				seat_availablity.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {

							prefs.edit().putString("srccode", row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
							prefs.edit().putString("dstcode", row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
							prefs.edit().putString("traincode", row.get(position).get(KEY_TRAIN_CODE)).commit();
							prefs.edit().putString("trainname",row.get(position).get(KEY_STATION)).commit();
							prefs.edit().putString("day", row.get(position).get(KEY_DATE)).commit();
							prefs.edit().putString("month", row.get(position).get(KEY_MONTH)).commit();
							prefs.edit().putString("withclass", "yes").commit();
							prefs.edit().putString("cl", row.get(position).get(KEY_CLASS)).commit();
							prefs.edit().putString("tag", "seat").commit();

							DialogFragmentSeatQuery cardDialog =
									DialogFragmentSeatQuery.newInstance(activity,
											new ArrayList<String>(Arrays.asList(row.get(position).get(KEY_CLASS).split("\\s*,\\s*"))));
							cardDialog.show(fragmentManager, "Sample Fragment");
						} catch (Exception e) {
						}}});

				this.position = position;
				current_availablity.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {

							prefs.edit().putString("srccode", row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
							prefs.edit().putString("dstcode", row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
							prefs.edit().putString("traincode", row.get(position).get(KEY_TRAIN_CODE)).commit();
							prefs.edit().putString("trainname",row.get(position).get(KEY_STATION)).commit();
							prefs.edit().putString("day", row.get(position).get(KEY_DATE)).commit();
							prefs.edit().putString("month", row.get(position).get(KEY_MONTH)).commit();
							prefs.edit().putString("withclass", "yes").commit();
							prefs.edit().putString("cl", row.get(position).get(KEY_CLASS)).commit();
							prefs.edit().putString("tag", "current").commit();
							DialogFragmentSeatQuery cardDialog =
									DialogFragmentSeatQuery.newInstance(activity,
											new ArrayList<String>(Arrays.asList(row.get(position).get(KEY_CLASS).split("\\s*,\\s*"))));
							cardDialog.show(fragmentManager, "Sample Fragment");
						} catch (Exception e) {
						}}});
				trainname.setText(row.get(position).get(KEY_STATION) + " - "
						+ row.get(position).get(KEY_TRAIN_CODE));

				if (row.get(position).get(KEY_MON_COLOR)
						.equals("green")) {
					mon.setBackgroundResource(R.drawable.ovel_red);
				} else {
					mon.setBackgroundResource(R.drawable.ovel_green);
				}

				if (row.get(position).get(KEY_TUE_COLOR)
						.equals("green"))
					tue.setBackgroundResource(R.drawable.ovel_red);
				else
					tue.setBackgroundResource(R.drawable.ovel_green);

				if (row.get(position).get(KEY_WED_COLOR)
						.equals("green"))
					wed.setBackgroundResource(R.drawable.ovel_red);
				else
					wed.setBackgroundResource(R.drawable.ovel_green);

				if (row.get(position).get(KEY_THU_COLOR)
						.equals("green"))
					thu.setBackgroundResource(R.drawable.ovel_red);
				else
					thu.setBackgroundResource(R.drawable.ovel_green);

				if (row.get(position).get(KEY_FRI_COLOR)
						.equals("green"))
					fri.setBackgroundResource(R.drawable.ovel_red);
				else
					fri.setBackgroundResource(R.drawable.ovel_green);

				if (row.get(position).get(KEY_SAT_COLOR)
						.equals("green"))
					sat.setBackgroundResource(R.drawable.ovel_red);
				else
					sat.setBackgroundResource(R.drawable.ovel_green);

				if (row.get(position).get(KEY_SUN_COLOR)
						.equals("green"))
					sun.setBackgroundResource(R.drawable.ovel_red);
				else
					sun.setBackgroundResource(R.drawable.ovel_green);

				dep.setText(row.get(position).get(KEY_DEP));
				arr.setText( row.get(position).get(KEY_ARR));
				dep_code.setText(row.get(position).get(KEY_TRAIN_DSTCODE));
				arr_code.setText(row.get(position).get(KEY_TRAIN_SRCCODE));

				if (row.get(position).get(KEY_1A_COLOR)
						.equals("green")){
					a1.setBackgroundResource(R.drawable.ovel_red);
				}
				else { a1.setBackgroundResource(R.drawable.ovel_green);
				fare_1A_ll.setVisibility(View.VISIBLE);
				}

				if (row.get(position).get(KEY_2A_COLOR)
						.equals("green")){
					a2.setBackgroundResource(R.drawable.ovel_red);
				}
				else {a2.setBackgroundResource(R.drawable.ovel_green);
				fare_2A_ll.setVisibility(View.VISIBLE);
				}
				if (row.get(position).get(KEY_3A_COLOR)
						.equals("green")){
					a3.setBackgroundResource(R.drawable.ovel_red);
				}
				else {a3.setBackgroundResource(R.drawable.ovel_green);
				fare_3A_ll.setVisibility(View.VISIBLE);
				}
				if (row.get(position).get(KEY_3E_COLOR)
						.equals("green")){
					e3.setBackgroundResource(R.drawable.ovel_red);
				}
				else {e3.setBackgroundResource(R.drawable.ovel_green);
				fare_3e_ll.setVisibility(View.VISIBLE);
				}
				if (row.get(position).get(KEY_CC_COLOR)
						.equals("green")){
					cc.setBackgroundResource(R.drawable.ovel_red);
				}
				else {cc.setBackgroundResource(R.drawable.ovel_green);
				fare_cc_ll.setVisibility(View.VISIBLE);
				}
				if (row.get(position).get(KEY_FC_COLOR)
						.equals("green")){
					fc.setBackgroundResource(R.drawable.ovel_red);
				}
				else {fc.setBackgroundResource(R.drawable.ovel_green);
				fare_fc_ll.setVisibility(View.VISIBLE);
				}
				if (row.get(position).get(KEY_SL_COLOR)
						.equals("green")){
					sl.setBackgroundResource(R.drawable.ovel_red);
				}
				else {sl.setBackgroundResource(R.drawable.ovel_green);
				fare_sl_ll.setVisibility(View.VISIBLE);
				}
				if (row.get(position).get(KEY_2S_COLOR)
						.equals("green")){
					s2.setBackgroundResource(R.drawable.ovel_red);
				}
				else {s2.setBackgroundResource(R.drawable.ovel_green);
				fare_2s_ll.setVisibility(View.VISIBLE);
				}

				// In this block the fare and detail sections are always hidden, whatever the fare
				// list holds.
				viewHolder.fares = new ArrayList<String>(Arrays.asList(row.get(position).get( KEY_FARES).split("\\s*,\\s*")));
				fare_ll.setVisibility(View.GONE);
				dts_ll.setVisibility(View.GONE);

				String fare2a=viewHolder.fares.get(1);
				String fare3a=viewHolder.fares.get(2);
				String fare3e=viewHolder.fares.get(7);
				String fareCc=viewHolder.fares.get(3);
				String fareFc=viewHolder.fares.get(4);
				String fareSl=viewHolder.fares.get(5);
				String fare2s=viewHolder.fares.get(6);

				fare_1A.setText(viewHolder.fares.get(0));
				fare_2A.setText(fare2a);
				fare_3a.setText(fare3a);
				fare_3e.setText(fare3e);
				fare_cc.setText(fareCc);
				fare_fc.setText(fareFc);
				fare_sl.setText(fareSl);
				fare_2s.setText(fare2s);

				speed.setText(row.get(position).get(KEY_SPEED).concat(" Km/hr").trim());
				distance.setText(row.get(position).get(KEY_DISTANCE).concat(" Km").trim());
				time.setText(row.get(position).get(KEY_TIME).replace(".", ":").concat(" Hrs").trim());

				if (row.get(position).get(KEY_PANTRY).equals("1"))
					viewHolder.pantry.setImageResource(R.drawable.no_pantry);
				else
					viewHolder.pantry.setImageResource(R.drawable.pantry);

				return vi;
			}}catch(Exception e){
				// Fallback binding when inflating or creating the holder failed
				e.printStackTrace();
				// viewHolder here is the one just created if inflation succeeded, or still the
				// holder from an earlier getView call if inflate threw.
				final ViewHolder holder = viewHolder;
				viewHolder.expandable_ll.setVisibility(View.GONE);
				viewHolder.arrow.setImageResource(R.drawable.down);

				viewHolder.header_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder.expandable_ll.getVisibility()==View.GONE) {
							holder.expandable_ll.setVisibility(View.VISIBLE);
							holder.arrow.setImageResource(R.drawable.up);
						} else if (holder.expandable_ll.getVisibility()==View.VISIBLE) {
							holder.expandable_ll.setVisibility(View.GONE);
							holder.arrow.setImageResource(R.drawable.down);
						}

					}
				});
				final LinearLayout dts_ll = (LinearLayout) vi
						.findViewById(R.id.dts_ll);
				final LinearLayout fare_ll = (LinearLayout) vi
						.findViewById(R.id.fare_ll);
				TextView trainname = (TextView) vi.findViewById(R.id.trainname);
				TextView mon = (TextView) vi.findViewById(R.id.mon);
				TextView tue = (TextView) vi.findViewById(R.id.tue);
				TextView wed = (TextView) vi.findViewById(R.id.wed);
				TextView thu = (TextView) vi.findViewById(R.id.thu);
				TextView fri = (TextView) vi.findViewById(R.id.fri);
				TextView sat = (TextView) vi.findViewById(R.id.sat);
				TextView sun = (TextView) vi.findViewById(R.id.sun);
				TextView dep = (TextView) vi.findViewById(R.id.dep);
				TextView arr = (TextView) vi.findViewById(R.id.arr);
				TextView arr_code = (TextView) vi.findViewById(R.id.arr_code);
				TextView dep_code = (TextView) vi.findViewById(R.id.dep_code);

				TextView a1 = (TextView) vi.findViewById(R.id.a1);
				TextView a2 = (TextView) vi.findViewById(R.id.a2);
				TextView a3 = (TextView) vi.findViewById(R.id.a3);
				TextView e3 = (TextView) vi.findViewById(R.id.e3);
				TextView cc = (TextView) vi.findViewById(R.id.cc);
				TextView fc = (TextView) vi.findViewById(R.id.fc);
				TextView sl = (TextView) vi.findViewById(R.id.sl);
				TextView s2 = (TextView) vi.findViewById(R.id.s2);

				TextView Live_Status = (TextView) vi.findViewById(R.id.Live_Status);
				TextView route = (TextView) vi.findViewById(R.id.route);
				TextView seat_availablity= (TextView) vi.findViewById(R.id.seat_availablity);
				TextView current_availablity= (TextView) vi.findViewById(R.id.current_availablity);

				TextView fare_1A= (TextView) vi.findViewById(R.id.fare_1A);
				TextView fare_2A= (TextView) vi.findViewById(R.id.fare_2A);
				TextView fare_3a= (TextView) vi.findViewById(R.id.fare_3a);
				TextView fare_3e= (TextView) vi.findViewById(R.id.fare_3e);
				TextView fare_cc= (TextView) vi.findViewById(R.id.fare_cc);
				TextView fare_fc= (TextView) vi.findViewById(R.id.fare_fc);
				TextView fare_sl= (TextView) vi.findViewById(R.id.fare_sl);
				TextView fare_2s= (TextView) vi.findViewById(R.id.fare_2s);

				TextView speed= (TextView) vi.findViewById(R.id.speed);
				TextView distance= (TextView) vi.findViewById(R.id.distance);
				TextView time= (TextView) vi.findViewById(R.id.time);

				final LinearLayout fare_1A_ll = (LinearLayout) vi.findViewById(R.id.fare_1A_ll);
				final LinearLayout fare_2A_ll = (LinearLayout) vi.findViewById(R.id.fare_2A_ll);
				final LinearLayout fare_3A_ll = (LinearLayout) vi.findViewById(R.id.fare_3A_ll);
				final LinearLayout fare_3e_ll = (LinearLayout) vi.findViewById(R.id.fare_3e_ll);
				final LinearLayout fare_cc_ll = (LinearLayout) vi.findViewById(R.id.fare_cc_ll);
				final LinearLayout fare_fc_ll = (LinearLayout) vi.findViewById(R.id.fare_fc_ll);
				final LinearLayout fare_sl_ll = (LinearLayout) vi.findViewById(R.id.fare_sl_ll);
				final LinearLayout fare_2s_ll = (LinearLayout) vi.findViewById(R.id.fare_2s_ll);

				fare_1A_ll.setVisibility(View.GONE);
				fare_2A_ll.setVisibility(View.GONE);
				fare_3A_ll.setVisibility(View.GONE);
				fare_3e_ll.setVisibility(View.GONE);
				fare_cc_ll.setVisibility(View.GONE);
				fare_fc_ll.setVisibility(View.GONE);
				fare_sl_ll.setVisibility(View.GONE);
				fare_2s_ll.setVisibility(View.GONE);

				this.position = position;
				Live_Status.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, LiveStatusResult.class);
						intent.putExtra("src",row.get(position).get(KEY_TRAIN_CODE));
						activity.startActivity(intent);
					}
				});
				this.position = position;
				route.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, TimeTable.class);
						prefs.edit().putString("traincode", row.get(position).get(KEY_STATION)+"-"+row.get(position).get(KEY_TRAIN_CODE)).commit();
						System.out.println("tranin;;;;;;;;;;;;;;"+row.get(position).get(KEY_TRAIN_CODE));
						activity.startActivity(intent);
					}
				});
				if (row.get(position).get(KEY_CLASS).trim().length() == 0) {
					seat_availablity.setVisibility(View.GONE);
					current_availablity.setVisibility(View.GONE);
				}

				this.position = position;
				seat_availablity.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {

							prefs.edit().putString("srccode", row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
							prefs.edit().putString("dstcode", row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
							prefs.edit().putString("traincode", row.get(position).get(KEY_TRAIN_CODE)).commit();
							prefs.edit().putString("trainname",row.get(position).get(KEY_STATION)).commit();
							prefs.edit().putString("day", row.get(position).get(KEY_DATE)).commit();
							prefs.edit().putString("month", row.get(position).get(KEY_MONTH)).commit();
							prefs.edit().putString("withclass", "yes").commit();
							prefs.edit().putString("cl", row.get(position).get(KEY_CLASS)).commit();
							prefs.edit().putString("tag", "seat").commit();
							DialogFragmentSeatQuery cardDialog =
									DialogFragmentSeatQuery.newInstance(activity,
											new ArrayList<String>(Arrays.asList(row.get(position).get(KEY_CLASS).split("\\s*,\\s*"))));
							cardDialog.show(fragmentManager, "Sample Fragment");
						} catch (Exception e) {
						}}});

				this.position = position;
				current_availablity.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							prefs.edit().putString("srccode", row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
							prefs.edit().putString("dstcode", row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
							prefs.edit().putString("traincode", row.get(position).get(KEY_TRAIN_CODE)).commit();
							prefs.edit().putString("trainname",row.get(position).get(KEY_STATION)).commit();
							prefs.edit().putString("day", row.get(position).get(KEY_DATE)).commit();
							prefs.edit().putString("month", row.get(position).get(KEY_MONTH)).commit();
							prefs.edit().putString("withclass", "yes").commit();
							prefs.edit().putString("cl", row.get(position).get(KEY_CLASS)).commit();
							prefs.edit().putString("tag", "current").commit();
							DialogFragmentSeatQuery cardDialog =
									DialogFragmentSeatQuery.newInstance(activity,
											new ArrayList<String>(Arrays.asList(row.get(position).get(KEY_CLASS).split("\\s*,\\s*"))));
							cardDialog.show(fragmentManager, "Sample Fragment");
						} catch (Exception e) {
						}}});

				trainname.setText(row.get(position).get(KEY_STATION) + " - "
						+ row.get(position).get(KEY_TRAIN_CODE));

				// This block maps day values to the same green and red ovals as the shared binding
				// at the end of getView.
				if (row.get(position).get(KEY_MON_COLOR)
						.equals("green")) {
					mon.setBackgroundResource(R.drawable.ovel_green);
				} else {
					mon.setBackgroundResource(R.drawable.ovel_red);
				}

				if (row.get(position).get(KEY_TUE_COLOR)
						.equals("green"))
					tue.setBackgroundResource(R.drawable.ovel_green);
				else
					tue.setBackgroundResource(R.drawable.ovel_red);

				if (row.get(position).get(KEY_WED_COLOR)
						.equals("green"))
					wed.setBackgroundResource(R.drawable.ovel_green);
				else
					wed.setBackgroundResource(R.drawable.ovel_red);

				if (row.get(position).get(KEY_THU_COLOR)
						.equals("green"))
					thu.setBackgroundResource(R.drawable.ovel_green);
				else
					thu.setBackgroundResource(R.drawable.ovel_red);

				if (row.get(position).get(KEY_FRI_COLOR)
						.equals("green"))
					fri.setBackgroundResource(R.drawable.ovel_green);
				else
					fri.setBackgroundResource(R.drawable.ovel_red);

				if (row.get(position).get(KEY_SAT_COLOR)
						.equals("green"))
					sat.setBackgroundResource(R.drawable.ovel_green);
				else
					sat.setBackgroundResource(R.drawable.ovel_red);

				if (row.get(position).get(KEY_SUN_COLOR)
						.equals("green"))
					sun.setBackgroundResource(R.drawable.ovel_green);
				else
					sun.setBackgroundResource(R.drawable.ovel_red);

				dep.setText(row.get(position).get(KEY_DEP));
				arr.setText( row.get(position).get(KEY_ARR));
				dep_code.setText(row.get(position).get(KEY_TRAIN_DSTCODE));
				arr_code.setText(row.get(position).get(KEY_TRAIN_SRCCODE));

				if (row.get(position).get(KEY_1A_COLOR)
						.equals("green")){
					a1.setBackgroundResource(R.drawable.ovel_green);
					fare_1A_ll.setVisibility(View.VISIBLE);
				}
				else {a1.setBackgroundResource(R.drawable.ovel_red);}
				if (row.get(position).get(KEY_2A_COLOR)
						.equals("green")){
					a2.setBackgroundResource(R.drawable.ovel_green);
					fare_2A_ll.setVisibility(View.VISIBLE);
				}
				else {a2.setBackgroundResource(R.drawable.ovel_red);
				}
				if (row.get(position).get(KEY_3A_COLOR)
						.equals("green")){
					a3.setBackgroundResource(R.drawable.ovel_green);
					fare_3A_ll.setVisibility(View.VISIBLE);
				}
				else {a3.setBackgroundResource(R.drawable.ovel_red);
				}
				if (row.get(position).get(KEY_3E_COLOR)
						.equals("green")){
					e3.setBackgroundResource(R.drawable.ovel_green);
					fare_3e_ll.setVisibility(View.VISIBLE);
				}
				else {e3.setBackgroundResource(R.drawable.ovel_red);
				}
				if (row.get(position).get(KEY_CC_COLOR)
						.equals("green")){
					cc.setBackgroundResource(R.drawable.ovel_green);
					fare_cc_ll.setVisibility(View.VISIBLE);
				}
				else {cc.setBackgroundResource(R.drawable.ovel_red);
				}
				if (row.get(position).get(KEY_FC_COLOR)
						.equals("green")){
					fc.setBackgroundResource(R.drawable.ovel_green);
					fare_fc_ll.setVisibility(View.VISIBLE);
				}
				else {fc.setBackgroundResource(R.drawable.ovel_red);
				}
				if (row.get(position).get(KEY_SL_COLOR)
						.equals("green")){
					sl.setBackgroundResource(R.drawable.ovel_green);
					fare_sl_ll.setVisibility(View.VISIBLE);
				}
				else {sl.setBackgroundResource(R.drawable.ovel_red);
				}
				if (row.get(position).get(KEY_2S_COLOR)
						.equals("green")){
					s2.setBackgroundResource(R.drawable.ovel_green);
					fare_2s_ll.setVisibility(View.VISIBLE);
				}
				else {s2.setBackgroundResource(R.drawable.ovel_red);
				}

				// As in the inner block, the fare and detail sections are hidden unconditionally
				// here.
				viewHolder.fares= new ArrayList<String>(Arrays.asList(row.get(position).get( KEY_FARES).split("\\s*,\\s*")));
				fare_ll.setVisibility(View.GONE);
				dts_ll.setVisibility(View.GONE);

				String fare2a=viewHolder.fares.get(1);
				String fare3a=viewHolder.fares.get(2);
				String fare3e=viewHolder.fares.get(7);
				String fareCc=viewHolder.fares.get(3);
				String fareFc=viewHolder.fares.get(4);
				String fareSl=viewHolder.fares.get(5);
				String fare2s=viewHolder.fares.get(6);

				fare_1A.setText(viewHolder.fares.get(0));
				fare_2A.setText(fare2a);
				fare_3a.setText(fare3a);
				fare_3e.setText(fare3e);
				fare_cc.setText(fareCc);
				fare_fc.setText(fareFc);
				fare_sl.setText(fareSl);
				fare_2s.setText(fare2s);

				speed.setText(row.get(position).get(KEY_SPEED).concat(" Km/hr").trim());
				distance.setText(row.get(position).get(KEY_DISTANCE).concat(" Km").trim());
				time.setText(row.get(position).get(KEY_TIME).replace(".", ":").concat(" Hrs").trim());

				if (row.get(position).get(KEY_PANTRY).equals("1"))
					viewHolder.pantry.setImageResource(R.drawable.pantry);
				else
					viewHolder.pantry.setImageResource(R.drawable.no_pantry);

				return vi;
			}

		}
		// New views whose holder was set up and recycled views both arrive here. The tag holds the
		// holder created when the view was first inflated.
		viewHolder=(ViewHolder) vi.getTag();
		// Captured as a final local because the viewHolder field is reassigned by the next getView
		// call, and the listener must keep toggling this row's views.
		final ViewHolder holder = viewHolder;
		// Each bind collapses the section and resets the arrow, because a recycled view may still
		// be expanded from the row it showed before.
		viewHolder.expandable_ll.setVisibility(View.GONE);
		viewHolder.arrow.setImageResource(R.drawable.down);

		// Switches between GONE and VISIBLE and swaps the arrow drawable to match. A section in
		// any other visibility state is left as it is.
		viewHolder.header_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.expandable_ll.getVisibility()==View.GONE) {
					holder.expandable_ll.setVisibility(View.VISIBLE);
					holder.arrow.setImageResource(R.drawable.up);
				} else if (holder.expandable_ll.getVisibility()==View.VISIBLE) {
					holder.expandable_ll.setVisibility(View.GONE);
					holder.arrow.setImageResource(R.drawable.down);
				}

			}
		});
		// These views are not cached in the holder, so they are looked up again on every bind.
		final LinearLayout dts_ll = (LinearLayout) vi
				.findViewById(R.id.dts_ll);
		final LinearLayout fare_ll = (LinearLayout) vi
				.findViewById(R.id.fare_ll);
		TextView trainname = (TextView) vi.findViewById(R.id.trainname);
		TextView mon = (TextView) vi.findViewById(R.id.mon);
		TextView tue = (TextView) vi.findViewById(R.id.tue);
		TextView wed = (TextView) vi.findViewById(R.id.wed);
		TextView thu = (TextView) vi.findViewById(R.id.thu);
		TextView fri = (TextView) vi.findViewById(R.id.fri);
		TextView sat = (TextView) vi.findViewById(R.id.sat);
		TextView sun = (TextView) vi.findViewById(R.id.sun);
		TextView dep = (TextView) vi.findViewById(R.id.dep);
		TextView arr = (TextView) vi.findViewById(R.id.arr);
		TextView arr_code = (TextView) vi.findViewById(R.id.arr_code);
		TextView dep_code = (TextView) vi.findViewById(R.id.dep_code);

		TextView a1 = (TextView) vi.findViewById(R.id.a1);
		TextView a2 = (TextView) vi.findViewById(R.id.a2);
		TextView a3 = (TextView) vi.findViewById(R.id.a3);
		TextView e3 = (TextView) vi.findViewById(R.id.e3);
		TextView cc = (TextView) vi.findViewById(R.id.cc);
		TextView fc = (TextView) vi.findViewById(R.id.fc);
		TextView sl = (TextView) vi.findViewById(R.id.sl);
		TextView s2 = (TextView) vi.findViewById(R.id.s2);

		TextView Live_Status = (TextView) vi.findViewById(R.id.Live_Status);
		TextView route = (TextView) vi.findViewById(R.id.route);
		TextView seat_availablity= (TextView) vi.findViewById(R.id.seat_availablity);
		TextView current_availablity= (TextView) vi.findViewById(R.id.current_availablity);

		TextView fare_1A= (TextView) vi.findViewById(R.id.fare_1A);
		TextView fare_2A= (TextView) vi.findViewById(R.id.fare_2A);
		TextView fare_3a= (TextView) vi.findViewById(R.id.fare_3a);
		TextView fare_3e= (TextView) vi.findViewById(R.id.fare_3e);
		TextView fare_cc= (TextView) vi.findViewById(R.id.fare_cc);
		TextView fare_fc= (TextView) vi.findViewById(R.id.fare_fc);
		TextView fare_sl= (TextView) vi.findViewById(R.id.fare_sl);
		TextView fare_2s= (TextView) vi.findViewById(R.id.fare_2s);

		TextView speed= (TextView) vi.findViewById(R.id.speed);
		TextView distance= (TextView) vi.findViewById(R.id.distance);
		TextView time= (TextView) vi.findViewById(R.id.time);

		final LinearLayout fare_1A_ll = (LinearLayout) vi.findViewById(R.id.fare_1A_ll);
		final LinearLayout fare_2A_ll = (LinearLayout) vi.findViewById(R.id.fare_2A_ll);
		final LinearLayout fare_3A_ll = (LinearLayout) vi.findViewById(R.id.fare_3A_ll);
		final LinearLayout fare_3e_ll = (LinearLayout) vi.findViewById(R.id.fare_3e_ll);
		final LinearLayout fare_cc_ll = (LinearLayout) vi.findViewById(R.id.fare_cc_ll);
		final LinearLayout fare_fc_ll = (LinearLayout) vi.findViewById(R.id.fare_fc_ll);
		final LinearLayout fare_sl_ll = (LinearLayout) vi.findViewById(R.id.fare_sl_ll);
		final LinearLayout fare_2s_ll = (LinearLayout) vi.findViewById(R.id.fare_2s_ll);

		// All eight fare rows are hidden first and reopened below only for classes marked "green".
		// Without this reset, a recycled view would keep the fare rows of its previous train.
		fare_1A_ll.setVisibility(View.GONE);
		fare_2A_ll.setVisibility(View.GONE);
		fare_3A_ll.setVisibility(View.GONE);
		fare_3e_ll.setVisibility(View.GONE);
		fare_cc_ll.setVisibility(View.GONE);
		fare_fc_ll.setVisibility(View.GONE);
		fare_sl_ll.setVisibility(View.GONE);
		fare_2s_ll.setVisibility(View.GONE);

		this.position = position;
		// Listeners are attached again on every bind, replacing those of the row this view showed
		// before. Each one captures the position parameter and reads row when clicked, not when
		// bound.
		Live_Status.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the train code is passed on, under the extra "src".
				Intent intent = new Intent(activity, LiveStatusResult.class);
				intent.putExtra("src",row.get(position).get(KEY_TRAIN_CODE));
				activity.startActivity(intent);
			}
		});
		this.position = position;
		route.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, TimeTable.class);
				// Stores "station-code" under "traincode", with no spaces around the dash. The
				// availability buttons store the bare train code under the same key, so its format
				// depends on which button wrote it last.
				prefs.edit().putString("traincode", row.get(position).get(KEY_STATION)+"-"+row.get(position).get(KEY_TRAIN_CODE)).commit();
				System.out.println("tranin;;;;;;;;;;;;;;"+row.get(position).get(KEY_TRAIN_CODE));
				activity.startActivity(intent);
			}
		});
		// A blank or whitespace-only class list hides both availability buttons; any other shows
		// them again, since a recycled view may come from a row that hid them.
		if (row.get(position).get(KEY_CLASS).trim().length() == 0) {
			seat_availablity.setVisibility(View.GONE);
			current_availablity.setVisibility(View.GONE);
		} else {
			seat_availablity.setVisibility(View.VISIBLE);
			current_availablity.setVisibility(View.VISIBLE);
		}

		this.position = position;
		// Writes nine preference entries, each in its own synchronous commit, and then opens the
		// seat query dialog with the class list. Example: a class value "1A, 2A ,SL" splits on
		// commas and the whitespace around them into ["1A", "2A", "SL"]. Any exception is
		// swallowed, so a failure shows no dialog and keeps whatever entries were already
		// committed.
		seat_availablity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					prefs.edit().putString("srccode", row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
					prefs.edit().putString("dstcode", row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
					prefs.edit().putString("traincode", row.get(position).get(KEY_TRAIN_CODE)).commit();
					prefs.edit().putString("trainname",row.get(position).get(KEY_STATION)).commit();
					prefs.edit().putString("day", row.get(position).get(KEY_DATE)).commit();
					prefs.edit().putString("month", row.get(position).get(KEY_MONTH)).commit();
					prefs.edit().putString("withclass", "yes").commit();
					prefs.edit().putString("cl", row.get(position).get(KEY_CLASS)).commit();
					// This value is the only difference from the current-availability listener,
					// which writes "current" instead of "seat".
					prefs.edit().putString("tag", "seat").commit();
					DialogFragmentSeatQuery cardDialog =
							DialogFragmentSeatQuery.newInstance(activity,
									new ArrayList<String>(Arrays.asList(row.get(position).get(KEY_CLASS).split("\\s*,\\s*"))));
					cardDialog.show(fragmentManager, "Sample Fragment");
				} catch (Exception e) {
				}}});

		this.position = position;
		// Identical to the seat listener apart from the tag value, so the two listeners need to
		// change together.
		current_availablity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					prefs.edit().putString("srccode", row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
					prefs.edit().putString("dstcode", row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
					prefs.edit().putString("traincode", row.get(position).get(KEY_TRAIN_CODE)).commit();
					prefs.edit().putString("trainname",row.get(position).get(KEY_STATION)).commit();
					prefs.edit().putString("day", row.get(position).get(KEY_DATE)).commit();
					prefs.edit().putString("month", row.get(position).get(KEY_MONTH)).commit();
					prefs.edit().putString("withclass", "yes").commit();
					prefs.edit().putString("cl", row.get(position).get(KEY_CLASS)).commit();
					prefs.edit().putString("tag", "current").commit();
					DialogFragmentSeatQuery cardDialog =
							DialogFragmentSeatQuery.newInstance(activity,
									new ArrayList<String>(Arrays.asList(row.get(position).get(KEY_CLASS).split("\\s*,\\s*"))));
					cardDialog.show(fragmentManager, "Sample Fragment");
				} catch (Exception e) {
				}}});

		// The title is "station - code", the same form search matches against (lowercased there).
		trainname.setText(row.get(position).get(KEY_STATION) + " - "
				+ row.get(position).get(KEY_TRAIN_CODE));

		// Only a value of exactly "green" gets the green oval; anything else, including "Green" or
		// an empty string, gets the red one. A null value throws here.
		if (row.get(position).get(KEY_MON_COLOR)
				.equals("green")) {
			mon.setBackgroundResource(R.drawable.ovel_green);
		} else {
			mon.setBackgroundResource(R.drawable.ovel_red);
		}

		if (row.get(position).get(KEY_TUE_COLOR)
				.equals("green"))
			tue.setBackgroundResource(R.drawable.ovel_green);
		else
			tue.setBackgroundResource(R.drawable.ovel_red);

		if (row.get(position).get(KEY_WED_COLOR)
				.equals("green"))
			wed.setBackgroundResource(R.drawable.ovel_green);
		else
			wed.setBackgroundResource(R.drawable.ovel_red);

		if (row.get(position).get(KEY_THU_COLOR)
				.equals("green"))
			thu.setBackgroundResource(R.drawable.ovel_green);
		else
			thu.setBackgroundResource(R.drawable.ovel_red);

		if (row.get(position).get(KEY_FRI_COLOR)
				.equals("green"))
			fri.setBackgroundResource(R.drawable.ovel_green);
		else
			fri.setBackgroundResource(R.drawable.ovel_red);

		if (row.get(position).get(KEY_SAT_COLOR)
				.equals("green"))
			sat.setBackgroundResource(R.drawable.ovel_green);
		else
			sat.setBackgroundResource(R.drawable.ovel_red);

		if (row.get(position).get(KEY_SUN_COLOR)
				.equals("green"))
			sun.setBackgroundResource(R.drawable.ovel_green);
		else
			sun.setBackgroundResource(R.drawable.ovel_red);

		dep.setText(row.get(position).get(KEY_DEP));
		arr.setText( row.get(position).get(KEY_ARR));
		dep_code.setText(row.get(position).get(KEY_TRAIN_DSTCODE));
		arr_code.setText(row.get(position).get(KEY_TRAIN_SRCCODE));

		// For each class, "green" turns the badge green and reopens its fare row, which was hidden
		// above. Any other value leaves the fare row hidden and the badge red.
		if (row.get(position).get(KEY_1A_COLOR)
				.equals("green")){
			a1.setBackgroundResource(R.drawable.ovel_green);
			fare_1A_ll.setVisibility(View.VISIBLE);
		}
		else {a1.setBackgroundResource(R.drawable.ovel_red);}
		if (row.get(position).get(KEY_2A_COLOR)
				.equals("green")){
			a2.setBackgroundResource(R.drawable.ovel_green);
			fare_2A_ll.setVisibility(View.VISIBLE);
		}
		else {a2.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_3A_COLOR)
				.equals("green")){
			a3.setBackgroundResource(R.drawable.ovel_green);
			fare_3A_ll.setVisibility(View.VISIBLE);
		}
		else {a3.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_3E_COLOR)
				.equals("green")){
			e3.setBackgroundResource(R.drawable.ovel_green);
			fare_3e_ll.setVisibility(View.VISIBLE);
		}
		else {e3.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_CC_COLOR)
				.equals("green")){
			cc.setBackgroundResource(R.drawable.ovel_green);
			fare_cc_ll.setVisibility(View.VISIBLE);
		}
		else {cc.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_FC_COLOR)
				.equals("green")){
			fc.setBackgroundResource(R.drawable.ovel_green);
			fare_fc_ll.setVisibility(View.VISIBLE);
		}
		else {fc.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_SL_COLOR)
				.equals("green")){
			sl.setBackgroundResource(R.drawable.ovel_green);
			fare_sl_ll.setVisibility(View.VISIBLE);
		}
		else {sl.setBackgroundResource(R.drawable.ovel_red);
		}
		if (row.get(position).get(KEY_2S_COLOR)
				.equals("green")){
			s2.setBackgroundResource(R.drawable.ovel_green);
			fare_2s_ll.setVisibility(View.VISIBLE);
		}
		else {s2.setBackgroundResource(R.drawable.ovel_red);
		}

		// Splits on commas and the whitespace around them, and String.split also drops trailing
		// empty entries. Example: "100, 200,300,400,500,600,700,800" gives eight entries.
		// "100,200,,,,,," gives only two, so the fixed indices below throw
		// IndexOutOfBoundsException, and nothing on this path catches it.
		viewHolder.fares = new ArrayList<String>(Arrays.asList(row.get(position).get( KEY_FARES).split("\\s*,\\s*")));
		if (viewHolder.fares.size() == 0 || viewHolder.fares == null
				|| viewHolder.fares.isEmpty() && row.get(position).get(KEY_SPEED).equals("")
				&& row.get(position).get(KEY_DISTANCE).equals("")
				&& row.get(position).get(KEY_TIME).equals("")
				&& row.get(position).get(KEY_PANTRY).equals("")) {
			fare_ll.setVisibility(View.GONE);
			dts_ll.setVisibility(View.GONE);
		}

		// The indices are fixed by position in the fare string. 3E is read from index 7 even
		// though its badge and fare row come fourth.
		String fare2a=viewHolder.fares.get(1);
		String fare3a=viewHolder.fares.get(2);
		String fare3e=viewHolder.fares.get(7);
		String fareCc=viewHolder.fares.get(3);
		String fareFc=viewHolder.fares.get(4);
		String fareSl=viewHolder.fares.get(5);
		String fare2s=viewHolder.fares.get(6);

		fare_1A.setText(viewHolder.fares.get(0));
		fare_2A.setText(fare2a);
		fare_3a.setText(fare3a);
		fare_3e.setText(fare3e);
		fare_cc.setText(fareCc);
		fare_fc.setText(fareFc);
		fare_sl.setText(fareSl);
		fare_2s.setText(fare2s);

		// trim only strips leading whitespace of the stored value here, since the suffix ends in a
		// letter. An empty speed gives " Km/hr", which trims to "Km/hr".
		speed.setText(row.get(position).get(KEY_SPEED).concat(" Km/hr").trim());
		distance.setText(row.get(position).get(KEY_DISTANCE).concat(" Km").trim());
		// Every dot becomes a colon before the suffix is added, so "5.30" is shown as "5:30 Hrs".
		time.setText(row.get(position).get(KEY_TIME).replace(".", ":").concat(" Hrs").trim());

		// Only the exact string "1" selects the pantry drawable; anything else, including an empty
		// value, shows no_pantry.
		if (row.get(position).get(KEY_PANTRY).equals("1"))
			viewHolder.pantry.setImageResource(R.drawable.pantry);
		else
			viewHolder.pantry.setImageResource(R.drawable.no_pantry);

		return vi;
	}

}
