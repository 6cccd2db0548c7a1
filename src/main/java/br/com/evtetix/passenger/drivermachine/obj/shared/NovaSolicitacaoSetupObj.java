/*
 * Holds the ride being assembled (departure, an ordered stop list whose last element is the
 * destination, category, cashback, coupon, discount, note and reference) in one shared instance
 * per application context, persisted as JSON in SharedPreferences. ler guarantees a non-null stop
 * list. Screens change the shared object and call salvar, while limpar resets and saves, and
 * apagar only removes the stored copy.
 */
package br.com.evtetix.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Rascunho da corrida sendo pedida (origem, paradas com o destino por último, categoria, cashback,
 * cupom, desconto, observação, referência), guardado em SharedPreferences.
 */
public class NovaSolicitacaoSetupObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFS = "NovaSolicitacaoSetupObj";
    private static final String CHAVE = "dados";

    private EnderecoObj enderecoOrigem;
    /** Paradas; a última é o destino. */
    private LinkedList<EnderecoObj> listaParadas = new LinkedList<>();
    private CategoriaObj categoriaObj;
    private EstimativasCategoriasObj.Cashback cashback;
    private String codigo_cupom;
    private Float percDesconto;
    private String observacao;
    private String referenciaPartida;

    private static NovaSolicitacaoSetupObj instancia;
    private static Context contextoInstancia;

    /** Uma instância por aplicação: cada tela vê o que as outras mudaram. */
    public static NovaSolicitacaoSetupObj carregar(Context ctx) {
        // The stored JSON is read only when nothing is cached or the application context is a
        // different object; later calls return the cached draft, unsaved edits included.
        if (instancia == null || contextoInstancia != ctx.getApplicationContext()) {
            instancia = ler(ctx);
            contextoInstancia = ctx.getApplicationContext();
        }
        return instancia;
    }

    private static NovaSolicitacaoSetupObj ler(Context ctx) {
        String json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(CHAVE, null);
        NovaSolicitacaoSetupObj obj = null;
        if (json != null) {
            try {
                // Unreadable JSON gives an empty draft rather than an exception.
                obj = new Gson().fromJson(json, NovaSolicitacaoSetupObj.class);
            } catch (Exception e) {
                obj = null;
            }
        }
        if (obj == null) {
            obj = new NovaSolicitacaoSetupObj();
        }
        // JSON carrying a null list would leave the field null, and getEnderecoDestino and
        // addParada need a list.
        if (obj.listaParadas == null) {
            obj.listaParadas = new LinkedList<>();
        }
        return obj;
    }

    public void salvar(Context ctx) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(CHAVE, new Gson().toJson(this)).apply();
    }

    /** Apaga o rascunho guardado; a instância em memória segue (a tela de estimativas trabalha com ela depois de apagar). */
    public void apagar(Context ctx) {
        // Only the key is removed; the cached instance is not reset, so carregar keeps returning
        // the same in-memory draft.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(CHAVE).apply();
    }

    /** Volta o rascunho ao início e persiste. */
    public void limpar(Context ctx) {
        enderecoOrigem = null;
        // A new list replaces the old one, so a list obtained earlier from getListaParadas no
        // longer reflects the draft.
        listaParadas = new LinkedList<>();
        categoriaObj = null;
        cashback = null;
        codigo_cupom = null;
        percDesconto = null;
        observacao = null;
        referenciaPartida = null;
        salvar(ctx);
    }

    public EnderecoObj getEnderecoOrigem() {
        return enderecoOrigem;
    }

    public void setEnderecoOrigem(EnderecoObj enderecoOrigem) {
        this.enderecoOrigem = enderecoOrigem;
    }

    public LinkedList<EnderecoObj> getListaParadas() {
        return listaParadas;
    }

    public void addParada(EnderecoObj parada) {
        // Appends at the end, so the stop added last becomes the destination: after adding A then
        // B, getEnderecoDestino returns B.
        listaParadas.add(parada);
    }

    /** O destino: a última parada, ou null. */
    public EnderecoObj getEnderecoDestino() {
        return listaParadas.isEmpty() ? null : listaParadas.getLast();
    }

    public CategoriaObj getCategoriaObj() {
        return categoriaObj;
    }

    public void setCategoriaObj(CategoriaObj categoriaObj) {
        this.categoriaObj = categoriaObj;
    }

    public EstimativasCategoriasObj.Cashback getCashback() {
        return cashback;
    }

    public void setCashback(EstimativasCategoriasObj.Cashback cashback) {
        this.cashback = cashback;
    }

    /**
     * codigo_cupom and percDesconto have no getters; in this class they are read only by the JSON
     * written in salvar.
     */
    public void setCodigo_cupom(String codigoCupom) {
        this.codigo_cupom = codigoCupom;
    }

    public void setPercDesconto(Float percDesconto) {
        this.percDesconto = percDesconto;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getReferenciaPartida() {
        return referenciaPartida;
    }

    public void setReferenciaPartida(String referenciaPartida) {
        this.referenciaPartida = referenciaPartida;
    }
}
