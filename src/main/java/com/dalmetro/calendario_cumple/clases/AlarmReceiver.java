/*
 * Handles a fired reminder alarm. It loads the reminder whose id arrives in the intent's
 * NOTIFICATION_ID extra, shows its notification, and passes the reminder and the DAO to
 * AlarmScheduler.scheduleReminder. It then sends a local BROADCAST_REFRESH broadcast.
 */
package com.dalmetro.calendario_cumple.clases;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.birthday.db.CumpleDao;
import app.birthday.model.Reminder;
import app.birthday.notify.AlarmScheduler;
import app.birthday.notify.NotificationHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CumpleDao db = new CumpleDao(context);
        // A missing extra yields id 0.
        Reminder cumpleañero = db.getById(
                intent.getIntExtra("NOTIFICATION_ID", 0));

        NotificationHelper.showNotification(context, cumpleañero);
        AlarmScheduler.scheduleReminder(context, cumpleañero, db);

        // A LocalBroadcastManager broadcast reaches only receivers registered within this app's
        // process.
        Intent i = new Intent("BROADCAST_REFRESH");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
