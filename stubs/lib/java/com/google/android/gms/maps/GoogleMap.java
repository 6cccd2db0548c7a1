// Stand-in for com.google.android.gms.maps.GoogleMap of play-services-maps (not served; the Maps
// SDK needs Google Play services on a device, so under Robolectric no real map ever comes).
// The map is state in memory: markers, polylines, circles, camera, padding, UI settings and the
// listeners the app sets. Camera moves take effect at once; the camera listeners and the
// animation callback are then called from the main looper (animations have no duration).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    static final float ZOOM_MIN = 2f;
    static final float ZOOM_MAX = 21f;
    /** Map view size used while the view has not been laid out yet. */
    private static final int TAMANHO_PADRAO_DP = 256;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private int proximoId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), ZOOM_MIN, 0f, 0f);

    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;

    /** The camera move whose listeners are still to be called (null when idle). */
    private Runnable movimentoPendente;
    private CancelableCallback callbackPendente;

    /** Made by SupportMapFragment over its view (size and density come from it). */
    GoogleMap(View view) {
        this.view = view;
    }

    static float limitarZoom(float zoom) {
        return Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, zoom));
    }

    float densidade() {
        return view.getResources().getDisplayMetrics().density;
    }

    int larguraMapa() {
        return view.getWidth() > 0 ? view.getWidth() : Math.round(TAMANHO_PADRAO_DP * densidade());
    }

    int alturaMapa() {
        return view.getHeight() > 0 ? view.getHeight() : Math.round(TAMANHO_PADRAO_DP * densidade());
    }

    int[] padding() {
        return padding.clone();
    }

    // ---- objects on the map

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(markers, "m" + (proximoId++), options);
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(polylines, "pl" + (proximoId++), options);
        polylines.add(p);
        return p;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(circles, "c" + (proximoId++), options);
        circles.add(c);
        return c;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    /** Markers now on the map (stand-in only, for tests). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Polylines now on the map (stand-in only, for tests). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Circles now on the map (stand-in only, for tests). */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, larguraMapa(), alturaMapa(), padding(), densidade());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void moveCamera(CameraUpdate update) {
        mover(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        mover(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        mover(update, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        mover(update, callback);
    }

    /** Cancels a move whose listeners have not run yet: its callback gets onCancel. */
    public void stopAnimation() {
        if (movimentoPendente != null) {
            handler.removeCallbacks(movimentoPendente);
            movimentoPendente = null;
            CancelableCallback cb = callbackPendente;
            callbackPendente = null;
            if (onCameraMoveCanceledListener != null) {
                onCameraMoveCanceledListener.onCameraMoveCanceled();
            }
            if (cb != null) {
                cb.onCancel();
            }
        }
    }

    private void mover(CameraUpdate update, CancelableCallback callback) {
        stopAnimation();
        CameraPosition nova = update.aplicar(this);
        camera = new CameraPosition(nova.target != null ? nova.target : camera.target, limitarZoom(nova.zoom), nova.tilt, nova.bearing);
        callbackPendente = callback;
        movimentoPendente = new Runnable() {
            @Override
            public void run() {
                movimentoPendente = null;
                CancelableCallback cb = callbackPendente;
                callbackPendente = null;
                if (onCameraMoveListener != null) {
                    onCameraMoveListener.onCameraMove();
                }
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(camera);
                }
                if (cb != null) {
                    cb.onFinish();
                }
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        };
        handler.post(movimentoPendente);
    }

    // ---- listeners

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        onCameraMoveCanceledListener = listener;
    }
}
