/*
 * Once the device finishes booting, schedules a repeating wake-up alarm that broadcasts to
 * AlarmReceiver, first firing right away and then about every 50 seconds; onReceive filters on the
 * boot action and servicio does the scheduling.
 */
package com.lanrinor.mgp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //Al iniciar el sistema operativo, llamamos al servicio
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))
            servicio(context);
    }

    //Creamos el servicio
    public void servicio(Context context){
        Intent i = new Intent(context, AlarmReceiver.class);
        // The fixed request code 12345 and FLAG_UPDATE_CURRENT give one shared PendingIntent, so
        // calling servicio again replaces the earlier alarm instead of adding another.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 12345, i, PendingIntent.FLAG_UPDATE_CURRENT);
        long firstMillis = System.currentTimeMillis();
        int intervalMillis = 50000; //50 segundos
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, intervalMillis, pIntent);
    }
}
