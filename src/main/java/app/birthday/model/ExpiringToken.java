package app.birthday.model;

/**
 * A token with its expiry value. There are no setters, so neither value changes after
 * construction.
 */
public class ExpiringToken {

    private String token;
    private long expiresAt;

    public ExpiringToken(String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getToken() {
        return token;
    }
}
