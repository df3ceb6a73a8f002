// Stand-in for the ad SDK's interstitial ad types.
package com.inappertising.ads;

import com.inappertising.ads.ad.models.Ad;

public final class Interstitial {
    public enum ErrorCode { NO_CONNECTION }

    public interface InterstitialListener {
        void onAdReady(Ad ad);

        void onOptLoadFailed(ErrorCode errorCode);

        void onAdReadyFailed(ErrorCode errorCode);

        void onAdClick(Ad ad);

        void onDismiss(Ad ad);

        void onAdShow(Ad ad);
    }
}
