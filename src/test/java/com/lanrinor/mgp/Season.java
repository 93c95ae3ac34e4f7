package com.lanrinor.mgp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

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

    void serve() throws Exception {
        File file = File.createTempFile("season", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        Backend.serve(file);
    }

    static void serveSample() throws Exception {
        Backend.serve(new File(SAMPLE));
    }

    /** Starts the app, and waits for the home screen's answer so that it cannot land on a later screen. */
    static MainActivity home() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = activity.findViewById(R.id.progressBar);
        until(() -> bar.getVisibility() != View.VISIBLE);
        return activity;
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
