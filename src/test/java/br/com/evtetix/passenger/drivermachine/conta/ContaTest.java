/*
 * Exercises the account screens against the local BackendServer with the seeded client logged in.
 * It covers the settings and my-data hubs opening their screens, saving personal data, changing
 * the password, deleting the account, accepting pending terms and opening the privacy policy. Each
 * test drives real activities under Robolectric and captures the next started intent through
 * shadowOf to see where a click leads. It confirms effects both in the server's per-client state
 * and in ClienteSetupObj as stored on the device. Server replies are awaited with
 * TestBackend.waitFor; UI-only steps need just one main-looper idle.
 */
package br.com.evtetix.passenger.drivermachine.conta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import br.com.evtetix.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.AjudaActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.AlterarDadosPessoaisActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.AlterarSenhaActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.ConfiguracaoActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.ListaCorridasAgendadasActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MeusDadosActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MeusTaxistasFavoritosActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MinhasCorridasActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.PoliticaPrivacidadeActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.TermosUsoPrivacidadeActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaRespostaActivity;
import br.com.evtetix.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

/** Settings hub, my account and personal data, change password, delete account, terms and privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class ContaTest {
    /**
     * Each test gets its own server started by the rule, with the app's preferences pointed at it.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Runs after the rule's before(), so the seeded client is logged in against this test's
     * server.
     */
    @Before
    public void login() {
        TestBackend.logar();
    }

    /**
     * Clicks the view with the given id and returns the class of the activity that click started,
     * or null when none was started. getNextStartedActivity removes the intent from the shadow's
     * queue, so each call sees only the activity started by its own click.
     */
    private static Class<?> abre(Activity a, int linha) {
        a.findViewById(linha).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : classe(i);
    }

    /**
     * Turns the intent's explicit component name into a class so tests can compare classes. An
     * unknown name fails the test with an AssertionError instead of a checked exception.
     */
    private static Class<?> classe(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        ConfiguracaoActivity a = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        // The name and rating come from the seeded client loaded at login. The rating must read
        // exactly 4.7 as text.
        assertEquals("Maria Oliveira", ((TextView) a.findViewById(R.id.txtNomePassageiro)).getText().toString());
        assertEquals("4.7", ((TextView) a.findViewById(R.id.txtNotaPassageiro)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layAjuda).getVisibility());
        // Each abre call takes the intent its own click started, so every row is checked against
        // its target independently of the others.
        assertEquals(AjudaActivity.class, abre(a, R.id.layAjuda));
        assertEquals(MeusDadosActivity.class, abre(a, R.id.layConfConta));
        assertEquals(MinhasCorridasActivity.class, abre(a, R.id.layConfHist));
        assertEquals(MeusTaxistasFavoritosActivity.class, abre(a, R.id.layConfFavoritos));
        assertEquals(ListaCorridasAgendadasActivity.class, abre(a, R.id.layConfAgendamento));
        assertEquals(ExtratoCreditosActivity.class, abre(a, R.id.layCarteiraCreditos));

        // The my-data hub is built directly, and its personal-data, password and delete rows are
        // checked the same way.
        MeusDadosActivity d = Robolectric.buildActivity(MeusDadosActivity.class).setup().get();
        assertEquals(AlterarDadosPessoaisActivity.class, abre(d, R.id.layDadosPessoais));
        assertEquals(AlterarSenhaActivity.class, abre(d, R.id.layAlterarSenha));
        assertEquals(DeletarContaActivity.class, abre(d, R.id.layDeletarConta));
    }

    @Test
    public void personalDataSavesCpfAndGender() {
        AlterarDadosPessoaisActivity a = Robolectric.buildActivity(AlterarDadosPessoaisActivity.class).setup().get();
        assertEquals("maria@exemplo.com.br", ((EditText) a.findViewById(R.id.edtEmail)).getText().toString());
        ((EditText) a.findViewById(R.id.edtCpf)).setText("52998224725");
        // Choosing the gender opens a dialog. The looper is idled so the dialog is shown before
        // its option and confirm views are clicked.
        a.findViewById(R.id.txtGenero).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.layOpcaoFeminino).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmar).performClick();
        ShadowLooper.idleMainLooper();
        // Saving sends the CPF and gender. After the result dialog appears, the test checks the
        // server record for client 501, the success text, and the CPF stored locally in
        // ClienteSetupObj.
        a.findViewById(R.id.btnSalvar).performClick();
        TestBackend.waitFor(() -> Sessao.dialogo() != null);
        assertEquals("52998224725", backend.server.state().cliente("501").get("cpf").getAsString());
        assertEquals("F", backend.server.state().cliente("501").get("genero").getAsString());
        assertEquals(a.getString(R.string.cadastro_atualizado), Sessao.dialogo());
        assertEquals("52998224725", ClienteSetupObj.carregar(a).getCpf());
    }

    @Test
    public void changePasswordAndMismatchRefused() {
        AlterarSenhaActivity a = Robolectric.buildActivity(AlterarSenhaActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edtSenhaAtual)).setText("segredo123");
        ((EditText) a.findViewById(R.id.edtNovaSenha)).setText("novaSenha9");
        ((EditText) a.findViewById(R.id.edtConfirmarNovaSenha)).setText("outraSenha");
        // With a mismatched confirmation the save is refused before any request. The confirmation
        // field shows the mismatch error, and no atualizarSenha request is recorded.
        a.findViewById(R.id.btnSalvar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.senhasnaoconferem), String.valueOf(((TextInputLayout) a.findViewById(R.id.txtFieldConfirmarNovaSenha)).getError()));
        assertNull(backend.server.state().ultimo("api/passageiro/atualizarSenha"));

        ((EditText) a.findViewById(R.id.edtConfirmarNovaSenha)).setText("novaSenha9");
        assertTrue(a.findViewById(R.id.btnSalvar).isEnabled());
        a.findViewById(R.id.btnSalvar).performClick();
        TestBackend.waitFor(() -> Sessao.dialogo() != null);
        assertEquals("novaSenha9", backend.server.state().cliente("501").get("senha").getAsString());
        assertEquals(a.getString(R.string.alteracao_sucesso), Sessao.dialogo());
        // The new password is stored locally as well as on the server.
        assertEquals("novaSenha9", ClienteSetupObj.carregar(a).getSenha());
        // Confirming the success dialog starts MainPassageiroActivity and finishes the password
        // screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainPassageiroActivity.class, classe(shadowOf(a).getNextStartedActivity()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteAccountShowsTheAnswerScreen() {
        // The delete button starts disabled and becomes enabled only after the acceptance card is
        // clicked and the looper is idled.
        DeletarContaActivity a = Robolectric.buildActivity(DeletarContaActivity.class).setup().get();
        View deletar = a.findViewById(R.id.btnDeletar);
        assertFalse(deletar.isEnabled());
        a.findViewById(R.id.cvAceite).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(deletar.isEnabled());
        deletar.performClick();
        // The screen finishes once the deletion is done. The server record is then flagged
        // excluido, and the answer screen is the next started activity; its description includes
        // the client's e-mail.
        TestBackend.waitFor(() -> a.isFinishing());
        assertTrue(backend.server.state().cliente("501").get("excluido").getAsBoolean());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DeletarContaRespostaActivity.class, classe(i));
        DeletarContaRespostaActivity r = Robolectric.buildActivity(DeletarContaRespostaActivity.class, i).setup().get();
        assertTrue(((TextView) r.findViewById(R.id.txtDescricao)).getText().toString().contains("maria@exemplo.com.br"));
        // The acknowledge button finishes the answer screen.
        r.findViewById(R.id.btnEntendi).performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void termsAcceptanceReturnsToTheMainScreen() {
        // Setting termos_aceitos_id to 0 on the server and aceite_pendente locally puts the client
        // in the state of having terms left to accept.
        backend.server.state().cliente("501").addProperty("termos_aceitos_id", "0");
        ClienteSetupObj cli = ClienteSetupObj.carregar(RuntimeEnvironment.getApplication());
        cli.setAceite_pendente(true);
        cli.salvar(RuntimeEnvironment.getApplication());
        MainPassageiroActivity main = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
        // The main screen's own trigger (its pending-items check) belongs to the main-screen area: here it opens the
        // terms as that check does, with the reply of termo/atual and request code 4.
        AtomicReference<ObterTermoAtualObj> termo = new AtomicReference<>();
        new ObterTermoAtualService(main, (ICallback<ObterTermoAtualObj>) (erro, o) -> termo.set(o)).enviar(new ObterTermoAtualObj());
        TestBackend.waitFor(() -> termo.get() != null);
        TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica(main, termo.get().getResponse(), false, true, false, false, 4, null, null, null);
        // getNextStartedActivityForResult yields both the intent and its request code, and the
        // code must come back as the 4 passed above.
        ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4, r.requestCode);
        TermosUsoPrivacidadeActivity t = Robolectric.buildActivity(TermosUsoPrivacidadeActivity.class, r.intent).setup().get();
        // Accept stays disabled until the accept-terms text is clicked. Accepting finishes the
        // screen with RESULT_OK and leaves termos_aceitos_id at 3 on the server.
        assertFalse(t.findViewById(R.id.btnAceitar).isEnabled());
        t.findViewById(R.id.txtAceitoTermos).performClick();
        t.findViewById(R.id.btnAceitar).performClick();
        TestBackend.waitFor(t::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        assertEquals("3", backend.server.state().cliente("501").get("termos_aceitos_id").getAsString());
        // The two activities are built apart, so the result is handed back to the main screen by
        // hand. The test then checks that the local aceite_pendente flag has been cleared.
        shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertFalse(ClienteSetupObj.carregar(main).getAceite_pendente());
    }

    @Test
    public void privacyPolicyOpensFromTheTermsScreen() {
        MeusDadosActivity d = Robolectric.buildActivity(MeusDadosActivity.class).setup().get();
        // The terms screen may start only after a reply arrives, so the test waits for the intent
        // before taking it.
        d.findViewById(R.id.layTermosDeUso).performClick();
        TestBackend.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(TermosUsoPrivacidadeActivity.class, classe(i));
        TermosUsoPrivacidadeActivity t = Robolectric.buildActivity(TermosUsoPrivacidadeActivity.class, i).setup().get();
        // Opened for reading rather than acceptance, the terms screen hides its acceptance area.
        assertEquals(View.GONE, t.findViewById(R.id.layAceite).getVisibility());
        t.findViewById(R.id.txtImportanteLerPoliticaPrivacidade).performClick();
        Intent p = shadowOf(t).getNextStartedActivity();
        assertEquals(PoliticaPrivacidadeActivity.class, classe(p));
        PoliticaPrivacidadeActivity pol = Robolectric.buildActivity(PoliticaPrivacidadeActivity.class, p).setup().get();
        String texto = ((TextView) pol.findViewById(R.id.txtTermosDeUso)).getText().toString();
        // The policy text must be longer than 20 characters and differ from the terms text, so the
        // test fails if the policy screen shows the terms again. The text itself is the failure
        // message.
        assertTrue(texto, texto.length() > 20 && !texto.equals(((TextView) t.findViewById(R.id.txtTermosDeUso)).getText().toString()));
        assertEquals(pol.getString(R.string.termos_politica_privacidade_titulo), ((TextView) pol.findViewById(R.id.layModalTitle)).getText().toString());
    }
}
