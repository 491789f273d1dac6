// Stand-in for the ad request class of the Google AdMob SDK (com.google.ads.d): keeps the test devices it is given.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public final class d {
    public static final String a = "emulator";
    public final Set<String> testDevices = new HashSet<>();

    public d() {
    }

    public void a(String device) {
        testDevices.add(device);
    }
}
