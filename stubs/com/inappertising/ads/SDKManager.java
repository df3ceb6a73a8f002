// Stand-in for the ad SDK: no ad network is reached. It serves a blank placeholder ad whenever the
// device is online, fails the load when it is not, and logs the app walls and onStop.
package com.inappertising.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.inappertising.ads.ad.models.Ad;

public final class SDKManager {
    private static final String TAG = "SDKManager";
    private static Activity videoActivity;
    private static Activity interstitialActivity;
    private static Video.VideoAdListener videoListener;
    private static Interstitial.InterstitialListener interstitialListener;

    public static void createVideoAd(Activity activity) {
        videoActivity = activity;
    }

    public static void setVideoListener(Video.VideoAdListener listener) {
        videoListener = listener;
    }

    public static void createInterstitialAd(Activity activity) {
        interstitialActivity = activity;
    }

    public static void setInterstitialListener(Interstitial.InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void preloadVideoAd() {
        if (online(videoActivity)) videoListener.onAdLoaded();
        else videoListener.onAdFailedToLoad("no connection");
    }

    public static void showVideoAd() {
        videoListener.onAdShowed();
        videoListener.onDismiss();
    }

    public static void preloadInterstitialAd() {
        if (online(interstitialActivity)) interstitialListener.onAdReady(new Ad());
        else interstitialListener.onAdReadyFailed(Interstitial.ErrorCode.NO_CONNECTION);
    }

    public static void showInterstitialAd() {
        Ad ad = new Ad();
        interstitialListener.onAdShow(ad);
        interstitialListener.onDismiss(ad);
    }

    public static void showAppWall(Activity activity, boolean showOffers, String placement, boolean incent, boolean closeOnClick) {
        Log.i(TAG, "showAppWall " + showOffers + " " + placement + " " + incent + " " + closeOnClick);
    }

    public static void showIncentAppWall(Activity activity, boolean showOffers, String placement, boolean closeOnClick, String currency, int reward) {
        Log.i(TAG, "showIncentAppWall " + showOffers + " " + placement + " " + closeOnClick + " " + currency + " " + reward);
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity.getLocalClassName());
    }

    private static boolean online(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
