// Stand-in for com.google.android.gms.maps.SupportMapFragment of play-services-maps (not served;
// the Maps SDK needs Google Play services on a device, so the real fragment never delivers a
// map here). Its view is a plain FrameLayout; getMapAsync hands over the stand-in GoogleMap on
// the main looper once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendentes = new ArrayList<>();
    private GoogleMap mapa;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        mapa = new GoogleMap(view);
        entregarPendentes();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapa = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendentes.add(callback);
        if (mapa != null) {
            entregarPendentes();
        }
    }

    private void entregarPendentes() {
        final GoogleMap m = mapa;
        final List<OnMapReadyCallback> lista = new ArrayList<>(pendentes);
        pendentes.clear();
        for (final OnMapReadyCallback cb : lista) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onMapReady(m);
                }
            });
        }
    }
}
