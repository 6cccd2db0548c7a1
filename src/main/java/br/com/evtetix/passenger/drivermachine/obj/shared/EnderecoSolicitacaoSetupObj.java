/*
 * Holds the pickup address of the current ride as one cached instance per application context,
 * stored as a single Gson JSON string in its own preferences file. carregar reads the stored copy
 * once, the setters change only memory, and salvar, which is package-private, writes the whole
 * object. apagar removes the stored key, drops the cache and nulls every field.
 */
package br.com.evtetix.passenger.drivermachine.obj.shared;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Endereço de partida da corrida atual, guardado em SharedPreferences (e dentro de
 * SolicitacaoSetupObj).
 */
public class EnderecoSolicitacaoSetupObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFS = "EnderecoSolicitacaoSetupObj";
    private static final String CHAVE = "dados";

    private String endereco;
    private String complemento;
    private String bairro;
    private String cidade;
    private String cep;
    private String apelido;
    private Double lat;
    private Double lng;

    private static EnderecoSolicitacaoSetupObj instancia;
    private static Context contextoInstancia;

    /** Uma instância por aplicação: cada tela vê o que as outras mudaram. */
    public static EnderecoSolicitacaoSetupObj carregar(Context ctx) {
        // The stored copy is reread when the cache is empty, after apagar, or when the application
        // context differs.
        if (instancia == null || contextoInstancia != ctx.getApplicationContext()) {
            instancia = ler(ctx);
            contextoInstancia = ctx.getApplicationContext();
        }
        return instancia;
    }

    /**
     * A missing key or a parse failure yields an empty object instead of null.
     */
    private static EnderecoSolicitacaoSetupObj ler(Context ctx) {
        String json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(CHAVE, null);
        EnderecoSolicitacaoSetupObj obj = null;
        if (json != null) {
            try {
                obj = new Gson().fromJson(json, EnderecoSolicitacaoSetupObj.class);
            } catch (Exception e) {
                obj = null;
            }
        }
        return obj == null ? new EnderecoSolicitacaoSetupObj() : obj;
    }

    void salvar(Context ctx) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(CHAVE, new Gson().toJson(this)).apply();
    }

    /** Apaga o endereço guardado (e limpa este objeto). */
    public void apagar(Context ctx) {
        // After the key is removed and instancia is dropped, the next carregar reads an empty
        // store and returns a new object. A caller still holding this one keeps a cleared object
        // that later carregar calls no longer return.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(CHAVE).apply();
        instancia = null;
        endereco = complemento = bairro = cidade = cep = apelido = null;
        lat = lng = null;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /** Coordenadas, ou null se não houver. */
    public LatLng getLatLng() {
        // Both coordinates are required. For example, a lat set with lng null returns null.
        return lat == null || lng == null ? null : new LatLng(lat, lng);
    }
}
