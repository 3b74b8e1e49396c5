// Stand-in for the ad service's banner size: it is not served here and is not rebuilt.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no 320x50 dimensions, unlike the real BANNER.
     */
    public static final AdSize BANNER = new AdSize();
}
