// Stand-in for the ad SDK's event tracker: no server is reached, each event is logged.
package com.inappertising.ads.tracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class ModernTracker {
    public enum TrackEvent { CONVERSION }

    private final String packageName;

    private ModernTracker(Context context) {
        packageName = context.getPackageName();
    }

    public static ModernTracker getInstance(Context context) {
        return new ModernTracker(context);
    }

    public void sendEvent(TrackEvent event, Map<String, String> params) {
        sendEvent(event.name(), params);
    }

    public void sendEvent(String event, Map<String, String> params) {
        Log.i("ModernTracker", packageName + " " + event + " " + params);
    }
}
