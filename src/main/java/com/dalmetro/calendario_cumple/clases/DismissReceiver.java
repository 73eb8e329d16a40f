/*
 * Cancels the notification whose id arrives in the NOTIFICATION_ID extra, falling back to id 0
 * when the extra is absent.
 */
package com.dalmetro.calendario_cumple.clases;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.birthday.notify.NotificationHelper;

public class DismissReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper
                .cancelNotification(context, intent.getIntExtra("NOTIFICATION_ID", 0));
    }
}
