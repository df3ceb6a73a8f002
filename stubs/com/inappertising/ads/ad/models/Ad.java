// Stand-in for the ad SDK's ad model: the blank placeholder ad that the stand-in serves.
package com.inappertising.ads.ad.models;

public class Ad {
}
