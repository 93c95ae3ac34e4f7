/*
 * Robolectric test of the info screen reached from the menu: its header shows the advice, its list
 * shows the entries, each text is picked by the default locale, and taps open the matching URLs.
 * The served data carries advice and entries whose texts are keyed by language code.
 */
package com.lanrinor.mgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Locale.setDefault changes the whole JVM, so the starting locale is kept and restored after
     * each test.
     */
    private final Locale locale = Locale.getDefault();
    private MainActivity activity;

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void showsTheAdviceAndEntriesInTheDeviceLanguageAndOpensTheirUrls() throws Exception {
        Season season = new Season();
        season.round(1, "Grand Prix of Info", "MotoGPFP1", 60);
        season.data.put("advice", new JSONObject().put("enable", true).put("url", "http://www.app-backend.example/advice")
                .put("name", languages("Advice")).put("text", languages("Read")));
        // An empty image makes the entry fall back to the download icon.
        season.data.put("entries", new JSONArray().put(languages("Rules").put("name", "Rules").put("image", "")
                .put("url", "http://www.app-backend.example/rules")));
        season.serve();
        activity = Season.home();

        // Set before opening, so the screen picks the "es" texts.
        Locale.setDefault(new Locale("es"));
        SettingsActivity info = open();
        ListView list = info.findViewById(R.id.list);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Advice es", Season.text(header, R.id.infoName));
        assertEquals("Read es", Season.text(header, R.id.infoText));
        View entry = list.getAdapter().getView(1, null, list);
        // The entry's name is used as given; only its text follows the language.
        assertEquals("Rules|Rules es", Season.text(entry, R.id.name) + "|" + Season.text(entry, R.id.text));
        assertEquals(R.drawable.ic_download, shadowOf(((ImageView) entry.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());

        // Tapping the advice text opens its URL, and tapping an entry starts a VIEW intent for its
        // URL. Tapping the header row starts nothing.
        header.findViewById(R.id.infoText).performClick();
        assertEquals("http://www.app-backend.example/advice", nextStarted().getDataString());
        list.performItemClick(entry, 1, 1);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.app-backend.example/rules", view.getDataString());
        list.performItemClick(header, 0, 0);
        assertNull(nextStarted());

        // The up button finishes the screen.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());

        // Opening again under English shows the "en" texts, so the language is chosen per opening
        // rather than fixed at first load.
        Locale.setDefault(Locale.ENGLISH);
        list = open().findViewById(R.id.list);
        assertEquals("Advice en", Season.text(list.getAdapter().getView(0, null, list), R.id.infoName));
        assertEquals("Rules en", Season.text(list.getAdapter().getView(1, null, list), R.id.text));
    }

    private static JSONObject languages(String text) throws Exception {
        return new JSONObject().put("en", text + " en").put("es", text + " es").put("it", text + " it");
    }

    /** Opens the info screen from the menu and waits for its answer. */
    private SettingsActivity open() throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.nav_info);
        SettingsActivity info = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
        ListView list = info.findViewById(R.id.list);
        // The header counts toward the adapter, so two items mean the header plus the one entry.
        Season.until(() -> list.getHeaderViewsCount() == 1 && list.getAdapter().getCount() == 2);
        return info;
    }

    /**
     * Reads from the application's shadow, which records activities started from any context,
     * SettingsActivity included.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
