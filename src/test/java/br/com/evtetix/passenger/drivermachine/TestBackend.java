package br.com.evtetix.passenger.drivermachine;

import android.content.Context;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import br.com.evtetix.passenger.drivermachine.obj.GCM.FcmMessagingService;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.util.LoginFacade;
import br.com.evtetix.passenger.drivermachine.util.RefreshDataUtil;
import standin.BackendServer;

/**
 * Starts the stand-in backend on a free loopback port and points the app's settings at it; then
 * plays FCM's part on a fresh install (which cannot be had here): hands the push service a token.
 */
public class TestBackend extends ExternalResource {
    public static final String TOKEN_FCM = "token-fcm-do-aparelho";
    public BackendServer server;

    @Override
    protected void before() {
        server = BackendServer.start(0);
        pointAt(RuntimeEnvironment.getApplication(), server.baseUrl());
        entregarTokenFcm();
    }

    /** What FCM does on a fresh install: the app's push service gets the device's token through onNewToken. */
    public static void entregarTokenFcm() {
        ServiceController<FcmMessagingService> fcm = Robolectric.buildService(FcmMessagingService.class).create();
        fcm.get().onNewToken(TOKEN_FCM);
        fcm.destroy();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static void pointAt(Context context, String base) {
        context.getSharedPreferences("servidor", Context.MODE_PRIVATE).edit()
                .putString("url", base + "api/")
                .putString("url_sms", base + "sms-api/")
                .putString("url_google", base + "google/")
                .commit();
    }

    /** The seeded client logged in through the app's LoginFacade, stored as the login screen does, with the brand settings loaded. */
    public static Context logar() {
        Context ctx = RuntimeEnvironment.getApplication();
        LoginObj login = new LoginObj();
        login.setLogin("maria@exemplo.com.br");
        login.setSenha("segredo123");
        login.setTipoLogin(LoginObj.TIPO_LOGIN_EMAIL);
        AtomicReference<Serializable> resposta = new AtomicReference<>();
        LoginFacade.getInstance(ctx).doLogin(login, (erro, r, falha) -> resposta.set(r == null ? "" : r));
        waitFor(() -> resposta.get() != null);
        ClienteSetupObj.carregar(ctx).carregarFromLoginObj(ctx, (LoginObj) resposta.get(), "maria@exemplo.com.br", "segredo123", null, null);
        AtomicReference<Boolean> ok = new AtomicReference<>();
        RefreshDataUtil.refreshConfigData(ctx, false, (erro, sucesso) -> ok.set(sucesso));
        waitFor(() -> ok.get() != null);
        return ctx;
    }

    /** Runs the main looper until the condition holds (the async HTTP callbacks arrive there), at most 10 s. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        ShadowLooper.idleMainLooper();
    }
}
