package com.lanrinor.mgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.support.design.widget.BottomNavigationView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpTest {

    @Test
    public void infoTabShowsTheCircuitAndScheduleTabSetsReminders() throws Exception {
        Season season = new Season();
        JSONObject round = season.round(5, "Grand Prix of Tests", "MotoGPFP1", 24 * 60, "MotoGPRace", 2 * 24 * 60, "Moto3FP1", -90);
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
        assertEquals("Jerez", Season.text(screen, R.id.tvCity));
        Spanned built = (Spanned) ((TextView) activity.findViewById(R.id.tvCircuitConstructed)).getText();
        assertTrue(built.toString(), built.toString().matches("Built:\\s+<1985 & later>"));
        StyleSpan bold = built.getSpans(0, built.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Built:", built.subSequence(built.getSpanStart(bold), built.getSpanEnd(bold)).toString());

        ((BottomNavigationView) activity.findViewById(R.id.gp_navigation)).setSelectedItemId(R.id.gp_schedule);
        Season.until(() -> activity.findViewById(R.id.switchMotoGPFP1) != null);

        Season.assertSchedule(screen, "Grand Prix of Tests", fp1);
    }
}
