/*
 * Robolectric tests that drive the login and forgot-password screens against the local backend
 * held by the TestBackend rule. Each test first sets up the server side, by editing client records
 * in its state or by replacing or removing handlers in its private route map through reflection.
 * It then uses helpers from LoginFluxoTest to open screens, click and read started intents.
 * Finally it waits with TestBackend.waitFor for an intent, a dialog text or a recorded request
 * before asserting. The local helpers dialogoMostra and mostra search the latest dialog's view
 * tree for an exact text.
 */
package br.com.evtetix.passenger.drivermachine.login;

import static br.com.evtetix.passenger.drivermachine.login.LoginFluxoTest.app;
import static br.com.evtetix.passenger.drivermachine.login.LoginFluxoTest.clicar;
import static br.com.evtetix.passenger.drivermachine.login.LoginFluxoTest.entrar;
import static br.com.evtetix.passenger.drivermachine.login.LoginFluxoTest.mensagemDialogo;
import static br.com.evtetix.passenger.drivermachine.login.LoginFluxoTest.proxima;
import static br.com.evtetix.passenger.drivermachine.login.LoginFluxoTest.telaLogin;
import static br.com.evtetix.passenger.drivermachine.login.LoginFluxoTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.evtetix.passenger.drivermachine.LoginActivity;
import br.com.evtetix.passenger.drivermachine.PassosFullScreenModalActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.EsqueceuSenhaActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MainPassageiroActivity;

