/*
 * Screen where a passenger asks for a password-recovery message by typing an e-mail or a phone
 * login. The send button first runs isLoginDigitadoValido and then validarEmail. If both pass, it
 * builds a request from the stored push token and the trimmed login, tagged 'T' for a masked phone
 * or 'E' otherwise, and sends it through EsqueciSenhaService. The service callback is posted
 * through the Handler. On success a full-screen steps modal opens for a result: its positive
 * action returns the login to the caller and closes, and its negative action resends. A text
 * watcher applies a phone mask while the input matches one and strips it once it stops matching.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.PassosFullScreenModalActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.PassosModalObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.servico.EsqueciSenhaService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class EsqueceuSenhaActivity extends BaseFragmentActivity {

    /**
     * Intent extra read in inicializarView to prefill the login field; an empty or absent value
     * leaves the field blank with the medium font.
     */
    public static final String LOGIN_ESQUECEU_SENHA = "LOGIN_ESQUECEU_SENHA";
    public static final String DEFINIR_NOVA_SENHA = "DEFINIR_NOVA_SENHA";
    /**
     * Extra key under which salvarLogin hands the trimmed login back to the calling screen along
     * with RESULT_OK.
     */
    public static final String LOGIN_ATUALIZADO = "LOGIN_ATUALIZADO";
    /**
     * Request code for the steps modal; onActivityResult only reacts to results carrying this
     * code.
     */
    public static final int PASSOS_FULL_SCREEN_REQUEST_CODE = 1;
    private EditText edtLogin;
    private Button btnBackHeader;
    /**
     * Created in onCreate, so it is bound to the looper of the thread running onCreate; service
     * callbacks are posted to it before touching views.
     */
    private Handler handler;
    private ClienteSetupObj cliObj;
    private Button enviar;
    private EsqueciSenhaService serviceEsqueciSenha;
    private LinearLayout layFaleConosco;
    private ScrollView layScrollEsqueceuSenha;
    /**
     * Set when afterTextChanged applies the phone mask, so that the first later edit that no
     * longer matches the mask strips its characters once and then clears the flag.
     */
    private boolean isTelefone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esqueceusenha);
        handler = new Handler();
        inicializarView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void inicializarView() {
        layScrollEsqueceuSenha = (ScrollView) findViewById(R.id.layScrollEsqueceuSenha);
        cliObj = ClienteSetupObj.carregar(this);

        final TextView txtHeader = findViewById(R.id.txtHeader);

        txtHeader.setText(R.string.definir_nova_senha_titulo);

        txtHeader.setTextSize(15);

        layFaleConosco = findViewById(R.id.layFaleConosco);
        // INVISIBLE rather than GONE keeps the contact row's space in the layout when the client
        // setup has no about URL.
        layFaleConosco.setVisibility(Util.ehVazio(cliObj.getUrlSobre()) ? View.INVISIBLE : View.VISIBLE);

        btnBackHeader = findViewById(R.id.btnBackHeader);
        btnBackHeader.setVisibility(View.VISIBLE);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });


        enviar = findViewById(R.id.btnEnviarLogin);
        StyleUtil.drawThemeColoredButton(this, enviar);


        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the trimmed login is a valid e-mail or a masked phone
                // that passes phone validation.
                if (!isLoginDigitadoValido()) return;

                enviarEmail();
            }
        });


        edtLogin = findViewById(R.id.edtLogin);
        edtLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Bold font while the field has any text, medium font when it is empty, matching
                // the prefill choice made further down.
                if (!s.toString().isEmpty())
                    edtLogin.setTypeface(Util.getCustomFontNextBold(EsqueceuSenhaActivity.this));
                else
                    edtLogin.setTypeface(Util.getCustomFontMedium(EsqueceuSenhaActivity.this));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String result = editable.toString().trim();
                if (Util.isTelefoneComMascara(result)) {
                    isTelefone = true;
                    // The mask is written straight into the Editable, so the field text itself
                    // changes while the input looks like a phone.
                    Util.aplicarMascaraTelefone(editable);
                } else if (isTelefone) {
                    // Removes parentheses, whitespace and hyphens; for example "(12) 34-x" becomes
                    // "1234x", turning a leftover masked value back into plain text.
                    String newResult = result.replaceAll("[()\\s\\-]", "");

                    // Replacing only when the text differs avoids a needless edit, since changing
                    // the Editable here fires the watcher again.
                    if (!editable.toString().equals(newResult)) {
                        editable.replace(0, editable.length(), newResult);
                    }
                    isTelefone = false;
                }
            }
        });

        if (!Util.ehVazio(this.getIntent().getStringExtra(LOGIN_ESQUECEU_SENHA))){
            edtLogin.setText(this.getIntent().getStringExtra(LOGIN_ESQUECEU_SENHA));
            edtLogin.setTypeface(Util.getCustomFontNextBold(this));
        }else{
            edtLogin.setTypeface(Util.getCustomFontMedium(this));
        }

        txtHeader.setTypeface(Util.getCustomFontNextCondensedHeavy(this));
        enviar.setTypeface(Util.getCustomFontBold(this));

        layFaleConosco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intencao = new Intent(EsqueceuSenhaActivity.this, SobrePassageiroActivity.class);
                intencao.putExtra("br.com.evtetix.passenger.drivermachine", true);
                startActivity(intencao);

                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });


        final View activityRootView = findViewById(R.id.layContainerEsqueceuSenha);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int keypadHeight = 200;
                // The gap between the window's root height and the form container's height
                // approximates the on-screen keyboard height. The 200 threshold is scaled by
                // density, so at density 2.0 the keyboard counts as open above 400 pixels.
                int currentKeyboardHeight = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                // keyboard is open: keep the bottom of the form visible
                if (currentKeyboardHeight > (keypadHeight * dm.density)) {
                    // Scrolls by the scroll view's bottom coordinate; ScrollView clamps the offset
                    // to its content, so this lands at or near the end of the form.
                    layScrollEsqueceuSenha.scrollTo(0, layScrollEsqueceuSenha.getBottom());
                }

            }
        });

    }


    /**
     * Sends the recovery request built from the current field text and routes the service's answer
     * to either the success modal or a warning message.
     */
    protected void chamarServicoRecuperacaoSenha() {
        serviceEsqueciSenha = new EsqueciSenhaService(EsqueceuSenhaActivity.this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // Views are touched only inside this Runnable, which runs on the Handler's thread
                // rather than wherever the service calls back.
                handler.post(new Runnable() {
                    public void run() {

                        // A null response, or one whose success flag is false, falls through to
                        // the error message; if msgErro is also empty, nothing is shown.
                        if (resposta != null){
                            final EsqueciSenhaObj objResposta = (EsqueciSenhaObj) resposta;
                            if(objResposta.isSuccess()) {
                                // The e-mail may be null when the response has no body, in which
                                // case the modal's secondary description is null.
                                final String email = objResposta.getResponse() != null ? objResposta.getResponse().getEmail() : null;

                                apresentarModalEmailEnviado(email);

                                // Returning here keeps the error branch below from also showing a
                                // message on success.
                                return;
                            }
                        }

                        if (!Util.ehVazio(msgErro)){
                            Util.showMessageAviso(EsqueceuSenhaActivity.this, msgErro);
                        }
                    }
                });
            }
        });

        FcmConfigObj fcm = FcmConfigObj.carregar(this);
        EsqueciSenhaObj esqueciObj = new EsqueciSenhaObj();
        // The stored push token is sent as the user id of the request.
        esqueciObj.setUser_id(fcm.getToken());
        esqueciObj.setLogin(edtLogin.getText().toString().trim());
        // Uses the same phone-mask test as validation: 'T' when the login looks like a masked
        // phone, 'E' for everything else.
        esqueciObj.setTipoLogin(Util.isTelefoneComMascara(esqueciObj.getLogin()) ? 'T' : 'E');
        serviceEsqueciSenha.enviar(esqueciObj);

    }

    private boolean isLoginDigitadoValido() {
        String login = edtLogin.getText().toString().trim();

        if (Util.ehVazio(login)) {
            Util.showMessageAviso(this, R.string.insira_email_ou_telefone);

            return false;
        }

        // A login passes if it is a valid e-mail or if it both matches the phone mask and passes
        // the formatted-phone check; for example, a masked phone that fails
        // validarTelefoneFormatado is rejected here.
        if(!Util.ehEmailValido(login) && !(Util.isTelefoneComMascara(login) && Util.validarTelefoneFormatado(login))) {
            Util.showMessageAviso(this, R.string.telefoneOuEmailInvalido);
            return false;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The service exists only after the first send, so the null check covers leaving the
        // screen before any request; hiding progress keeps its indicator from outliving the
        // screen.
        if (serviceEsqueciSenha != null) {
            serviceEsqueciSenha.hideProgress();
        }
    }


    /**
     * Checks only that the untrimmed text is non-empty; on the resend path from the modal this is
     * the only check before sending.
     */
    protected boolean validarEmail() {
        if (Util.ehVazio(edtLogin.getText().toString())) {
            Util.showMessageAviso(this, R.string.emailObrigatorios);

            return false;
        }

        return true;
    }

    private void enviarEmail() {
        if (validarEmail()) {
            chamarServicoRecuperacaoSenha();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on the first key-down and tracked, so the action fires on key-up and
        // auto-repeat events from holding the key are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts only on a tracked, uncancelled release, which pairs with the tracking started in
        // onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
            goBack();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns the trimmed login as the activity result and closes; reached when the user confirms
     * in the steps modal that the password was changed.
     */
    private void salvarLogin(){
        Intent data = new Intent();
        data.putExtra(LOGIN_ATUALIZADO, edtLogin.getText().toString().trim());
        setResult(RESULT_OK, data);
        goBack();
    }

    private void goBack() {
        finish();
        // Zero animation resources suppress the close transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the activity is destroyed are dropped before any view or
        // service work.
        if(isDestroyed()) {return;}
        super.onActivityResult(requestCode, resultCode, data);

        // A null data intent, such as when the modal closes without setting a result, leaves the
        // screen unchanged.
        if (requestCode == PASSOS_FULL_SCREEN_REQUEST_CODE && data != null){
            final boolean isPressionouPositivo = data.getBooleanExtra(PassosFullScreenModalActivity.PRESSIONOU_ACAO_POSITIVA, false);
            final boolean isPressionouNegativo = data.getBooleanExtra(PassosFullScreenModalActivity.PRESSIONOU_ACAO_NEGATIVA, false);

            // If both flags were somehow set, the positive action wins and the login is saved
            // instead of resending.
            if (isPressionouPositivo) {
                salvarLogin();
            } else if (isPressionouNegativo) {
                enviarEmail();
            }
        }
    }

    /**
     * Fills the modal data: title, a primary description with the e-mail as secondary text, three
     * steps (only the first with a hint) and the two action labels. It then starts the modal for a
     * result under PASSOS_FULL_SCREEN_REQUEST_CODE.
     */
    private void apresentarModalEmailEnviado(final String email) {
        final PassosModalObj passosModalObj = new PassosModalObj();
        passosModalObj.setDescricaoPrimaria(getResources().getString(R.string.email_enviado_descricao));
        passosModalObj.setDescricaoSecundaria(email);
        passosModalObj.setAcaoPositivaTitulo(getResources().getString(R.string.troquei_senha));
        passosModalObj.setAcaoNegativaTitulo(getResources().getString(R.string.reenviar_email));
        passosModalObj.setTitulo(getResources().getString(R.string.email_enviado));

        passosModalObj.addPasso(getResources().getString(R.string.verifique_caixa_entrada), getResources().getString(R.string.verifique_caixa_spam));
        passosModalObj.addPasso(getResources().getString(R.string.siga_instrucoes_nova_senha), null);
        passosModalObj.addPasso(getResources().getString(R.string.tentar_nova_senha), null);

        final Intent intencao = new Intent(EsqueceuSenhaActivity.this, PassosFullScreenModalActivity.class);
        intencao.putExtra(PassosFullScreenModalActivity.DADOS_ALIMENTAR_TELA, passosModalObj);
        startActivityForResult(intencao, PASSOS_FULL_SCREEN_REQUEST_CODE);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }



}
