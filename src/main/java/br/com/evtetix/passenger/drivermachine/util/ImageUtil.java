/*
 * Static bitmap helpers: decode an image Uri with power-of-two down-sampling, turn a Drawable into
 * a Bitmap, shrink a bitmap by its smaller side, and encode it as JPEG at quality 85. Decoding
 * failures are logged and return null instead of throwing.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Conversões e redimensionamento de imagens.
 */
public class ImageUtil {

    private static final int QUALIDADE_JPEG = 85;

    private ImageUtil() {
    }

    /** Lê a imagem do Uri reduzida para perto de largura x altura (null se falhar). */
    public static Bitmap decodeSampledBitmapFromResourceMemOpt(Context ctx, Uri uri, int largura, int altura) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the image size without loading pixels. The stream is
            // opened a second time because this pass consumes it.
            opts.inJustDecodeBounds = true;
            try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            int amostra = 1;
            if (largura > 0 && altura > 0) {
                // The sample size doubles while the halved image still covers both targets. For
                // example, a 4000x3000 image with a 1000x750 target gives 2, then 4 (1000x750),
                // and stops before 8. A target of 0 or below keeps the full size.
                while (opts.outWidth / (amostra * 2) >= largura && opts.outHeight / (amostra * 2) >= altura) {
                    amostra *= 2;
                }
            }
            BitmapFactory.Options opts2 = new BitmapFactory.Options();
            opts2.inSampleSize = amostra;
            try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, opts2);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
            return null;
        }
    }

    /** O bitmap do drawable (desenha-o se não for um BitmapDrawable). */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The drawable's own bitmap is returned, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so they are drawn at no less than 1x1.
        // setBounds changes the caller's drawable.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Reduz a imagem para que o lado menor tenha no máximo ladoMenorMax (null se bitmap for null). */
    public static Bitmap redimensionarImagemEComprimir(Bitmap bitmap, int ladoMenorMax) {
        if (bitmap == null) {
            return null;
        }
        int menor = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // An image already small enough comes back as the same object. menor == 0 avoids dividing
        // by zero.
        if (menor <= ladoMenorMax || menor == 0) {
            return bitmap;
        }
        // For example, 2000x1500 with ladoMenorMax 600 gives a scale of 0.4, so the result is
        // 800x600.
        float escala = (float) ladoMenorMax / menor;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * escala), Math.round(bitmap.getHeight() * escala), true);
    }

    /** A imagem em JPEG. */
    public static byte[] getJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALIDADE_JPEG, out);
        return out.toByteArray();
    }
}
