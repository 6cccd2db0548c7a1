/*
 * Turns each FCM data message into a PushPayloadObj and acts on its type, while a rotated token
 * only goes to ManagerUtil. Logout pushes are stored in ClienteSetupObj for a screen to act on
 * later. Chat pushes go first to the screens registered with MessageController and become a
 * notification only when none accepts them. Every other type ends in notificar, which posts a
 * notification that opens its Intent when tapped.
 */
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
        // Called by FCM when the registration token changes; the token is passed on unchanged.
        ManagerUtil.salvarPushToken(this, token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Map.get gives null for any key the sender left out, so every payload field may be null.
        Map<String, String> dados = remoteMessage.getData();
        PushPayloadObj payload = new PushPayloadObj();
        payload.setSolicitacaoId(dados.get(GCMConstants.GCM_FIELD_SOLICITACAO_ID));
        payload.setStatus(dados.get(GCMConstants.GCM_FIELD_STATUS_SOLICITACAO));
        payload.setMessage(dados.get(GCMConstants.GCM_FIELD_MESSAGE));
        payload.setTipoPush(dados.get(GCMConstants.GCM_FIELD_TIPO_PUSH));
        payload.setId(dados.get(GCMConstants.GCM_FIELD_ID));
        payload.setDateTime(dados.get(GCMConstants.GCM_FIELD_DATETIME));
        payload.setTipoEvento(dados.get(GCMConstants.GCM_FIELD_TIPO_EVENTO));
        payload.setRegistroCorrida(dados.get(GCMConstants.GCM_FIELD_REGISTRO_CORRIDA));
        payload.setDistanceKm(dados.get(GCMConstants.GCM_FIELD_DISTANCE_KM));
        payload.setLatitude(dados.get(GCMConstants.GCM_FIELD_LATITUDE));
        payload.setLongitude(dados.get(GCMConstants.GCM_FIELD_LONGITUDE));
        payload.setMensagemNaoLidas(dados.get(GCMConstants.GCM_FIELD_NAO_LIDAS));
        payload.setPushExpirationDate(dados.get(GCMConstants.GCM_FIELD_EXPIRATION_DATE));
        payload.setTipoFinalizacao(dados.get(GCMConstants.GCM_FIELD_TIPO_FINALIZACAO));
        payload.setTicketStatus(dados.get(GCMConstants.GCM_FIELD_TICKET_STATUS));
        payload.setCid(dados.get(GCMConstants.GCM_FIELD_CONVERSA_ID));
        payload.setUltimoSequencial(dados.get(GCMConstants.GCM_FIELD_MSG_SEQUENCIAL));

        // Pings and log pushes return here, before any stored state or notification is touched.
        if (GCMConstants.isFcmPing(payload) || GCMConstants.isLogSolicitacaoPush(payload)) {
            return;
        }
        if (GCMConstants.isLogout(payload)) {
            // BaseFragmentActivity.onResume mostra a mensagem e faz o logout.
            ClienteSetupObj cliente = ClienteSetupObj.carregar(this);
            // The flag and message take effect only once salvar persists them; this service shows
            // nothing itself.
            cliente.setForceLogout(true);
            cliente.setMessageLogout(payload.getMessage());
            cliente.salvar(this);
        } else if (GCMConstants.isMensagemNova(payload) || GCMConstants.PUSH_TYPE_MENSAGEM_NOVA_SOLICITACAO_FINALIZADA.equals(payload.getPushType())) {
            // Blocks this worker thread until the registered screens handle the payload on the
            // main thread; false means none accepted it, so a notification is the fallback.
            if (!MessageController.getInstance(this).notificationFromPushArrived(payload)) {
                Intent chat = new Intent(this, MensagensActivity.class);
                chat.putExtra(MensagensActivity.EXTRA_SOLICITACAO_ID, payload.getSolicitacaoId());
                // An empty or missing message falls back to the conversaNovaMensagem string; the
                // tap opens MensagensActivity for the ride id, which may be null.
                notificar("MCH_NOTIFICATION_CHANNEL_ID", Util.ehVazio(payload.getMessage()) ? getString(R.string.conversaNovaMensagem) : payload.getMessage(), chat);
            }
        } else {
            // Scheduled-ride price notices get their own channel; every other type uses the
            // general channel.
            String canal = GCMConstants.isAvisoValorSolicitacaoProgramada(payload) ? "MCH_VALOR_SOLICITACAO_PROGRAMADA_CHANNEL_ID" : "MCH_NOTIFICATION_CHANNEL_ID";
            notificar(canal, payload.getMessage(), new Intent(this, ChooseActivity.class));
        }
    }

    private void notificar(String canal, String mensagem, Intent intent) {
        // One id serves as request code and notification id, so each push gets its own entry
        // instead of replacing the last; the int cast keeps the low 32 bits, which may be
        // negative.
        int id = (int) System.currentTimeMillis();
        // A service has no activity task, so the intent must start one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required on Android 12 and later; FLAG_UPDATE_CURRENT replaces the
        // extras of an existing match.
        PendingIntent pi = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // On Android 8 and later the channel must already be registered, or nothing is shown;
        // setAutoCancel removes the notification once tapped.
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
