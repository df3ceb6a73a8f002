/*
 * Extends the Unity player so that killing it first tells the ad SDK to stop with the current
 * activity, then runs the player's own shutdown.
 */
package jelly.monster.adventure;

import android.content.ContextWrapper;

import com.inappertising.ads.SDKManager;
import com.unity3d.player.UnityPlayer;

public class MyUnityPlayer extends UnityPlayer {

    public MyUnityPlayer(ContextWrapper contextWrapper)
    {
        super(contextWrapper);
    }
    protected void kill()
    {
        SDKManager.onStop(UnityPlayer.currentActivity);
        super.kill();
    }
}
