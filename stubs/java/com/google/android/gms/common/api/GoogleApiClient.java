// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services, not served by
// any registry here): a client of the stand-in location host, which is always reachable. connect()
// posts onConnected(null) to the main looper, so it runs when that looper next runs its queue;
// disconnect() drops a connection still waiting there.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** The stand-in host never fails to connect, so the listener is not kept. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private final Runnable connecting = new Runnable() {
        @Override
        public void run() {
            connected = true;
            for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                callback.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
    }

    /** The Context the client was built with; the location stand-ins reach the LocationManager through it. */
    public Context getContext() {
        return context;
    }

    public void connect() {
        mainHandler.post(connecting);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        mainHandler.removeCallbacks(connecting);
        connected = false;
    }
}
