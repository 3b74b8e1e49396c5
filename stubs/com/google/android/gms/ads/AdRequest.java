// Stand-in for the ad service's ad request: it is not served here and is not rebuilt. It asks for
// nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
