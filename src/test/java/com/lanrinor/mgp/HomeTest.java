/*
 * Robolectric tests of the home screen. It shows the next session not yet started, with its
 * weather and countdown. Its switch stores and removes a reminder, and lifecycle changes keep one
 * request queue and a halted countdown. Rounds come from Season with offsets in minutes, and
 * Season.reminders returns the stored rows as text.
 */
package com.lanrinor.mgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void showsTheNextSessionWithWeatherAndCountdownAndItsSwitchStoresAReminder() throws Exception {
        Season season = new Season();
        // FP1 began two hours ago, so the next session is Q2 in two days, which the screen must
        // pick over FP1 and the race.
        JSONObject round = season.round(4, "Grand Prix of Home", "MotoGPFP1", -120, "MotoGPQ2", 2 * 24 * 60, "MotoGPRace", 3 * 24 * 60);
        round.put("weather", weather());
        season.serve();
        String q2 = Season.start(round, "MotoGPQ2");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.jsonData1);
        Season.until(() -> title.length() > 0);
        View screen = activity.getWindow().getDecorView();

        assertEquals("Grand Prix of Home", title.getText().toString());
        assertEquals("Country 4", Season.text(screen, R.id.jsonData2));
        assertEquals("Grand Prix of Home Circuit", Season.text(screen, R.id.jsonData3));
        assertEquals("MotoGP Q2", Season.text(screen, R.id.jsonData4));
        // The session time is the server time rewritten by MyController into day, month name, year
        // and time.
        assertEquals(MyController.getInstance().dateFormat(q2, "dd MMMM yyyy HH:mm"), Season.text(screen, R.id.jsonData5));
        // Weather values gain units: 21 becomes "21º", 15 becomes "15 km/h", 40 becomes "40 %" and
        // 10 becomes "10 km".
        assertEquals("21\u00ba", Season.text(screen, R.id.weatherTemp));
        assertEquals("15 km/h", Season.text(screen, R.id.weatherWind));
        assertEquals("40 %", Season.text(screen, R.id.weatherHumidity));
        assertEquals("10 km", Season.text(screen, R.id.weatherVisibility));
        assertTrue(Season.text(screen, R.id.tv_days).matches("0[12]"));

        Switch reminder = activity.findViewById(R.id.switchMain);
        assertFalse(reminder.isChecked());
        reminder.performClick();
        // A stored row reads title, session, date as yyyy-M-d and time as HH:mm, the same date and
        // time keys AlarmReceiver queries.
        String row = "Grand Prix of Home|MotoGP Q2|" + MyController.getInstance().dateFormat(q2, "yyyy-M-d|HH:mm") + "\n";
        assertEquals(row, Season.reminders());

        // Reopening home builds a new switch. It must be restored checked without a second row,
        // and clearing it then deletes the row.
        shadowOf(activity).clickMenuItem(R.id.nav_home);
        Season.until(() -> activity.findViewById(R.id.switchMain) != reminder && activity.findViewById(R.id.switchMain).isClickable());
        Switch restored = activity.findViewById(R.id.switchMain);
        assertTrue(restored.isChecked());
        assertEquals(row, Season.reminders());
        restored.performClick();
        assertEquals("", Season.reminders());
    }

    @Test
    public void resumingKeepsOneQueueAndOneCountdownAndAnAnswerAfterLeavingIsDropped() throws Exception {
        Season season = new Season();
        season.round(4, "Grand Prix of Home", "MotoGPFP1", 60, "MotoGPRace", 24 * 60).put("weather", weather());
        season.serve();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.jsonData1);
        Season.until(() -> title.length() > 0);
        // Volley's network dispatchers run as threads, so their count shows whether a pause and
        // resume started another request queue; two cycles must not change it.
        long dispatchers = dispatchers();
        for (int i = 0; i < 2; i++) {
            title.setText("");
            controller.pause().resume();
            Season.until(() -> title.length() > 0);
        }
        assertEquals(dispatchers, dispatchers());

        // While stopped, three seconds of main-looper time must leave the seconds field empty, so
        // the countdown halts with the activity.
        controller.pause().stop();
        TextView seconds = activity.findViewById(R.id.tv_second);
        seconds.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", seconds.getText().toString());

        controller.restart().start().resume();
        Season.open(activity, R.id.nav_calendar);
        // The home answer, delivered after moving to the calendar, must raise nothing.
        Season.answered("https://www.motoservice.example/appdroid/moto-info/evento.php");
    }

    private static JSONObject weather() throws Exception {
        return new JSONObject().put("weatherIcon", "sun").put("temperature", "21")
                .put("windSpeed", "15").put("humidity", "40").put("visibility", "10");
    }

    /**
     * Counts the live threads in the JVM that are Volley NetworkDispatcher instances.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }
}
