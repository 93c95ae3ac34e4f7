/*
 * Fills the schedule tab from the event JSON string given as argument "gpinfo": header image,
 * title and location, then one switch per category and session. A session with a time gets a
 * switch labelled with it in "dd/MM/yyyy HH:mm" form; sessions without one have their switch
 * hidden, and a whole Moto2 or Moto3 block is hidden when its first practice is empty. A switch is
 * checked when the local alarm table holds a row for that date and time, and toggling it inserts
 * or deletes rows. The label is later split to recover session and time, so its format and
 * makeNotify's parsing go together.
 */
package com.lanrinor.mgp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GpScheduleFragment extends Fragment {

    /**
     * Pattern of the times in the JSON: date and time with a numeric zone offset such as +0200.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Pattern shown on the switch labels and read back by setSwitch and makeNotify.
     */
    private static String DATE_FORMAT_CALENDAR = "dd/MM/yyyy HH:mm";
    // Log tag
    private String TAG = GpScheduleFragment.class.getSimpleName();
    private BottomNavigationView bottomNavigationView;
    private View rootView;
    /**
     * Set by setSwitch on each call; makeNotify uses its own locals with the same names.
     */
    private AdminSQLiteOpenHelper admin;
    private SQLiteDatabase bd;
    private ContentValues registro;
    RequestQueue requestQueue;
    /**
     * Event title from showSchedule; makeNotify stores it as the heading of each alarm row.
     */
    private String title;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gp_schedule,
                container, false);

        // Setting title in action bar
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.menu_gp));

        AlarmBootReceiver servicio = new AlarmBootReceiver();
        servicio.servicio(getActivity().getApplicationContext());

        // Without a "gpinfo" value nothing is filled and the progress bar stays visible.
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            String gpinfo = bundle.getString("gpinfo");
            if(gpinfo != null) {
                showSchedule(gpinfo);
            }
        }
        return rootView;
    }

    private void showSchedule(String value){
        try {
            // A JSONException stops the sequence; switches not yet reached keep their layout text
            // and visibility, while the progress bar is still hidden below.
            JSONObject obj = new JSONObject(value);

                // Gp Image
                String image = obj.getString("Image");
                image = image.toLowerCase();

                //Gp Title
                title = obj.getString("Title");

                //Location
                String location = obj.getString("Location");


                // Getting the image
                ImageView thumbNail = rootView.findViewById(R.id.gearImage);
                int imageId = getResources().getIdentifier("c_" + image + "_f", "drawable", getActivity().getPackageName());
                if (imageId != 0) {
                    thumbNail.setImageResource(imageId);
                }

                // Setting Title
                TextView gpTitle = rootView.findViewById(R.id.gpTitle);
                gpTitle.setText(title);

                // Setting location
                TextView gpLocation = rootView.findViewById(R.id.gpLocation);
                gpLocation.setText(location);

                // Each key is category followed by session, e.g. "MotoGP" and "FP1" read
                // "MotoGPFP1"; the second argument is the name of the switch's view id.
                configureSwitch(obj,"switchMotoGPFP1", "FP1", "MotoGP");
                configureSwitch(obj, "switchMotoGPFP2", "FP2", "MotoGP");
                configureSwitch(obj, "switchMotoGPFP3", "FP3", "MotoGP");
                configureSwitch(obj, "switchMotoGPFP4", "FP4", "MotoGP");
                configureSwitch(obj, "switchMotoGPQ1", "Q1", "MotoGP");
                configureSwitch(obj, "switchMotoGPQ2", "Q2", "MotoGP");
                configureSwitch(obj, "switchMotoGPWUP", "WUP", "MotoGP");
                configureSwitch(obj, "switchMotoGPRace", "Race", "MotoGP");

                configureSwitch(obj, "switchMoto2FP1", "FP1", "Moto2");
                configureSwitch(obj, "switchMoto2FP2", "FP2", "Moto2");
                configureSwitch(obj, "switchMoto2FP3", "FP3", "Moto2");
                configureSwitch(obj, "switchMoto2QP", "QP", "Moto2");
                configureSwitch(obj, "switchMoto2WUP", "WUP", "Moto2");
                configureSwitch(obj, "switchMoto2Race", "Race", "Moto2");

                configureSwitch(obj, "switchMoto3FP1", "FP1", "Moto3");
                configureSwitch(obj, "switchMoto3FP2", "FP2", "Moto3");
                configureSwitch(obj, "switchMoto3FP3", "FP3", "Moto3");
                configureSwitch(obj, "switchMoto3QP", "QP", "Moto3");
                configureSwitch(obj, "switchMoto3WUP", "WUP", "Moto3");
                configureSwitch(obj, "switchMoto3Race", "Race", "Moto3");

            // Runs after the switches, hiding a whole category block on top of its individually
            // hidden switches.
            notToShow(obj);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        View progressBarGp = getActivity().findViewById(R.id.progressBarGp);
        progressBarGp.setVisibility(View.GONE);

    }

    private void configureSwitch(JSONObject obj, String switchID, String session, String category) throws JSONException {
        // A missing key or an empty string hides this switch; any other value is treated as a
        // session time.
        if(obj.has(category + session) && !obj.getString(category + session).isEmpty()) {
            String date = null;
            try {
                date = dateFormat(obj.getString(category + session));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // When the conversion yields null the switch is neither labelled nor hidden, so it
            // keeps its layout state.
            if (date != null) {

                CompoundButton.OnCheckedChangeListener listener;
                listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonCompound, boolean isChecked) {
                        // buttonCompound is the switch itself; the id lookup returns that same
                        // view.
                        Switch switchNotify = rootView.findViewById(buttonCompound.getId());
                        String infoCategory = switchNotify.getText().toString();
                        // Splitting on ": " puts the session name before and the time text after;
                        // the time's own colon has no space after it, so it is not a split point.
                        String[] config_info = infoCategory.split(": ");
                        if (isChecked) {
                            // Arguments go in the order insert, date, session, category, so
                            // config_info[1] is the time and the category comes from the enclosing
                            // call, not the label.
                            makeNotify(true, config_info[1], config_info[0], category);
                            // Accent colour marks a session with an alarm, grey one without.
                            switchNotify.setTextColor(getResources().getColor(R.color.colorAccent));
                        } else {
                            // Remove notification
                            makeNotify(false, config_info[1], config_info[0], category);
                            switchNotify.setTextColor(Color.GRAY);
                        }
                    }
                };

                // The id is resolved by name at run time, so the names passed in must match ids in
                // the layout.
                int resId = getResources().getIdentifier(switchID, "id", getContext().getPackageName());
                Switch switchSession = rootView.findViewById(resId);
                switchSession.setText(Html.fromHtml("<b>" + session + ":</b> \t" + date));
                // The listener is set before setSwitch, so restoring the stored state through
                // setChecked also fires it. Checked then inserts again, which the table ignores for
                // a stored date and time, and unchecked deletes by date and time.
                switchSession.setOnCheckedChangeListener(listener);
                setSwitch(switchSession, date);
            }
        } else {
            int resId = getResources().getIdentifier(switchID, "id", getContext().getPackageName());
            Switch switchNotify = rootView.findViewById(resId);
            switchNotify.setVisibility(View.GONE);
        }
    }

    /**
     * Only an empty first-practice value hides the block; if the key is absent the block stays and
     * its switches were hidden one by one in configureSwitch.
     */
    private void notToShow(JSONObject obj) throws JSONException {
        if(obj.has("Moto2FP1") && obj.getString("Moto2FP1").isEmpty()){
            //It means that api doesn't send info neither schedule for Moto2
            LinearLayout llMoto2 = rootView.findViewById(R.id.llMoto2);
            llMoto2.setVisibility(View.GONE);
        }
        if(obj.has("Moto3FP1") && obj.getString("Moto3FP1").isEmpty()){
            //It means that api doesn't send info neither schedule for Moto3
            LinearLayout llMoto3 = rootView.findViewById(R.id.llMoto3);
            llMoto3.setVisibility(View.GONE);
        }

    }

    private String dateFormat(String date){
        // Converting date
        if(date!=null) {
            // The second argument is the target pattern and the third the source, as in every
            // dateFormat call here, so this turns the JSON time into the label form.
            date = MyController.getInstance().dateFormat(date, DATE_FORMAT_CALENDAR, DATE_FORMAT);
        }

        return date;
    }

    private void setSwitch(Switch switchNotify, String date){

        if(date != null){

            // Split the date to analyze and compare
            String fecha = MyController.getInstance().dateFormat(date, "yyyy-M-d", DATE_FORMAT_CALENDAR);
            String hora = MyController.getInstance().dateFormat(date, "HH:mm", DATE_FORMAT_CALENDAR);

            admin = new AdminSQLiteOpenHelper(getActivity(), Vars.bd, null, Vars.version);
            bd = admin.getWritableDatabase();

            Cursor fila;
            // Check whether an alarm already exists for this date and time to set the switch state
            fila=bd.rawQuery("SELECT * FROM alarma WHERE fecha=? AND hora=?", new String[] {String.valueOf(fecha), String.valueOf(hora)});
            // The match uses only date and time, so any row at that moment checks the switch
            // whatever its category or session.
            if(fila.moveToFirst()){
                switchNotify.setChecked(true);
            }
            else{
                switchNotify.setChecked(false);
            }

        // Cerramos la base de datos
        fila.close();
        bd.close();

            // Check if the date of schedule is over
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_CALENDAR);

            try {
                Date firstDate = sdf.parse(date);
                Date secondDate = new Date();

                // Comparing dates
                if(firstDate.before(secondDate)) {
                    // Date is over
                    switchNotify.setClickable(false);
                    // Unchecking a past session fires the listener, which deletes the rows at that
                    // date and time; the switch can no longer be toggled by a tap.
                    switchNotify.setChecked(false);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            switchNotify.setVisibility(View.GONE);
        }
    }

    /**
     * insert true adds one alarm row unless one is stored at that date and time; false deletes
     * every row with the same date and time.
     */
    private void makeNotify(boolean insert, String date, String session, String category){

        // Turns the label's time back into the storage keys; e.g. a label time of 14:00 gives hora
        // "14:00" and fecha in unpadded year-month-day form.
        String fecha = MyController.getInstance().dateFormat(date, "yyyy-M-d", DATE_FORMAT_CALENDAR);
        String hora = MyController.getInstance().dateFormat(date, "HH:mm", DATE_FORMAT_CALENDAR);

        // A separate helper and database are opened and closed on each toggle; these locals hide
        // the fields of the same names.
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getContext(),Vars.bd,null,Vars.version);
        SQLiteDatabase bd = admin.getWritableDatabase();

        if(insert){
            // Insert to the table
            registro = new ContentValues();
            // title is set by showSchedule before any switch exists, so it holds the current event's
            // title.
            registro.put("encabezado", title);
            // The message is category and session joined by a space, e.g. "Moto2 QP".
            registro.put("mensaje", category + " "+ session);
            registro.put("fecha", fecha);
            registro.put("hora", hora);

            bd.insert(Vars.table, null, registro);
        } else {
            // Delete from the table
            bd.delete(Vars.table, "fecha=? and hora=?", new String[] {fecha, hora});
        }
        bd.close();
    }
}
