// Stand-in for com.google.android.gms.maps.MapsInitializer of play-services-maps (not served; on
// this machine the real one answers 9, SERVICE_INVALID, because Google Play services cannot run).
// The stand-in map needs no set-up: initialize always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /** ConnectionResult.SUCCESS */
    private static final int SUCESSO = 0;

    public enum Renderer {
        LEGACY,
        LATEST
    }

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return SUCESSO;
    }

    /** Succeeds and tells the callback (at once, on the caller's thread) the renderer asked for, LATEST if none. */
    public static synchronized int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        if (callback != null) {
            callback.onMapsSdkInitialized(preferredRenderer != null ? preferredRenderer : Renderer.LATEST);
        }
        return SUCESSO;
    }
}
