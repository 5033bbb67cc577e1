/*
 * Binds a list of station stops to a RecyclerView timeline. Each HashMap in row is one stop, and
 * onBindViewHolder copies its values under the KEY_ constants into the seven text views of a
 * timetable_row item held by TimeLineViewHolder. getItemCount reports the list size, so the caller
 * must pass a non-null list. The list is stored by reference, so the caller must call a notify
 * method after changing it.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appnextstudio.trainlivelocation.R;

import com.alorma.timeline.TimelineView;

import java.util.HashMap;
import java.util.List;

public class Timetable_adaptor extends RecyclerView.Adapter<Timetable_adaptor.TimeLineViewHolder> {
    /**
     * These are the map keys each row must use; a key missing from a row's map passes null to that
     * row's text view.
     */
    static final String KEY_ARRIVAL = "arrival";
    static final String KEY_DAY = "day";
    static final String KEY_DEPARTURE = "departure";
    static final String KEY_DISTANCE = "distance";
    static final String KEY_HALT = "halt";
    static final String KEY_PLATFORM = "platform";
    static final String KEY_STATION = "station";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    List<HashMap<String, String>> row;
    Activity con;
    SharedPreferences prefs;

    /**
     * Looks up the row views once per inflated item, so binding only has to set text.
     */
    public class TimeLineViewHolder extends RecyclerView.ViewHolder {
        TextView arr;
        TextView dep;
        TextView dist;
        TextView day;
        TextView halt;
        TextView platform;
        TextView station;
        TimelineView timeline;

        public TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);
            this.station = (TextView) itemView.findViewById(R.id.station);
            this.arr = (TextView) itemView.findViewById(R.id.arr);
            this.dep = (TextView) itemView.findViewById(R.id.dep);
            this.halt = (TextView) itemView.findViewById(R.id.halt);
            this.dist = (TextView) itemView.findViewById(R.id.dist);
            this.platform = (TextView) itemView.findViewById(R.id.platform);
            this.day = (TextView) itemView.findViewById(R.id.day);
            this.timeline = (TimelineView) itemView.findViewById(R.id.timeline);
        }
    }


    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show after a notify call.
     * The inflater set here is replaced in onCreateViewHolder.
     */
    public Timetable_adaptor(Activity a, List<HashMap<String, String>> row) {
        try {
            this.row = row;
            this.con = a;
            this.mLayoutInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.prefs = this.con.getSharedPreferences("appnextstudio.trainlivelocation", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating from the parent's context applies the RecyclerView's theme. Passing false for
        // attachToRoot leaves attaching the view to the RecyclerView.
        this.mContext = parent.getContext();
        this.mLayoutInflater = LayoutInflater.from(this.mContext);

        return new TimeLineViewHolder(this.mLayoutInflater.inflate(R.layout.timetable_row, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {
        holder.station.setText(row.get(position).get(KEY_STATION));
        holder.arr.setText(row.get(position).get(KEY_ARRIVAL));
        holder.dep.setText(row.get(position).get(KEY_DEPARTURE));
        holder.halt.setText(row.get(position).get(KEY_HALT));
        holder.dist.setText(row.get(position).get(KEY_DISTANCE));
        holder.platform.setText(row.get(position).get(KEY_PLATFORM));
        holder.day.setText(row.get(position).get(KEY_DAY));

        // Every row gets the same timeline type and alignment, whatever its position in the list.
        holder.timeline.setTimelineType(1);
        holder.timeline.setTimelineAlignment(0);
    }

    @Override
    public int getItemCount() {
        return row.size();
    }
}
