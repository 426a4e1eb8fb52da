// Stand-in for the ad SDK's banner size (the SDK is not served here): the width given, 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }

    public int getHeightInPixels(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density);
    }
}
