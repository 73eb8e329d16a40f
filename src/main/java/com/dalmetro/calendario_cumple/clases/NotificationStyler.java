/*
 * Holds a styling hook whose applyStyle leaves the given builder unchanged.
 */
package com.dalmetro.calendario_cumple.clases;

import androidx.core.app.NotificationCompat;

public class NotificationStyler {
    public static void applyStyle(NotificationCompat.Builder notificationBuilder) {
    }
}
