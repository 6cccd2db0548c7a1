package br.com.evtetix.passenger.drivermachine.obj.shared;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Registro de push do aparelho, guardado em SharedPreferences. O token vai como user_id nas
 * requisições (identifica o aparelho, não a conta); pode ser null antes do registro.
 */
public class FcmConfigObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFS = "FcmConfigObj";
    private static final String CHAVE = "dados";

    private String token;
    /** versionCode do app quando o token foi guardado (0 = nunca). */
    private int version;

    private static FcmConfigObj instancia;
    private static Context contextoInstancia;

    /** Uma instância por aplicação: cada tela vê o que as outras mudaram. */
    public static FcmConfigObj carregar(Context ctx) {
        if (instancia == null || contextoInstancia != ctx.getApplicationContext()) {
            instancia = ler(ctx);
            contextoInstancia = ctx.getApplicationContext();
        }
        return instancia;
    }

    private static FcmConfigObj ler(Context ctx) {
        String json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(CHAVE, null);
        FcmConfigObj obj = null;
        if (json != null) {
            try {
                obj = new Gson().fromJson(json, FcmConfigObj.class);
            } catch (Exception e) {
                obj = null;
            }
        }
        return obj == null ? new FcmConfigObj() : obj;
    }

    public void salvar(Context ctx) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(CHAVE, new Gson().toJson(this)).apply();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
