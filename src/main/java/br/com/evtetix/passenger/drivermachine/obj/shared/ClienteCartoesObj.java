/*
 * Stores the client's saved cards as a JSON array in SharedPreferences through Gson. getInstance
 * parses the stored JSON on every call and returns a new object, so edits to one instance stay
 * invisible to others until salvar writes them. apagar clears the whole preference file. Saving,
 * replacing and clearing are package-private, so only code in this package can change the stored
 * cards.
 */
package br.com.evtetix.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Cartões salvos do cliente (vindos do login), guardados em SharedPreferences.
 */
public class ClienteCartoesObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFS = "ClienteCartoesObj";
    private static final String CHAVE = "dados";

    /**
     * Kept non-null: getInstance and setCartoes both swap null for an empty array, so callers can
     * iterate without a check.
     */
    private CartaoObj[] cartoes = new CartaoObj[0];

    public static ClienteCartoesObj getInstance(Context ctx) {
        String json = prefs(ctx).getString(CHAVE, null);
        ClienteCartoesObj obj = null;
        if (json != null) {
            try {
                obj = new Gson().fromJson(json, ClienteCartoesObj.class);
            } catch (Exception e) {
                obj = null;
            }
        }
        if (obj == null) {
            obj = new ClienteCartoesObj();
        }
        // Stored JSON can hold an explicit null for the array, and Gson assigns that null over the
        // field initializer.
        if (obj.cartoes == null) {
            obj.cartoes = new CartaoObj[0];
        }
        return obj;
    }

    void salvar(Context ctx) {
        prefs(ctx).edit().putString(CHAVE, new Gson().toJson(this)).apply();
    }

    static void apagar(Context ctx) {
        prefs(ctx).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public CartaoObj[] getCartoes() {
        return cartoes;
    }

    void setCartoes(CartaoObj[] cartoes) {
        this.cartoes = cartoes == null ? new CartaoObj[0] : cartoes;
    }

    /**
     * Filled only by Gson, since no setters exist.
     */
    public static class CartaoObj implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String operadora;
        private String ultimos_digitos;
        private String url_icone;
        private boolean pendente;

        public String getId() {
            return id;
        }

        public String getOperadora() {
            return operadora;
        }

        public String getUltimos_digitos() {
            return ultimos_digitos;
        }

        public String getUrlIcone() {
            return url_icone;
        }

        public boolean isPendente() {
            return pendente;
        }
    }
}
