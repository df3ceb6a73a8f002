// Stand-in for the ad SDK's banner: a solid placeholder strip of the usual banner size.
package com.inappertising.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.inappertising.ads.ad.AdParametersBuilder;

public class BannerView extends View {
    public BannerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 140, 0));
    }

    public void loadAd(AdParametersBuilder.AdParameters params) {
        Log.i("BannerView", "loadAd " + params.toMap());
    }

    public void destroy() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }
}
