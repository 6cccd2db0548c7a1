package br.com.evtetix.passenger.drivermachine.util;

import android.app.Application;
import android.util.Log;

/**
 * Registro de falhas. Crashlytics não está no build: tudo vai para o log do Android
 * (android.util.Log, tag "CrashUtil").
 */
public class CrashUtil {

    private static final String TAG = "CrashUtil";

    private CrashUtil() {
    }

    public static void initCrashlytics(Application app) {
        Log.i(TAG, "registro de falhas pelo log do Android (" + app.getPackageName() + ")");
    }

    public static void log(String mensagem) {
        Log.i(TAG, String.valueOf(mensagem));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /** Chave de contexto (ex.: "Screen"), registrada junto com as próximas falhas. */
    public static void setString(String chave, String valor) {
        Log.i(TAG, chave + " = " + valor);
    }
}
