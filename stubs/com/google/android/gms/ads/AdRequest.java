/*
 * Stand-in for the ad library's request. No ad network is reached, so the extras that a request
 * names for one are not kept.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    /** The network can't be reached from here, as on an offline device. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
