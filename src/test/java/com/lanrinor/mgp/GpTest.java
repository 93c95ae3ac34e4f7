/*
 * Robolectric tests of the Grand Prix screen: the info tab's circuit fields, the schedule tab's
 * reminder switches, and answers that arrive while the screen is stopped or after it was left.
 * Each test builds a round with Season, serves it, opens the screen from MainActivity's menu and
 * waits with Season.until.
 */
package com.lanrinor.mgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.support.design.widget.BottomNavigationView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GpTest {

    @Test
    public void infoTabShowsTheCircuitAndScheduleTabSetsReminders() throws Exception {
        Season season = new Season();
        // FP1 is in one day, the race in two, and Moto3 FP1 began 90 minutes ago; offsets are in
        // minutes.
        JSONObject round = season.round(5, "Grand Prix of Tests", "MotoGPFP1", 24 * 60, "MotoGPRace", 2 * 24 * 60, "Moto3FP1", -90);
        // City carries a region after a comma, and the build text holds <, & and >. The assertions
        // show the city cut at the comma and the build text kept literally.
        round.put("City", "Jerez, Andalusia").put("circuitConstructed", "<1985 & later>");
        season.serve();
        String fp1 = Season.start(round, "MotoGPFP1");

        MainActivity activity = Season.home();
        shadowOf(activity).clickMenuItem(R.id.nav_gp);
        View screen = activity.getWindow().getDecorView();
        Season.until(() -> screen.findViewById(R.id.gpTitle) != null && Season.text(screen, R.id.gpTitle).length() > 0);

        assertEquals("Grand Prix of Tests", Season.text(screen, R.id.gpTitle));
        assertEquals("Grand Prix of Tests Circuit", Season.text(screen, R.id.gpLocation));
        assertEquals("Country 5", Season.text(screen, R.id.tvCountry));
        // Only the part of "Jerez, Andalusia" before the comma is shown.
        assertEquals("Jerez", Season.text(screen, R.id.tvCity));
        // The label is a styled span: "Built:" in bold, followed by the server's text unchanged.
        Spanned built = (Spanned) ((TextView) activity.findViewById(R.id.tvCircuitConstructed)).getText();
        assertTrue(built.toString(), built.toString().matches("Built:\\s+<1985 & later>"));
        StyleSpan bold = built.getSpans(0, built.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Built:", built.subSequence(built.getSpanStart(bold), built.getSpanEnd(bold)).toString());

        BottomNavigationView tabs = activity.findViewById(R.id.gp_navigation);
        tabs.setSelectedItemId(R.id.gp_schedule);
        Season.until(() -> activity.findViewById(R.id.switchMotoGPFP1) != null);

        Season.assertSchedule(screen, "Grand Prix of Tests", fp1);

        // Going to info removes the switch, and returning builds a new one. It must come back
        // checked with one row still stored, because the restore runs through the listener and the
        // table ignores a repeated date and time.
        Switch reminder = activity.findViewById(R.id.switchMotoGPFP1);
        reminder.performClick();
        tabs.setSelectedItemId(R.id.gp_info);
        Season.until(() -> activity.findViewById(R.id.switchMotoGPFP1) == null);
        tabs.setSelectedItemId(R.id.gp_schedule);
        Season.until(() -> activity.findViewById(R.id.switchMotoGPFP1) != null);
        assertTrue(((Switch) activity.findViewById(R.id.switchMotoGPFP1)).isChecked());
        assertEquals(1, Season.reminders().split("\n").length);

        // replace leaves a single fragment in the manager after going home.
        Season.open(activity, R.id.nav_home);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void anAnswerInTheBackgroundShowsOnReturnAndOneAfterLeavingIsDropped() throws Exception {
        Season season = new Season();
        season.round(5, "Grand Prix of Tests", "MotoGPRace", 24 * 60);
        season.serve();
        // The controller is kept so the activity can be stopped and restarted around the event
        // answer.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Season.open(activity, R.id.nav_gp);
        controller.pause().stop();
        // The answer arrives while the activity is stopped; after resume, the title it carries
        // must be on screen.
        Season.answered(EVENT);
        controller.restart().start().resume();
        assertEquals("Grand Prix of Tests", Season.text(activity.getWindow().getDecorView(), R.id.gpTitle));

        // Leaves the screen before the second answer; delivering it afterwards must raise nothing.
        Season.open(activity, R.id.nav_gp);
        Season.open(activity, R.id.nav_home);
        Season.answered(EVENT);
    }

    private static final String EVENT = "https://www.motoapp.example/appdroid/moto-info/evento.php";
}
