// Stand-in for com.google.mlkit.vision.face.FaceDetector of ML Kit face detection (not served
// here; the real model runs through Google Play services, which cannot run on this machine).
//
// Rule used instead of a model, computed from the picture: the image is sampled on a grid of at
// most 64 x 64 points; the background is the mean luminance of the grid's border; points whose
// luminance differs from it by more than 24 (of 255) are "content". One face is found when the
// content is at least 5% of the points and its bounding box spans at least minFaceSize of the
// image's width and of its height; otherwise none. So a blank or uniform picture (or a tiny spot
// on one) has no face, a photo with something filling the frame has one.
// The answer comes through a real play-services-tasks Task (listeners on the main looper).
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private static final int GRADE_MAX = 64;
    private static final double LIMIAR_LUMINANCIA = 24.0;
    private static final double FRACAO_MINIMA_CONTEUDO = 0.05;

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(Bitmap bitmap, int rotationDegrees) {
        TaskCompletionSource<List<Face>> fonte = new TaskCompletionSource<>();
        try {
            fonte.setResult(detectar(bitmap));
        } catch (RuntimeException e) {
            fonte.setException(e);
        }
        return fonte.getTask();
    }

    private List<Face> detectar(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap cannot be null");
        }
        List<Face> faces = new ArrayList<>();
        int largura = bitmap.getWidth();
        int altura = bitmap.getHeight();
        int nx = Math.min(GRADE_MAX, largura);
        int ny = Math.min(GRADE_MAX, altura);
        if (nx < 3 || ny < 3) {
            return faces;
        }
        double[][] lum = new double[ny][nx];
        double somaBorda = 0;
        int nBorda = 0;
        for (int j = 0; j < ny; j++) {
            int y = (int) ((j + 0.5) * altura / ny);
            for (int i = 0; i < nx; i++) {
                int x = (int) ((i + 0.5) * largura / nx);
                int c = bitmap.getPixel(x, y);
                double a = Color.alpha(c) / 255.0;
                // transparent pixels count as white
                double l = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
                lum[j][i] = a * l + (1 - a) * 255.0;
                if (i == 0 || j == 0 || i == nx - 1 || j == ny - 1) {
                    somaBorda += lum[j][i];
                    nBorda++;
                }
            }
        }
        double fundo = somaBorda / nBorda;
        int minI = nx, minJ = ny, maxI = -1, maxJ = -1, conteudo = 0;
        for (int j = 0; j < ny; j++) {
            for (int i = 0; i < nx; i++) {
                if (Math.abs(lum[j][i] - fundo) > LIMIAR_LUMINANCIA) {
                    conteudo++;
                    minI = Math.min(minI, i);
                    maxI = Math.max(maxI, i);
                    minJ = Math.min(minJ, j);
                    maxJ = Math.max(maxJ, j);
                }
            }
        }
        if (conteudo < FRACAO_MINIMA_CONTEUDO * nx * ny) {
            return faces;
        }
        double fracaoLargura = (maxI - minI + 1) / (double) nx;
        double fracaoAltura = (maxJ - minJ + 1) / (double) ny;
        float minimo = options.getMinFaceSize();
        if (fracaoLargura >= minimo && fracaoAltura >= minimo) {
            faces.add(new Face(new Rect(minI * largura / nx, minJ * altura / ny,
                    (maxI + 1) * largura / nx, (maxJ + 1) * altura / ny)));
        }
        return faces;
    }

    /** The rule holds no model or native resource, so there is nothing to release. */
    public void close() {
    }
}
