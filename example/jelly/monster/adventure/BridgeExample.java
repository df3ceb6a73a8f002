package jelly.monster.adventure;

import android.app.Activity;

import com.privoria.push.demo.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the game scripts' part: launches the game and calls the bridge as they do, printing the log
 * (what Unity's AdSDK object, the tracker and the ad SDK receive). Run with mvn test -Pexample.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {
    @Test
    public void play() {
        ShadowLog.stream = System.out;
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        SDKProxy.INIT(game);
        SDKProxy.PreloadVideoAd(game);
        SDKProxy.ShowVideoAd(game);
        SDKProxy.PreloadIntersisialAd(game);
        SDKProxy.ShowIntersisialAd(game);
        SDKProxy.CreateBanner(game, 0);
        SDKProxy.SetBannerVisible(false);
        SDKProxy.DestroyBanner(game);
        SDKProxy.SendEvent(game, "level_complete");
        PushManager.StartAllPushes(game);
    }
}
