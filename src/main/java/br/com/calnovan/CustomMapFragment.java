/*
 * Wraps the map view built by SupportMapFragment in a FrameLayout that reports touches.
 * onCreateView puts the map inside the wrapper, and the wrapper's dispatchTouchEvent calls the
 * listener set through setOnTouchListener on each finger-down and finger-up, then hands the event
 * on unchanged.
 */
package br.com.calnovan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * SupportMapFragment que avisa cada toque no mapa (ex.: para a ScrollView em volta deixar de
 * interceptar os gestos do mapa).
 */
public class CustomMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    /**
     * Read on every touch event, so it may be set or replaced before or after the view is created;
     * while it is null, touches only reach the map.
     */
    private OnTouchListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapa = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        wrapper.addView(mapa);
        return wrapper;
    }

    public void setOnTouchListener(OnTouchListener listener) {
        this.listener = listener;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(android.content.Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (listener != null && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)) {
                listener.onTouch();
            }
            // Returning the parent's result keeps the map receiving the whole gesture; the
            // listener only observes it.
            return super.dispatchTouchEvent(event);
        }
    }
}
