package com.lanrinor.mgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnHomeFilledFromTheSampleSeasonAndItsMenuReachesEveryScreen() throws Exception {
        Season.serveSample();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof MainFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());

        TextView title = activity.findViewById(R.id.jsonData1);
        Season.until(() -> title.length() > 0);
        String sample = new String(Files.readAllBytes(Paths.get(Season.SAMPLE)), StandardCharsets.UTF_8);
        assertTrue(sample.contains("\"Title\": \"" + title.getText() + "\""));
        View screen = activity.getWindow().getDecorView();
        assertTrue(Season.text(screen, R.id.jsonData4).matches("Moto(GP|2|3) \\w+"));
        assertTrue(Season.text(screen, R.id.jsonData5).matches("\\d\\d \\S+ \\d{4} \\d\\d:\\d\\d"));

        int[] items = {R.id.nav_calendar, R.id.nav_gp, R.id.nav_live, R.id.nav_standing, R.id.nav_home};
        Class<?>[] screens = {CalendarFragment.class, GpFragment.class, LiveFragment.class, StandingFragment.class, MainFragment.class};
        int[] progress = {R.id.progressBar, R.id.progressBarGp, R.id.progressBar, R.id.progressBar, R.id.progressBar};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i], shown(activity).getClass());
            // Each screen has its answer before the next one opens.
            View bar = activity.findViewById(progress[i]);
            Season.until(() -> bar.getVisibility() != View.VISIBLE);
        }

        shadowOf(activity).clickMenuItem(R.id.nav_info);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }
}
