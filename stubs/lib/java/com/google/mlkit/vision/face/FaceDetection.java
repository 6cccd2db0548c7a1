// Stand-in for com.google.mlkit.vision.face.FaceDetection of ML Kit face detection (not served
// here; the real model runs through Google Play services).
package com.google.mlkit.vision.face;

public class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
