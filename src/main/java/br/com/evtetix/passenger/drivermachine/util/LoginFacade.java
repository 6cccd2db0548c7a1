/*
 * Chains up to four asynchronous service requests, each started from the previous one's callback,
 * and carries the original request and the first answer through them so every later step can fall
 * back to that answer. The facade is a singleton rebuilt when the application context changes and
 * keeps no other state, so separate logins share nothing.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.json.LoginJson;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ShadowLoginFlowObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ShadowLoginObj;
import br.com.evtetix.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.evtetix.passenger.drivermachine.servico.RefreshClientService;
import br.com.evtetix.passenger.drivermachine.servico.ShadowLoginFlowService;
import br.com.evtetix.passenger.drivermachine.servico.ShadowLoginService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback2;

import java.io.Serializable;

/**
 * Login of the passenger. The login itself goes to passageiro/login (LoginPassageiroService) and
 * its answer is what the caller gets. When that answer names an identity login, the self-service
 * login runs behind it (flow, then login with the same password) and the client is then read again
 * silently (RefreshClientService), so the caller gets the data of the session just made. A failure
 * in those later steps does not fail the login: the first answer is handed over.
 */
public class LoginFacade {

    private static LoginFacade instance;

    private final Context ctx;

    private LoginFacade(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    /**
     * A new instance replaces the old one when the caller's application context differs.
     */
    public static synchronized LoginFacade getInstance(Context ctx) {
        if (instance == null || instance.ctx != ctx.getApplicationContext()) {
            instance = new LoginFacade(ctx);
        }
        return instance;
    }

    public void doLogin(final LoginObj loginObj, final ICallback2 callback) {
        LoginPassageiroService service = new LoginPassageiroService(ctx, new ICallback2() {
            @Override
            public void callback(String erro, Serializable resposta, boolean falhaConexao) {
                // Only a successful LoginObj whose response has a non-empty identity login goes
                // on; errors, connection failures and logins without one return at once with the
                // original erro and falhaConexao.
                if (resposta instanceof LoginObj && ((LoginObj) resposta).isSuccess()) {
                    LoginObj respostaLogin = (LoginObj) resposta;
                    LoginJson json = respostaLogin.getResponse();
                    if (json != null && !Util.ehVazio(json.getIdentityLogin())) {
                        doShadowLogin(loginObj, respostaLogin, json.getIdentityLogin(), callback);
                        return;
                    }
                }
                callback.callback(erro, resposta, falhaConexao);
            }
        });
        // Progress and error display are turned off so the caller alone decides what to show.
        service.setShowProgress(false);
        service.setShowError(false);
        if (!service.enviar(loginObj)) {
            // If the request could not be sent, the caller gets the connection error message, a
            // null answer and falhaConexao true.
            callback.callback(ctx.getString(br.com.evtetix.passenger.drivermachine.R.string.mensagem_erros_conexao), null, true);
        }
    }

    private void doShadowLogin(final LoginObj loginObj, final LoginObj respostaLogin, final String identifier, final ICallback2 callback) {
        ShadowLoginFlowService flowService = new ShadowLoginFlowService(ctx, new ICallback() {
            @Override
            public void callback(String erro, Serializable resposta) {
                // The flow answer must be a successful ShadowLoginFlowObj with a non-empty id;
                // otherwise the first login answer is handed over.
                if (!(resposta instanceof ShadowLoginFlowObj) || !((ShadowLoginFlowObj) resposta).isSuccess()
                        || Util.ehVazio(((ShadowLoginFlowObj) resposta).getId())) {
                    // Every fallback passes a null error, the first answer and false, so to the
                    // caller it looks like a normal successful login.
                    callback.callback(null, respostaLogin, false);
                    return;
                }
                ShadowLoginService loginService = new ShadowLoginService(ctx, new ICallback() {
                    @Override
                    public void callback(String erro, Serializable resposta) {
                        if (resposta instanceof ShadowLoginObj && ((ShadowLoginObj) resposta).isSuccess()) {
                            refreshClient(loginObj, respostaLogin, callback);
                        } else {
                            callback.callback(null, respostaLogin, false);
                        }
                    }
                });
                loginService.setShowError(false);
                ShadowLoginObj shadowLoginObj = new ShadowLoginObj();
                // The login uses the flow id just received, the identity login from the first
                // answer and the password the user typed.
                shadowLoginObj.setFlowId(((ShadowLoginFlowObj) resposta).getId());
                shadowLoginObj.setIdentifier(identifier);
                shadowLoginObj.setPassword(loginObj.getSenha());
                if (!loginService.enviar(shadowLoginObj)) {
                    callback.callback(null, respostaLogin, false);
                }
            }
        });
        flowService.setShowError(false);
        // The flow request is sent with no body.
        if (!flowService.enviar(null)) {
            callback.callback(null, respostaLogin, false);
        }
    }

    private void refreshClient(LoginObj loginObj, final LoginObj respostaLogin, final ICallback2 callback) {
        RefreshClientService refreshService = new RefreshClientService(ctx, new ICallback() {
            @Override
            public void callback(String erro, Serializable resposta) {
                // The refreshed answer is used only when it is a successful LoginObj with a
                // response; otherwise the first answer is returned.
                if (resposta instanceof LoginObj && ((LoginObj) resposta).isSuccess()
                        && ((LoginObj) resposta).getResponse() != null) {
                    callback.callback(null, resposta, false);
                } else {
                    callback.callback(null, respostaLogin, false);
                }
            }
        });
        // The refresh resends the original login request.
        if (!refreshService.enviar(loginObj)) {
            callback.callback(null, respostaLogin, false);
        }
    }
}
