package com.lanrinor.mgp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Run by the alarm that AlarmBootReceiver sets: raises one notification for each distinct reminder
 * due at the current date and minute, however many times its row is stored.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // One instant feeds both strings, so a run at midnight can't pair one day's date with the
        // next day's time.
        Date now = new Date();
        // These patterns must match how rows are stored: unpadded month and day, 24-hour time,
        // e.g. 2019-5-5 and 14:00.
        String fecha = new SimpleDateFormat("yyyy-M-d").format(now);
        String hora = new SimpleDateFormat("HH:mm").format(now);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later drop notifications that have no channel; creating one that already
        // exists adds no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }

        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(context, Vars.bd, null, Vars.version);
        SQLiteDatabase bd = admin.getReadableDatabase();
        // The table is named here as alarma; it has to stay the table that Vars.table creates.
        Cursor fila = bd.rawQuery("SELECT MIN(rowid), encabezado, mensaje FROM alarma WHERE fecha=? AND hora=? GROUP BY encabezado, mensaje",
                new String[]{fecha, hora});
        while (fila.moveToNext()) {
            // The reminder's first row id keeps one notification per reminder, also when the alarm
            // runs twice in a minute.
            manager.notify(fila.getInt(0), new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(fila.getString(1))
                    .setContentText(fila.getString(2))
                    .setAutoCancel(true)
                    .build());
        }
        fila.close();
        bd.close();
    }
}
