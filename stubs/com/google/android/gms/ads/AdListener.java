// Stand-in for the ad SDK's listener (the SDK is not served here).
package com.google.android.gms.ads;

/**
 * The SDK's class also has onAdFailedToLoad and other callbacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
