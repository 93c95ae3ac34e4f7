/*
 * Feeds a ListView one standings row per RiderStandingData: getView inflates the row layout only
 * when no recycled view is passed in, then writes the row's position, name and points into its
 * three TextViews. The list is held by reference, so later changes to it reach getCount and
 * getView.
 */
package com.lanrinor.mgp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter for standings rows, one RiderStandingData per row, with row views recycled through
 * convertView.
 */
public class RiderStandingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<RiderStandingData> DataList;
    private Activity activity;

    public RiderStandingAdapter(Activity activity, List<RiderStandingData> dataitem){
        this.activity = activity;
        this.DataList = dataitem;
    }

    @Override
    public int getCount(){
        return DataList.size();
    }

    @Override
    public Object getItem(int location){
        return DataList.get(location);
    }

    @Override
    public long getItemId(int position){
        // The position serves as the id, so ids do not stay with a row if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the activity on first use and kept.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A recycled row already has the layout; only the texts below change, so all three must be
        // set on every call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.fragment_rider_standing_list, null);

        TextView pos = convertView.findViewById(R.id.position);
        TextView name = convertView.findViewById(R.id.name);
        TextView points = convertView.findViewById(R.id.points);

        RiderStandingData m = DataList.get(position);
        pos.setText(m.getPosition());
        name.setText(m.getName());
        points.setText(m.getPoints());

        return convertView;
    }
}
