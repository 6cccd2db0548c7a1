/*
 * Appends each message as a timestamped line to a file in the app's internal files directory and
 * echoes it to Logcat. Both methods lock the single instance, so lines written from different
 * threads don't interleave.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log da corrida atual: mensagens com data e hora num arquivo do app (log_corrida.txt), recomeçado
 * a cada corrida pedida.
 */
public class LogCorrida {

    private static final String TAG = "LogCorrida";
    private static final String ARQUIVO = "log_corrida.txt";
    private static LogCorrida instance;

    private LogCorrida() {
    }

    public static synchronized LogCorrida getInstance() {
        if (instance == null) {
            instance = new LogCorrida();
        }
        return instance;
    }

    /** Começa um log novo (apaga o da corrida anterior). */
    public synchronized void criarNovoLogCorrida(Context ctx) {
        File f = new File(ctx.getFilesDir(), ARQUIVO);
        // If the delete fails, only a warning is logged and the new ride's lines are appended
        // after the old ones.
        if (f.exists() && !f.delete()) {
            Log.w(TAG, "não foi possível apagar " + f);
        }
        registrarMensagem(ctx, "Nova corrida");
    }

    public synchronized void registrarMensagem(Context ctx, String mensagem) {
        // Locale.US keeps the timestamp digits ASCII whatever the device language.
        String linha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + mensagem;
        Log.d(TAG, linha);
        // Append mode; the file is created if it does not exist yet.
        try (FileWriter w = new FileWriter(new File(ctx.getFilesDir(), ARQUIVO), true)) {
            w.write(linha);
            w.write('\n');
        } catch (IOException e) {
            // Write errors are only logged; the caller is never told.
            Log.w(TAG, "falha ao gravar o log da corrida", e);
        }
    }
}
