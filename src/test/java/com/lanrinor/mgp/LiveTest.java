/*
 * Robolectric tests of the live screen: the session under way with one row per rider, and the
 * status text for a session ahead, running or over. live serves a season, opens the screen from
 * one MainActivity kept across calls, and waits until the progress bar is hidden.
 */
package com.lanrinor.mgp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private MainActivity activity;

    private View live(Season season) throws Exception {
        season.serve();
        // The activity is made once, so each pass of the status loop only reopens the live screen
        // on newly served data.
        if (activity == null) {
            activity = Season.home();
        }
        shadowOf(activity).clickMenuItem(R.id.nav_live);
        Season.until(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return activity.findViewById(R.id.flLive);
    }

    @Test
    public void showsTheSessionUnderWayWithARowPerRider() throws Exception {
        Season season = new Season();
        // The race started ten minutes ago, so it is the session shown as Started.
        JSONObject round = season.round(7, "Grand Prix of Live", "MotoGPFP1", -DAY, "MotoGPRace", -10);
        // Timing is keyed by session. The second rider is sent with position -1, zero laps and pit
        // flag P.
        round.put("timing", new JSONObject().put("MotoGPRace", new JSONArray()
                .put(rider("1", "93", "1:39.123", "5", "0.000", "0.000", ""))
                .put(rider("-1", "12", "1:40.456", "0", "1.234", "0.456", "P"))));
        View screen = live(season);

        assertEquals(View.VISIBLE, screen.getVisibility());
        assertEquals("Grand Prix of Live Circuit|MotoGP|Grand Prix of Live|Race|Started",
                Season.text(screen, R.id.circuitName) + "|" + Season.text(screen, R.id.category) + "|" + Season.text(screen, R.id.event_name)
                        + "|" + Season.text(screen, R.id.session_name) + "|" + Season.text(screen, R.id.status));
        assertEquals(MyController.getInstance().dateFormat(Season.start(round, "MotoGPRace"), "dd/MM/yyyy HH:mm"), Season.text(screen, R.id.date));

        ListView list = screen.findViewById(R.id.list);
        // The leader's 5 laps show as "Lap: 5", and its zero gaps show nothing. The second rider
        // shows "0. ", no laps, +0.456 to the rider ahead, (+1.234) to the leader, and "(in pit)".
        assertEquals("1. |Rider 93 Surname| (93)|1:39.123|Team 93|Lap: 5|||", row(list, 0));
        assertEquals("0. |Rider 12 Surname| (12)|1:40.456|Team 12||+0.456|(+1.234)|(in pit)", row(list, 1));

        Season.rebuild(activity);
        Season.answered(LIVE);
        // Three items: the header plus two riders.
        assertEquals(3, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        Season.open(activity, R.id.nav_live);
        Season.open(activity, R.id.nav_home);
        Season.answered(LIVE);
    }

    private static final String LIVE = "https://www.motoservice.example/appdroid/moto-info/envivo.php";

    @Test
    public void statusReadsNotStartedStartedOrFinished() throws Exception {
        // A single Moto3 FP1 that starts in 60 minutes, began 10 minutes ago, or began an hour ago
        // reads not started, started and finished respectively.
        int[] starts = {60, -10, -60};
        int[] texts = {R.string.txt_notStarted, R.string.txt_started, R.string.txt_finished};
        for (int i = 0; i < starts.length; i++) {
            Season season = new Season();
            season.round(8, "Grand Prix of State", "Moto3FP1", starts[i]);
            assertEquals(MyController.getInstance().getString(texts[i]), Season.text(live(season), R.id.status));
        }
    }

    private static final int DAY = 24 * 60;

    /**
     * Builds one timing entry; the lap count and the lap time each fill two keys.
     */
    private static JSONObject rider(String position, String number, String lapTime, String laps, String gapFirst, String gapPrev, String pit) throws Exception {
        return new JSONObject().put("position", position).put("rider_number", number).put("rider_name", "Rider " + number)
                .put("rider_surname", "Surname").put("team_name", "Team " + number).put("lap_time", lapTime)
                .put("num_lap", laps).put("last_lap", laps).put("last_lap_time", lapTime)
                .put("gap_first", gapFirst).put("gap_prev", gapPrev).put("on_pit", pit);
    }

    /** The row's texts joined with |; the list's first item is its header. */
    private static String row(ListView list, int rider) {
        // rider + 1 skips the header, and the fields are joined in the order of the ids below.
        View row = list.getAdapter().getView(rider + 1, null, list);
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.position, R.id.name, R.id.number, R.id.lastLapTime, R.id.teamName, R.id.numLap, R.id.gapPrev, R.id.gapFirst, R.id.onPit}) {
            out.append(out.length() > 0 ? "|" : "").append(Season.text(row, id));
        }
        return out.toString();
    }
}
