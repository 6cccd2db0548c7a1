/*
 * Chat tests for MensagensActivity and the FCM push path, against the TestBackend rule. Driver
 * messages are created through a control endpoint on the backend (mensagemDoMotorista). The local
 * request is refreshed with CorridaAtiva.atualizar, and the unread count in SolicitacaoSetupObj is
 * checked before and after the chat was shown. The push test builds a pid 212 bundle with push212
 * and passes it to FcmMessagingService.onMessageReceived twice: once for the ride whose chat is
 * open, then for another id. It checks the chat list and the notification count.
 */
package br.com.evtetix.passenger.drivermachine.corrida;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.GCM.FcmMessagingService;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.MensagensActivity;

@RunWith(RobolectricTestRunner.class)
public class MensagensTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /** Chat: lists the driver's message, sends one that the stand-in stores, and what was shown counts as read. */
    @Test
    public void listaEEnviaMensagem() throws Exception {
        String id = CorridaAtiva.preparar(backend.server, false);
        mensagemDoMotorista(id, "Estou chegando");
        Context ctx = RuntimeEnvironment.getApplication();
        CorridaAtiva.atualizar(ctx, id);
        // After the refresh, the single driver message is counted as unread.
        assertEquals(1, SolicitacaoSetupObj.carregar(ctx).getNaoLidas());

        MensagensActivity tela = Robolectric.buildActivity(MensagensActivity.class).setup().visible().get();
        RecyclerView lista = tela.findViewById(R.id.listMensagens);
        // The RecyclerView fills asynchronously, so the test waits until exactly one row is laid
        // out.
        TestBackend.waitFor(() -> lista.getChildCount() == 1);
        assertEquals("Estou chegando", ((TextView) lista.getChildAt(0).findViewById(R.id.txtTextoMensagem)).getText().toString());
        ((EditText) tela.findViewById(R.id.edtMensagem)).setText("Estou na portaria");
        tela.findViewById(R.id.btnEnviarMensagem).performClick();
        // The sent message must appear as a second row.
        TestBackend.waitFor(() -> lista.getChildCount() == 2);

        CorridaAtiva.atualizar(ctx, id);
        // A second refresh after the chat was displayed must report zero unread.
        assertEquals(0, SolicitacaoSetupObj.carregar(ctx).getNaoLidas());
        MensagensActivity outra = Robolectric.buildActivity(MensagensActivity.class).setup().visible().get();
        RecyclerView listaDaOutra = outra.findViewById(R.id.listMensagens);
        TestBackend.waitFor(() -> listaDaOutra.getChildCount() == 2);
        // On a freshly opened chat the test expects the passenger's sent message at adapter
        // position 0.
        assertEquals("Estou na portaria", ((TextView) listaDaOutra.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTextoMensagem)).getText().toString());
    }

    /** A finished ride's message push refreshes its open chat; one of another ride becomes a notification. */
    @Test
    public void pushDaCorridaFinalizadaAtualizaOChatDelaENotificaAsOutras() throws Exception {
        String id = CorridaAtiva.preparar(backend.server, false);
        // The ride is ended on the backend before the chat opens, so this covers the chat of a
        // finished ride.
        backend.server.state().status(id, "F", null, null);
        Context ctx = RuntimeEnvironment.getApplication();
        MensagensActivity tela = Robolectric.buildActivity(MensagensActivity.class).setup().visible().get();
        RecyclerView lista = tela.findViewById(R.id.listMensagens);
        mensagemDoMotorista(id, "Obrigado pela corrida");
        // Each setupService call creates a new service instance, which receives a single push.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(push212(id)));
        TestBackend.waitFor(() -> lista.getChildCount() == 1);
        assertEquals("Obrigado pela corrida", ((TextView) lista.getChildAt(0).findViewById(R.id.txtTextoMensagem)).getText().toString());
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification may be posted for the ride whose chat is open.
        assertEquals(0, shadowOf(nm).size());

        // An id with no open chat must produce exactly one notification.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(push212("999")));
        assertEquals(1, shadowOf(nm).size());
    }

    /**
     * Chat push payload: pid 212, sid set to the ride id, and a fixed message text.
     */
    private static Bundle push212(String id) {
        Bundle push = new Bundle();
        push.putString("pid", "212");
        push.putString("sid", id);
        push.putString("message", "Obrigado pela corrida");
        return push;
    }

    /** The driver side of the chat, through the stand-in's control endpoint. */
    private void mensagemDoMotorista(String id, String texto) throws Exception {
        // GET on baseUrl plus standin/mensagem with the ride id and the URL-encoded text; any
        // status other than HTTP 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.server.baseUrl() + "standin/mensagem?solicitacao_id=" + id
                + "&texto=" + URLEncoder.encode(texto, "UTF-8")).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
