/*
 * Binds a list of per-station maps to expandable rows for the live status list. Each row shows a
 * header with the station and timings plus a hidden detail section that a tap on the header
 * reveals or hides, with an arrow marking the state. When the list is empty, getCount still
 * reports one row and getView fills it with a no-data message and dashes. Views are recycled
 * through a ViewHolder stored as each row's tag.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import appnextstudio.trainlivelocation.R;

import customfonts.MyTextView_Bold;

import java.util.HashMap;
import java.util.List;

public class LiveStatusCustomAdapter extends BaseAdapter  {
    Activity activity;
    List<HashMap<String, String>> rowdata;
    /**
     * Static, so one inflater is shared by all instances and is fetched again from the activity
     * whenever a new row is inflated.
     */
    private static LayoutInflater inflater = null;
    public LiveStatusCustomAdapter(Activity pasactivity, List<HashMap<String, String>> pasobjRows) {
        activity = pasactivity;
        rowdata = pasobjRows;
    }

    /**
     * Returns 1 for an empty list so the single placeholder row can be drawn.
     */
    public int getCount() {
        if(rowdata.size()<=0)
            return 1;
        return rowdata.size();
    }

    /**
     * Items are not exposed: getItem returns null and every id is 0, and rows are read straight
     * from rowdata by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once into a ViewHolder kept as the tag;
        // recycled rows reuse that holder instead of searching again.
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.livestatus_listitem, null);
            holder = new ViewHolder();

            holder.item_header = (LinearLayout) convertView.findViewById(R.id.item_header);
            holder.item_expandable = (LinearLayout) convertView.findViewById(R.id.item_expandable);

            holder.lslv_station_name = (MyTextView_Bold) convertView.findViewById(R.id.lslv_station_name);
            holder.lslv_sch_arrival = (MyTextView_Bold) convertView.findViewById(R.id.lslv_sch_arrival);
            holder.lslv_sch_dep = (MyTextView_Bold) convertView.findViewById(R.id.lslv_sch_dep);
            holder.lslv_act_arrival = (MyTextView_Bold) convertView.findViewById(R.id.lslv_act_arrival);
            holder.lslv_act_dep = (MyTextView_Bold) convertView.findViewById(R.id.lslv_act_dep);
            holder.lslv_train_status = (MyTextView_Bold) convertView.findViewById(R.id.lslv_train_status);
            holder.lslv_avg_speed = (MyTextView_Bold) convertView.findViewById(R.id.lslv_avg_speed);
            holder.lslv_platform = (MyTextView_Bold) convertView.findViewById(R.id.lslv_platform);

            holder.lslv_arrow = (ImageView) convertView.findViewById(R.id.lslv_arrow);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Placeholder row: details are hidden, the arrow is made invisible, and every field shows
        // "-" under the no-data text.
        if(rowdata.size()<=0)
        {
            holder.item_expandable.setVisibility(View.GONE);
            holder.lslv_arrow.setVisibility(View.INVISIBLE);

            holder.lslv_station_name.setText(activity.getResources().getString(R.string.text_no_data));
            holder.lslv_sch_arrival.setText("-");
            holder.lslv_sch_dep.setText("-");
            holder.lslv_act_arrival.setText("-");
            holder.lslv_act_dep.setText("-");
            holder.lslv_train_status.setText("-");
            holder.lslv_avg_speed.setText("-");
            holder.lslv_platform.setText("-");

        } else {

            // Every bind resets the row to collapsed with a down arrow, so a recycled view never
            // carries over another station's expanded state.
            holder.item_header.setVisibility(View.VISIBLE);
            holder.item_expandable.setVisibility(View.GONE);
            holder.lslv_arrow.setImageResource(R.drawable.down);
            holder.lslv_arrow.setVisibility(View.VISIBLE);

            // Rows are keyed by station, sch_arr, sch_dep, act_arr, act_dep, train_status,
            // avg_spped and platform; the station name gets " Station" appended.
            holder.lslv_station_name.setText(rowdata.get(position).get("station")+" Station");
            holder.lslv_sch_arrival.setText(rowdata.get(position).get("sch_arr"));
            holder.lslv_sch_dep.setText(rowdata.get(position).get("sch_dep"));
            holder.lslv_act_arrival.setText(rowdata.get(position).get("act_arr"));
            holder.lslv_act_dep.setText(rowdata.get(position).get("act_dep"));

            // train_status and avg_spped fall back to "-" when missing or blank after trimming,
            // e.g. "  " shows "-"; the timing and platform fields are shown as given.
            if(rowdata.get(position).get("train_status")==null)
               holder.lslv_train_status.setText("-");
            else{
                if(rowdata.get(position).get("train_status").trim().equalsIgnoreCase("")){
                    holder.lslv_train_status.setText("-");
                }else{
                    holder.lslv_train_status.setText(rowdata.get(position).get("train_status"));
                }
            }

            if(rowdata.get(position).get("avg_spped")==null)
                holder.lslv_avg_speed.setText("-");
            else {
                if(rowdata.get(position).get("avg_spped").trim().equalsIgnoreCase("")){
                    holder.lslv_avg_speed.setText("-");
                }else{
                    holder.lslv_avg_speed.setText(rowdata.get(position).get("avg_spped"));
                }
            }

            holder.lslv_platform.setText(rowdata.get(position).get("platform"));

            // The listener captures this row's holder and toggles the detail section, swapping the
            // arrow to up when opening and back to down when closing; each bind sets a new
            // listener that replaces the old one.
            holder.item_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.item_expandable.getVisibility() == View.GONE){
                        holder.lslv_arrow.setImageResource(R.drawable.up);
                        holder.item_expandable.setVisibility(View.VISIBLE);
                    }else if (holder.item_expandable.getVisibility() == View.VISIBLE) {

                        holder.lslv_arrow.setImageResource(R.drawable.down);
                        holder.item_expandable.setVisibility(View.GONE);
                    }

                }
            });


        }
        return convertView;
    }

    /**
     * Caches a row's views so getView can rebind without repeated lookups.
     */
    public static class ViewHolder {
        public MyTextView_Bold lslv_station_name,lslv_sch_arrival,lslv_sch_dep,lslv_act_arrival,lslv_act_dep,lslv_train_status,lslv_avg_speed,lslv_platform;
        public ImageView lslv_arrow;
        public LinearLayout item_expandable,item_header;
    }

}
