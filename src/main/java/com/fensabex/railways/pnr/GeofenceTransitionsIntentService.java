package com.fensabex.railways.pnr;

import android.app.IntentService;
import android.content.Intent;

public class GeofenceTransitionsIntentService extends IntentService {
    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
