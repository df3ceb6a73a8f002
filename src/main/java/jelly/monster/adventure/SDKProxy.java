/*
 * Static helpers wrap the ad SDK for the game: they load and show video and interstitial ads, send
 * tracking events, place or hide one banner, and open app walls. INIT must run first, because it
 * creates the video and interstitial ads and registers the listeners that write videoState and
 * interstitialState. Each change the listeners make is reported to the Unity object "AdSDK"
 * through UnitySendMessage, and the preload and show methods read those same fields to decide
 * whether to act. Most view and SDK calls are posted to the activity's UI thread, so they run
 * later than the call that requests them. The banner lives in a static field shared by the banner
 * methods.
 */
package jelly.monster.adventure;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.inappertising.ads.Interstitial;
import com.inappertising.ads.SDKManager;
import com.inappertising.ads.Video;
import com.inappertising.ads.ad.AdParametersBuilder;
import com.inappertising.ads.ad.models.Ad;
import com.inappertising.ads.tracking.ModernTracker;
import com.inappertising.ads.views.BannerView;
import com.unity3d.player.UnityPlayer;

public class SDKProxy {
    public static BannerView bannerView = null;

    public static int bannerState = 0;
    /**
     * Starts at 0; the listener sets 2 on ready, 3 on failure and 4 on dismiss, and the preload
     * guard also treats 1 as busy.
     */
    public static int interstitialState = 0;
    /**
     * Uses the same codes as interstitialState: 2 loaded, 3 failed, 4 dismissed, starting at 0.
     */
    public static int videoState = 0;

    public static String SDK_KEY = "";
    public static int balance = 0;

    private static String APPWALL= "appwallMoney";

    /**
     * Posts finish to the UI thread, so the activity closes after this method has returned.
     */
    public static void finish(Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }


