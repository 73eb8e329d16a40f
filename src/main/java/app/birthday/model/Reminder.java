/*
 * Mutable holder for one scheduled reminder, filled through setters and read by the alarm and
 * notification code. AlarmScheduler reads daysUntil, status and alarmDateTime to work out the next
 * alarm. NotificationHelper reads status, name, yearFlag, birthDate, alarmDateTime and photo to
 * build the message.
 */
package app.birthday.model;

public class Reminder {
    private int notificationId;
    private String name;
    private String birthDate;
    private int daysUntil;
    /**
     * The value "1" makes the notification text include the computed age; any other value leaves
     * the age out.
     */
    private String yearFlag;
    /**
     * "N" marks the alarm on the birthday itself and anything else an advance alarm.
     * showNotification calls equals on it, so it must not be null there.
     */
    private String status;
    /**
     * Must parse with the "yyyy-MM-dd HH:mm:ss" pattern that DateFormatter.parseDateTime uses;
     * slashes are accepted because they are turned into dashes first.
     */
    private String alarmDateTime;
    private byte[] photo;

    public String getAlarmDateTime() {
        return alarmDateTime;
    }

    public void setDaysUntil(int daysUntil) {
        this.daysUntil = daysUntil;
    }

    public void setAlarmDateTime(String alarmDateTime) {
        this.alarmDateTime = alarmDateTime;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public String getStatus() {
        return status;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setCategory(String category) {
        // value is not stored
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getYearFlag() {
        return yearFlag;
    }

    public void setYearFlag(String yearFlag) {
        this.yearFlag = yearFlag;
    }

    public int getDaysUntil() {
        return daysUntil;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        // value is not stored
    }

    public byte[] getPhoto() {
        return photo;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getName() {
        return name;
    }
}
