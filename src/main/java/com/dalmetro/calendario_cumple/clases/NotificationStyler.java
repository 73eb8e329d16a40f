package com.dalmetro.calendario_cumple.clases;

import androidx.core.app.h;

public class NotificationStyler {
    public static void applyStyle(h.c_2 notificationBuilder) {
    }
}
