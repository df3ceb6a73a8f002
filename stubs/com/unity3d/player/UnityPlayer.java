// Stand-in for the Unity engine's player view: no engine runs here. It shows nothing of its own and
// logs each message that the scripts' game objects would receive.
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(ContextWrapper contextWrapper) {
        super(contextWrapper);
        currentActivity = (Activity) contextWrapper;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
    }

    public void quit() {
        kill();
    }

    /** The engine's own teardown; the stand-in has nothing to tear down. */
    protected void kill() {
    }
}
