package com.lanrinor.mgp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StandingTest {

    @Test
    public void showsMotoGpFirstThenThePickedCategoryAndTheErrorWhenTheRequestFails() throws Exception {
        Season season = new Season();
        season.round(1, "Grand Prix of One", "MotoGPRace", -2 * 24 * 60).put("results", new JSONObject()
                .put("MotoGP", new JSONArray().put("Ann").put("Bea").put("Eva"))
                .put("Moto2", new JSONArray().put("Cid").put("Dan")));
        season.round(2, "Grand Prix of Two", "MotoGPRace", -24 * 60, "MotoGPFP1", 60).put("results", new JSONObject()
                .put("MotoGP", new JSONArray().put("Bea").put("Eva")));
        season.serve();
        MainActivity activity = Season.home();
        shadowOf(activity).clickMenuItem(R.id.nav_standing);
        assertEquals("1 Bea 45|2 Eva 36|3 Ann 25", rows(activity));

        BottomNavigationView tabs = activity.findViewById(R.id.standin_navigation);
        tabs.setSelectedItemId(R.id.standing_moto2);
        assertEquals("1 Cid 25|2 Dan 20", rows(activity));

        Season.serveBroken();
        tabs.setSelectedItemId(R.id.standing_moto3);
        Season.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.txt_error), ShadowToast.getTextOfLatestToast());

        Season.open(activity, R.id.nav_standing);
        Season.open(activity, R.id.nav_home);
        Season.answered("https://www.motoservice.example/appdroid/moto-info/clasificacion.php");
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    /** The shown category's rows, each "pos name points", once its answer is in. */
    private static String rows(MainActivity activity) throws InterruptedException {
        Season.until(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        ListView list = activity.findViewById(R.id.list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(i > 0 ? "|" : "").append(Season.text(row, R.id.position)).append(' ')
                    .append(Season.text(row, R.id.name)).append(' ').append(Season.text(row, R.id.points));
        }
        return out.toString();
    }
}
