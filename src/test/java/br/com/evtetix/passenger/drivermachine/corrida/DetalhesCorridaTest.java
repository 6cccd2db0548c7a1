/*
 * Robolectric tests that drive the ride screens against the backend held by the TestBackend rule.
 * Most tests first seed an active ride with CorridaAtiva.preparar, then build real activities or
 * the polling service, act on their views, and check both the UI and the state recorded in
 * backend.server. Status changes are made by editing backend.server.state() and then passing a
 * fresh CorridaAtiva.consultar result to MessageController.notificationFromPollingArrived, so the
 * app receives the change as if a poll had brought it. TestBackend.waitFor follows each
 * asynchronous step. The last test makes no backend call and checks only that a note is kept
 * across an activity restart.
 */
package br.com.evtetix.passenger.drivermachine.corrida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.GCM.MessageController;
import br.com.evtetix.passenger.drivermachine.obj.GCM.SolicitacaoPollingService;
import br.com.evtetix.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.AnotacoesActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.DetalhesTaxistaActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;

@RunWith(RobolectricTestRunner.class)
public class DetalhesCorridaTest {
    /**
     * Each test reaches the backend through this rule's server field, both to seed or change ride
     * state and to read what the app sent.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /** The details show the ride and its driver; cancel with a reason reaches the stand-in and goes back to the main screen. */
    @Test
    public void mostraCorridaEMotoristaECancelaComMotivo() {
        // The returned id is the request number the details screen must show in
        // txtNumeroSolicitacao.
        String id = CorridaAtiva.preparar(backend.server, false);
        // setup() runs the full create, start and resume sequence, so the screen has bound the
        // stored ride before the asserts read its text.
        DetalhesCorridaActivity tela = Robolectric.buildActivity(DetalhesCorridaActivity.class).setup().get();

        assertEquals("Ana Paula Lima", texto(tela, R.id.txtNomeTaxista));
        assertEquals("DEF4G56 - Hyundai HB20 Branco", texto(tela, R.id.txtPlacaTaxista));
        assertEquals(id, texto(tela, R.id.txtNumeroSolicitacao));

        tela.findViewById(R.id.btnCancelarCorrida).performClick();
        // The reasons dialog opens asynchronously, so the test waits until the latest dialog
        // exists and is showing before reading its list.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog motivos = ShadowDialog.getLatestDialog();
        ListView lista = motivos.findViewById(R.id.list);
        // populateItems makes the shadow ListView create its child views; without it getChildAt(1)
        // would return null.
        shadowOf(lista).populateItems();
        // Position 1 is the second row, and the assertion below expects the reason id sent for it
        // to be "2".
        lista.performItemClick(lista.getChildAt(1), 1, 1);   // "Mudei de ideia", charged: the fee was shown
        motivos.findViewById(R.id.btnOK).performClick();
        // The cancel request runs in the background, so the test waits until the backend records
        // status C for this ride.
        TestBackend.waitFor(() -> "C".equals(backend.server.state().corrida(id).get("status").getAsString()));

        JsonObject corrida = backend.server.state().corrida(id);
        assertEquals("C", corrida.get("status").getAsString());
        assertEquals("2", corrida.getAsJsonObject("motivo_cancelamento").get("id").getAsString());
        // getNextStartedActivity consumes the intent the screen started; the main screen must
        // receive the boolean EXTRA_INTENT set to true.
        Intent main = shadowOf(tela).getNextStartedActivity();
        assertEquals(MainPassageiroActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(Intent.EXTRA_INTENT, false));
        assertTrue(tela.isFinishing());
    }

    /** A poll that reports the driver's arrival rebinds the subtitle through the ViewModel's LiveData; one that reports the end closes the screen. */
    @Test
    public void pollingAtualizaTelaEFechaAoFinalizar() {
        String id = CorridaAtiva.preparar(backend.server, false);
        DetalhesCorridaActivity tela = Robolectric.buildActivity(DetalhesCorridaActivity.class).setup().get();
        // getInstance gives the controller whose polling callback is called directly below,
        // instead of waiting for a real poll.
        MessageController mc = MessageController.getInstance(tela);

        // The ride is changed on the backend first, so that the following consultar returns the
        // updated status for the callback.
        backend.server.state().status(id, "A", "C", null);
        mc.notificationFromPollingArrived(CorridaAtiva.consultar(tela, id));
        TestBackend.waitFor(() -> tela.getString(R.string.mensagem_status_chegou_local).equals(texto(tela, R.id.txtSubtituloStatusCorrida)));
        assertEquals(tela.getString(R.string.mensagem_status_chegou_local), texto(tela, R.id.txtSubtituloStatusCorrida));
        // An arrival update only changes the subtitle; the screen must stay open until the later
        // status F.
        assertFalse(tela.isFinishing());

        backend.server.state().status(id, "F", null, null);
        mc.notificationFromPollingArrived(CorridaAtiva.consultar(tela, id));
        TestBackend.waitFor(tela::isFinishing);
        assertTrue(tela.isFinishing());
    }

