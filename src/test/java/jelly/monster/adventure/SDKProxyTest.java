package jelly.monster.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SDKProxyTest {
    /**
     * Kept so that a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // These statics outlive a test, so both ad states are set back to 0 and the banner
        // reference is dropped first.
        SDKProxy.videoState = 0;
        SDKProxy.interstitialState = 0;
        SDKProxy.bannerView = null;
        Context app = RuntimeEnvironment.getApplication();
        // Launching through the launcher intent also covers the manifest entry that makes
        // UnityPlayerActivity the start screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        activity = controller.get();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static String unity() {
        // Joins every Unity message in order with ", ", so a whole sequence compares as one
        // string; with no messages it is "".
        return String.join(", ", logs("Unity"));
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void launcherShowsUnityPlayerFullScreen() {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(content().getChildAt(0) instanceof MyUnityPlayer);
        // The player's constructor records the activity it was created with.
        assertSame(activity, UnityPlayer.currentActivity);
        assertNull(activity.getActionBar());
    }

    @Test
    public void quittingTellsAdSdkOnStop() {
        assertTrue(logs("SDKManager").isEmpty());
        // Exactly one onStop line is expected, and none before this point.
        controller.pause().stop().destroy();
        assertEquals(List.of("onStop UnityPlayerActivity"), logs("SDKManager"));
    }

    @Test
    public void initHandsBothAdsTheirListeners() {
        SDKProxy.INIT(activity);
        SDKProxy.PreloadVideoAd(activity);
        SDKProxy.PreloadIntersisialAd(activity);
        // INIT sends nothing to Unity. On the default connected network, each preload yields one
        // state update of 2.
        assertEquals("AdSDK VideoStateUpdate 2, AdSDK InterstitialStateUpdate 2", unity());
    }

    @Test
    public void videoAdLoadsThenDismissesAfterShow() {
        SDKProxy.INIT(activity);
        SDKProxy.PreloadVideoAd(activity);
        SDKProxy.ShowVideoAd(activity);
        // Showing adds a second update of 2, then the dismiss message and an update of 4, in that
        // order.
        assertEquals("AdSDK VideoStateUpdate 2, AdSDK VideoStateUpdate 2, AdSDK OnDismissVideo true, AdSDK VideoStateUpdate 4", unity());
    }

    @Test
    public void interstitialAdLoadsThenDismissesAfterShow() {
        SDKProxy.INIT(activity);
        SDKProxy.PreloadIntersisialAd(activity);
        SDKProxy.ShowIntersisialAd(activity);
        assertEquals("AdSDK InterstitialStateUpdate 2, AdSDK InterstitialStateUpdate 4", unity());
    }

    @Test
    public void showNeedsLoadedAdAndPreloadSkipsPendingOrLoaded() {
        SDKProxy.INIT(activity);
        // Neither ad has loaded, so these shows must send nothing.
        SDKProxy.ShowVideoAd(activity);
        SDKProxy.ShowIntersisialAd(activity);
        // With both states forced to 1, preloads must send nothing.
        SDKProxy.videoState = 1;
        SDKProxy.interstitialState = 1;
        SDKProxy.PreloadVideoAd(activity);
        SDKProxy.PreloadIntersisialAd(activity);
        assertEquals("", unity());

        SDKProxy.videoState = 0;
        SDKProxy.PreloadVideoAd(activity);
        // The first preload changes the state, so the second one sends nothing and only one update
        // appears.
        SDKProxy.PreloadVideoAd(activity);
        assertEquals("AdSDK VideoStateUpdate 2", unity());
    }

    @Test
    public void failedLoadSendsStateThreeAndMayBeRetried() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SDKProxy.INIT(activity);
        SDKProxy.PreloadVideoAd(activity);
        SDKProxy.PreloadIntersisialAd(activity);
        SDKProxy.ShowVideoAd(activity);
        SDKProxy.ShowIntersisialAd(activity);
        // After a failure a preload is attempted again and fails again, while the shows in between
        // send nothing.
        SDKProxy.PreloadVideoAd(activity);
        assertEquals("AdSDK VideoStateUpdate 3, AdSDK InterstitialStateUpdate 3, AdSDK VideoStateUpdate 3", unity());
    }

    @Test
    public void bannerShowsHidesAndIsDestroyedOnce() {
        SDKProxy.CreateBanner(activity, 0);
        // Idling lets the banner be attached and laid out, so it has a measured height.
        shadowOf(Looper.getMainLooper()).idle();
        View banner = SDKProxy.bannerView;
        assertSame(content(), banner.getParent());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(banner.getMeasuredHeight() > 0);

        SDKProxy.SetBannerVisible(false);
        assertEquals(View.GONE, banner.getVisibility());
        SDKProxy.SetBannerVisible(true);
        assertEquals(View.VISIBLE, banner.getVisibility());

        SDKProxy.DestroyBanner(activity);
        assertNull(banner.getParent());
        assertNull(SDKProxy.bannerView);
        // A second destroy, and showing with no banner, must not throw or add a view; only the
        // player stays in the content.
        SDKProxy.DestroyBanner(activity);
        SDKProxy.SetBannerVisible(true);
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void bannerTypeOtherThanZeroGoesToBottom() {
        SDKProxy.CreateBanner(activity, 1);
        // Type 0 places the banner at the top, and any other type, here 1, places it at the
        // bottom.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) SDKProxy.bannerView.getLayoutParams()).gravity);
    }

    @Test
    public void eventsReachTrackerWithTypicalParameters() {
        SDKProxy.SendConversion(activity);
        SDKProxy.SendEvent(activity, "level_won");
        List<String> sent = logs("ModernTracker");
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).contains(" CONVERSION {"));
        assertTrue(sent.get(1).contains(" level_won {"));
        // Each event is logged once, carrying the typical request parameters, among them the app's
        // package.
        for (String event : sent) assertTrue(event, event.contains("package=jelly.monster.adventure"));
    }

    @Test
    public void appWallsOpenInAdSdk() {
        SDKProxy.ShowAppWall(activity);
        SDKProxy.ShowIncentAppwall(activity);
        assertEquals(List.of("showAppWall true  false false", "showIncentAppWall false null false coin 1"), logs("SDKManager"));
    }

    @Test
    public void finishEndsTheActivity() {
        SDKProxy.finish(activity);
        assertTrue(activity.isFinishing());
    }
}
