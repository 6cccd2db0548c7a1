/*
 * Defines the request statuses with one-letter codes, plus static predicates that read the current
 * request's status and test it against one code or a group of codes. Many predicates come in two
 * forms: one takes a SolicitacaoSetupObj directly, and the other first obtains it through
 * SolicitacaoSetupObj.carregar(context). Each follows the chain getSolicitacao,
 * getStatusSolicitacao, getStatus and compares the code with equals, so a null status fails the
 * match. Except in isAguardandoPagamento, a failure anywhere in that chain is caught and reported
 * as false.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

public enum StatusSolicitacaoEnum {

    PENDENTE("P"),
    DISTRIBUINDO("D"),
    AGUARDANDO_LIBERACAO("L"),
    AGUARDANDO_PAGAMENTO("R"),
    AGUARDANDO_ACEITE("G"),
    ACEITO("A"),
    EM_ANDAMENTO("E"),
    FINALIZADO("F"),
    NAO_ATENDIDO("N"),
    CANCELADO("C"),
    EM_ESPERA("S");

    /**
     * One-letter code for the status; the codes are distinct, so each maps back to exactly one
     * constant.
     */
    private String status;

    StatusSolicitacaoEnum(String status) {
        this.status = status;
    }

    public String getData() {
        return status;
    }

    /**
     * Turns a code back into its constant by testing each constant in declaration order with
     * exact, case-sensitive equals. For "E", the first six checks fail and EM_ANDAMENTO is
     * returned. Null, an empty string or lowercase "e" match nothing and return null, so callers
     * must check the result.
     */
    public static StatusSolicitacaoEnum getEnumData(String status) {
        if (PENDENTE.getData().equals(status)) {
            return PENDENTE;
        }
        if (DISTRIBUINDO.getData().equals(status)) {
            return DISTRIBUINDO;
        }
        if (AGUARDANDO_LIBERACAO.getData().equals(status)) {
            return AGUARDANDO_LIBERACAO;
        }
        if (AGUARDANDO_PAGAMENTO.getData().equals(status)) {
            return AGUARDANDO_PAGAMENTO;
        }
        if (AGUARDANDO_ACEITE.getData().equals(status)) {
            return AGUARDANDO_ACEITE;
        }
        if (ACEITO.getData().equals(status)) {
            return ACEITO;
        }
        if (EM_ANDAMENTO.getData().equals(status)) {
            return EM_ANDAMENTO;
        }
        if (FINALIZADO.getData().equals(status)) {
            return FINALIZADO;
        }
        if (NAO_ATENDIDO.getData().equals(status)) {
            return NAO_ATENDIDO;
        }
        if (CANCELADO.getData().equals(status)) {
            return CANCELADO;
        }
        if (EM_ESPERA.getData().equals(status)) {
            return EM_ESPERA;
        }

        return null;
    }

    /**
     * Returns true for seven statuses: AGUARDANDO_PAGAMENTO, ACEITO, AGUARDANDO_ACEITE,
     * DISTRIBUINDO, PENDENTE, EM_ANDAMENTO and EM_ESPERA. FINALIZADO, CANCELADO, NAO_ATENDIDO and
     * AGUARDANDO_LIBERACAO give false, so this method is not simply the negation of isInativa.
     */
    public static boolean isSolicitacaoAtiva(Context context) {
        boolean ret = false;

        // Loaded outside the try, so an exception thrown by carregar itself reaches the caller
        // instead of becoming false.
        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        // A null setup object, request or status object throws NullPointerException here, and the
        // catch below turns it into false; this method catches Exception, while the single-status
        // checks catch Throwable.
        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();

            if (AGUARDANDO_PAGAMENTO.getData().equals(status) ||
                    ACEITO.getData().equals(status) ||
                    AGUARDANDO_ACEITE.getData().equals(status) ||
                    DISTRIBUINDO.getData().equals(status) ||
                    PENDENTE.getData().equals(status) ||
                    EM_ANDAMENTO.getData().equals(status) ||
                    EM_ESPERA.getData().equals(status)) {

                ret = true;
            }

        } catch (Exception err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Tests only for AGUARDANDO_PAGAMENTO, using explicit null checks instead of a catch.
     */
    public static boolean isAguardandoPagamento(Context contexto) {
        boolean retorno = false;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(contexto);
        // Only a null request or null status object is handled and gives false; anything thrown
        // while loading or reading reaches the caller.
        if (solicitacaoSetupObj.getSolicitacao() != null && solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao() != null) {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            retorno = AGUARDANDO_PAGAMENTO.getData().equals(status);
        }

        return retorno;
    }

    /**
     * Returns true only for AGUARDANDO_ACEITE, DISTRIBUINDO and PENDENTE. These three, together
     * with isSolicitacaoAceita's three, all fall within isSolicitacaoAtiva's seven, and
     * AGUARDANDO_PAGAMENTO belongs to neither subset.
     */
    public static boolean isSolicitacaoDespachando(Context context) {
        boolean ret = false;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();

            if (AGUARDANDO_ACEITE.getData().equals(status) ||
                    DISTRIBUINDO.getData().equals(status) ||
                    PENDENTE.getData().equals(status)) {

                ret = true;
            }

        } catch (Exception err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true only for ACEITO, EM_ANDAMENTO and EM_ESPERA; loading and failure handling match
     * isSolicitacaoAtiva.
     */
    public static boolean isSolicitacaoAceita(Context context) {
        boolean ret = false;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();

            if (ACEITO.getData().equals(status) ||
                    EM_ANDAMENTO.getData().equals(status) ||
                    EM_ESPERA.getData().equals(status)) {

                ret = true;
            }

        } catch (Exception err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Overload for callers that already hold the setup object, so no carregar call is made. A null
     * argument or any break in the chain is caught as Throwable and gives false.
     */
    public static boolean isSolicitacaoPendente(SolicitacaoSetupObj solicitacaoSetupObj) {
        boolean ret = false;

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = PENDENTE.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Applies the same test after loading through carregar, which runs outside the try.
     */
    public static boolean isSolicitacaoPendente(Context context) {
        boolean ret = false;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = PENDENTE.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true only for DISTRIBUINDO; a null object or a break in the chain yields false.
     */
    public static boolean isDistribuindo(SolicitacaoSetupObj solicitacaoSetupObj) {
        boolean ret = false;

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = DISTRIBUINDO.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    public static boolean isDistribuindo(Context context) {
        boolean ret = false;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = DISTRIBUINDO.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Only the object form exists for AGUARDANDO_LIBERACAO, a status that neither
     * isSolicitacaoAtiva nor isInativa accepts.
     */
    public static boolean isAguardandoLiberacao(SolicitacaoSetupObj solicitacaoSetupObj) {
        boolean ret = false;

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = AGUARDANDO_LIBERACAO.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true only for AGUARDANDO_ACEITE; the Context overload below loads the object first.
     */
    public static boolean isAguardandoAceite(SolicitacaoSetupObj solicitacaoSetupObj) {
        boolean ret = false;

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = AGUARDANDO_ACEITE.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    public static boolean isAguardandoAceite(Context context) {
        boolean ret = false;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = AGUARDANDO_ACEITE.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true only for ACEITO, not for EM_ANDAMENTO or EM_ESPERA; isSolicitacaoAceita covers
     * all three.
     */
    public static boolean isAceito(SolicitacaoSetupObj solicitacaoSetupObj) {
        boolean ret = false;

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = ACEITO.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    public static boolean isAceito(Context context) {
        boolean ret = false;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = ACEITO.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true only for EM_ANDAMENTO; the overload below differs only in loading the object
     * through carregar.
     */
    public static boolean isEmAndamento(SolicitacaoSetupObj solicitacaoSetupObj) {
        boolean ret = false;

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = EM_ANDAMENTO.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    public static boolean isEmAndamento(Context context) {
        boolean ret = false;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = EM_ANDAMENTO.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true only for FINALIZADO, whereas isInativa also accepts CANCELADO and NAO_ATENDIDO.
     */
    public static boolean isFinalizado(SolicitacaoSetupObj solicitacaoSetupObj) {
        boolean ret = false;

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = FINALIZADO.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    public static boolean isFinalizado(Context context) {
        boolean ret = false;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = FINALIZADO.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true only for CANCELADO, with the same null handling as the other single-status
     * checks.
     */
    public static boolean isCancelado(SolicitacaoSetupObj solicitacaoSetupObj) {
        boolean ret = false;

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = CANCELADO.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    public static boolean isCancelado(Context context) {
        boolean ret = false;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = CANCELADO.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Object-only check for NAO_ATENDIDO; from a Context, isInativa includes this status among
     * others.
     */
    public static boolean isNaoAtendido(SolicitacaoSetupObj solicitacaoSetupObj) {
        boolean ret = false;

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = NAO_ATENDIDO.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true only for EM_ESPERA, which isSolicitacaoAtiva and isSolicitacaoAceita both
     * count.
     */
    public static boolean isEmEspera(SolicitacaoSetupObj solicitacaoSetupObj) {
        boolean ret = false;

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = EM_ESPERA.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    public static boolean isEmEspera(Context context) {
        boolean ret = false;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();
            ret = EM_ESPERA.getData().equals(status);
        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true for FINALIZADO, CANCELADO or NAO_ATENDIDO. Any failure reading the status,
     * including a null request, returns false, so a missing request counts as neither active nor
     * inactive.
     */
    public static boolean isInativa(Context context) {
        boolean ret = false;

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);

        try {
            String status = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getStatus();

            if (FINALIZADO.getData().equals(status) ||
                    CANCELADO.getData().equals(status) ||
                    NAO_ATENDIDO.getData().equals(status)) {
                ret = true;
            }

        } catch (Throwable err) {
            ret = false;
        }

        return ret;
    }
}
