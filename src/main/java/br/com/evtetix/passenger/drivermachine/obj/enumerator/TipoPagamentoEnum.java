/*
 * Maps each payment mode to a display string resource and a one-letter code. getNomeForTipoPag
 * turns a stored code back into readable text through an Android Context, and returns the input
 * unchanged when no constant matches it.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.R;

/**
 * Classe utilizada como enum do modo de pagamento, com nome "traduzido" mais fácil de ler e a sigla correspondente.
 */
public enum TipoPagamentoEnum {
    DINHEIRO(R.string.aceitaDinheiro, "D"),
    DEBITO(R.string.aceitaCartaoDebito, "B"),
    CREDITO(R.string.aceitaCartaoCredito, "C"),
    E_TICKET(R.string.ticket, "T"),
    VOUCHER(R.string.voucher, "V"),
    CARTAO_APP(R.string.cartao_app, "A"),
    FATURADO(R.string.faturado, "F"),
    PICPAY(R.string.picpay, "P"),
    PIX_PRESENCIAL(R.string.pix, "X"),
    PIX_AUTOMATICO(R.string.pix, "I"),
    WHATSAPP(R.string.whatsapp, "H"),
    CARTEIRA_CREDITO(R.string.carteira, "R");

    /**
     * String resource id, resolved with Context.getString; PIX_PRESENCIAL and PIX_AUTOMATICO share
     * the same resource.
     */
    private int nome;
    /**
     * One-letter code, distinct for each constant and exposed through getData.
     */
    private String tipoPag;

    TipoPagamentoEnum(int nome, String tipoPag){
        this.nome = nome;
        this.tipoPag = tipoPag;
    }

    public int getNome() {
        return nome;
    }

    public String getData() {
        return tipoPag;
    }

    /**
     * Matching is exact and case-sensitive, with the constant's code on the left, so "d" is not
     * matched. A null code matches nothing and comes back as null. An unknown code such as "Z" is
     * returned as "Z".
     */
    public static String getNomeForTipoPag(Context ctx, String tipoPag){

        if(DINHEIRO.tipoPag.equals(tipoPag)){
            return ctx.getString(DINHEIRO.nome);
        }else if(DEBITO.tipoPag.equals(tipoPag)){
            return ctx.getString(DEBITO.nome);
        }else if(CREDITO.tipoPag.equals(tipoPag)){
            return ctx.getString(CREDITO.nome);
        }else if(E_TICKET.tipoPag.equals(tipoPag)){
            return ctx.getString(E_TICKET.nome);
        }else if(VOUCHER.tipoPag.equals(tipoPag)){
            return ctx.getString(VOUCHER.nome);
        }else if(CARTAO_APP.tipoPag.equals(tipoPag)){
            return ctx.getString(CARTAO_APP.nome);
        }else if(FATURADO.tipoPag.equals(tipoPag)){
            return ctx.getString(FATURADO.nome);
        }else if(PICPAY.tipoPag.equals(tipoPag)){
            return ctx.getString(PICPAY.nome);
        }else if((PIX_PRESENCIAL.tipoPag.equals(tipoPag)) || (PIX_AUTOMATICO.tipoPag.equals(tipoPag))){
            return ctx.getString(PIX_PRESENCIAL.nome);
        }else if(WHATSAPP.tipoPag.equals(tipoPag)) {
            return ctx.getString(WHATSAPP.nome);
        }else if(CARTEIRA_CREDITO.tipoPag.equals(tipoPag)){
            return ctx.getString(CARTEIRA_CREDITO.nome);
        }else{
            return tipoPag;
        }
    }
}
