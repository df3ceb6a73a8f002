// Stand-in for the ad SDK's video ad types.
package com.inappertising.ads;

public final class Video {
    public interface VideoAdListener {
        void onAdLoaded();

        void onAdFailedToLoad(String reason);

        void onAdShowed();

        void onDismiss();

        void onClicked();
    }
}
