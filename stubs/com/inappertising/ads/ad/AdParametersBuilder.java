// Stand-in for the ad SDK's request parameters: the typical ones are read from the context.
package com.inappertising.ads.ad;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class AdParametersBuilder {
    private final Map<String, String> params = new TreeMap<String, String>();

    public static AdParametersBuilder createTypicalBuilder(Context context) {
        AdParametersBuilder builder = new AdParametersBuilder();
        builder.params.put("package", context.getPackageName());
        builder.params.put("os", "android " + Build.VERSION.RELEASE);
        builder.params.put("model", Build.MODEL);
        builder.params.put("lang", Locale.getDefault().getLanguage());
        return builder;
    }

    public AdParameters build() {
        return new AdParameters(new TreeMap<String, String>(params));
    }

    public static class AdParameters {
        private final Map<String, String> params;

        AdParameters(Map<String, String> params) {
            this.params = params;
        }

        public Map<String, String> toMap() {
            return params;
        }
    }
}
