/*
 * Collects the password for a login (email or phone) given in the arguments and sends it through
 * LoginFacade, along with the FCM token and the app version. On success it saves the client data
 * and opens MainPassageiroActivity. If the host activity is paused at that moment, the start waits
 * for onResume through prosseguirLogin. Failures lead to the registration screen, an update
 * dialog, an activation dialog that can resend the token, or an inline error. Every network
 * callback is posted to the Handler made in onCreate and first re-checks that the activity is
 * still alive.
 */
package br.com.evtetix.passenger.drivermachine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.evtetix.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.evtetix.passenger.drivermachine.servico.TokenAtivacaoService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback2;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.EnderecoUtil;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.LoginFacade;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.facebook.login.LoginManager;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;

public class LoginSenhaFragment extends DialogFragment {
    /**
     * Argument key holding the email or phone typed on the previous step.
     */
    public static final String INTENT_LOGIN = "LOGIN";
    /**
     * Compared, ignoring case, against the trimmed server error text, so the activation dialog
     * only appears when the wording matches exactly.
     */
    private static final String ERROR_ATIVACAO = "Aguardando ativação. Verifique seu email e ative.";

    /**
     * Saved client data, loaded in onCreate; it drives the password prefill and is overwritten
     * after a successful login.
     */
    private ClienteSetupObj cliObj;
    /**
     * Null when the arguments lack INTENT_LOGIN; atualizarView(String) can replace it later.
     */
    private String login;

    private TextInputLayout txtFieldSenha;
    private TextInputEditText edtSenha;
    private TextView txtError;
    private TextView txtHeader;
    private Button btnLogin;
    private LoginPassageiroService serviceLogin;
    private Context ctx;
    private Handler handler;

    private ISimpleCallback onEsqueciSenha;

    private TokenAtivacaoService tokenAtivacao;

    /**
     * Set when login succeeds while the activity is paused; onResume consumes it to start the main
     * screen.
     */
    private boolean prosseguirLogin = false;
    /**
     * Built lazily in showPdLogin and set back to null by hidePdLogin, so the next show creates a
     * fresh dialog.
     */
    private ProgressDialog pdLogin = null;

    public static LoginSenhaFragment newInstance() {
        return new LoginSenhaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the thread running onCreate; the posted callbacks below touch views, so they
        // must run on this thread.
        handler = new Handler();
        cliObj = ClienteSetupObj.carregar(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (serviceLogin != null) {
            serviceLogin.hideProgress();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_senha, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            login = args.getString(INTENT_LOGIN, null);
        }
        // Looked up in the activity rather than in this fragment's view, so it can be null, hence
        // the check before setText.
        txtHeader = requireActivity().findViewById(R.id.layModalTitle);

        btnLogin = view.findViewById(R.id.btnLogin);
        TextView txtEsqueceuSenha = view.findViewById(R.id.txtEsqueceuSenha);
        edtSenha = view.findViewById(R.id.edtSenha);
        txtFieldSenha = view.findViewById(R.id.txtFieldSenha);
        txtError = view.findViewById(R.id.txtError);

        ctx = getContext();
        StyleUtil.corrigirContrasteTextoButton(ctx, btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows the required-fields error and sends no request.
                if (!validarSenha()) {
                    return;
                }
                chamarLoginViaCadastro();
            }
        });

        if (txtHeader != null) {
            txtHeader.setText(R.string.acesseSuaConta);
        }

