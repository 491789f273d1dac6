// Stand-in for the ad size class of the Google AdMob SDK (com.google.ads.g).
package com.google.ads;

public final class g {
    public static final g b = new g();
}
