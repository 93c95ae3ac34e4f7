/*
 * Shows the next event screen. Each resume asks the server for the event and its weather, fills
 * the texts, starts a once-a-second countdown to the event time and syncs a reminder switch with
 * the local alarm database. The event time string kept in EVENT_DATE_TIME is shared by the
 * countdown tick and by setSwitch, which looks up whether a reminder row exists. makeNotify reads
 * the same string to add or delete that row. The switch's change listener is attached in
 * onCreateView, while the switch stays unclickable until setSwitch has run after a response.
 * onStop cancels the tick that the last response started.
 */
package com.lanrinor.mgp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment  {

    /**
     * Pattern the countdown parses the event time with: date, a literal T, time with seconds and a
     * numeric zone offset such as +0200; a string that does not match makes each tick throw and
     * skip its update.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private AdminSQLiteOpenHelper admin;
    private SQLiteDatabase bd;
    private ContentValues registro;

    RequestQueue requestQueue;
    private String TAG = MainFragment.class.getSimpleName();
    private String JsonURL = "https://www.motoservice.example/appdroid/moto-info/evento.php?token="+ MyController.getInstance().token();
    /**
     * Filled by the last response; they start empty, so they hold blank strings until the first
     * answer arrives.
     */
    private String eventTitle="", eventCountry="", eventLocation="", eventName="", eventDate="", EVENT_DATE_TIME="";
    private TextView tvTitle, tvCountry, tvLocation, tvEventName, tvDate;
    private LinearLayout linear_layout_1, linear_layout_2, weatherInfo;
    private ConstraintLayout infoMain;
    private TextView tv_days, tv_hour, tv_minute, tv_second, weatherTemp, weatherWind, weatherHumidity, weatherVisibility;
    private ImageView weatherImage;
    /**
     * Created with the fragment on the thread that builds it, so the countdown ticks run on that
     * thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * The single tick countDownStart last posted; onStop and the tick itself cancel through this
     * reference.
     */
    private Runnable runnable;
    private View rootView;


    private ProgressBar progressBar;
    private Switch switchNotify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.app_name));

        switchNotify = rootView.findViewById(R.id.switchMain);
        //Desactivamos el switch hasta comprobar si la notificacion existe en la bd
        switchNotify.setClickable(false);

        progressBar = rootView.findViewById(R.id.progressBar);
        infoMain = rootView.findViewById(R.id.infoMain);

        tvTitle = rootView.findViewById(R.id.jsonData1);
        tvCountry = rootView.findViewById(R.id.jsonData2);
        tvLocation = rootView.findViewById(R.id.jsonData3);
        tvEventName = rootView.findViewById(R.id.jsonData4);
        tvDate = rootView.findViewById(R.id.jsonData5);
        weatherInfo = rootView.findViewById(R.id.weatherInfo);
        weatherImage = rootView.findViewById(R.id.weatherImage);
        weatherTemp = rootView.findViewById(R.id.weatherTemp);
        weatherWind = rootView.findViewById(R.id.weatherWind);
        weatherHumidity = rootView.findViewById(R.id.weatherHumidity);
        weatherVisibility = rootView.findViewById(R.id.weatherVisibility);

        linear_layout_1=rootView.findViewById(R.id.linear_layout_1);
        linear_layout_2=rootView.findViewById(R.id.linear_layout_2);
        tv_days=rootView.findViewById(R.id.tv_days);
        tv_hour=rootView.findViewById(R.id.tv_hour);
        tv_minute=rootView.findViewById(R.id.tv_minute);
        tv_second=rootView.findViewById(R.id.tv_second);


        AlarmBootReceiver servicio = new AlarmBootReceiver();
        servicio.servicio(getActivity().getApplicationContext());

        // The listener is in place from the start; until setSwitch makes the switch clickable,
        // only code can toggle it.
        notifyEvent();


        return rootView;
    }

    private void setSwitch() {

        // makeNotify derives the same date and time keys from EVENT_DATE_TIME, with unpadded month
        // and day, so a row written there is found here only while both use identical patterns.
        String fecha = MyController.getInstance().dateFormat(EVENT_DATE_TIME, "yyyy-M-d");
        String hora = MyController.getInstance().dateFormat(EVENT_DATE_TIME, "HH:mm");

        // A fresh helper and writable database are opened on each call; the database is closed
        // below, after the cursor.
        admin = new AdminSQLiteOpenHelper(getActivity(), Vars.bd, null, Vars.version);
        bd = admin.getWritableDatabase();

        Cursor fila = bd.rawQuery(
                "SELECT * FROM alarma WHERE fecha=? AND hora=?",
                new String[]{String.valueOf(fecha), String.valueOf(hora)});

        // Any matching row counts: a first row checks the switch, no row clears it.
        if (fila.moveToFirst()) {
            switchNotify.setChecked(true);
        } else {
            switchNotify.setChecked(false);
        }

        fila.close();
        bd.close();
        // The listener set in notifyEvent is already attached, so the setChecked above also runs
        // makeNotify; when checked, the table ignores that insert, as a row at this date and time
        // is already stored.
        switchNotify.setClickable(true);
    }


    private void notifyEvent() {
        switchNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the switch rather than isChecked, which holds the same state; checked
                // stores the reminder and tints the switch and event name with the accent colour,
                // unchecked deletes it and greys both.
                if (switchNotify.isChecked()) {
                    makeNotify(true);
                    switchNotify.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvEventName.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    makeNotify(false);
                    switchNotify.setTextColor(Color.GRAY);
                    tvEventName.setTextColor(Color.GRAY);
                }
            }
        });
    }


    /**
     * checked true inserts a reminder row with the event title and name, unless one is stored at
     * that date and time; false deletes every row with the same date and time.
     */
    private void makeNotify(boolean checked) {

        String fecha = MyController.getInstance().dateFormat(EVENT_DATE_TIME, "yyyy-M-d");
        String hora = MyController.getInstance().dateFormat(EVENT_DATE_TIME, "HH:mm");

        // These locals shadow the admin and bd fields, so the references setSwitch stored are left
        // as they were.
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getActivity(), Vars.bd, null, Vars.version);
        SQLiteDatabase bd = admin.getWritableDatabase();

        if (checked) {

            registro = new ContentValues();

            registro.put("encabezado", eventTitle);
            registro.put("mensaje", eventName);
            registro.put("fecha", fecha);
            registro.put("hora", hora);

            // An ignored repeat adds no row.
            bd.insert(Vars.table, null, registro);
        } else {
            // Deletes by date and time only, so every reminder stored for that moment goes,
            // whatever its title.
            bd.delete(Vars.table, "fecha=? and hora=?", new String[]{fecha,hora});
        }


        bd.close();
    }




    private void volleyJson() {
        // Called from every onResume, so each return to the screen fetches the event again.
        requestQueue = MyController.getInstance().getRequestQueue();

        JsonObjectRequest obreq = new JsonObjectRequest(Request.Method.GET,
                JsonURL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An answer that lands after the user has left the screen has no activity to
                // fill in or to store a reminder through.
                if (!isAdded()) return;
                try {

                        // All event and weather fields sit inside the Season object; a missing key
                        // throws and skips the rest of the parsing, including the countdown
                        // restart and the switch sync.
                        JSONObject obj = response.getJSONObject("Season");

                    // The weather icon value picks a drawable by name, so an icon of x resolves to
                    // w_x.
                    String typeImage="w_"+obj.getString("weatherIcon");

                        weatherImage.setImageResource(getResources().getIdentifier(typeImage,"drawable",getActivity().getPackageName()));
                        weatherTemp.setText(obj.getString("temperature")+"\u00ba");
                        weatherWind.setText(obj.getString("windSpeed")+" km/h");
                        weatherHumidity.setText(obj.getString("humidity")+" %");
                        weatherVisibility.setText(obj.getString("visibility")+" km");

                        String title = obj.getString("Title");
                        String event = obj.getString("Evento");
                        String country = obj.getString("Country");
                        String location = obj.getString("Location");
                        String fecha = obj.getString("Fecha");

                        // Stored before countDownStart and setSwitch run, as both read this field
                        // rather than the local.
                        EVENT_DATE_TIME = obj.getString("Fecha");

                        // Each response builds a new runnable and posts it; countDownStart first
                        // removes the one before, so onStop can stop the one that runs.
                        countDownStart();

                        // Only the first matching prefix is handled, and replace inserts a space
                        // after every occurrence of it, so MotoGPRace becomes MotoGP Race.
                        if(event.startsWith("MotoGP")){
                            event=event.replace("MotoGP","MotoGP ");
                        }else if(event.startsWith("Moto2")){
                            event=event.replace("Moto2","Moto2 ");
                        }else if (event.startsWith("Moto3")){
                            event=event.replace("Moto3","Moto3 ");
                        }


                        eventTitle = title;
                        eventCountry = country;
                        eventLocation = location;
                        eventName = event;
                        // eventDate is only for display; the reminder keys are derived separately
                        // from EVENT_DATE_TIME.
                        eventDate = MyController.getInstance().dateFormat(fecha, "dd MMMM yyyy HH:mm");

                        tvTitle.setText(eventTitle);
                        tvCountry.setText(eventCountry);
                        tvLocation.setText(eventLocation);
                        tvEventName.setText(eventName);
                        tvDate.setText(eventDate);

                        if (EVENT_DATE_TIME != null)
                            setSwitch();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the catch as well, so the info and weather blocks appear even when
                // parsing stopped early.
                progressBar.setVisibility(View.INVISIBLE);
                infoMain.setVisibility(View.VISIBLE);
                weatherInfo.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a log line is written; the spinner and the hidden blocks stay as they were.
                Log.e("Volley", "Error");
            }
        });
        requestQueue.add(obreq);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the runnable that countDownStart keeps; it removed any earlier one.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume switches back to the countdown layout; if the event has passed, the first
        // tick after the new response switches to linear_layout_1 again.
        linear_layout_1.setVisibility(View.GONE);
        linear_layout_2.setVisibility(View.VISIBLE);
        switchNotify.setVisibility(View.VISIBLE);
        volleyJson();
    }

    private void countDownStart() {
        // Cancels the previous tick so the handler runs one chain of once-a-second updates at a
        // time.
        handler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    // Rescheduling a second ahead first means the tick repeats once a second,
                    // and keeps repeating even if the parse below throws.
                    handler.postDelayed(this, 1000);
                    // A new formatter each tick, built for the default locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                    Date event_date = dateFormat.parse(EVENT_DATE_TIME);
                    Date current_date = new Date();
                    // Equal times still count as before the event and show all zeros; the next
                    // tick finds the event passed.
                    if (!current_date.after(event_date)) {
                        long diff = event_date.getTime() - current_date.getTime();
                        // diff is in whole milliseconds; for 93,784,000 ms Days is 1, Hours 26 %
                        // 24 = 2, Minutes 1563 % 60 = 3 and Seconds 93,784 % 60 = 4, shown as 01
                        // 02 03 04.
                        long Days = diff / (24 * 60 * 60 * 1000);
                        long Hours = diff / (60 * 60 * 1000) % 24;
                        long Minutes = diff / (60 * 1000) % 60;
                        long Seconds = diff / 1000 % 60;

                        // %02d pads to two digits but does not cut, so 120 days shows as 120.
                        tv_days.setText(String.format("%02d", Days));
                        tv_days.setTextColor(Color.WHITE);
                        tv_hour.setText(String.format("%02d", Hours));
                        tv_hour.setTextColor(Color.WHITE);
                        tv_minute.setText(String.format("%02d", Minutes));
                        tv_minute.setTextColor(Color.WHITE);
                        tv_second.setText(String.format("%02d", Seconds));
                        tv_second.setTextColor(Color.WHITE);
                    } else {
                        //stopping Handler if the target date is reached

                        linear_layout_1.setVisibility(View.VISIBLE);
                        linear_layout_2.setVisibility(View.GONE);
                        switchNotify.setVisibility(View.GONE);
                        // This tick has already posted its successor, so removing the runnable
                        // here cancels that pending post and ends the chain.
                        handler.removeCallbacks(runnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A delay of 0 runs the first tick on the next looper pass, so the texts update without
        // waiting a second.
        handler.postDelayed(runnable, 0);
    }


}
