// Stand-in for com.google.android.gms.maps.CameraUpdate of play-services-maps (not served; the
// Maps SDK needs Google Play services). Holds how to compute the new camera from the map's
// current camera and size; made by CameraUpdateFactory, applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Calculo {
        CameraPosition aplicar(GoogleMap mapa);
    }

    private final Calculo calculo;

    CameraUpdate(Calculo calculo) {
        this.calculo = calculo;
    }

    CameraPosition aplicar(GoogleMap mapa) {
        return calculo.aplicar(mapa);
    }
}
