/*
 * Shows one race weekend passed in as a serialized CalendarData. It sets the header image and
 * title, labels one switch per session, hides sessions and whole class sections that have no time,
 * and counts down to the MotoGP race, or to MotoGP FP1 when no race time is given. Each switch
 * reads rows of the local alarm table through setSwitch when the screen loads, and edits them
 * through makeNotify when toggled; rows are keyed by the session's date and hour. A Handler-driven
 * Runnable updates the countdown once a second and stops itself once the event time has passed.
 * onStop pauses it and onRestart resumes it.
 */
package com.lanrinor.mgp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarDetailActivity extends AppCompatActivity {

    /**
     * Pattern of the session strings as they arrive in the intent extra; the countdown parses
     * EVENT_DATE_TIME with it.
     */
    public static String DATE_FORMAT = "dd MMMM yyyy HH:mm";
    /**
     * Pattern the switch labels carry once dateFormat below has run; setSwitch and makeNotify read
     * the label dates with it before deriving the alarm row's date and hour.
     */
    private static String DATE_FORMAT_CALENDAR = "dd/MM/yyyy HH:mm";
    /**
     * Filled by setDetail: TITLEBAR with the location for the toolbar, EVENT_DATE_TIME with the
     * countdown target, and title with the race title, which is stored as each alarm's heading.
     */
    private String TITLEBAR = "", EVENT_DATE_TIME = "", title;
    private TextView tv_days, tv_hour, tv_minute, tv_second;
    /**
     * Created while the activity is constructed on the main thread, so the countdown Runnable runs
     * there and may update views.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private LinearLayout linear_layout_1, linear_layout_2;
    private AdView mAdView;
    private AdminSQLiteOpenHelper admin;
    private SQLiteDatabase bd;
    private ContentValues registro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setDetail must come first, because countDownStart parses EVENT_DATE_TIME and the toolbar
        // title below uses TITLEBAR, and both are set inside it.
        setDetail();
        countDownStart();

        getSupportActionBar().setTitle(TITLEBAR);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.calendar_toolbar_layout);
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbar.setExpandedTitleColor(Color.WHITE);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loads a banner into adView, using the AdMob app id from the string resources.
        MobileAds.initialize(this,  getString(R.string.admob_app_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setDetail(){
        // The key must match the one CalendarFragment uses when it starts this activity; without
        // that extra, calendario is null and the getters below throw.
        CalendarData calendario = (CalendarData) getIntent().getSerializableExtra("calendario");
        int id = calendario.getId();
        String image = calendario.getImage();
        String location = calendario.getLocation();
        title = calendario.getTitle();
        String country = calendario.getCountry();
        String circuitConstructed = calendario.getCircuitConstructed();
        String circuitLength = calendario.getCircuitLength();
        String circuitWidth = calendario.getCircuitWidth();
        int circuitRightCurves = calendario.getCircuitRightCurves();
        int circuitLeftCurves = calendario.getCircuitLeftCurves();
        String MotoGPFP1 = calendario.getMotoGPFP1();
        String objMotoGP =  calendario.getMotoGPRace();
        // A weekend with no MotoGP race time counts down to MotoGP FP1 instead.
        if(objMotoGP == null || objMotoGP.isEmpty()){
            objMotoGP = MotoGPFP1;
        }
        // Taken here, before MotoGPFP1 is reformatted below, so the countdown gets the string in
        // DATE_FORMAT, the pattern it parses with.
        EVENT_DATE_TIME = objMotoGP;
        // Each session string is reformatted for the switch labels; a null session stays null,
        // which later hides its switch.
        String Moto3FP1 = dateFormat(calendario.getMoto3FP1());
        String Moto2FP1 = dateFormat(calendario.getMoto2FP1());
        MotoGPFP1 = dateFormat(calendario.getMotoGPFP1());
        String Moto3FP2 = dateFormat(calendario.getMoto3FP2());
        String Moto2FP2 = dateFormat(calendario.getMoto2FP2());
        String MotoGPFP2 = dateFormat(calendario.getMotoGPFP2());
        String Moto3FP3 = dateFormat(calendario.getMoto3FP3());
        String Moto2FP3 = dateFormat(calendario.getMoto2FP3());
        String MotoGPFP3 = dateFormat(calendario.getMotoGPFP3());
        String Moto3QP = dateFormat(calendario.getMoto3QP());
        String Moto2QP = dateFormat(calendario.getMoto2QP());
        String MotoGPFP4 = dateFormat(calendario.getMotoGPFP4());
        String MotoGPQ1 = dateFormat(calendario.getMotoGPQ1());
        String MotoGPQ2 = dateFormat(calendario.getMotoGPQ2());
        String Moto3WUP = dateFormat(calendario.getMoto3WUP());
        String Moto2WUP = dateFormat(calendario.getMoto2WUP());
        String MotoGPWUP = dateFormat(calendario.getMotoGPWUP());
        String Moto3Race = dateFormat(calendario.getMoto3Race());
        String Moto2Race = dateFormat(calendario.getMoto2Race());
        String MotoGPRace = dateFormat(calendario.getMotoGPRace());

        TITLEBAR = location;

        ImageView thumbNail = findViewById(R.id.thumbnail);
        // The drawable name is built as c_ plus image plus _f, and CalendarFragment lowercases
        // image because resource names must be lowercase. getIdentifier returns 0 when no such
        // drawable exists, which leaves the layout's default image.
        int resID = getResources().getIdentifier("c_"+image+"_f","drawable", getPackageName());
        if(resID != 0)
            thumbNail.setImageResource(resID);


        // Each id named here must exist in the layout with exactly this spelling, since
        // configureSwitch looks it up by name.
        configureSwitch(MotoGPFP1, "switchMotoGPFP1", "FP1","MotoGP");
        configureSwitch(MotoGPFP2, "switchMotoGPFP2", "FP2","MotoGP");
        configureSwitch(MotoGPFP3, "switchMotoGPFP3", "FP3","MotoGP");
        configureSwitch(MotoGPFP4, "switchMotoGPFP4", "FP4","MotoGP");
        configureSwitch(MotoGPQ1, "switchMotoGPQ1", "Q1","MotoGP");
        configureSwitch(MotoGPQ2, "switchMotoGPQ2", "Q2","MotoGP");
        configureSwitch(MotoGPWUP, "switchMotoGPWUP", "WUP","MotoGP");
        configureSwitch(MotoGPRace, "switchMotoGPRace", "Race","MotoGP");
        configureSwitch(Moto2FP1, "switchMoto2FP1", "FP1","Moto2");
        configureSwitch(Moto2FP2, "switchMoto2FP2", "FP2","Moto2");
        configureSwitch(Moto2FP3, "switchMoto2FP3", "FP3","Moto2");
        configureSwitch(Moto2QP, "switchMoto2QP", "QP","Moto2");
        configureSwitch(Moto2WUP, "switchMoto2WUP", "WUP","Moto2");
        configureSwitch(Moto2Race, "switchMoto2Race", "Race","Moto2");
        configureSwitch(Moto3FP1, "switchMoto3FP1", "FP1","Moto3");
        configureSwitch(Moto3FP2, "switchMoto3FP2", "FP2","Moto3");
        configureSwitch(Moto3FP3, "switchMoto3FP3", "FP3","Moto3");
        configureSwitch(Moto3QP, "switchMoto3QP", "QP","Moto3");
        configureSwitch(Moto3WUP, "switchMoto3WUP", "WUP","Moto3");
        configureSwitch(Moto3Race, "switchMoto3Race", "Race","Moto3");

        //Ocultar si no hay data
        notToShow(Moto2FP1, Moto3FP1);
    }

    /**
     * Wires one session switch. It labels the switch with the bold session name, a colon and the
     * date, attaches the toggle listener, then lets setSwitch restore its state. The listener is
     * attached before setSwitch runs, so the setChecked calls there fire it whenever they change
     * the state.
     */
    private void configureSwitch(String parentData, final String switchID, final String category, final String series){
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Switch switchNotify = findViewById(button.getId());
                String newValue = switchNotify.getText().toString();
                // Relies on the label built below: the part before ": " is the session name
                // and the part after is its date.
                String values[] =  newValue.split(": ");

                // Checking stores an alarm row for the label's date and hour, with the series and
                // session as its message; unchecking deletes the rows at that date and hour. For
                // example, a label FP1: <date> splits into FP1 and <date>, which gives the message
                // MotoGP FP1.
                if (isChecked) {
                    makeNotify(true, values[1], values[0], series);
                    switchNotify.setTextColor(getResources().getColor(R.color.colorAccent));
                }else{
                    makeNotify(false, values[1], values[0], series);
                    switchNotify.setTextColor(Color.GRAY);
                }
            }

        };
        // getIdentifier returns 0 for an unknown name, and findViewById then finds no switch.
        int resID = getResources().getIdentifier(switchID, "id", getPackageName());
        Switch interruptor = findViewById(resID);
        interruptor.setText(Html.fromHtml("<b>" + category+":</b> \t" + parentData));
        interruptor.setOnCheckedChangeListener(listener);
        setSwitch(interruptor, parentData);
    }

    /**
     * Hides the whole Moto2 or Moto3 section when that class has no FP1 time, taking FP1 as the
     * sign that the class runs that weekend.
     */
    private void notToShow(String Moto2FP1, String Moto3FP1){
        if(Moto2FP1 == null){
            LinearLayout llMoto2 = findViewById(R.id.llMoto2);
            llMoto2.setVisibility(View.GONE);
        }

        if(Moto3FP1 == null){
            LinearLayout llMoto3 = findViewById(R.id.llMoto3);
            llMoto3.setVisibility(View.GONE);
        }
    }

    /**
     * Null passes through unchanged, so missing sessions stay null for setSwitch and notToShow;
     * any other value is converted by MyController using DATE_FORMAT_CALENDAR and DATE_FORMAT.
     */
    private String dateFormat(String obj){
        String newObj;
        if(obj != null){
            newObj = MyController.getInstance().dateFormat(obj, DATE_FORMAT_CALENDAR, DATE_FORMAT);
        }else{
            newObj = obj;
        }
        return newObj;
    }

    /**
     * Sets the switch from the alarm table, then locks it if the session is already past; a null
     * date hides the switch instead.
     */
    private void setSwitch(Switch switchNotify, String objDate){
        if(objDate != null){
            // Date and hour are put into the same yyyy-M-d and HH:mm forms that makeNotify writes,
            // so this lookup finds the rows that makeNotify stored.
            String fecha = MyController.getInstance().dateFormat(objDate, "yyyy-M-d", DATE_FORMAT_CALENDAR);
            String hora = MyController.getInstance().dateFormat(objDate, "HH:mm", DATE_FORMAT_CALENDAR);
            admin = new AdminSQLiteOpenHelper(this, Vars.bd, null, Vars.version);
            bd = admin.getWritableDatabase();
            // Rows are matched by date and hour only. Two sessions at the same minute share one
            // alarm row and one on/off state; the listener's insert on restoring is ignored.
            Cursor fila = bd.rawQuery("SELECT * FROM alarma WHERE fecha=? AND hora=?",
                    new String[]{String.valueOf(fecha), String.valueOf(hora)});
            if (fila.moveToFirst()) {
                switchNotify.setChecked(true);
            } else {
                switchNotify.setChecked(false);
            }
            fila.close();
            bd.close();

            //Desactiva el switch, si la fecha ya pasó.
            try {
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_CALENDAR);
                Date eventDate = format.parse(objDate);
                // A past session becomes unclickable and unchecked. If the stored state was
                // checked, this setChecked(false) fires the listener, which deletes the alarm rows
                // at that date and hour.
                if(eventDate.before(new Date())){
                    switchNotify.setClickable(false);
                    switchNotify.setChecked(false);
                }
            } catch (ParseException e) {
                // A date that fails to parse leaves the switch clickable with its restored state.
                e.printStackTrace();
            }
        }else{
            switchNotify.setVisibility(View.GONE);
        }
    }

    /**
     * Adds (metodo true, unless a row is stored at that date and hour) or removes (metodo false)
     * an alarm row for the session. Removal deletes every row with the same date and hour,
     * whatever its message.
     */
    private void makeNotify(boolean metodo, String date, String event, String serie){
        // These are the same conversions setSwitch uses, so a row written here is found there the
        // next time the screen loads.
        String fecha = MyController.getInstance().dateFormat(date, "yyyy-M-d", DATE_FORMAT_CALENDAR);
        String hora = MyController.getInstance().dateFormat(date, "HH:mm", DATE_FORMAT_CALENDAR);
        // Each call opens its own connection and closes it before returning.
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(CalendarDetailActivity.this, Vars.bd, null, Vars.version);
        SQLiteDatabase bd = admin.getWritableDatabase();
        if (metodo) {
            registro = new ContentValues();
            registro.put("encabezado", title);
            registro.put("mensaje", serie + " " + event);
            registro.put("fecha", fecha);
            registro.put("hora", hora);
            bd.insert(Vars.table, null, registro);
        } else {
            bd.delete(Vars.table, "fecha=? and hora=?", new String[]{fecha, hora});
        }
        bd.close();
    }

    /**
     * Looks up the countdown views and starts the ticking Runnable. linear_layout_2 holds the
     * running countdown, and linear_layout_1 replaces it once the event time has passed.
     */
    private void countDownStart() {
        linear_layout_1 = findViewById(R.id.linear_layout_1);
        linear_layout_2 = findViewById(R.id.linear_layout_2);

        tv_days = findViewById(R.id.tv_days);
        tv_hour = findViewById(R.id.tv_hour);
        tv_minute = findViewById(R.id.tv_minute);
        tv_second = findViewById(R.id.tv_second);

        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Reposts itself a second ahead, so it ticks once a second until
                    // removeCallbacks below or in onStop, and again from onRestart.
                    handler.postDelayed(this, 1000);
                    // The pattern uses full month names, so parsing relies on the device's default
                    // locale for them.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                    Date event_date = dateFormat.parse(EVENT_DATE_TIME);
                    Date current_date = new Date();
                    // The countdown keeps running up to and including the exact event instant;
                    // only a current time strictly after it switches to the finished layout.
                    if (!current_date.after(event_date)) {
                        long diff = event_date.getTime()
                                - current_date.getTime();
                        // For example, a diff of 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
                        // second. Hours, minutes and seconds wrap with % so each stays within its
                        // unit, while days have no cap.
                        long Days = diff / (24 * 60 * 60 * 1000);
                        long Hours = diff / (60 * 60 * 1000) % 24;
                        long Minutes = diff / (60 * 1000) % 60;
                        long Seconds = diff / 1000 % 60;
                        // %02d pads to two digits, so 5 shows as 05; a day count over 99 prints in
                        // full.
                        tv_days.setText(String.format("%02d", Days));

                        tv_days.setTextColor(Color.WHITE);
                        tv_hour.setText(String.format("%02d", Hours));
                        tv_hour.setTextColor(Color.WHITE);
                        tv_minute.setText(String.format("%02d", Minutes));
                        tv_minute.setTextColor(Color.WHITE);
                        tv_second.setText(String.format("%02d", Seconds));
                        tv_second.setTextColor(Color.WHITE);
                    } else {
                        linear_layout_1.setVisibility(View.VISIBLE);
                        linear_layout_2.setVisibility(View.GONE);
                        // Cancels the repeat posted at the top of this run, so the ticking stops
                        // here.
                        handler.removeCallbacks(runnable);
                    }
                } catch (Exception e) {
                    // An exception is caught after the repost, so the Runnable still tries again a
                    // second later.
                    e.printStackTrace();
                }
            }
        };
        // A zero delay runs the first tick on the next pass of the main message loop.
        handler.postDelayed(runnable, 0);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the self-reposting countdown while the activity is not visible; onRestart posts
        // it again.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the ticking paused in onStop; if the event has already passed, the first tick
        // removes itself again.
        handler.postDelayed(runnable, 0);
    }

}
