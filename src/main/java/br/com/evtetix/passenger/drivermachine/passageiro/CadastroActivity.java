/*
 * Runs the sign-up form, a phone check by SMS code, the account creation and an optional photo
 * upload. cadastrar validates the form, then sends the account directly if the phone digits equal
 * telefoneValidado, or first requests a code. confirmarCodigo reuses the same smsService and, on
 * success, records the phone and sends the account. After the account is created, enviarFoto runs
 * when a photo was picked, and the flow ends on the main screen. The form and the code step share
 * one screen and are switched by visibility.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calnovan.DataTextWatcher;
import br.com.calnovan.PhoneTextWatcher;
import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.HeaderFragment;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.SexoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.CadastroPassageiroObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EnviarFotoPassageiroObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.servico.CadastrarPassageiroService;
import br.com.evtetix.passenger.drivermachine.servico.EnviarFotoPassageiroService;
import br.com.evtetix.passenger.drivermachine.servico.SolicitacaoValidacaoTelefoneService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback3;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.EnderecoUtil;
import br.com.evtetix.passenger.drivermachine.util.ImageUtil;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

/**
 * Sign-up (from the login, or after a Facebook login without an account: extra EXTRA_INTENT with
 * FACEBOOK_ACCESS_TOKEN) and completion of the profile of a client without id (EXTRA_INTENT "#",
 * from the main screen). The phone is confirmed by an SMS code before the account is sent; the
 * optional photo is chosen in AdicionarFotoPassageiroActivity and sent once the account exists.
 */
public class CadastroActivity extends BaseFragmentActivity {

    public static final String FACEBOOK_ACCESS_TOKEN = "FACEBOOK_ACCESS_TOKEN";
    /**
     * Value of Intent.EXTRA_INTENT that switches to completing an existing client's profile: the
     * fields are prefilled and leaving logs the client out.
     */
    private static final String COMPLETAR_CADASTRO = "#";
    /**
     * Request code for AdicionarFotoPassageiroActivity; it is the only code handled in
     * onActivityResult.
     */
    private static final int REQUEST_FOTO = 1;

    private EditText edtNome;
    private EditText edtEmail;
    private EditText edtTelefone;
    private EditText edtDataNascimento;
    private EditText edtSenha;
    private TextView txtGenero;
    private TextView txtErroCadastro;
    private ImageView imgFotoCadastro;
    private View layFormularioCadastro;
    private View layValidacaoTelefone;
    private EditText edtCodigoSms;

