package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for the Fabric crash-reporting SDK: with() accepts its kits and does nothing. */
public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
