/*
 * Collects the key names, push type codes and request status codes used with push payloads, plus
 * static checks that classify a PushPayloadObj by its push type. The status constants are not
 * literals: they are read from StatusSolicitacaoEnum.getData() when the class is initialised, so
 * they always match the enum's data values. Callers pass a payload to one of the is* methods, and
 * each compares a fixed code with getPushType().
 */
package br.com.evtetix.passenger.drivermachine.obj.GCM;

import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;

public class GCMConstants {
    /**
     * These are the key strings that go with the push payload fields below. Their values are short
     * and unrelated to the names, so look up a key by its constant and never retype the literal.
     */
    public static final String GCM_FIELD_SOLICITACAO_ID = "sid";
    public static final String GCM_FIELD_STATUS_SOLICITACAO = "st";
    public static final String GCM_FIELD_MESSAGE = "message";
    public static final String GCM_FIELD_TIPO_PUSH = "pid";
    public static final String GCM_FIELD_ID = "id";
    public static final String GCM_FIELD_DATETIME = "dt";
    public static final String GCM_FIELD_TIPO_EVENTO = "tp";
    public static final String GCM_FIELD_REGISTRO_CORRIDA = "re";
    public static final String GCM_FIELD_DISTANCE_KM = "dkm";
    public static final String GCM_FIELD_LATITUDE = "lat";
    public static final String GCM_FIELD_LONGITUDE = "lng";
    public static final String GCM_FIELD_NAO_LIDAS = "nl";
    public static final String GCM_FIELD_EXPIRATION_DATE = "expiration";
    public static final String GCM_FIELD_TIPO_FINALIZACAO = "tf";
    public static final String GCM_FIELD_TICKET_STATUS = "stk";
    /**
     * The current pending status comes from DISTRIBUINDO, while the _OLD constant keeps the
     * PENDENTE value. Code that must accept either form has to check both.
     */
    public static final String GCM_STATUS_SOLICITACAO_PENDENTE = StatusSolicitacaoEnum.DISTRIBUINDO.getData();
    public static final String GCM_STATUS_SOLICITACAO_PENDENTE_OLD = StatusSolicitacaoEnum.PENDENTE.getData();
    public static final String GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE = StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData();


    /**
     * Push type codes are strings matched with String.equals, so a payload type of "031" would not
     * match "31".
     */
    public static final String PUSH_TYPE_AUTORIZACAO = "29";
    public static final String PUSH_TYPE_FCM_PING = "31";
    public static final String PUSH_TYPE_LOGOUT = "32";
    public static final String PUSH_TYPE_MENSAGEM_NOVA = "211";
    public static final String PUSH_TYPE_MENSAGEM_NOVA_SOLICITACAO_FINALIZADA = "212";
    public static final String PUSH_TYPE_NOTIFICAR_ACEITE = "213";
    public static final String PUSH_TYPE_VALOR_SOLICITACAO_PROGRAMADA = "214";
    public static final String PUSH_TYPE_NOTIFICACAO_CASHBACK = "215";
    /**
     * Private, so callers can only test for this type through isLogSolicitacaoPush.
     */
    private static final String PUSH_TYPE_LOG_SOLICITACAO = "220";
    //fcm ping - 31
    //logout — 32
    //processamento dos logs push sistema operacional 220

    public static final String GCM_STATUS_SOLICITACAO_ACEITO = StatusSolicitacaoEnum.ACEITO.getData();
    public static final String GCM_STATUS_SOLICITACAO_EM_ANDAMENTO = StatusSolicitacaoEnum.EM_ANDAMENTO.getData();
    public static final String GCM_STATUS_SOLICITACAO_FINALIZADO = StatusSolicitacaoEnum.FINALIZADO.getData();
    public static final String GCM_STATUS_SOLICITACAO_NAO_ATENDIDO = StatusSolicitacaoEnum.NAO_ATENDIDO.getData();
    public static final String GCM_STATUS_SOLICITACAO_CANCELADO = StatusSolicitacaoEnum.CANCELADO.getData();

    public static final String GCM_FIELD_CONVERSA_ID = "cid";
    public static final String GCM_FIELD_MSG_SEQUENCIAL = "sq";

    /**
     * A null payload returns false. Because the constant is the receiver of equals, a null push
     * type also returns false instead of throwing.
     */
    public static boolean isFcmPing(PushPayloadObj pushPayloadObj) {
        if(pushPayloadObj == null) {
            return false;
        }
        return PUSH_TYPE_FCM_PING.equals(pushPayloadObj.getPushType());
    }

    public static boolean isMensagemNova(PushPayloadObj pushPayloadObj) {
        if(pushPayloadObj == null) {
            return false;
        }
        return PUSH_TYPE_MENSAGEM_NOVA.equals(pushPayloadObj.getPushType());
    }

    public static boolean isLogout(PushPayloadObj pushPayloadObj) {
        if(pushPayloadObj == null) {
            return false;
        }
        return PUSH_TYPE_LOGOUT.equals(pushPayloadObj.getPushType());
    }

    public static boolean isLogSolicitacaoPush(PushPayloadObj pushPayloadObj) {
        if(pushPayloadObj == null) {
            return false;
        }
        return PUSH_TYPE_LOG_SOLICITACAO.equals(pushPayloadObj.getPushType());
    }

    public static boolean isAvisoValorSolicitacaoProgramada(PushPayloadObj pushPayloadObj) {
        if(pushPayloadObj == null) {
            return false;
        }
        return PUSH_TYPE_VALOR_SOLICITACAO_PROGRAMADA.equals(pushPayloadObj.getPushType());
    }

    public static boolean isNotificarAceite(PushPayloadObj pushPayloadObj) {
        if(pushPayloadObj == null) {
            return false;
        }
        return PUSH_TYPE_NOTIFICAR_ACEITE.equals(pushPayloadObj.getPushType());
    }

    /**
     * Returns true only when the payload's push type equals the cashback code "215".
     */
    public static boolean isNotificacaoCashback(PushPayloadObj pushPayloadObj) {
        return PUSH_TYPE_NOTIFICACAO_CASHBACK.equals(pushPayloadObj.getPushType());
    }

    /**
     * Event type codes, also held as strings and compared with equals.
     */
    public static final String GCM_TIPO_EVENTO_SOLICITACAO_MUDANCA_STATUS = "1";
    public static final String GCM_TIPO_EVENTO_SOLICITACAO_REGISTRO_CORRIDA = "2";
    public static final String GCM_TIPO_EVENTO_SOLICITACAO_POSICAO_TAXI = "3";
}
