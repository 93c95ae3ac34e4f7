/*
 * Binds a list of CalendarData entries to the rows of a list view. Each row shows a drawable
 * looked up from the entry's image name, its title and country, a date summary, its number or a
 * test label, and a status icon. The MotoGP race time is used as the entry's date, or the FP1 time
 * when no race time is set. Once that date has passed, the card is shaded and gets a check icon;
 * until then the icon separates test entries from upcoming races.
 */
package com.lanrinor.mgp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference from the constructor; getCount, getItem and getView all read this list
     * directly.
     */
    private List<CalendarData> DataList;

    public CalendarAdapter(Activity activity, List<CalendarData> dataitem) {
        this.activity = activity;
        this.DataList = dataitem;
    }

    @Override
    public int getCount() {
        return DataList.size();
    }

    @Override
    public Object getItem(int location) {
        return DataList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getSystemService runs only on the first getView call; later rows reuse the cached
        // inflater.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row still holds its previous entry's content, so each view below is set again
        // for every position.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.fragment_calendar_list, null);

        ImageView thumbNail = convertView.findViewById(R.id.thumbnail);
        TextView title = convertView.findViewById(R.id.title);
        TextView location = convertView.findViewById(R.id.location);
        TextView race = convertView.findViewById(R.id.race);
        TextView id = convertView.findViewById(R.id.id);

        // getting data for the row
        CalendarData m = DataList.get(position);

        // Resolves the drawable named "c_" plus the image field at runtime; a name with no
        // matching drawable yields 0.
        int i = convertView.getResources().getIdentifier("c_"+m.getImage(),"drawable", convertView.getContext().getPackageName());
        thumbNail.setImageResource(i);
        title.setText(m.getTitle());
        location.setText(String.valueOf(m.getCountry()));

        // With a race time, shows the first two characters of FP1, then the race string minus its
        // last five characters; a 16-character race value keeps its first 11. Without one, only
        // FP1 is shown, trimmed the same way.
        if(m.getMotoGPRace() != null) {
            race.setText(m.getMotoGPFP1().substring(0,2) + " - " + m.getMotoGPRace().substring(0, m.getMotoGPRace().length() - 5));
        } else {
            race.setText(m.getMotoGPFP1().substring(0, m.getMotoGPFP1().length() - 5));
        }

        // Ids above zero are shown as a number in the position colour; zero or below shows TEST in
        // grey.
        if(m.getId() > 0){
            id.setText(String.valueOf(m.getId()));
            id.setTextColor(convertView.getResources().getColor(R.color.colorCalendarPosition));
        }else{
            id.setText("TEST");
            id.setTextColor(convertView.getResources().getColor(R.color.colorGrey));
        }
        ImageView icon = convertView.findViewById(R.id.send_icon);
        CardView cardView = convertView.findViewById(R.id.card_view);
        // Rows are recycled, so every row, test rows included, resets a view that got the ended
        // colour to white.
        cardView.setBackgroundColor(Color.WHITE);

        String motoGPFP1 = m.getMotoGPFP1();

        String motoGPRace = m.getMotoGPRace();
        //Si el dato es null o no hay datos, volvemos a cargar los datos de la FP1
        String EVENT_DATE_TIME = (motoGPRace != null && !motoGPRace.isEmpty()) ? motoGPRace : motoGPFP1;

        SimpleDateFormat dateFormat = new SimpleDateFormat(CalendarDetailActivity.DATE_FORMAT);
        Date event_date = null;
        try {
            event_date = dateFormat.parse(EVENT_DATE_TIME);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date current_date = new Date();

        // Not after means the event time is now or still ahead. Entries without a race time then
        // get the test icon, and the rest get the next icon.
        if(!current_date.after(event_date)){

            if(m.getMotoGPRace()==null){
                icon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_test));
            }else{
                icon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_next));
            }
        }else{
            // Past events get the ended card colour and a check icon; the white reset above undoes
            // this colour when the view is reused.
            cardView.setBackgroundColor(convertView.getResources().getColor(R.color.colorEventEnded));
            icon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_check));
        }
        return convertView;
    }


}