        // The visibility toggle is turned on here; atualizarView turns it off when it prefills a
        // saved password.
        txtFieldSenha.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);

        txtEsqueceuSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the callback from setCallback without a null check, so setCallback has to
                // be called before this link is tapped.
                onEsqueciSenha.callback(login);
            }
        });

        edtSenha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error and the red border; the button is enabled only while
                // the text is non-empty, e.g. deleting the last character disables it.
                txtError.setVisibility(View.GONE);
                edtSenha.setBackgroundResource(R.drawable.edit_text_border_focused);
                btnLogin.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Runs after every view field is bound, since atualizarView writes to edtSenha, btnLogin
        // and txtFieldSenha.
        atualizarView();
    }

    protected boolean validarSenha() {
        if (Util.ehVazio(edtSenha.getText().toString())) {
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(R.string.camposObrigatorios);
            return false;
        }
        return true;
    }


    protected void chamarServicoLogin(LoginObj loginObj) {
        // Stops before any work when there is no live activity to show the result in.
        if (isActivityInativa()) return;

        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
        // The FCM token travels as user_id, and the app version goes with it so the server can
        // answer with a "versao" validation error.
        loginObj.setUser_id(fcmConfigObj.getToken());
        loginObj.setVersao(ManagerUtil.getAppVersion(ctx));
        // Read before the async call so the same tokens can be saved with the client data or
        // passed to the registration screen.
        String fbAccessToken = loginObj.getFbAccessToken();
        String smsTxmToken = loginObj.getTxmSmsToken();
        LoginFacade loginFacade = LoginFacade.getInstance(getContext());
        showPdLogin();
        loginFacade.doLogin(loginObj, new ICallback2() {
            @Override
            public void callback(final String msgErro, final Serializable resposta, final boolean falhaConexao) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while the request was pending, so
                        // liveness is checked again before touching views.
                        if (isActivityInativa()) return;
                        hidePdLogin();
                        if (resposta instanceof LoginObj) {
                            LoginObj loginObj = (LoginObj) resposta;
                            if (loginObj.isSuccess()) {
                                // Stores the returned data together with the login and the
                                // password as currently typed.
                                cliObj.carregarFromLoginObj(ctx, loginObj, login, edtSenha.getText().toString(), fbAccessToken, smsTxmToken);
                                EnderecoUtil.setMeusEnderecos(ctx.getApplicationContext());

                                // Starting an activity from a paused host is postponed; onResume
                                // picks up the flag.
                                if (requireActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) requireActivity()).isPaused) {
                                    prosseguirLogin = true;
                                } else {
                                    if (getContext() != null) {
                                        Intent it = new Intent(getContext(), MainPassageiroActivity.class);
                                        startActivity(it);
                                    }
                                }
                                // Skips the failure handling below, which would otherwise clear
                                // the Facebook session and mark the field.
                                return;
                            } else {
                                // Only the first validation error is examined; any others are
                                // ignored.
                                if (loginObj.getValidationErrors() != null &&
                                        loginObj.getValidationErrors().length > 0 &&
                                        loginObj.getValidationErrors()[0] != null) {

                                    String field = loginObj.getValidationErrors()[0].getField();
                                    String msg = loginObj.getValidationErrors()[0].getMessage();

                                    // A "fb_email" error opens registration with the Facebook
                                    // token, and none of the failure UI below runs.
                                    if ("fb_email".equalsIgnoreCase(field)) {
                                        Intent intent = new Intent(ctx, CadastroActivity.class);
                                        intent.putExtra(Intent.EXTRA_INTENT, "br.com.evtetix.passenger.drivermachine");
                                        intent.putExtra("FACEBOOK_ACCESS_TOKEN", fbAccessToken);
                                        startActivity(intent);
                                        return;
                                    } else if ("versao".equalsIgnoreCase(field)) {
                                        // A "versao" error shows the server message in the update
                                        // dialog instead of a password error.
                                        Util.atualizacaoDialog(ctx, msg, null);
                                        return;
                                    }
                                }
                            }
                        } else if (resposta != null) {
                            // A response of another type is logged, then falls through to the
                            // generic failure handling.
                            CrashUtil.logException(new Exception("SegurancaLogin: Resposta não é do machine e não veio nula"));
                        }

                        // The red border marks a server rejection; a connection failure leaves the
                        // field's style unchanged.
                        if (!falhaConexao) {
                            edtSenha.setBackgroundResource(R.drawable.edit_text_border_error_red);
                        }

                        // Reached on every failure path, including other validation fields, so any
                        // Facebook session is cleared.
                        LoginManager.getInstance().logOut();
                        // With an empty message, only the border changes. Otherwise the activation
                        // text opens validacaoDialog, a connection failure opens a bottom sheet,
                        // and anything else shows senhaInvalida.
                        if (!Util.ehVazio(msgErro)) {
                            if (msgErro.toString().trim().equalsIgnoreCase(ERROR_ATIVACAO)) {
                                txtError.setVisibility(View.GONE);
                                validacaoDialog();
                            } else if(falhaConexao) {
                                txtError.setVisibility(View.GONE);
                                ModalBottomSheet.show(ctx, getString(R.string.nao_foi_possivel_conectar), getString(R.string.mensagem_erros_conexao));
                            } else {
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText(R.string.senhaInvalida);
                            }
                        }
                    }
                });
            }
        });
    }

    private void showPdLogin() {
        ctx = getContext();
        // Casts the context to Activity, so the fragment assumes an Activity host.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            if (pdLogin == null) {
                pdLogin = Util.getProgressDialog(ctx);
                pdLogin.setMessage(getString(R.string.verificando));
                pdLogin.setIndeterminate(true);
            }
            pdLogin.show();
        }
    }

    private void hidePdLogin() {
        // Only a dialog that is showing is dismissed and released; one that was never shown stays
        // cached.
        if (pdLogin != null && pdLogin.isShowing()) {
            pdLogin.dismiss();
            pdLogin = null;
        }
    }

    private void chamarLoginViaCadastro() {
        LoginObj loginObj = new LoginObj();
        // A phone login is sent in the form from obterTelefoneFormatadoComZero; an email is sent
        // as typed.
        boolean loginTelefone = Util.isTelefoneComMascara(login);
        loginObj.setLogin(loginTelefone ? Util.obterTelefoneFormatadoComZero(login) : login);
        loginObj.setTipoLogin(loginTelefone ? "T" : "E"); //O tipo de login será "T" para telefone, ou "E" para email
        loginObj.setSenha(edtSenha.getText().toString());
        chamarServicoLogin(loginObj);
    }

    private void chamarTokenAtivacao() {
        if (isActivityInativa()) return;

        // Response handling is posted to the handler like the login callback, but the activity is
        // not re-checked there.
        tokenAtivacao = new TokenAtivacaoService(ctx, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null response is cast to LoginObj without a type check.
                        if (resposta != null) {
                            LoginObj loginObj = (LoginObj) resposta;
                            if (loginObj.isSuccess()) {
                                // On success, the server's own message is shown and no error text
                                // is set.
                                ModalBottomSheet.show(ctx, getString(R.string.aviso), loginObj.getResponse().getMensagem().toString().trim());
                                return;
                            }
                        }

                        if (!Util.ehVazio(msgErro)) {
                            txtError.setVisibility(View.VISIBLE);
                            txtError.setText(msgErro);
                        } else {
                            // With neither a successful response nor a message, the generic
                            // unavailable sheet is shown.
                            ModalBottomSheet.show(ctx, getString(R.string.nao_foi_possivel_conectar), getString(R.string.indisponivel));
                        }
                    }
                });
            }
        });

        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);
        LoginObj loginObj = new LoginObj();
        loginObj.setUser_id(fcmConfigObj.getToken());
        // Sends login exactly as held, without the phone formatting applied in
        // chamarLoginViaCadastro.
        loginObj.setLogin(login);
        loginObj.setSenha(edtSenha.getText().toString());
        loginObj.setVersao(ManagerUtil.getAppVersion(ctx));
        tokenAtivacao.enviar(loginObj);
    }

    private void validacaoDialog() {
        if (isActivityInativa()) return;

        // Not cancelable, so the user must answer; "sim" requests a new activation token and "nao"
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(getResources().getString(R.string.erroativacao))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        chamarTokenAtivacao();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setTitle(R.string.aviso);
        builder.setIcon(android.R.drawable.ic_dialog_email);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void atualizarView() {
        super.onResume();
        ctx = getContext();
        if (ctx == null) {
            CrashUtil.logException(new Exception("getContext é nulo"));
            return;
        }
        if (cliObj != null && !Util.ehVazio(cliObj.getSenha()) && !Util.ehVazio(cliObj.getEmail()) &&
                (login.equals(cliObj.getEmail().trim()) || login.equals(cliObj.getTelefone().trim()))) {

            edtSenha.setText(cliObj.getSenha().trim());
            btnLogin.setEnabled(true);
            // The visibility toggle is removed while the field holds the saved password.
            txtFieldSenha.setEndIconMode(TextInputLayout.END_ICON_NONE);
        } else {
            edtSenha.setText("");
            edtSenha.requestFocus();
            // Keyboard display is posted 300 ms after the focus request on the field.
            edtSenha.postDelayed(() -> ManagerUtil.showSoftKeyboard(ctx, edtSenha), 300);
            btnLogin.setEnabled(false);
        }
    }

    /**
     * A null argument keeps the current login and only refreshes the view.
     */
    public void atualizarView(String login) {
        if (login != null)
            this.login = login;
        atualizarView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the start, so the main screen opens once per deferred
        // success.
        if (prosseguirLogin && getContext() != null) {
            prosseguirLogin = false;
            startActivity(new Intent(getContext(), MainPassageiroActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any visible progress dialog before the fragment is torn down.
        hidePdLogin();
        super.onDestroy();
    }

    private boolean isActivityInativa() {
        ctx = getContext();
        // Treats a null context, a finishing activity or a destroyed activity as inactive; also
        // refreshes ctx as a side effect.
        return ctx == null || ((Activity) ctx).isFinishing() || ((Activity) ctx).isDestroyed();
    }

    /**
     * Receives the login string when the forgot-password link is tapped.
     */
    public void setCallback(ISimpleCallback<String> callback) {
        this.onEsqueciSenha = callback;
    }
}
