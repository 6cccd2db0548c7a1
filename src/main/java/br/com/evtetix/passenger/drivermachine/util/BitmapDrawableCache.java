/*
 * Two-level image cache: an LruCache in memory, backed by one PNG file per key in a subfolder of
 * the app cache directory. getDrawable looks in memory first, then decodes the file and puts the
 * result in memory. salvarDrawable writes both levels, and apagarDrawable removes both. One
 * instance per process is shared through getInstance. Old files are removed only when a caller
 * runs limparArquivosAntigos.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cache de imagens (memória + arquivos no cache do app), com chaves md5 das URLs.
 */
public class BitmapDrawableCache {

    private static final String PASTA = "bitmap_cache";
    /** Arquivos mais antigos que isso são apagados por limparArquivosAntigos. */
    private static final long IDADE_MAXIMA_MS = 7L * 24 * 60 * 60 * 1000;
    /**
     * Created by the first getInstance call; the Context passed on later calls is ignored.
     */
    private static BitmapDrawableCache instance;

    private final Context ctx;
    /**
     * No sizeOf override, so the limit of 40 counts entries, not bytes.
     */
    private final LruCache<String, BitmapDrawable> memoria = new LruCache<>(40);

    private BitmapDrawableCache(Context ctx) {
        // The application context is kept so the long-lived instance does not hold on to an
        // Activity.
        this.ctx = ctx.getApplicationContext();
    }

    public static synchronized BitmapDrawableCache getInstance(Context ctx) {
        if (instance == null) {
            instance = new BitmapDrawableCache(ctx);
        }
        return instance;
    }

    /**
     * The key is used as the file name with ".png" appended, so it must be a valid file name. The
     * folder is created again here if it has been removed.
     */
    private File arquivo(String chave) {
        File pasta = new File(ctx.getCacheDir(), PASTA);
        if (!pasta.exists()) {
            pasta.mkdirs();
        }
        return new File(pasta, chave + ".png");
    }

    /** A imagem guardada com esta chave, ou null. */
    public BitmapDrawable getDrawable(String chave) {
        if (chave == null) {
            return null;
        }
        BitmapDrawable d = memoria.get(chave);
        if (d != null) {
            return d;
        }
        File f = arquivo(chave);
        if (f.exists()) {
            // A file that fails to decode gives null and stays on disk.
            Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
            if (b != null) {
                d = new BitmapDrawable(ctx.getResources(), b);
                memoria.put(chave, d);
                return d;
            }
        }
        return null;
    }

    public boolean isDrawableEmMemoria(String chave) {
        return chave != null && memoria.get(chave) != null;
    }

    public void salvarDrawable(String chave, Drawable drawable) {
        if (chave == null || drawable == null) {
            return;
        }
        Bitmap b = ImageUtil.drawableToBitmap(drawable);
        // A BitmapDrawable is cached as the same object. Any other drawable is wrapped around the
        // bitmap drawn from it.
        BitmapDrawable d = drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable : new BitmapDrawable(ctx.getResources(), b);
        memoria.put(chave, d);
        // If writing fails, the memory entry stays, so getDrawable keeps returning it until it is
        // evicted.
        try (FileOutputStream out = new FileOutputStream(arquivo(chave))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            CrashUtil.logException(e);
        }
    }

    public void apagarDrawable(String chave) {
        if (chave == null) {
            return;
        }
        // The file's delete result is not checked.
        memoria.remove(chave);
        arquivo(chave).delete();
    }

    /** Apaga os arquivos do cache com mais de uma semana. */
    public void limparArquivosAntigos() {
        // listFiles returns null when the folder does not exist, and then there is nothing to
        // clean.
        File[] arquivos = new File(ctx.getCacheDir(), PASTA).listFiles();
        if (arquivos == null) {
            return;
        }
        // The cutoff is now minus 604,800,000 ms, which is 7 × 24 × 60 × 60 × 1000. Only files are
        // deleted, so an image still in memory can be returned after its file is gone.
        long limite = System.currentTimeMillis() - IDADE_MAXIMA_MS;
        for (File f : arquivos) {
            if (f.lastModified() < limite) {
                f.delete();
            }
        }
    }
}
