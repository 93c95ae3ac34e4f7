package com.lanrinor.mgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnHomeAndItsMenuReachesEveryScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof MainFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());

        int[] items = {R.id.nav_calendar, R.id.nav_gp, R.id.nav_live, R.id.nav_standing, R.id.nav_home};
        Class<?>[] screens = {CalendarFragment.class, GpFragment.class, LiveFragment.class, StandingFragment.class, MainFragment.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i], shown(activity).getClass());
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