    private boolean completarCadastro;
    private String fbAccessToken;
    private String genero;
    /**
     * True only after the photo screen returns RESULT_OK with a drawable in the cache. It decides
     * whether enviarFoto runs and whether the required-photo check passes.
     */
    private boolean fotoInformada;
    /**
     * Digits of the last phone confirmed by code. A later change of phone makes cadastrar ask for
     * a new code.
     */
    private String telefoneValidado;
    /**
     * Created by solicitarCodigo and reused by confirmarCodigo, so a code can only be confirmed
     * after one was requested on this screen.
     */
    private SolicitacaoValidacaoTelefoneService smsService;
    /**
     * Kept so onPause can hide its progress indicator.
     */
    private CadastrarPassageiroService cadastroService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro);

        // equals is called on the constant, so a missing extra means a normal sign-up.
        completarCadastro = COMPLETAR_CADASTRO.equals(getIntent().getStringExtra(Intent.EXTRA_INTENT));
        // Null unless started after a Facebook login. It goes both into the account request and
        // into the stored login.
        fbAccessToken = getIntent().getStringExtra(FACEBOOK_ACCESS_TOKEN);
        ClienteSetupObj cliObj = ClienteSetupObj.carregar(this);

        ((TextView) findViewById(R.id.layModalTitle)).setText(completarCadastro ? R.string.cadastro_titulo_completar : R.string.cadastro_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> voltar());

        layFormularioCadastro = findViewById(R.id.layFormularioCadastro);
        layValidacaoTelefone = findViewById(R.id.layValidacaoTelefone);
        edtNome = findViewById(R.id.edtNomeCadastro);
        edtEmail = findViewById(R.id.edtEmailCadastro);
        edtTelefone = findViewById(R.id.edtTelefoneCadastro);
        edtDataNascimento = findViewById(R.id.edtDataNascimentoCadastro);
        edtSenha = findViewById(R.id.edtSenhaCadastro);
        txtGenero = findViewById(R.id.txtGeneroCadastro);
        txtErroCadastro = findViewById(R.id.txtErroCadastro);
        imgFotoCadastro = findViewById(R.id.imgFotoCadastro);
        edtCodigoSms = findViewById(R.id.edtCodigoSms);

        edtTelefone.addTextChangedListener(new PhoneTextWatcher(edtTelefone, edtTelefone.getTypeface(), edtTelefone.getTypeface()));
        edtDataNascimento.addTextChangedListener(new DataTextWatcher(this, edtDataNascimento));

        // Only name, e-mail and phone are prefilled; date and password start empty.
        if (completarCadastro) {
            edtNome.setText(cliObj.getNome());
            edtEmail.setText(cliObj.getEmail());
            edtTelefone.setText(cliObj.getTelefone());
        }

        // When the option is hidden, genero stays null and is sent as null.
        if (cliObj.isExibirOpcaoGeneroCadastro()) {
            txtGenero.setOnClickListener(v -> escolherGenero());
        } else {
            txtGenero.setVisibility(View.GONE);
        }

        View layFotoCadastro = findViewById(R.id.layFotoCadastro);
        // The photo area is shown if the setup displays or requires a photo; the requirement
        // itself is checked in validar.
        if (cliObj.isExibirFotoCliente() || cliObj.isExigirFotoCliente()) {
            layFotoCadastro.setOnClickListener(v -> {
                Intent intent = new Intent(this, AdicionarFotoPassageiroActivity.class);
                // Tells the photo screen whether a photo was already chosen.
                intent.putExtra(AdicionarFotoPassageiroActivity.FOTO_JA_INFORMADA_CADASTRO, fotoInformada);
                startActivityForResult(intent, REQUEST_FOTO);
            });
        } else {
            layFotoCadastro.setVisibility(View.GONE);
        }

        Button btnCadastrar = findViewById(R.id.btnCadastrar);
        StyleUtil.corrigirContrasteTextoButton(this, btnCadastrar);
        btnCadastrar.setOnClickListener(v -> cadastrar());

        Button btnConfirmarCodigo = findViewById(R.id.btnConfirmarCodigo);
        StyleUtil.corrigirContrasteTextoButton(this, btnConfirmarCodigo);
        btnConfirmarCodigo.setOnClickListener(v -> confirmarCodigo());
        findViewById(R.id.txtReenviarCodigo).setOnClickListener(v -> solicitarCodigo());

        getFragmentManager().beginTransaction().add(R.id.layHeaderTelefone, new HeaderFragment()).commit();
    }

    private void escolherGenero() {
        SelecaoGeneroBottomSheet modal = SelecaoGeneroBottomSheet.newInstance(getString(R.string.bottom_sheet_genero_titulo),
                getString(R.string.bottom_sheet_genero_descricao), true, genero);
        modal.setCallbacks(escolhido -> {
            genero = escolhido;
            // The label takes whatever getNome returns, with no prompt fallback.
            txtGenero.setText(SexoEnum.getNome(this, escolhido));
        }, null);
        modal.show(getSupportFragmentManager(), "selecaoGenero");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOTO && resultCode == RESULT_OK) {
            // The photo is read from the shared BitmapDrawableCache under DRAWABLE_FOTO_ESCOLHIDA,
            // not from the result intent.
            BitmapDrawable foto = BitmapDrawableCache.getInstance(this).getDrawable(AdicionarFotoPassageiroActivity.DRAWABLE_FOTO_ESCOLHIDA);
            // A RESULT_OK with no cached drawable clears fotoInformada, even if a photo was set
            // earlier.
            fotoInformada = foto != null;
            if (foto != null) {
                imgFotoCadastro.setImageDrawable(foto);
            }
        }
    }

    private String texto(EditText edt) {
        // Null-safe and trimmed, so blank fields count as empty in validar.
        return edt.getText() == null ? "" : edt.getText().toString().trim();
    }

    private String telefoneDigitos() {
        // Strips the mask. For example, (11) 91234-5678 gives 11912345678, the form compared with
        // telefoneValidado and sent to the services.
        return texto(edtTelefone).replaceAll("\\D", "");
    }

    private boolean validar() {
        // Checks run in order and only the first failing one is shown; 0 means no error.
        int erro = 0;
        String data = texto(edtDataNascimento);
        if (Util.ehVazio(texto(edtNome)) || Util.ehVazio(texto(edtEmail)) || Util.ehVazio(texto(edtTelefone)) || Util.ehVazio(texto(edtSenha))) {
            erro = R.string.camposObrigatorios;
        } else if (!Util.ehEmailValido(texto(edtEmail))) {
            erro = R.string.cadastro_email_invalido;
        } else if (!Util.validarTelefoneFormatado(texto(edtTelefone))) {
            erro = R.string.cadastro_telefone_invalido;
        } else if (!data.isEmpty() && data.replaceAll("[/_]", "").length() > 0 && data.contains("_")) {
            erro = R.string.cadastro_data_invalida;
        } else if (texto(edtSenha).length() < 6) {
            erro = R.string.senha_tamanho_minimo;
        } else if (ClienteSetupObj.carregar(this).isExigirFotoCliente() && !fotoInformada) {
            erro = R.string.precisaFotoSolicitarCorridas;
        }
        if (erro != 0) {
            txtErroCadastro.setText(erro);
            txtErroCadastro.setVisibility(View.VISIBLE);
            return false;
        }
        txtErroCadastro.setVisibility(View.GONE);
        return true;
    }

    private void cadastrar() {
        if (!validar()) return;
        // telefoneValidado is null until a code is confirmed, so the first call always requests a
        // code; later calls skip the SMS step while the phone is unchanged.
        if (telefoneDigitos().equals(telefoneValidado)) {
            enviarCadastro();
        } else {
            solicitarCodigo();
        }
    }

    /**
     * Asks the SMS API to send a code to the typed phone, then shows the code step.
     */
    private void solicitarCodigo() {
        // A new service is built for every request, so resending uses the current phone and
        // replaces the previous service.
        smsService = new SolicitacaoValidacaoTelefoneService(this, telefoneDigitos());
        smsService.setCallback3(new ICallback3() {
            @Override
            public void callback(int httpStatus, String body, Throwable error) {
                // The reply is handled through handler.post and dropped if the screen is
                // finishing.
                handler.post(() -> {
                    if (isFinishing()) return;
                    if (respostaSmsOk(httpStatus, body, error)) {
                        layFormularioCadastro.setVisibility(View.GONE);
                        layValidacaoTelefone.setVisibility(View.VISIBLE);
                        edtCodigoSms.setText("");
                        edtCodigoSms.requestFocus();
                    } else {
                        Util.showMessageAviso(CadastroActivity.this, mensagemSms(body, R.string.cadastro_erro_envio_codigo));
                    }
                });
            }
        });
        smsService.requestVerification(SolicitacaoValidacaoTelefoneService.DEFAULT_TIMEOUT_IN_SECONDS);
    }

    private void confirmarCodigo() {
        final String codigo = texto(edtCodigoSms);
        if (Util.ehVazio(codigo) || smsService == null) {
            Util.showMessageAviso(this, R.string.cadastro_informe_codigo);
            return;
        }
        // Captured before the call; it becomes telefoneValidado on success.
        final String telefone = telefoneDigitos();
        smsService.setCallback3(new ICallback3() {
            @Override
            public void callback(int httpStatus, String body, Throwable error) {
                handler.post(() -> {
                    if (isFinishing()) return;
                    if (respostaSmsOk(httpStatus, body, error)) {
                        telefoneValidado = telefone;
                        layValidacaoTelefone.setVisibility(View.GONE);
                        layFormularioCadastro.setVisibility(View.VISIBLE);
                        // After confirmation the account is sent at once, without another click.
                        enviarCadastro();
                    } else {
                        Util.showMessageAviso(CadastroActivity.this, mensagemSms(body, R.string.cadastro_codigo_invalido));
                    }
                });
            }
        });
        smsService.verify(codigo, SolicitacaoValidacaoTelefoneService.DEFAULT_TIMEOUT_IN_SECONDS);
    }

    /**
     * A 2xx reply counts as accepted unless its JSON says "success": false.
     */
    private boolean respostaSmsOk(int httpStatus, String body, Throwable error) {
        // A transport error or a non-2xx status is a failure, whatever the body says.
        if (error != null || httpStatus < 200 || httpStatus >= 300) return false;
        JsonObject json = lerJson(body);
        // For example, 200 with an empty or non-JSON body is accepted, while 200 with
        // {"success":false} is refused.
        return json == null || !json.has("success") || json.get("success").getAsBoolean();
    }

    /**
     * The reply's "message" or first of "errors", else the given text.
     */
    private String mensagemSms(String body, int padrao) {
        JsonObject json = lerJson(body);
        if (json != null) {
            JsonElement msg = json.get("message");
            // message is used only when it is a primitive; otherwise the first element of errors,
            // then the fallback string.
            if (msg != null && msg.isJsonPrimitive()) return msg.getAsString();
            JsonElement erros = json.get("errors");
            if (erros != null && erros.isJsonArray() && erros.getAsJsonArray().size() > 0) {
                return erros.getAsJsonArray().get(0).getAsString();
            }
        }
        return getString(padrao);
    }

    private static JsonObject lerJson(String body) {
        try {
            // Null, malformed and non-object bodies all end as null, because any exception from
            // parsing is caught.
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void enviarCadastro() {
        // E-mail and password are captured now, so the login stored on success uses the values
        // that were sent.
        final String email = texto(edtEmail);
        final String senha = texto(edtSenha);
        cadastroService = new CadastrarPassageiroService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable resposta) {
                handler.post(() -> {
                    if (isFinishing()) return;
                    // Only a successful LoginObj creates the session. A failure with an error text
                    // shows it in the form; a failure without text shows nothing.
                    if (resposta instanceof LoginObj && ((LoginObj) resposta).isSuccess()) {
                        // The stored client is filled from the reply and the typed credentials
                        // before any photo upload or navigation.
                        ClienteSetupObj.carregar(CadastroActivity.this).carregarFromLoginObj(CadastroActivity.this,
                                (LoginObj) resposta, email, senha, fbAccessToken, null);
                        EnderecoUtil.setMeusEnderecos(getApplicationContext());
                        if (fotoInformada) {
                            enviarFoto();
                        } else {
                            irParaPrincipal();
                        }
                    } else if (!Util.ehVazio(erro)) {
                        txtErroCadastro.setText(erro);
                        txtErroCadastro.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // Errors are not left to the service; this callback writes them into txtErroCadastro.
        cadastroService.setShowError(false);
        CadastroPassageiroObj obj = new CadastroPassageiroObj();
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        obj.setNome(texto(edtNome));
        obj.setEmail(email);
        obj.setTelefone(telefoneDigitos());
        String data = texto(edtDataNascimento);
        // Only a complete date is sent; a date still holding '_' is left out.
        if (!data.isEmpty() && !data.contains("_")) {
            obj.setData_nascimento(data);
        }
        obj.setGenero(genero);
        obj.setSenha(senha);
        obj.setFb_access_token(fbAccessToken);
        // false means nothing was sent, and a connection error message is shown.
        if (!cadastroService.enviar(obj)) {
            Util.showMessageAviso(this, R.string.mensagem_erros_conexao);
        }
    }

    /**
     * Sends the photo chosen during the sign-up; the account exists already, so a failure only
     * leaves the client without photo.
     */
    private void enviarFoto() {
        final BitmapDrawableCache cache = BitmapDrawableCache.getInstance(this);
        BitmapDrawable foto = cache.getDrawable(AdicionarFotoPassageiroActivity.DRAWABLE_FOTO_ESCOLHIDA);
        // Without a cached bitmap there is nothing to upload, and the flow goes straight to the
        // main screen.
        if (foto == null || foto.getBitmap() == null) {
            irParaPrincipal();
            return;
        }
        EnviarFotoPassageiroService service = new EnviarFotoPassageiroService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable resposta) {
                handler.post(() -> {
                    // The URL is stored only for a successful reply that has a response. In every
                    // case the cached photo is removed and the main screen opens, with no
                    // isFinishing check here.
                    if (resposta instanceof EnviarFotoPassageiroObj && ((EnviarFotoPassageiroObj) resposta).isSuccess()
                            && ((EnviarFotoPassageiroObj) resposta).getResponse() != null) {
                        ClienteSetupObj cli = ClienteSetupObj.carregar(CadastroActivity.this);
                        cli.setUrlFotoPassageiro(((EnviarFotoPassageiroObj) resposta).getResponse().getFotoPassageiroUrl());
                        cli.salvar(CadastroActivity.this);
                    }
                    cache.apagarDrawable(AdicionarFotoPassageiroActivity.DRAWABLE_FOTO_ESCOLHIDA);
                    irParaPrincipal();
                });
            }
        });
        service.setShowError(false);
        EnviarFotoPassageiroObj req = new EnviarFotoPassageiroObj();
        req.setUserId(FcmConfigObj.carregar(this).getToken());
        // The bitmap is sent as JPEG bytes from ImageUtil.getJpegBytes.
        req.setFotoPassageiro(ImageUtil.getJpegBytes(foto.getBitmap()));
        // If the upload cannot be sent, the main screen still opens and the cached photo stays in
        // the cache.
        if (!service.enviar(req)) {
            irParaPrincipal();
        }
    }

    private void irParaPrincipal() {
        Intent intent = new Intent(this, MainPassageiroActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so back from the main
        // screen does not return to the sign-up.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void voltar() {
        // Back first leaves the code step for the form, keeping the typed data and the service.
        if (layValidacaoTelefone.getVisibility() == View.VISIBLE) {
            layValidacaoTelefone.setVisibility(View.GONE);
            layFormularioCadastro.setVisibility(View.VISIBLE);
            return;
        }
        if (completarCadastro) {
            // Without the profile the main screen cannot go on: back leaves the account.
            ClienteSetupObj.doLogout(this);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Hardware back follows the same steps as the header button.
        voltar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cadastroService exists only after an account request; the SMS and photo services are not
        // touched here.
        if (cadastroService != null) {
            cadastroService.hideProgress();
        }
    }
}
