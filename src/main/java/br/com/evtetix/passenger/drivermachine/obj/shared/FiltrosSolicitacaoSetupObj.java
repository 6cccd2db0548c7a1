/*
 * Keeps the customer's on/off choice for each ride filter, keyed by the filter's string
 * identifier, in one shared instance per application context that is also written to
 * SharedPreferences as JSON. carregar must be given the filters currently offered and rebuilds the
 * map so only those keys remain. The screens then read and change it with getValue, setValue and
 * limparFiltros, and salvar persists it.
 */
package br.com.evtetix.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Filtros da corrida ligados/desligados pelo cliente (identificador do filtro -> ligado),
 * guardados em SharedPreferences.
 */
public class FiltrosSolicitacaoSetupObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFS = "FiltrosSolicitacaoSetupObj";
    private static final String CHAVE = "dados";

    private HashMap<String, Boolean> filtrosAtivos = new HashMap<>();

    private static FiltrosSolicitacaoSetupObj instancia;
    private static Context contextoInstancia;

    /**
     * Carrega e mantém só os filtros oferecidos (os novos começam desligados). Uma instância por
     * aplicação: o que a tela de filtros marca é visto pela tela de estimativas.
     */
    public static FiltrosSolicitacaoSetupObj carregar(Context ctx, EstimativasCategoriasObj.FiltroSolicitacao[] opcoes) {
        String json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(CHAVE, null);
        // A cached instance for the same application context wins over the stored JSON, so unsaved
        // changes from another screen are kept; otherwise the JSON is parsed, and unreadable JSON
        // falls back to an empty object.
        FiltrosSolicitacaoSetupObj obj = contextoInstancia == ctx.getApplicationContext() ? instancia : null;
        if (obj == null && json != null) {
            try {
                obj = new Gson().fromJson(json, FiltrosSolicitacaoSetupObj.class);
            } catch (Exception e) {
                obj = null;
            }
        }
        if (obj == null) {
            obj = new FiltrosSolicitacaoSetupObj();
        }
        // JSON holding a null map would leave the field null, and the lookups below need a map.
        if (obj.filtrosAtivos == null) {
            obj.filtrosAtivos = new HashMap<>();
        }
        HashMap<String, Boolean> oferecidos = new HashMap<>();
        if (opcoes != null) {
            Gson gson = new Gson();
            for (EstimativasCategoriasObj.FiltroSolicitacao f : opcoes) {
                if (f == null) {
                    continue;
                }
                // The identifier is read from the filter's Gson form under the key
                // "string_identifier"; filters without it are skipped.
                JsonElement id = gson.toJsonTree(f).getAsJsonObject().get("string_identifier");
                if (id != null && !id.isJsonNull()) {
                    String chave = id.getAsString();
                    // Only a stored true carries over, and new or previously off filters start
                    // false: stored {A: true, B: true} with A and C offered gives {A: true, C:
                    // false}.
                    oferecidos.put(chave, Boolean.TRUE.equals(obj.filtrosAtivos.get(chave)));
                }
            }
        }
        // With null options the map ends up empty; the pruned map is not written back until
        // salvar.
        obj.filtrosAtivos = oferecidos;
        instancia = obj;
        contextoInstancia = ctx.getApplicationContext();
        return obj;
    }

    public void salvar(Context ctx) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(CHAVE, new Gson().toJson(this)).apply();
    }

    public HashMap<String, Boolean> getFiltrosAtivos() {
        return filtrosAtivos;
    }

    public boolean getValue(String identificador) {
        return Boolean.TRUE.equals(filtrosAtivos.get(identificador));
    }

    public void setValue(String identificador, boolean valor) {
        filtrosAtivos.put(identificador, valor);
    }

    /** Desliga todos os filtros. */
    public void limparFiltros() {
        // Each entry is set through the iterator, so the keys remain and the map is not
        // structurally changed during the loop.
        Iterator<Map.Entry<String, Boolean>> it = filtrosAtivos.entrySet().iterator();
        while (it.hasNext()) {
            it.next().setValue(false);
        }
    }
}