    /**
     * Runs on the caller's thread, and each ad is created before its listener is set. Calling
     * preload or show before this method leaves the SDK with no ad or listener to act on.
     */
    public static void INIT(Activity activity){
        Log.d("SDKProxy","Create Video Ad");
        SDKManager.createVideoAd(activity);
        SDKManager.setVideoListener(new Video.VideoAdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("SDKProxy","Video: onAdLoaded");
                videoState = 2;
                UnityPlayer.UnitySendMessage("AdSDK","VideoStateUpdate", String.valueOf(videoState));
            }

            @Override
            public void onAdFailedToLoad(String s) {
                Log.d("SDKProxy","Video: onAdFailedToLoad");
                videoState = 3;
                UnityPlayer.UnitySendMessage("AdSDK","VideoStateUpdate", String.valueOf(videoState));
            }

            @Override
            public void onAdShowed() {
                Log.d("SDKProxy","Video: onAdShowed");
                // Showing changes no state; it only resends the current code, which is normally 2.
                UnityPlayer.UnitySendMessage("AdSDK","VideoStateUpdate", String.valueOf(videoState));
            }

            @Override
            public void onDismiss() {
                Log.d("SDKProxy","Video: onDismiss");
                videoState = 4;
                // The dismiss message goes out before the state update, so Unity sees the close
                // event first and then code 4.
                UnityPlayer.UnitySendMessage("AdSDK","OnDismissVideo", "true");
                UnityPlayer.UnitySendMessage("AdSDK","VideoStateUpdate", String.valueOf(videoState));
            }

            @Override
            public void onClicked() {
                Log.d("SDKProxy","VIDEO: onClicked");

            }
        });

        Log.d("SDKProxy","Create Interstitial Ad");
        SDKManager.createInterstitialAd(activity);
        SDKManager.setInterstitialListener(new Interstitial.InterstitialListener() {
            @Override
            public void onAdReady(Ad ad) {
                Log.d("SDKProxy","Interstitial: onAdReady");
                interstitialState = 2;
                UnityPlayer.UnitySendMessage("AdSDK","InterstitialStateUpdate", String.valueOf(interstitialState));
            }

            @Override
            public void onOptLoadFailed(Interstitial.ErrorCode errorCode) {
                // Only logged; the state is left unchanged, so an ad that is already ready can
                // still be shown.
                Log.d("SDKProxy","Interstitial: onOptLoadFailed");
            }

            @Override
            public void onAdReadyFailed(Interstitial.ErrorCode errorCode) {
                Log.d("SDKProxy","Interstitial: onAdReadyFailed");
                interstitialState = 3;
                UnityPlayer.UnitySendMessage("AdSDK","InterstitialStateUpdate", String.valueOf(interstitialState));
            }

            @Override
            public void onAdClick(Ad ad) {
                Log.d("SDKProxy","Interstitial: onAdClick");

            }

            @Override
            public void onDismiss(Ad ad) {
                Log.d("SDKProxy","Interstitial: onDismiss");
                interstitialState = 4;
                UnityPlayer.UnitySendMessage("AdSDK","InterstitialStateUpdate", String.valueOf(interstitialState));
            }

            @Override
            public void onAdShow(Ad ad) {
                Log.d("SDKProxy","Interstitial: onAdShow");

            }
        });

    }

    /**
     * The guard is checked when the UI thread runs the task, not when this is called. At state 0,
     * 3 or 4 a new load starts; at 2 the ready ad is kept and nothing is reloaded.
     */
    public static void PreloadVideoAd(Activity activity){
        Log.d("SDKProxy","Video: PreloadVideoAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(videoState!=1 && videoState!=2){
                    SDKManager.preloadVideoAd();
                }
            }
        });
    }

    public static void ShowVideoAd(Activity activity){
        Log.d("SDKProxy","Video: ShowVideoAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any state other than 2 makes this do nothing, and no message goes back to Unity.
                if(videoState==2){
                    SDKManager.showVideoAd();
                }
            }
        });
    }

    public static void PreloadIntersisialAd(Activity activity){
        Log.d("SDKProxy","Interstitial: PreloadInterstitialAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same guard as the video preload: a ready ad (2) is not replaced, and a
                // failed (3) or dismissed (4) one is loaded again.
                if(interstitialState!=1 && interstitialState!=2){
                    SDKManager.preloadInterstitialAd();
                }
            }
        });
    }

    public static void ShowIntersisialAd(Activity activity){
        Log.d("SDKProxy","Interstitial: ShowIntersisialAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows only a ready ad; after dismissal the state becomes 4, so another preload
                // is needed before the next show.
                if(interstitialState==2){
                    SDKManager.showInterstitialAd();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and sends the fixed conversion event, with the typical ad
     * parameters flattened to a map.
     */
    public static void SendConversion(Activity activity){
        Log.d("SDKProxy","Events: conversion");
        ModernTracker.getInstance(activity)
                .sendEvent(ModernTracker.TrackEvent.CONVERSION,
                        AdParametersBuilder.createTypicalBuilder(activity).build().toMap());
    }

    /**
     * The event name is passed through unchanged, with the same parameter map as the conversion
     * event.
     */
    public static void SendEvent(Activity activity, String event){
        Log.d("SDKProxy","Events: "+event);
        ModernTracker.getInstance(activity).sendEvent(event,
                AdParametersBuilder.createTypicalBuilder(activity).build().toMap());
    }

    public static void CreateBanner(Activity activity, int type){
        Log.d("SDKProxy","Banner: CreateBanner");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdParametersBuilder paramsBuilder = AdParametersBuilder.createTypicalBuilder(activity);
                // The field holds the view so DestroyBanner can release it later; a banner that is
                // still shown is released first.
                if(bannerView!=null) bannerView.destroy();
                bannerView = new BannerView(activity);
                // Loading starts before the view is attached, so the ad may arrive after the
                // banner is already on screen.
                bannerView.loadAd(paramsBuilder.build());
                FrameLayout.LayoutParams activityLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);

                // 0 places the banner at the top, anything else at the bottom
                if(type==0) activityLayoutParams.gravity = Gravity.TOP;
                else activityLayoutParams.gravity = Gravity.BOTTOM;

                // Adds the banner over the activity's existing content instead of replacing it.
                activity.addContentView(bannerView, activityLayoutParams);
            }
        });
    }

    public static void DestroyBanner(Activity activity){
        Log.d("SDKProxy","Banner: DestroyBanner");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated calls, or a call with no banner, do nothing.
                if(bannerView!=null){
                    bannerView.destroy();
                    // Clearing the field makes later SetBannerVisible calls skip, and lets
                    // CreateBanner start fresh.
                    bannerView = null;
                }
            }
        });
    }

    public static void SetBannerVisible(boolean visible){
        Log.d("SDKProxy","Banner: SetBannerVisible "+visible);
        // No activity is passed in, so the player's activity runs it on the UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bannerView!=null){
                    // GONE also frees the banner's layout space, unlike INVISIBLE; the field is
                    // checked when the task runs, so a banner destroyed earlier is skipped.
                    bannerView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public static void ShowAppWall(Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the regular app wall on the UI thread with fixed argument values.
                SDKManager.showAppWall(activity,true,"",false,false);
            }
        });
    }

    public static void ShowIncentAppwall(Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the incentivised app wall on the UI thread, passing "coin" and 1 as fixed
                // values.
                SDKManager.showIncentAppWall(activity,false, null,false,"coin",1);
            }
        });
    }
}
