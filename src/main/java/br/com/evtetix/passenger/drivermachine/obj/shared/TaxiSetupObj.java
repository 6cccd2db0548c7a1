package br.com.evtetix.passenger.drivermachine.obj.shared;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Configuração do lado do táxi guardada em SharedPreferences (só carregada pelo ServiceExecutor;
 * o app do passageiro não guarda nada nela).
 */
public class TaxiSetupObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFS = "TaxiSetupObj";
    private static final String CHAVE = "dados";

    private static TaxiSetupObj instancia;
    private static Context contextoInstancia;

    /** Uma instância por aplicação: cada tela vê o que as outras mudaram. */
    public static TaxiSetupObj carregar(Context ctx) {
        if (instancia == null || contextoInstancia != ctx.getApplicationContext()) {
            instancia = ler(ctx);
            contextoInstancia = ctx.getApplicationContext();
        }
        return instancia;
    }

    private static TaxiSetupObj ler(Context ctx) {
        String json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(CHAVE, null);
        TaxiSetupObj obj = null;
        if (json != null) {
            try {
                obj = new Gson().fromJson(json, TaxiSetupObj.class);
            } catch (Exception e) {
                obj = null;
            }
        }
        return obj == null ? new TaxiSetupObj() : obj;
    }
}
