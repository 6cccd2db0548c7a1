/*
 * Holds the payment choice for the next ride (type, card, coupon, discount and voucher data) in
 * one instance per application context, stored as JSON in SharedPreferences. carregar reads it
 * once per context, the screens change the shared object through setters, salvar writes it, and
 * apagar drops both the storage and the cache. The is... methods classify the chosen type by
 * comparing each enum's data value with the type held in tipoPagamento.
 */
package br.com.evtetix.passenger.drivermachine.obj.shared;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TipoPagamentoObj;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Forma de pagamento escolhida para a próxima corrida, guardada em SharedPreferences.
 */
public class FormaPagamentoSetupObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFS = "FormaPagamentoSetupObj";
    private static final String CHAVE = "dados";

    private TipoPagamentoObj tipoPagamento;
    private ClienteCartoesObj.CartaoObj cartao;
    private ResgatarCupomObj.ResgatarCupomJson cupom;
    private CategoriaObj.EstimativaPagamento desconto;
    private String bandeira_voucher_id;
    private String serie;
    private String numero;
    /** Usar o saldo da carteira quando a forma de pagamento permite. */
    private boolean saldoCreditosHabilitado = true;

    private static FormaPagamentoSetupObj instancia;
    private static Context contextoInstancia;

    /** Uma instância por aplicação: cada tela vê o que as outras mudaram. */
    public static FormaPagamentoSetupObj carregar(Context ctx) {
        // Reads from storage only when nothing is cached or the application context differs by
        // reference; otherwise every caller gets the same object.
        if (instancia == null || contextoInstancia != ctx.getApplicationContext()) {
            instancia = ler(ctx);
            contextoInstancia = ctx.getApplicationContext();
        }
        return instancia;
    }

    private static FormaPagamentoSetupObj ler(Context ctx) {
        String json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(CHAVE, null);
        FormaPagamentoSetupObj obj = null;
        if (json != null) {
            try {
                // Malformed JSON or a parse error yields a fresh default object instead of an
                // exception.
                obj = new Gson().fromJson(json, FormaPagamentoSetupObj.class);
            } catch (Exception e) {
                obj = null;
            }
        }
        return obj == null ? new FormaPagamentoSetupObj() : obj;
    }

    public void salvar(Context ctx) {
        // apply writes in the background; changes made after carregar but before salvar live only
        // in memory.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(CHAVE, new Gson().toJson(this)).apply();
    }

    static void apagar(Context ctx) {
        // Clears the whole preferences file; setting the cache to null makes the next carregar
        // build a new default object, while references obtained earlier still point at the old
        // one.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        instancia = null;
    }

    public TipoPagamentoObj getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(TipoPagamentoObj tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public ClienteCartoesObj.CartaoObj getCartao() {
        return cartao;
    }

    public void setCartaoObj(ClienteCartoesObj.CartaoObj cartao) {
        this.cartao = cartao;
    }

    public ResgatarCupomObj.ResgatarCupomJson getCupom() {
        return cupom;
    }

    public void setCupom(ResgatarCupomObj.ResgatarCupomJson cupom) {
        this.cupom = cupom;
    }

    public CategoriaObj.EstimativaPagamento getDesconto() {
        return desconto;
    }

    public void setDesconto(CategoriaObj.EstimativaPagamento desconto) {
        this.desconto = desconto;
    }

    /**
     * bandeira_voucher_id, serie and numero have no setters in this class, so here they are only
     * filled from stored JSON in ler.
     */
    public String getBandeira_voucher_id() {
        return bandeira_voucher_id;
    }

    public String getSerie() {
        return serie;
    }

    public String getNumero() {
        return numero;
    }

    public boolean isSaldoCreditosHabilitado() {
        return saldoCreditosHabilitado;
    }

    private boolean isTipo(TipoPagamentoEnum tipo) {
        // A null tipoPagamento makes every is... check false.
        return tipoPagamento != null && tipo.getData().equals(tipoPagamento.getTipo());
    }

    public boolean isCartaoApp() {
        return isTipo(TipoPagamentoEnum.CARTAO_APP);
    }

    public boolean isCredito() {
        return isTipo(TipoPagamentoEnum.CREDITO);
    }

    public boolean isDebito() {
        return isTipo(TipoPagamentoEnum.DEBITO);
    }

    public boolean isETicket() {
        return isTipo(TipoPagamentoEnum.E_TICKET);
    }

    public boolean isVoucher() {
        return isTipo(TipoPagamentoEnum.VOUCHER);
    }
}
