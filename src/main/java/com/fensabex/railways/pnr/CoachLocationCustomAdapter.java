/*
 * Adapts a list of coach names for a list view, showing each name with its position. An empty list
 * is shown as one placeholder row. Rows are inflated once and reused through a ViewHolder kept in
 * the view's tag.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import appnextstudio.trainlivelocation.R;

import java.util.ArrayList;

public class CoachLocationCustomAdapter extends BaseAdapter {

    public static class ViewHolder {

        public TextView coach_list_position;
        public TextView coach_list_name;
    }
    private Context activity;
    ArrayList<String> items = new ArrayList<String>();
    /**
     * Static, so all instances share it. getView fetches it again before each inflate, so it
     * always comes from the latest context.
     */
    private static LayoutInflater inflater = null;
    public CoachLocationCustomAdapter(Context context, ArrayList<String> items) {
        activity = context;
        this.items=items;

    }

    public int getCount() {
        // Reports one row for an empty list so that getView shows the placeholder row.
        if(items.size() <= 0)
            return 1;
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // convertView is null only for new rows; recycled rows already carry their holder in the
        // tag.
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.coach_location_list, null);
            holder = new ViewHolder();
            holder.coach_list_position=convertView.findViewById(R.id.coach_list_position);
            holder.coach_list_name = convertView.findViewById(R.id.coach_list_name);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(items.size()<= 0) {

            holder.coach_list_position.setText("0");
            holder.coach_list_name.setText(activity.getResources().getString(R.string.text_no_data));
        } else {
            // Positions start at 0, so the first coach is labelled 0, the same as the placeholder
            // row.
            holder.coach_list_position.setText(String.valueOf(position));
            holder.coach_list_name.setText(String.valueOf(items.get(position)));
        }
        return convertView;
    }
}
