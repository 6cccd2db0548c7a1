/*
 * Runs two screen flows against the local BackendServer with the seeded client logged in. The
 * first is the credits statement, whose list loads in pages and asks for the next page when
 * scrolled to the bottom. The second is the lost-object report reached from the help screen. Each
 * test drives the real activities under Robolectric and waits on the main looper with
 * TestBackend.waitFor for the HTTP replies. It then checks both the UI and the parameters of the
 * last matching request the server recorded, read with ultimo.
 */
package br.com.evtetix.passenger.drivermachine.conta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import br.com.evtetix.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.passageiro.AjudaActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.ObjetosPerdidosActivity;

/** Credits statement and help: lost-object report. */
@RunWith(RobolectricTestRunner.class)
public class CarteiraAjudaTest {
    /**
     * The rule starts a server on a free port before each test, points the app's preferences at it
     * and stops it afterwards.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void login() {
        TestBackend.logar();
    }

    @Test
    public void creditsStatementPagesByPosition() {
        JsonArray creditos = backend.server.state().cliente("501").getAsJsonArray("creditos");
        // Adds 24 entries to the client's credits on the server. The asserts below expect 25 rows
        // in all, shown as a first page of 20 and a second page of 5.
        for (int i = 1; i <= 24; i++) {
            creditos.add(com.google.gson.JsonParser.parseString("{\"nome\":\"Cashback " + i + "\",\"valor\":1.0,\"estornado\":false,"
                    + "\"data_hora\":\"2024-06-01 10:00:00\",\"tipo_fato_gerador\":\"cashback\"}"));
        }
        ExtratoCreditosActivity a = Robolectric.buildActivity(ExtratoCreditosActivity.class).setup().get();
        RecyclerView lista = a.findViewById(R.id.recyclerExtrato);
        // The first request asks from posicao_partida 0. While more entries remain, the
        // no-more-transactions note stays hidden.
        TestBackend.waitFor(() -> lista.getAdapter().getItemCount() == 20);
        assertEquals("0", backend.server.state().ultimo("api/carteira/extrato").getAsJsonObject("params").get("posicao_partida").getAsString());
        // The pattern accepts either a dot or a comma as the decimal separator of the balance.
        assertTrue(((TextView) a.findViewById(R.id.txtSaldo)).getText().toString().matches("34[.,]00"));
        assertTrue(a.findViewById(R.id.txtSemMaisTransacoes).getVisibility() != View.VISIBLE);

        NestedScrollView scroll = a.findViewById(R.id.scrollView);
        // The scroll view is measured and laid out at 480 by 800 so that scrollTo has a laid-out
        // content to scroll across. Scrolling far past the bottom triggers the second page,
        // requested from position 20. That page brings the list to 25 rows and shows the end note.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 800);
        scroll.scrollTo(0, 100000);
        TestBackend.waitFor(() -> lista.getAdapter().getItemCount() == 25);
        assertEquals("20", backend.server.state().ultimo("api/carteira/extrato").getAsJsonObject("params").get("posicao_partida").getAsString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtSemMaisTransacoes).getVisibility());
    }

    @Test
    public void lostObjectReportFromHelp() throws Exception {
        // Creates a finished ride on the server and keeps its id, which the report must carry as
        // solicitacao_id.
        String id = Sessao.corridaFinalizada(backend.server);
        AjudaActivity a = Robolectric.buildActivity(AjudaActivity.class).setup().get();
        a.findViewById(R.id.clObjetosPerdidos).performClick();
        // The test waits for the started-for-result intent instead of reading it right after the
        // click.
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ObjetosPerdidosActivity.class.getName(), i.getComponent().getClassName());

        // The screen is built from the captured intent, so it receives the same extras the help
        // screen sent.
        ObjetosPerdidosActivity o = Robolectric.buildActivity(ObjetosPerdidosActivity.class, i).setup().get();
        RecyclerView corridas = o.findViewById(R.id.recyclerCorridas);
        // A zero spec means unspecified, and with a layout at 480 by 800 this binds the single
        // row, so getChildAt(0) below returns it.
        corridas.measure(0, 0);
        corridas.layout(0, 0, 480, 800);
        assertEquals(1, corridas.getAdapter().getItemCount());
        // Sending with no ride chosen shows the choose-a-ride message. That dialog is dismissed so
        // the next one can be read on its own.
        o.findViewById(R.id.btnInformar).performClick();
        assertEquals(o.getString(R.string.objetos_perdidos_escolha_corrida), Sessao.dialogo());
        ShadowDialog.getLatestDialog().dismiss();
        corridas.getChildAt(0).performClick();
        ((EditText) o.findViewById(R.id.edtDescricao)).setText("Guarda-chuva azul");
        // The second send carries the chosen ride and the typed description, and both are then
        // checked in the recorded informar request.
        o.findViewById(R.id.btnInformar).performClick();
        TestBackend.waitFor(() -> Sessao.dialogo() != null);
        assertEquals(o.getString(R.string.objetos_perdidos_informado), Sessao.dialogo());
        com.google.gson.JsonObject p = backend.server.state().ultimo("api/objetoPerdido/informar").getAsJsonObject("params");
        assertEquals(id, p.get("solicitacao_id").getAsString());
        assertEquals("Guarda-chuva azul", p.get("descricao").getAsString());
        // Pressing the positive button of the success dialog finishes the screen with RESULT_OK
        // and an INTENT_RESULT array holding one element.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(o.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
        assertEquals(1, ((Object[]) shadowOf(o).getResultIntent().getSerializableExtra("INTENT_RESULT")).length);
    }
}
