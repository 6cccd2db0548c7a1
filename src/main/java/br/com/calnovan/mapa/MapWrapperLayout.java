/*
 * RelativeLayout that holds the GoogleMap and a bottom offset in pixels, both set by init and
 * returned unchanged by the getters; until init runs they are null and 0. A static helper converts
 * dp to pixels.
 */
package br.com.calnovan.mapa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;

/**
 * Layout em volta do fragmento do mapa: guarda o mapa e o deslocamento (em pixels) das janelas
 * desenhadas sobre os marcadores.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    private int bottomOffsetPixels;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public GoogleMap getMap() {
        return map;
    }

    public int getBottomOffsetPixels() {
        return bottomOffsetPixels;
    }

    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * scale + 0.5f);
    }
}
