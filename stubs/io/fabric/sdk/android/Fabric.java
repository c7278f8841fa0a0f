package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's start call (no registry serves the Fabric SDK). It keeps the kits it is
 * given and sends nothing anywhere.
 */
public class Fabric {

    private static Fabric singleton;
    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        singleton = new Fabric(kits);
        return singleton;
    }
}
