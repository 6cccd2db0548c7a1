/*
 * Keeps the driver-rating draft as one shared, lazily loaded instance, read from SharedPreferences
 * as JSON through Gson. Callers get it with carregar, change it with the setters, then persist it
 * with salvar. Until salvar runs, changes live only in memory. apagar wipes the stored JSON and
 * drops the cached instance, so the next carregar starts from defaults.
 */
package br.com.evtetix.passenger.drivermachine.obj.shared;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Rascunho local da avaliação do condutor (nota, favoritar/bloquear marcado, anotação), guardado
 * em SharedPreferences.
 */
public class AvaliacaoSetupObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFS = "AvaliacaoSetupObj";
    private static final String CHAVE = "dados";

    /** -1 = ainda não avaliado. */
    private int nota = -1;
    private boolean checked;
    private String anotacao;

    /**
     * Static fields are skipped by Gson by default, so the cache and its context never reach the
     * stored JSON.
     */
    private static AvaliacaoSetupObj instancia;
    private static Context contextoInstancia;

    /** Uma instância por aplicação: cada tela vê o que as outras mudaram. */
    public static AvaliacaoSetupObj carregar(Context ctx) {
        // Reloads when the cache is empty or the application context differs, so a different
        // application object never reuses the old draft.
        if (instancia == null || contextoInstancia != ctx.getApplicationContext()) {
            instancia = ler(ctx);
            contextoInstancia = ctx.getApplicationContext();
        }
        return instancia;
    }

    private static AvaliacaoSetupObj ler(Context ctx) {
        String json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(CHAVE, null);
        AvaliacaoSetupObj obj = null;
        if (json != null) {
            try {
                obj = new Gson().fromJson(json, AvaliacaoSetupObj.class);
            } catch (Exception e) {
                obj = null;
            }
        }
        // A missing key and JSON that Gson cannot parse both yield a fresh object with nota -1.
        return obj == null ? new AvaliacaoSetupObj() : obj;
    }

    public void salvar(Context ctx) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(CHAVE, new Gson().toJson(this)).apply();
    }

    static void apagar(Context ctx) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        instancia = null;
    }

    public int getNota() {
        return nota;
    }

    public void setNota(int nota) {
        this.nota = nota;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getAnotacao() {
        return anotacao;
    }

    public void setAnotacao(String anotacao) {
        this.anotacao = anotacao;
    }
}
