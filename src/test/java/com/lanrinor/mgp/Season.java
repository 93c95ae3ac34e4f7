package com.lanrinor.mgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Season data for the backend stand-in, with session times relative to now, and the wait for the
 * app's answers on the paused main looper.
 */
final class Season {
    static final String SAMPLE = "stubs/backend/season.json";

    final JSONObject data = new JSONObject();
    final JSONArray rounds = new JSONArray();

    Season() throws Exception {
        data.put("rounds", rounds);
    }

    /** A server time this many minutes from now. */
    static String at(long minutes) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() + minutes * 60000));
    }

    /** A round whose sessions start at the given minutes from now and last 40 minutes. */
    JSONObject round(int id, String title, Object... sessionsAndMinutes) throws Exception {
        JSONObject sessions = new JSONObject();
        for (int i = 0; i < sessionsAndMinutes.length; i += 2) {
            long start = ((Number) sessionsAndMinutes[i + 1]).longValue();
            sessions.put((String) sessionsAndMinutes[i], new JSONObject().put("start", at(start)).put("end", at(start + 40)));
        }
        JSONObject round = new JSONObject().put("id", id).put("Image", "T" + id).put("Title", title)
                .put("Location", title + " Circuit").put("Country", "Country " + id).put("City", "City " + id + ", Region")
                .put("circuitConstructed", "1990").put("circuitLength", "4.5 km").put("circuitWidth", "12 m")
                .put("circuitRightCurves", 8).put("circuitLeftCurves", 5).put("sessions", sessions);
        rounds.put(round);
        return round;
    }

    /** The start of a round's session, as the server sends it. */
    static String start(JSONObject round, String session) throws Exception {
        return round.getJSONObject("sessions").getJSONObject(session).getString("start");
    }

    void serve() throws Exception {
        serve(data.toString());
    }

    static void serveSample() throws Exception {
        Backend.serve(new File(SAMPLE));
    }

    /** Data the stand-in cannot read, so that every request fails. */
    static void serveBroken() throws Exception {
        serve("not json");
    }

    private static void serve(String text) throws Exception {
        File file = File.createTempFile("season", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Backend.serve(file);
    }

    /** Starts the app, and waits for the home screen's answer so that it cannot land on a later screen. */
    static MainActivity home() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = activity.findViewById(R.id.progressBar);
        until(() -> bar.getVisibility() != View.VISIBLE);
        return activity;
    }

    /** Opens the menu item's screen without running the main looper, so that its request is not answered yet. */
    static void open(MainActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Rebuilds the shown screen's view on the same fragment, as a return from the back stack does. */
    static void rebuild(MainActivity activity) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment shown = fragments.findFragmentById(R.id.content_main);
        fragments.beginTransaction().detach(shown).commitNow();
        fragments.beginTransaction().attach(shown).commitNow();
    }

    /** Runs the main looper until the app's queue has delivered the answer to a request to url. */
    static void answered(String url) throws InterruptedException {
        boolean[] done = {false};
        MyController.getInstance().getRequestQueue().addRequestFinishedListener(request -> done[0] |= request.getUrl().startsWith(url));
        until(() -> done[0]);
    }

    /**
     * Checks the reminder switches of a round with MotoGP FP1 to come, no MotoGP FP2, no Moto2 and
     * Moto3 FP1 past: labels, hidden ones, the locked past one, and FP1 storing then removing its row.
     */
    static void assertSchedule(View screen, String title, String fp1) {
        MyController controller = MyController.getInstance();
        Switch motoGpFp1 = screen.findViewById(R.id.switchMotoGPFP1);
        assertEquals("FP1: \t" + controller.dateFormat(fp1, "dd/MM/yyyy HH:mm"), motoGpFp1.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.switchMotoGPFP2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llMoto2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llMoto3).getVisibility());
        Switch moto3Fp1 = screen.findViewById(R.id.switchMoto3FP1);
        assertFalse(moto3Fp1.isChecked());
        assertFalse(moto3Fp1.isClickable());

        motoGpFp1.performClick();
        String when = controller.dateFormat(fp1, "yyyy-M-d") + "|" + controller.dateFormat(fp1, "HH:mm");
        assertEquals(title + "|MotoGP FP1|" + when + "\n", reminders());
        motoGpFp1.performClick();
        assertEquals("", reminders());
    }

    /** Every alarma row as encabezado|mensaje|fecha|hora, one a line. */
    static String reminders() {
        SQLiteDatabase db = new AdminSQLiteOpenHelper(MyController.getInstance(), Vars.bd, null, Vars.version).getReadableDatabase();
        StringBuilder rows = new StringBuilder();
        try (Cursor row = db.rawQuery("SELECT encabezado, mensaje, fecha, hora FROM alarma", null)) {
            while (row.moveToNext()) {
                rows.append(row.getString(0)).append('|').append(row.getString(1)).append('|')
                        .append(row.getString(2)).append('|').append(row.getString(3)).append('\n');
            }
        }
        db.close();
        return rows.toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not get its answer in time");
    }
}
