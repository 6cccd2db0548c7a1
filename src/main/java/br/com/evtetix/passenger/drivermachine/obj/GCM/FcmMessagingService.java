package br.com.evtetix.passenger.drivermachine.obj.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import br.com.evtetix.passenger.drivermachine.ChooseActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.MensagensActivity;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Recebe o push do FCM: o token novo vai para FcmConfigObj; a mensagem vira um PushPayloadObj
 * (chaves de GCMConstants) e segue pelo tipo: ping e log ignorados, logout forçado, mensagem nova
 * do chat (telas registradas no MessageController ou notificação) e as demais em notificação.
 */
public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        ManagerUtil.salvarPushToken(this, token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> d = remoteMessage.getData();
        PushPayloadObj p = new PushPayloadObj();
        p.setSolicitacaoId(d.get(GCMConstants.GCM_FIELD_SOLICITACAO_ID));
        p.setStatus(d.get(GCMConstants.GCM_FIELD_STATUS_SOLICITACAO));
        p.setMessage(d.get(GCMConstants.GCM_FIELD_MESSAGE));
        p.setTipoPush(d.get(GCMConstants.GCM_FIELD_TIPO_PUSH));
        p.setId(d.get(GCMConstants.GCM_FIELD_ID));
        p.setDateTime(d.get(GCMConstants.GCM_FIELD_DATETIME));
        p.setTipoEvento(d.get(GCMConstants.GCM_FIELD_TIPO_EVENTO));
        p.setRegistroCorrida(d.get(GCMConstants.GCM_FIELD_REGISTRO_CORRIDA));
        p.setDistanceKm(d.get(GCMConstants.GCM_FIELD_DISTANCE_KM));
        p.setLatitude(d.get(GCMConstants.GCM_FIELD_LATITUDE));
        p.setLongitude(d.get(GCMConstants.GCM_FIELD_LONGITUDE));
        p.setMensagemNaoLidas(d.get(GCMConstants.GCM_FIELD_NAO_LIDAS));
        p.setPushExpirationDate(d.get(GCMConstants.GCM_FIELD_EXPIRATION_DATE));
        p.setTipoFinalizacao(d.get(GCMConstants.GCM_FIELD_TIPO_FINALIZACAO));
        p.setTicketStatus(d.get(GCMConstants.GCM_FIELD_TICKET_STATUS));
        p.setCid(d.get(GCMConstants.GCM_FIELD_CONVERSA_ID));
        p.setUltimoSequencial(d.get(GCMConstants.GCM_FIELD_MSG_SEQUENCIAL));

        if (GCMConstants.isFcmPing(p) || GCMConstants.isLogSolicitacaoPush(p)) {
            return;
        }
        if (GCMConstants.isLogout(p)) {
            // BaseFragmentActivity.onResume mostra a mensagem e faz o logout.
            ClienteSetupObj cliente = ClienteSetupObj.carregar(this);
            cliente.setForceLogout(true);
            cliente.setMessageLogout(p.getMessage());
            cliente.salvar(this);
        } else if (GCMConstants.isMensagemNova(p) || GCMConstants.PUSH_TYPE_MENSAGEM_NOVA_SOLICITACAO_FINALIZADA.equals(p.getPushType())) {
            if (!MessageController.getInstance(this).notificationFromPushArrived(p)) {
                Intent chat = new Intent(this, MensagensActivity.class);
                chat.putExtra(MensagensActivity.EXTRA_SOLICITACAO_ID, p.getSolicitacaoId());
                notificar("MCH_NOTIFICATION_CHANNEL_ID", Util.ehVazio(p.getMessage()) ? getString(R.string.conversaNovaMensagem) : p.getMessage(), chat);
            }
        } else {
            String canal = GCMConstants.isAvisoValorSolicitacaoProgramada(p) ? "MCH_VALOR_SOLICITACAO_PROGRAMADA_CHANNEL_ID" : "MCH_NOTIFICATION_CHANNEL_ID";
            notificar(canal, p.getMessage(), new Intent(this, ChooseActivity.class));
        }
    }

    private void notificar(String canal, String mensagem, Intent intent) {
        int id = (int) System.currentTimeMillis();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, canal)
                .setSmallIcon(R.drawable.ic_taxi_white_24)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(mensagem)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
                .setAutoCancel(true)
                .setContentIntent(pi);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(id, b.build());
    }
}