    /** Driver details (DetalhesTaxistaActivity) of a second ride show that ride and its driver, not the first ride's. */
    @Test
    public void segundaCorridaMostraSeuMotorista() {
        String primeira = CorridaAtiva.preparar(backend.server, false);
        DetalhesTaxistaActivity tela = Robolectric.buildActivity(DetalhesTaxistaActivity.class).setup().get();
        // The driver screen loads its ride asynchronously, and the OS number text ends with the
        // ride id once it is bound.
        TestBackend.waitFor(() -> texto(tela, R.id.txtNumOs).endsWith(primeira));
        // Ending the first ride on the backend and clearing the stored request with apagar
        // reproduces the state between two rides, so the second screen cannot reuse data from the
        // first.
        backend.server.state().status(primeira, "F", null, null);
        SolicitacaoSetupObj.carregar(tela).apagar(tela);   // as the main screen does once the ride ends

        String segunda = CorridaAtiva.preparar(backend.server, false);
        DetalhesTaxistaActivity outra = Robolectric.buildActivity(DetalhesTaxistaActivity.class).setup().get();
        TestBackend.waitFor(() -> texto(outra, R.id.txtNumOs).endsWith(segunda));
        // The label is the os_number string, a space, then the id; for a ride id of 7 it would
        // read os_number + " 7".
        assertEquals(outra.getString(R.string.os_number) + " " + segunda, texto(outra, R.id.txtNumOs));
        assertEquals("Ana Paula Lima", texto(outra, R.id.txtNome));
    }

    /** The polling service's notification follows the ride's message: the driver's arrival (same status) replaces "on the way". */
    @Test
    public void chegadaDoMotoristaNaNotificacao() {
        String id = CorridaAtiva.preparar(backend.server, false);
        Application app = RuntimeEnvironment.getApplication();
        Intent it = new Intent(app, SolicitacaoPollingService.class);
        // The service is created directly and registered for bindService on this exact intent, so
        // startDetalhePolling binds to this instance.
        SolicitacaoPollingService servico = Robolectric.buildService(SolicitacaoPollingService.class, it).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(it, new ComponentName(app, SolicitacaoPollingService.class), servico.onBind(it));
        MessageController mc = MessageController.getInstance(app);
        mc.startDetalhePolling(app);
        // Waits on a condition that is already true, used only to let queued work run before the
        // stored message is read.
        TestBackend.waitFor(() -> true);
        // The client message for the initial status, read from the stored request after polling
        // started.
        String aCaminho = SolicitacaoSetupObj.carregar(app).getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();

        backend.server.state().status(id, "A", "C", null);
        mc.notificationFromPollingArrived(CorridaAtiva.consultar(app, id));
        // After the arrival update the stored message must differ from the earlier one, and the
        // polling notification's text must equal it.
        String chegada = SolicitacaoSetupObj.carregar(app).getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(SolicitacaoPollingService.POLLING_SERVICE_ID);
        // Polling is stopped before the asserts so that the service does not keep running after
        // the test ends.
        mc.stopDetalhePolling(app);
        assertNotEquals(aCaminho, chegada);
        assertEquals(chegada, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** A note typed on the notes screen survives leaving the app and coming back, and "Voltar" saves it for the rating. */
    @Test
    public void anotacaoDigitadaSobreviveAoVoltarParaOApp() {
        ActivityController<AnotacoesActivity> c = Robolectric.buildActivity(AnotacoesActivity.class).setup();
        ((EditText) c.get().findViewById(R.id.edtAnotacoes)).setText("Motorista educado");
        // Pause, stop, restart, start and resume imitate leaving the app and returning without
        // destroying the activity, and the typed text must still be there afterwards.
        c.pause().stop().restart().start().resume();
        assertEquals("Motorista educado", texto(c.get(), R.id.edtAnotacoes));
        c.get().findViewById(R.id.btnBackHeader).performClick();
        // The back header button must persist the note to AvaliacaoSetupObj, which is where the
        // rating reads it.
        assertEquals("Motorista educado", AvaliacaoSetupObj.carregar(c.get()).getAnotacao());
    }

    /**
     * Reads a view's current text as a String; the cast throws if the id is not a TextView, and
     * the call fails with a null view if the id is absent.
     */
    static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
