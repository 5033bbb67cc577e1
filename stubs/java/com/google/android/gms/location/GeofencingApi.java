// Stand-in for com.google.android.gms.location.GeofencingApi (Google Play services, not served by any
// registry here). Added fences are kept in a process-wide store with their PendingIntent until they
// are removed. While any is kept, the stand-in listens to the LocationManager's GPS and network
// providers on the main looper and sends a fence's PendingIntent each time a reported location enters
// it (or, with INITIAL_TRIGGER_ENTER, when the first location seen after adding is already inside).
// Leaving a fence is only recorded, so the next entry fires again; nothing is sent on exit.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingApi {

    private static final class Kept {
        final Geofence fence;
        final PendingIntent pendingIntent;
        final boolean initialEnter;
        Boolean inside; // null until the first location is seen

        Kept(Geofence fence, PendingIntent pendingIntent, boolean initialEnter) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.initialEnter = initialEnter;
        }
    }

    /** Kept fences by request id; adding a fence with a kept id replaces it. */
    private static final Map<String, Kept> FENCES = new LinkedHashMap<String, Kept>();
    private static LocationManager listeningOn;
    private static final android.location.LocationListener LISTENER = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }
    };

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        FusedLocationProviderApi.checkPermission(client);
        LocationManager lm = FusedLocationProviderApi.locationManager(client);
        if (!request.getGeofences().isEmpty()) {
            listenTo(lm); // a SecurityException here leaves nothing kept
            boolean initialEnter = (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
            synchronized (FENCES) {
                for (Geofence fence : request.getGeofences()) {
                    FENCES.put(fence.getRequestId(), new Kept(fence, pendingIntent, initialEnter));
                }
            }
            final Location last = FusedLocationProviderApi.newestLastKnown(lm);
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        check(last);
                    }
                });
            }
        }
        return new PendingResult<Status>(new Status(0, "SUCCESS"));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        synchronized (FENCES) {
            for (String id : requestIds) {
                FENCES.remove(id);
            }
            if (FENCES.isEmpty()) {
                stopListening();
            }
        }
        return new PendingResult<Status>(new Status(0, "SUCCESS"));
    }

    /** The fences currently kept, in the order they were added (a snapshot, for tests). */
    public static List<Geofence> getKeptGeofences() {
        List<Geofence> fences = new ArrayList<Geofence>();
        synchronized (FENCES) {
            for (Kept kept : FENCES.values()) {
                fences.add(kept.fence);
            }
        }
        return fences;
    }

    private static void listenTo(LocationManager lm) {
        synchronized (FENCES) {
            if (listeningOn == lm) {
                return;
            }
            stopListening(); // e.g. a LocationManager of an earlier Application
            try {
                for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (lm.getAllProviders().contains(provider)) {
                        lm.requestLocationUpdates(provider, 0L, 0f, LISTENER, Looper.getMainLooper());
                    }
                }
            } catch (SecurityException e) {
                lm.removeUpdates(LISTENER);
                throw e;
            }
            listeningOn = lm;
        }
    }

    private static void stopListening() {
        if (listeningOn != null) {
            listeningOn.removeUpdates(LISTENER);
            listeningOn = null;
        }
    }

    static void check(Location location) {
        List<PendingIntent> toSend = new ArrayList<PendingIntent>();
        float[] distance = new float[1];
        synchronized (FENCES) {
            for (Kept kept : FENCES.values()) {
                Geofence fence = kept.fence;
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        fence.getLatitude(), fence.getLongitude(), distance);
                boolean inside = distance[0] <= fence.getRadiusMeters();
                boolean entered = inside && (kept.inside == null ? kept.initialEnter : !kept.inside);
                kept.inside = inside;
                if (entered && (fence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    toSend.add(kept.pendingIntent);
                }
            }
        }
        for (PendingIntent pendingIntent : toSend) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // the app cancelled it; nothing to deliver
            }
        }
    }
}
