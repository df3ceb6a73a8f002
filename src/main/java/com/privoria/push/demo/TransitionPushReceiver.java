/*
 * Handles a notification tap: it reports a click event with fixed tracking parameters, opens
 * UnityPlayerActivity in a new task kept out of recents, then clears every notification this app
 * has posted.
 */
package com.privoria.push.demo;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.inappertising.ads.tracking.ModernTracker;

import java.util.HashMap;
import java.util.Map;

import jelly.monster.adventure.UnityPlayerActivity;

public class TransitionPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent dataIntent) {
        Intent i = new Intent();
        i.setClass(context,UnityPlayerActivity.class);
        i.setAction(UnityPlayerActivity.class.getName());
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);


        Map<String, String> params = new HashMap<String, String>();
        params.put("aff", "whitehouse");
        params.put("pub", "WGaming");
        params.put("app", "match_three");

        ModernTracker.getInstance(context).sendEvent( "PUSH_CLICK",params);


        context.startActivity(i);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
}
