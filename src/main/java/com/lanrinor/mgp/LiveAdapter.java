/*
 * Adapts a list of LiveData entries to list rows, one per entry in list order, reusing recycled
 * row views and creating the inflater lazily from the activity. Each row shows position, rider,
 * number, last lap time, team, lap count, gaps and a pit mark, with rules that blank out values
 * meant to be hidden.
 */
package com.lanrinor.mgp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class LiveAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<LiveData> DataList;
    private Activity activity;

    public LiveAdapter(Activity activity, List<LiveData> dataitem){
        this.activity = activity;
        // The list is held by reference, not copied; later changes to it show once the owner
        // notifies the adapter.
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
        return position;
    }

    /**
     * Expects every string field used here to be non-null. The lap text appears only when numLap
     * is not "0", yet the number shown comes from lastLap.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.fragment_live_list, null);

        // Views are looked up on every call because no holder is kept with the row.
        TextView pos = convertView.findViewById(R.id.position);
        TextView name = convertView.findViewById(R.id.name);
        TextView number = convertView.findViewById(R.id.number);
        TextView lapTime = convertView.findViewById(R.id.lastLapTime);
        TextView teamName = convertView.findViewById(R.id.teamName);
        TextView numLap = convertView.findViewById(R.id.numLap);
        TextView gapPrev = convertView.findViewById(R.id.gapPrev);
        TextView gapFirst = convertView.findViewById(R.id.gapFirst);
        TextView onPit = convertView.findViewById(R.id.onPit);



        // getting rider data for the row
        LiveData m = DataList.get(position);

        // Position and name
        if (m.getPosition().equals("-1")){
            // A position of "-1" is shown as "0. "; any other value gets a dot, e.g. "3" gives "3.
            // ".
            pos.setText("0. ");
        } else {
            pos.setText(m.getPosition() + ". ");
        }
        name.setText(m.getRiderName());

        // Number
        number.setText(" ("+m.getNumber()+")");

        // Last Lap time
        lapTime.setText(String.valueOf(m.getLapTime()));


        // Team
        teamName.setText(m.getTeamName());

        // Lap num
        if (!m.getNumLap().equals("0"))
            numLap.setText(convertView.getResources().getString(R.string.txt_lap)+": "+m.getLastLap());
        else
            numLap.setText("");

        // Gap to Prev Rider
        if (!m.getGapPrev().contains("0.000") && !m.getGapPrev().isEmpty()){
            // A gap is shown only when non-empty and not containing "0.000"; e.g. "1.234" becomes
            // "+1.234".
            gapPrev.setText("+"+m.getGapPrev());
        }
        else {
            // Text is cleared explicitly because a recycled row still holds the previous rider's
            // values.
            gapPrev.setText("");
        }

        // Gap to first rider
        if (!m.getGapFirst().contains("0.000") && !m.getGapFirst().isEmpty())
            gapFirst.setText("(+"+m.getGapFirst()+")");
        else
            gapFirst.setText("");

        // On Pits
        if (m.getOnPit().contains("P"))
            onPit.setText("("+convertView.getResources().getString(R.string.txt_onPit)+")");
        else
            onPit.setText("");

        return convertView;
    }
}
