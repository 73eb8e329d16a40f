package com.dalmetro.calendario_cumple.Backup;

import com.google.android.gms.drive.DriveId;

import java.util.Date;

/**
 * Representa la fecha de un backup.
 */

public class DriveBackupItem {
    /**
     * Kept so a restore or a delete can target this file.
     */
    private DriveId driveId;
    private Date date;
    /**
     * Byte count, passed unchanged to Formatter.formatFileSize for display.
     */
    private long size;

    /**
     * Crea una nueva instancia que representa la fecha de un backup.
     *
     * @param driveId id de drive de la fecha con backup.
     * @param date fecha de creación.
     * @param size tamaño en bytes.
     * @param title título del archivo.
     */
    public DriveBackupItem(DriveId driveId, Date date, long size, String title) {
        this.driveId = driveId;
        this.date = date;
        this.size = size;
    }

    /**
     * Obtiene el tamaño del backup.
     *
     * @return tamaño en bytes.
     */
    public long getSize() {
        return this.size;
    }

    /**
     * Obtiene el id del archivo backup.
     *
     * @return el id.
     */
    public DriveId getDriveId() {
        return this.driveId;
    }

    /**
     * Obtiene la fecha de creación del backup.
     *
     * @return la fecha de creación.
     */
    public Date getDate() {
        return this.date;
    }
}
