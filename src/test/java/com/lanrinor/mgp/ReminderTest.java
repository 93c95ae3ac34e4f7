package com.lanrinor.mgp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Context context = MyController.getInstance();

    @Test
    public void bootSchedulesTheReceiverEveryFiftySeconds() {
        new AlarmBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(50000, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void receiverNotifiesEachReminderDueThisMinuteOnce() throws Exception {
        if (System.currentTimeMillis() % 60000 > 55000) {
            Thread.sleep(6000);
        }
        Date now = new Date();
        store("Grand Prix of Now", "MotoGP Race", now);
        store("Grand Prix of Now", "MotoGP Race", now);
        store("Grand Prix of Later", "Moto2 Race", new Date(now.getTime() + 2 * 60000));

        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));

        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Grand Prix of Now", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("MotoGP Race", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    private void store(String title, String message, Date when) {
        SQLiteDatabase db = new AdminSQLiteOpenHelper(context, Vars.bd, null, Vars.version).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("encabezado", title);
        row.put("mensaje", message);
        row.put("fecha", new SimpleDateFormat("yyyy-M-d").format(when));
        row.put("hora", new SimpleDateFormat("HH:mm").format(when));
        db.insert(Vars.table, null, row);
        db.close();
    }
}