import com.google.gson.JsonParser;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Rules, branches and error paths of the login. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegrasTest {

    /**
     * The rule owns the backend server whose state and routes the tests change, so that server is
     * only touched inside test methods, after the rule has set it up.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /** The stand-in's routes (path -> handler), to answer or drop one path in a test. */
    private Map<String, Object> rotas() {
        // Reads the server's private "rotas" field by reflection, which yields the map object
        // itself, so put and remove on the result change what the server answers for the rest of
        // the test.
        return ReflectionHelpers.getField(backend.server, "rotas");
    }

    /** Makes the stand-in answer a path with a fixed envelope. */
    private void responder(String caminho, String json) throws Exception {
        // The nested route type is loaded by name, and a dynamic proxy implements it so that any
        // method the server calls on it returns the parsed JSON, whatever the arguments.
        Class<?> rota = Class.forName("standin.BackendServer$Rota");
        // Putting under a path that already has a handler replaces it, which is how a test
        // switches answers between two clicks.
        rotas().put(caminho, Proxy.newProxyInstance(rota.getClassLoader(), new Class<?>[]{rota},
                (p, m, a) -> JsonParser.parseString(json)));
    }

    private static String validacao(String campo, String msg) {
        // Builds a failure envelope with one validation error; campo and msg are pasted in raw, so
        // callers pass text without quotes or backslashes to keep the JSON valid.
        return "{\"success\":false,\"errors\":[],\"validationErrors\":[{\"field\":\"" + campo + "\",\"message\":\"" + msg + "\"}],\"response\":null}";
    }

    /**
     * The cast requires an AlertDialog. Idling the main looper after the click runs the work the
     * click posted, so the next assertions see its effects.
     */
    private static void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Whether some TextView under the view shows the text. */
    private static boolean mostra(View v, String texto) {
        // Only an exact match of the whole text counts, so a substring or the same words with
        // different spacing do not.
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) return true;
        // Depth-first walk over the children that stops at the first match.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (mostra(((ViewGroup) v).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }

    private static boolean dialogoMostra(String texto) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is searched, so text in an older dialog still open
        // underneath is not found; it must also be showing and have a window.
        return d != null && d.isShowing() && d.getWindow() != null && mostra(d.getWindow().getDecorView(), texto);
    }

    @Test
    public void errosDeValidacaoDoLogin() throws Exception {
        // First round: the server rejects the login with a validation on "fb_email", and the app
        // must open the sign-up screen with its package name as EXTRA_INTENT.
        responder("api/passageiro/login", validacao("fb_email", "Complete seu cadastro."));
        LoginActivity a = entrar("maria@exemplo.com.br", "segredo123");
        // A one-element array lets the waitFor lambda store the intent it found.
        Intent[] it = new Intent[1];
        TestBackend.waitFor(() -> (it[0] = proxima(a)) != null);
        assertEquals(CadastroActivity.class.getName(), it[0].getComponent().getClassName());
        assertEquals("br.com.evtetix.passenger.drivermachine", it[0].getStringExtra(Intent.EXTRA_INTENT));

        // Second round on the same activity: the new handler makes the login show the message in a
        // dialog, keep the client logged out and start no screen.
        responder("api/passageiro/login", validacao("versao", "Atualize o aplicativo para continuar."));
        clicar(a, R.id.btnLogin);
        TestBackend.waitFor(() -> dialogoMostra("Atualize o aplicativo para continuar."));
        assertTrue(dialogoMostra("Atualize o aplicativo para continuar."));
        assertFalse(ClienteSetupObj.carregar(app()).isLogado());
        assertNull(proxima(a));
    }

    @Test
    public void contaAguardandoAtivacaoOfereceReenvio() {
        // Flags client 501 as awaiting activation, so the error appears in a dialog while the
        // inline error stays hidden.
        backend.server.state().cliente("501").addProperty("aguardando_ativacao", true);
        LoginActivity a = entrar("maria@exemplo.com.br", "segredo123");
        TestBackend.waitFor(() -> dialogoMostra(a.getString(R.string.erroativacao)));
        assertEquals(a.getString(R.string.erroativacao), mensagemDialogo().getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.txtError).getVisibility());
        // Confirming the dialog must request a new activation token, and the reply shows the email
        // masked after its first letter.
        ok(ShadowDialog.getLatestDialog());
        TestBackend.waitFor(() -> dialogoMostra("Enviamos um novo link de ativação para m***@exemplo.com.br."));
        assertNotNull(backend.server.state().ultimo("api/passageiro/tokenAtivacao"));
        assertTrue(dialogoMostra("Enviamos um novo link de ativação para m***@exemplo.com.br."));
    }

    @Test
    public void semConexaoMostraAvisoDeConexao() {
        LoginActivity a = telaLogin();
        // Pointed at loopback port 1 after the screen is open, so the login request fails to
        // connect instead of reaching the test server.
        TestBackend.pointAt(app(), "http://127.0.0.1:1/");
        ((TextView) a.findViewById(R.id.edtLogin)).setText("maria@exemplo.com.br");
        clicar(a, R.id.btnContinuarLogin);
        // The password field exists only after the login step continues.
        TestBackend.waitFor(() -> a.findViewById(R.id.edtSenha) != null);
        ((TextView) a.findViewById(R.id.edtSenha)).setText("segredo123");
        clicar(a, R.id.btnLogin);
        TestBackend.waitFor(() -> dialogoMostra(a.getString(R.string.nao_foi_possivel_conectar)));
        // The dialog must carry both the connection strings, and the inline error stays hidden.
        assertTrue(dialogoMostra(a.getString(R.string.mensagem_erros_conexao)));
        assertEquals(View.GONE, a.findViewById(R.id.txtError).getVisibility());
    }

    @Test
    public void loginSombraQueFalhaNaoImpedeOLogin() {
        // Without a handler for that path the secondary login gets no answer, yet the main login
        // must still open the main screen and save client 501.
        rotas().remove("self-service/login/api");
        LoginActivity a = entrar("19988887777", "segredo123");
        Intent[] it = new Intent[1];
        TestBackend.waitFor(() -> (it[0] = proxima(a)) != null);
        assertEquals(MainPassageiroActivity.class.getName(), it[0].getComponent().getClassName());
        assertEquals("501", ClienteSetupObj.carregar(app()).getClienteID());
        assertNull(backend.server.state().ultimo("self-service/login"));
    }

    @Test
    public void loginSombraUsaAIdentidadeDaResposta() {
        // Logs in with a phone number; the secondary login must send the email from the login
        // response as identifier, not the typed phone, along with the same password.
        LoginActivity a = entrar("19988887777", "segredo123");
        TestBackend.waitFor(() -> ClienteSetupObj.carregar(app()).isLogado());
        com.google.gson.JsonObject p = backend.server.state().ultimo("self-service/login").getAsJsonObject("params");
        assertEquals("maria@exemplo.com.br", p.get("identifier").getAsString());
        assertEquals("segredo123", p.get("password").getAsString());
        assertNotNull(proxima(a));
    }

    @Test
    public void loginDigitadoInvalidoESenhaGuardadaDepoisDeSair() {
        entrar("maria@exemplo.com.br", "segredo123");
        TestBackend.waitFor(() -> ClienteSetupObj.carregar(app()).isLogado());
        // Logging out here leaves the password stored for the later prefill check.
        ClienteSetupObj.doLogout(app()); // "Sair"
        LoginActivity a = telaLogin();
        ((TextView) a.findViewById(R.id.edtLogin)).setText("maria@");
        clicar(a, R.id.btnContinuarLogin);
        // An incomplete email is rejected on the device: inline error and no password field.
        assertEquals(a.getString(R.string.telefoneOuEmailInvalido), texto(a, R.id.txtErroLogin));
        assertNull(a.findViewById(R.id.edtSenha));

        ((TextView) a.findViewById(R.id.edtLogin)).setText("maria@exemplo.com.br");
        clicar(a, R.id.btnContinuarLogin);
        TestBackend.waitFor(() -> a.findViewById(R.id.edtSenha) != null);
        // After a valid login the password field comes back filled with the stored password, and
        // the login button is enabled.
        assertEquals("segredo123", texto(a, R.id.edtSenha));
        assertTrue(a.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void esqueciSenhaErrosEReenvio() {
        // The forgot-password screen is opened directly; an invalid login shows a dialog and sends
        // no request.
        EsqueceuSenhaActivity a = Robolectric.buildActivity(EsqueceuSenhaActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.edtLogin)).setText("maria@");
        clicar(a, R.id.btnEnviarLogin);
        assertEquals(a.getString(R.string.telefoneOuEmailInvalido), mensagemDialogo().getText().toString());
        assertNull(backend.server.state().ultimo("api/passageiro/esqueciSenha"));
        ok(ShadowDialog.getLatestDialog());

        ((TextView) a.findViewById(R.id.edtLogin)).setText("ninguem@exemplo.com.br");
        clicar(a, R.id.btnEnviarLogin);
        // An unknown email gets a not-found dialog from the server and starts no screen.
        TestBackend.waitFor(() -> dialogoMostra("Não encontramos cadastro com este login."));
        assertEquals("Não encontramos cadastro com este login.", mensagemDialogo().getText().toString());
        assertNull(proxima(a));
        ok(ShadowDialog.getLatestDialog());

        // phone, then "reenviar" on the steps modal sends again
        ((TextView) a.findViewById(R.id.edtLogin)).setText("19988887777");
        clicar(a, R.id.btnEnviarLogin);
        Intent[] passos = new Intent[1];
        TestBackend.waitFor(() -> (passos[0] = proxima(a)) != null);
        // A phone login is sent with tipo_login "T" and opens the steps modal.
        assertEquals("T", backend.server.state().ultimo("api/passageiro/esqueciSenha").getAsJsonObject("params").get("tipo_login").getAsString());
        PassosFullScreenModalActivity modal = Robolectric.buildActivity(PassosFullScreenModalActivity.class, passos[0]).setup().get();
        clicar(modal, R.id.btnAcaoNegativa);
        // The modal's negative-button result is handed back by hand; the screen must then start
        // the modal again and stay open.
        shadowOf(a).receiveResult(passos[0], shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        Intent[] denovo = new Intent[1];
        TestBackend.waitFor(() -> (denovo[0] = proxima(a)) != null);
        assertEquals(PassosFullScreenModalActivity.class.getName(), denovo[0].getComponent().getClassName());
        assertFalse(a.isFinishing());
    }
}
