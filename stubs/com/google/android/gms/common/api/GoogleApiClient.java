// Stand-in for the Google Play services client. It signs in to no account: connect() and
// auto-management mark it connected at once, disconnect() marks it disconnected. It keeps the
// Context the Builder got, from which the stand-in Drive finds its folder.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {
    private final Context context;
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    /** There is no account to clear, so this only reconnects. */
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        connected = true;
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private boolean autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        /** The stand-in never fails to connect, so the listener is never called. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context);
            if (autoManage) {
                client.connect();
            }
            return client;
        }
    }
}
