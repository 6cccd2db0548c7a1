/*
 * End-to-end tests of launch, sign-in, sign-up, password recovery, logout and offline handling,
 * run on Robolectric against the TestBackend rule. The static helpers build the shared paths:
 * telaLogin walks the welcome and city steps up to the login form, entrar types credentials on it,
 * and sessaoGuardada writes a logged-in client record directly. proxima and mensagemDialogo read
 * what an activity started or showed. Robolectric does not launch started activities, so each test
 * takes the intent with proxima and builds the next screen itself. Assertions read both the
 * screens and the backend's last recorded call through state().ultimo.
 */
package br.com.evtetix.passenger.drivermachine.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.ChooseActivity;
import br.com.evtetix.passenger.drivermachine.LoginActivity;
import br.com.evtetix.passenger.drivermachine.PassosFullScreenModalActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.SplashActivity;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.GCM.MessageController;
import br.com.evtetix.passenger.drivermachine.obj.GCM.FcmMessagingService;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.EsqueceuSenhaActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.evtetix.passenger.drivermachine.util.RefreshDataUtil;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Start and sign-in through the real screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginFluxoTest {

    /**
     * Each test reads requests through this rule's server, most often the last call recorded for
     * an endpoint.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity the given one started last (consumed). */
    static Intent proxima(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void clicar(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails with the resource entry name when the view is missing, instead of a bare
        // NullPointerException.
        assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** LoginActivity at the login step (no city list: permission already granted skips the prompt). */
    static LoginActivity telaLogin() {
        // Location is granted first so that the flow skips the permission prompt.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestBackend.waitFor(() -> a.findViewById(R.id.layComecar) != null);
        clicar(a, R.id.layComecar);
        TestBackend.waitFor(() -> a.findViewById(R.id.btnContinuar) != null);
        // The city list may still be shown; when its continue button is present, the first city is
        // picked and confirmed before the login step.
        if (a.findViewById(R.id.btnContinuar) != null) {
            RecyclerView lista = a.findViewById(R.id.recyclerCidades);
            TestBackend.waitFor(() -> lista.getChildCount() > 0);
            lista.getChildAt(0).performClick();
            clicar(a, R.id.btnContinuar);
        }
        // Returns only once the login input layout is visible.
        TestBackend.waitFor(() -> a.findViewById(R.id.layDigitarLogin).getVisibility() == View.VISIBLE);
        return a;
    }

    /** Types login and password, taps "Entrar" and waits for the stand-in's answer. */
    static LoginActivity entrar(String login, String senha) {
        LoginActivity a = telaLogin();
        ((TextView) a.findViewById(R.id.edtLogin)).setText(login);
        clicar(a, R.id.btnContinuarLogin);
        // The password field appears after the login is continued, so the helper waits for it
        // before typing.
        TestBackend.waitFor(() -> a.findViewById(R.id.edtSenha) != null);
        ((TextView) a.findViewById(R.id.edtSenha)).setText(senha);
        clicar(a, R.id.btnLogin);
        // Returns right after the click; callers wait for the outcome themselves.
        return a;
    }

    static TextView mensagemDialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        assertTrue(d.isShowing());
        // Returns the dialog's standard message TextView, after asserting that a dialog exists and
        // is showing.
        return d.findViewById(android.R.id.message);
    }

    /** A stored session, as a login leaves it. */
    static void sessaoGuardada() {
        ClienteSetupObj cli = ClienteSetupObj.carregar(app());
        // The private fields logado and id are set by reflection and salvar persists them, giving
        // client 501 a session without a login call.
        ReflectionHelpers.setField(cli, "logado", true);
        ReflectionHelpers.setField(cli, "id", "501");
        cli.salvar(app());
    }

    @Test
    public void launcherSemSessaoAbreLogin() {
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        // ChooseActivity must start SplashActivity and finish itself.
        Intent splash = proxima(choose);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(choose.isFinishing());
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // With no session, the splash must go to LoginActivity.
        assertEquals(LoginActivity.class.getName(), proxima(s).getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.layComecar));
    }

    @Test
    public void launcherComSessaoVaiDiretoAoPrincipal() {
        sessaoGuardada();
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, proxima(choose)).setup().get();
        // With the stored session, the splash goes to the main screen and skips login.
        assertEquals(MainPassageiroActivity.class.getName(), proxima(s).getComponent().getClassName());
    }

    @Test
    public void boasVindasCidadePermissao() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clicar(a, R.id.layComecar);
        // The first step after Começar is the city choice, titled login_titulo_cidade.
        assertEquals(a.getString(R.string.login_titulo_cidade), texto(a, R.id.layModalTitle));
        TestBackend.waitFor(() -> a.findViewById(R.id.recyclerCidades) != null
                && ((RecyclerView) a.findViewById(R.id.recyclerCidades)).getChildCount() > 0);
        RecyclerView lista = a.findViewById(R.id.recyclerCidades);
        assertEquals("Campinas - SP", ((TextView) lista.getChildAt(0).findViewById(R.id.txtNomeCidade)).getText().toString());
        // Continuing stays disabled until a city row is chosen.
        assertFalse(a.findViewById(R.id.btnContinuar).isEnabled());
        // The second row is chosen; the next lines expect brand configuration id "2" to be
        // requested and then stored.
        lista.getChildAt(1).performClick();
        clicar(a, R.id.btnContinuar);
        // the chosen city's brand configuration (Sorocaba's own in the seed) is what gets loaded
        TestBackend.waitFor(() -> "2".equals(ClienteSetupObj.carregar(app()).getBandeiraConfiguracaoId()));
        // The backend's last configuration call must carry that bandeira_id.
        assertEquals("2", backend.server.state().ultimo("api/bandeira/configuracao").getAsJsonObject("params").get("bandeira_id").getAsString());
        // The loaded configuration must not allow scheduling rides.
        assertFalse(ClienteSetupObj.carregar(app()).isPermitidoAgendarCorrida());
        assertEquals(a.getString(R.string.login_titulo_permissao), texto(a, R.id.layModalTitle));
        // Runs pending main-looper work before the permission step's button is clicked.
        ShadowLooper.idleMainLooper();
        clicar(a, R.id.btnPermitir);
        String[] pedidas = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // The first permission requested is fine location, and the login form is visible right
        // after the request.
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, pedidas[0]);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layDigitarLogin).getVisibility());
    }

    @Test
    public void loginComTelefoneChegaAoPrincipal() {
        LoginActivity a = entrar("19988887777", "segredo123");
        // Login is asynchronous; the stored client becomes logged in when the answer arrives.
        TestBackend.waitFor(() -> ClienteSetupObj.carregar(app()).isLogado());
        JsonObject p = backend.server.state().ultimo("api/passageiro/login").getAsJsonObject("params");
        // A phone login is sent with a leading 0 added to the typed digits.
        assertEquals("019988887777", p.get("login").getAsString());
        assertEquals(MainPassageiroActivity.class.getName(), proxima(a).getComponent().getClassName());
        // The stored client id must be the backend's client 501.
        assertEquals("501", ClienteSetupObj.carregar(app()).getClienteID());
    }

    @Test
    public void loginComEmailChegaAoPrincipal() {
        LoginActivity a = entrar("maria@exemplo.com.br", "segredo123");
        TestBackend.waitFor(() -> ClienteSetupObj.carregar(app()).isLogado());
        JsonObject p = backend.server.state().ultimo("api/passageiro/login").getAsJsonObject("params");
        // An email login is sent unchanged.
        assertEquals("maria@exemplo.com.br", p.get("login").getAsString());
        assertEquals(MainPassageiroActivity.class.getName(), proxima(a).getComponent().getClassName());
    }

    @Test
    public void chamarLoginAtualizaOsDadosDoCliente() {
        LoginActivity a = entrar("maria@exemplo.com.br", "segredo123");
        // A one-element array lets the lambda keep the started intent while waitFor polls.
        Intent[] principal = new Intent[1];
        TestBackend.waitFor(() -> (principal[0] = proxima(a)) != null);
        // The name is changed on the backend after login, so only a fresh fetch of the client can
        // bring it in.
        backend.server.state().cliente("501").addProperty("nome", "Maria Souza");
        // The main screen built with CHAMAR_LOGIN set must fetch the client data again.
        Robolectric.buildActivity(MainPassageiroActivity.class, principal[0].putExtra(MessageController.CHAMAR_LOGIN, true)).setup();
        TestBackend.waitFor(() -> "Maria Souza".equals(ClienteSetupObj.carregar(app()).getNome()));
        assertEquals("Maria Souza", ClienteSetupObj.carregar(app()).getNome());
    }

    /** A new process with a stored session (opened from the ride notification): the client data is refreshed. */
    @Test
    public void processoNovoAtualizaOsDadosDoCliente() {
        TestBackend.logar();
        backend.server.state().cliente("501").addProperty("nome", "Maria Souza");
        // Clearing the static cliObj in RefreshDataUtil and running Application.onCreate again
        // imitates a new process that has the stored session but no data in memory.
        ReflectionHelpers.setStaticField(RefreshDataUtil.class, "cliObj", null);
        app().onCreate();
        Robolectric.buildActivity(MainPassageiroActivity.class, new Intent(app(), MainPassageiroActivity.class).putExtra(MessageController.CHAMAR_LOGIN, true)).setup();
        TestBackend.waitFor(() -> "Maria Souza".equals(ClienteSetupObj.carregar(app()).getNome()));
        assertEquals("Maria Souza", ClienteSetupObj.carregar(app()).getNome());
    }

    @Test
    public void senhaErradaMostraErro() {
        LoginActivity a = entrar("maria@exemplo.com.br", "errada");
        // A wrong password must show senhaInvalida in txtError, leave the client logged out and
        // start no activity.
        TestBackend.waitFor(() -> a.findViewById(R.id.txtError).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.senhaInvalida), texto(a, R.id.txtError));
        assertFalse(ClienteSetupObj.carregar(app()).isLogado());
        assertEquals(null, proxima(a));
    }

    @Test
    public void esqueciSenha() {
        LoginActivity login = telaLogin();
        ((TextView) login.findViewById(R.id.edtLogin)).setText("maria@exemplo.com.br");
        clicar(login, R.id.btnContinuarLogin);
        // The forgot-password link is waited for after the login step is continued.
        TestBackend.waitFor(() -> login.findViewById(R.id.txtEsqueceuSenha) != null);
        clicar(login, R.id.txtEsqueceuSenha);
        Intent it = proxima(login);
        assertEquals(EsqueceuSenhaActivity.class.getName(), it.getComponent().getClassName());

        EsqueceuSenhaActivity esq = Robolectric.buildActivity(EsqueceuSenhaActivity.class, it).setup().get();
        // The typed login must be passed on to the recovery screen.
        assertEquals("maria@exemplo.com.br", texto(esq, R.id.edtLogin));
        clicar(esq, R.id.btnEnviarLogin);
        Intent[] passos = new Intent[1];
        TestBackend.waitFor(() -> (passos[0] = proxima(esq)) != null);
        JsonObject p = backend.server.state().ultimo("api/passageiro/esqueciSenha").getAsJsonObject("params");
        assertEquals("maria@exemplo.com.br", p.get("login").getAsString());
        // An email login must be sent with tipo_login E.
        assertEquals("E", p.get("tipo_login").getAsString());
        assertEquals(PassosFullScreenModalActivity.class.getName(), passos[0].getComponent().getClassName());

        PassosFullScreenModalActivity modal = Robolectric.buildActivity(PassosFullScreenModalActivity.class, passos[0]).setup().get();
        assertEquals(esq.getString(R.string.email_enviado), texto(modal, R.id.txtPassosTitulo));
        clicar(modal, R.id.btnAcaoPositiva);
        assertTrue(modal.isFinishing());
        // The modal's result is handed back to the recovery screen by hand, because Robolectric
        // does not deliver it.
        shadowOf(esq).receiveResult(passos[0], shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        assertTrue(esq.isFinishing());
        // The recovery screen must finish with RESULT_OK and return the login under
        // LOGIN_ATUALIZADO.
        assertEquals(Activity.RESULT_OK, shadowOf(esq).getResultCode());
        assertEquals("maria@exemplo.com.br", shadowOf(esq).getResultIntent().getStringExtra(EsqueceuSenhaActivity.LOGIN_ATUALIZADO));
    }

    @Test
    public void cadastroComConfirmacaoPorSms() {
        CadastroActivity a = Robolectric.buildActivity(CadastroActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.edtNomeCadastro)).setText("João Teste");
        ((TextView) a.findViewById(R.id.edtEmailCadastro)).setText("joao@exemplo.com.br");
        ((TextView) a.findViewById(R.id.edtTelefoneCadastro)).setText("19977776666");
        ((TextView) a.findViewById(R.id.edtSenhaCadastro)).setText("abc12345");
        clicar(a, R.id.btnCadastrar);
        // After sign-up the phone validation layout appears, and the code is read from the
        // backend's record of SMS codes sent to that number.
        TestBackend.waitFor(() -> a.findViewById(R.id.layValidacaoTelefone).getVisibility() == View.VISIBLE);
        String codigo = backend.server.state().codigoSms("19977776666");
        assertNotNull(codigo);
        ((TextView) a.findViewById(R.id.edtCodigoSms)).setText(codigo);
        clicar(a, R.id.btnConfirmarCodigo);
        // Confirming the code must log the new client in and open the main screen.
        TestBackend.waitFor(() -> ClienteSetupObj.carregar(app()).isLogado());
        assertEquals("joao@exemplo.com.br", ClienteSetupObj.carregar(app()).getEmail());
        assertEquals(MainPassageiroActivity.class.getName(), proxima(a).getComponent().getClassName());
    }

    @Test
    public void logoutVoltaAoLogin() {
        sessaoGuardada();
        ClienteSetupObj.doLogout(app());
        // doLogout starts ChooseActivity through the application, so the intent is taken from the
        // application's shadow.
        Intent it = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChooseActivity.class.getName(), it.getComponent().getClassName());
        assertFalse(ClienteSetupObj.carregar(app()).isLogado());
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, it).setup().get();
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, proxima(choose)).setup().get();
        assertEquals(LoginActivity.class.getName(), proxima(s).getComponent().getClassName());
    }

    @Test
    public void pushDeLogoutForcadoMostraMensagemNaVolta() {
        sessaoGuardada();
        // A screen that is open when the push arrives.
        ActivityController<EsqueceuSenhaActivity> tela = Robolectric.buildActivity(EsqueceuSenhaActivity.class).setup();
        Bundle push = new Bundle();
        push.putString("pid", "32");
        push.putString("message", "Sua conta foi acessada em outro aparelho.");
        // A pid 32 push carrying a message; the test expects that message in a dialog on the next
        // resume.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(push));
        // A pause and a resume give the open screen the chance to show the pending message.
        tela.pause().resume();
        assertEquals("Sua conta foi acessada em outro aparelho.", mensagemDialogo().getText().toString());
        // The session must stay until the dialog is confirmed.
        assertTrue(ClienteSetupObj.carregar(app()).isLogado());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming must log out and start ChooseActivity again.
        TestBackend.waitFor(() -> !ClienteSetupObj.carregar(app()).isLogado());
        assertFalse(ClienteSetupObj.carregar(app()).isLogado());
        assertEquals(ChooseActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avisoSemInternet() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is set as active before ChooseActivity is built.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ChooseActivity a = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        // Offline, ChooseActivity must show deviceNotOnline and must neither start the next screen
        // nor finish.
        assertEquals(a.getString(R.string.deviceNotOnline), mensagemDialogo().getText().toString());
        assertEquals(null, proxima(a));
        assertFalse(a.isFinishing());
        // the banner follows the connectivity broadcasts
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idleMainLooper delivers the broadcast to the screen before the banner is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtSemInternet).getVisibility());
        // Back online, the next broadcast must hide the banner.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.findViewById(R.id.txtSemInternet).getVisibility());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button click, running the looper lets the dialog's handler finish
        // ChooseActivity.
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }
}
