// Stand-in for com.google.mlkit.vision.face.Face of ML Kit face detection (not served here). The
// app only counts the faces found; the stand-in keeps the area it took for a face.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {
    private final Rect area;

    Face(Rect area) {
        this.area = area;
    }

    @Override
    public String toString() {
        return "Face" + area.toShortString();
    }
}
