// Stand-in for com.google.mlkit.vision.face.FaceDetectorOptions of ML Kit face detection
// (com.google.mlkit:face-detection is not served here, and its model runs through Google Play
// services). Only the members the app calls; the stand-in detector reads minFaceSize only.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;

    private final int performanceMode;
    private final int classificationMode;
    private final float minFaceSize;

    private FaceDetectorOptions(int performanceMode, int classificationMode, float minFaceSize) {
        this.performanceMode = performanceMode;
        this.classificationMode = classificationMode;
        this.minFaceSize = minFaceSize;
    }

    float getMinFaceSize() {
        return minFaceSize;
    }

    public static class Builder {
        private int performanceMode = 1;
        private int classificationMode = CLASSIFICATION_MODE_NONE;
        private float minFaceSize = 0.1f;

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(performanceMode, classificationMode, minFaceSize);
        }
    }
}
