/*
 * Robolectric tests of the calendar screen. Each test builds rounds with Season.round, serves
 * them, opens the calendar from MainActivity's menu and waits with Season.until before checking
 * the rows, the error path and the detail screen. Later steps rebuild the activity, or leave the
 * screen, and then deliver an answer. They check the row count after the rebuild and that a late
 * answer raises nothing.
 */
package com.lanrinor.mgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * The minutes in a day, 24 × 60 = 1440; round takes its session offsets in this unit.
     */
    private static final int DAY = 24 * 60;

    private final MyController controller = MyController.getInstance();

    private JSONObject past, test, coming;
    private MainActivity activity;

    /**
     * Three rounds: round 1 is over, with its race one day ago. Round 0 is a test starting in one
     * day. Round 2 lies ahead, though its Moto3FP1 started an hour ago. The list is read only once
     * it holds all three rows.
     */
    private ListView calendar() throws Exception {
        Season season = new Season();
        past = season.round(1, "Grand Prix of Past", "MotoGPFP1", -3 * DAY, "MotoGPRace", -DAY);
        test = season.round(0, "Test of Now", "MotoGPFP1", DAY);
        coming = season.round(2, "Grand Prix of Next", "MotoGPFP1", 2 * DAY, "MotoGPRace", 4 * DAY, "Moto3FP1", -60);
        season.serve();
        activity = Season.home();
        shadowOf(activity).clickMenuItem(R.id.nav_calendar);
        Season.until(() -> ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount() == 3);
        return activity.findViewById(R.id.list);
    }

    @Test
    public void listsEachRoundWithItsDatesAndState() throws Exception {
        ListView list = calendar();

        // Numbered rounds show their number and a range from the FP1 day to the race date; the
        // test round shows TEST and only its FP1 date.
        String[][] rows = {
                {"1", "Grand Prix of Past", "Country 1", day(past, "MotoGPFP1") + " - " + date(past, "MotoGPRace")},
                {"TEST", "Test of Now", "Country 0", date(test, "MotoGPFP1")},
                {"2", "Grand Prix of Next", "Country 2", day(coming, "MotoGPFP1") + " - " + date(coming, "MotoGPRace")}};
        int[] icons = {R.drawable.ic_check, R.drawable.ic_test, R.drawable.ic_next};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], Season.text(row, R.id.id));
            assertEquals(rows[i][1], Season.text(row, R.id.title));
            assertEquals(rows[i][2], Season.text(row, R.id.location));
            assertEquals(rows[i][3], Season.text(row, R.id.race));
            ImageView icon = row.findViewById(R.id.send_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // A row built fresh for the finished round gets the ended colour.
        View ended = list.getAdapter().getView(0, null, list);
        assertEquals(list.getResources().getColor(R.color.colorEventEnded),
                ((ColorDrawable) ended.findViewById(R.id.card_view).getBackground()).getColor());
        // Passing the ended row back as convertView checks that a recycled view has its background
        // reset to white rather than left in the ended colour.
        View test = list.getAdapter().getView(1, ended, list);
        assertEquals(Color.WHITE, ((ColorDrawable) test.findViewById(R.id.card_view).getBackground()).getColor());

        // After the activity is rebuilt and the calendar answer is delivered, the list still holds
        // three rows.
        Season.rebuild(activity);
        Season.answered(CALENDAR);
        assertEquals(3, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void failedRequestShowsTheErrorAndLeavesTheListEmpty() throws Exception {
        // Every request fails here, so the screen shows the error toast and an empty adapter.
        Season.serveBroken();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.nav_calendar);
        Season.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.txt_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());

        // Opens the calendar again and moves home before its answer arrives; delivering it then
        // must raise nothing.
        Season.open(activity, R.id.nav_calendar);
        Season.open(activity, R.id.nav_home);
        Season.answered(CALENDAR);
    }

    @Test
    public void tappingARoundOpensItsDetailWithCountdownAndReminderSwitches() throws Exception {
        ListView list = calendar();
        // Position 1 is the test round, with FP1 1440 minutes ahead; a moment has elapsed, so 0
        // days and 23 hours remain, shown as "00 23".
        CalendarDetailActivity detail = open(list, 1).get();
        assertEquals("00 23", Season.text(detail.getWindow().getDecorView(), R.id.tv_days) + " " + Season.text(detail.getWindow().getDecorView(), R.id.tv_hour));

        ActivityController<CalendarDetailActivity> next = open(list, 2);
        detail = next.get();
        assertEquals("Grand Prix of Next Circuit", detail.getSupportActionBar().getTitle());
        assertTrue(Season.text(detail.getWindow().getDecorView(), R.id.tv_days).matches("0[34]"));
        assertTrue(detail.findViewById(R.id.adView) instanceof AdView);
        Season.assertSchedule(detail.getWindow().getDecorView(), "Grand Prix of Next", Season.start(coming, "MotoGPFP1"));

        ((Switch) detail.findViewById(R.id.switchMotoGPFP1)).performClick();
        assertTrue(((Switch) open(list, 2).get().findViewById(R.id.switchMotoGPFP1)).isChecked());
        assertEquals(1, Season.reminders().split("\n").length);

        // With the detail stopped and its seconds cleared, a restart must make the countdown write
        // two digits again once the looper runs.
        next.pause().stop();
        TextView seconds = detail.findViewById(R.id.tv_second);
        seconds.setText("");
        next.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, seconds.length());
    }

    private static final String CALENDAR = "https://api.example/appdroid/moto-info/calendario.php";

    /**
     * Clicks the row, takes the intent it started and builds the detail from it, so the detail
     * gets exactly the extras the list sent.
     */
    private ActivityController<CalendarDetailActivity> open(ListView list, int position) {
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(CalendarDetailActivity.class, intent).setup();
    }

    /**
     * The expected end of a row's range: the session start in the adapter's pattern, trailing
     * space included.
     */
    private String date(JSONObject round, String session) throws Exception {
        return controller.dateFormat(Season.start(round, session), "dd MMMM yyyy ");
    }

    /**
     * The expected first day of a row's range: the two-digit day of the session start.
     */
    private String day(JSONObject round, String session) throws Exception {
        return controller.dateFormat(Season.start(round, session), "dd");
    }
}
