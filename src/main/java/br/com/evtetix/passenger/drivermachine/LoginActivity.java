/*
 * Walks the user through welcome, city choice, location permission, typed login and password, with
 * etapa recording the step on screen. Each step except the login field is a fragment placed in
 * layConteudoLogin by mostrarFragment, which also hides the inline login layout; the login step
 * instead removes the fragment and shows that layout. The brand configuration loads in the
 * background from onCreate and reaches the city step through setCidades, whichever step the user
 * is on when it arrives. Back, from both the header button and the system key, goes through
 * voltar.
 */
package br.com.evtetix.passenger.drivermachine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.evtetix.passenger.drivermachine.obj.json.ObterCidadesBandeiraObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.EsqueceuSenhaActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.PermissaoLocalizacaoFragment;
import br.com.evtetix.passenger.drivermachine.passageiro.SelecaoCidadeFragment;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.RefreshDataUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Onboarding and login: welcome, city, location permission, the typed login (e-mail or phone) and
 * then the password (LoginSenhaFragment, which goes on to the main screen). The cities come with
 * the brand configuration, loaded here before the login and again for the chosen city.
 */
public class LoginActivity extends BaseFragmentActivity {

    private static final int REQUEST_ESQUECEU_SENHA = 1;
    private static final int REQUEST_PERMISSAO_LOCALIZACAO = 2;

    /**
     * Step values kept in etapa; voltar and setCidades branch on them.
     */
    private static final int ETAPA_BOAS_VINDAS = 0;
    private static final int ETAPA_CIDADE = 1;
    private static final int ETAPA_PERMISSAO = 2;
    private static final int ETAPA_LOGIN = 3;
    private static final int ETAPA_SENHA = 4;

    /**
     * Starts at welcome; each step's show method sets it before changing the screen, so a late
     * configuration answer and Back act on the step actually shown.
     */
    private int etapa = ETAPA_BOAS_VINDAS;

    private View incHeaderLogin;
    private TextView layModalTitle;
    private View layDigitarLogin;
    private TextInputEditText edtLogin;
    private TextView txtErroLogin;
    private Button btnContinuarLogin;

    /**
     * null while the configuration is loading; empty when it brought no city (the step is skipped).
     */
    private ObterCidadesBandeiraObj.CidadeBandeira[] cidades;
    private SelecaoCidadeFragment selecaoCidadeFragment;
    private LoginSenhaFragment loginSenhaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        incHeaderLogin = findViewById(R.id.incHeaderLogin);
        layModalTitle = findViewById(R.id.layModalTitle);
        layDigitarLogin = findViewById(R.id.layDigitarLogin);
        edtLogin = findViewById(R.id.edtLogin);
        txtErroLogin = findViewById(R.id.txtErroLogin);
        btnContinuarLogin = findViewById(R.id.btnContinuarLogin);

        // The header back button and system Back share voltar, so both follow the same step order.
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> voltar());

        edtLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the previous error, and Continue is enabled only when the trimmed
                // text is non-empty.
                txtErroLogin.setVisibility(View.GONE);
                btnContinuarLogin.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A phone gets its mask as it is typed; an e-mail stays as typed.
                if (Util.isTelefoneComMascara(s.toString().trim())) {
                    Util.aplicarMascaraTelefone(s);
                }
            }
        });
        btnContinuarLogin.setOnClickListener(v -> continuarLogin());
        findViewById(R.id.txtCriarConta).setOnClickListener(v -> startActivity(new Intent(this, CadastroActivity.class)));

        // The configuration request starts before the welcome screen, so the cities may already be
        // known when the user taps Começar.
        carregarConfiguracao();
        mostrarBoasVindas();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once a session exists the main screen (or the sign-up) has taken over: the login does
        // not stay behind it.
        if (ClienteSetupObj.carregar(this).isLogado()) {
            finish();
        }
    }

    /**
     * Brand configuration before the login, through RefreshDataUtil as the rest of the program
     * (stored in ClienteSetupObj); its "cidades" feed the city step.
     */
    private void carregarConfiguracao() {
        // On failure, or when the stored setup has no cities, an empty array is passed, which
        // makes the city step skip itself.
        RefreshDataUtil.refreshConfigData(this, false, (msg, sucesso) -> {
            ObterCidadesBandeiraObj.CidadeBandeira[] lidas = sucesso ? ClienteSetupObj.carregar(this).getCidades() : null;
            setCidades(lidas != null ? lidas : new ObterCidadesBandeiraObj.CidadeBandeira[0]);
        });
        // Offline nothing is sent and no answer comes: the city step is skipped.
        if (!ManagerUtil.isDeviceOnline(this)) setCidades(new ObterCidadesBandeiraObj.CidadeBandeira[0]);
    }

    private void setCidades(ObterCidadesBandeiraObj.CidadeBandeira[] cidades) {
        // The answer can arrive after the activity has closed, and is then dropped.
        if (isFinishing() || isDestroyed()) return;
        this.cidades = cidades;
        // Only the city step reacts at once: an empty list jumps ahead to permission or login,
        // otherwise the waiting city fragment gets the list. On other steps the array is just kept
        // for avancarTelaLogin.
        if (etapa == ETAPA_CIDADE) {
            if (cidades.length == 0) {
                mostrarPermissaoOuLogin();
            } else {
                selecaoCidadeFragment.setCidades(cidades);
            }
        }
    }

    private void mostrarBoasVindas() {
        etapa = ETAPA_BOAS_VINDAS;
        // Welcome hides the header; the later steps show it with their own title through
        // mostrarHeader.
        incHeaderLogin.setVisibility(View.GONE);
        mostrarFragment(BoasVindasFragment.newInstance());
    }

    /**
     * Called by BoasVindasFragment ("Começar").
     */
    public void avancarTelaLogin() {
        // Three cases: cities known and empty skip to permission or login; cities known and
        // non-empty fill the fragment now; cities still null show the fragment empty, and
        // setCidades fills it or skips ahead when they arrive.
        if (cidades != null && cidades.length == 0) {
            mostrarPermissaoOuLogin();
            return;
        }
        etapa = ETAPA_CIDADE;
        mostrarHeader(R.string.login_titulo_cidade);
        selecaoCidadeFragment = new SelecaoCidadeFragment();
        // Picking a city stores its brand id, starts a new configuration refresh without waiting
        // for it, and moves on at once.
        selecaoCidadeFragment.setOnCidadeSelecionadaCallback(bandeiraId -> {
            // The chosen city's brand: its configuration is asked now and in every later refresh.
            ClienteSetupObj.carregar(this).setBandeiraId(this, bandeiraId);
            RefreshDataUtil.refreshConfigData(this, false, null);
            mostrarPermissaoOuLogin();
        });
        if (cidades != null) {
            selecaoCidadeFragment.setCidades(cidades);
        }
        mostrarFragment(selecaoCidadeFragment);
    }

    private void mostrarPermissaoOuLogin() {
        // With fine location already granted, the permission step is skipped entirely.
        if (temPermissaoLocalizacao()) {
            mostrarDigitarLogin();
            return;
        }
        etapa = ETAPA_PERMISSAO;
        mostrarHeader(R.string.login_titulo_permissao);
        PermissaoLocalizacaoFragment fragment = new PermissaoLocalizacaoFragment();
        fragment.setOnOpcaoSelecionadaCallback(permitir -> {
            if (permitir) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSAO_LOCALIZACAO);
            }
            // The system prompt shows over the login step; its answer is not waited for.
            mostrarDigitarLogin();
        });
        mostrarFragment(fragment);
    }

    private boolean temPermissaoLocalizacao() {
        // Only fine location is checked, though fine and coarse are both requested.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void mostrarDigitarLogin() {
        etapa = ETAPA_LOGIN;
        mostrarHeader(R.string.acesseSuaConta);
        // Drops the current fragment and forgets the password fragment, so onActivityResult does
        // not update one that is gone; the typed login stays in edtLogin.
        removerFragment();
        loginSenhaFragment = null;
        layDigitarLogin.setVisibility(View.VISIBLE);
        edtLogin.requestFocus();
    }

    private void continuarLogin() {
        String login = edtLogin.getText() == null ? "" : edtLogin.getText().toString().trim();
        // Accepted when it is a valid e-mail, or a masked phone that also passes the
        // formatted-phone check; otherwise the error shows and the step stays.
        if (!Util.ehEmailValido(login) && !(Util.isTelefoneComMascara(login) && Util.validarTelefoneFormatado(login))) {
            txtErroLogin.setText(R.string.telefoneOuEmailInvalido);
            txtErroLogin.setVisibility(View.VISIBLE);
            return;
        }
        mostrarSenha(login);
    }

    private void mostrarSenha(String login) {
        etapa = ETAPA_SENHA;
        mostrarHeader(R.string.acesseSuaConta);
        layDigitarLogin.setVisibility(View.GONE);
        loginSenhaFragment = LoginSenhaFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(LoginSenhaFragment.INTENT_LOGIN, login);
        loginSenhaFragment.setArguments(args);
        // The password fragment's callback opens forgot-password with the login it holds, and the
        // result comes back in onActivityResult.
        loginSenhaFragment.setCallback(loginDigitado -> {
            Intent intent = new Intent(this, EsqueceuSenhaActivity.class);
            intent.putExtra(EsqueceuSenhaActivity.LOGIN_ESQUECEU_SENHA, loginDigitado);
            startActivityForResult(intent, REQUEST_ESQUECEU_SENHA);
        });
        mostrarFragment(loginSenhaFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An updated login from forgot-password replaces the typed one and, if the password
        // fragment is still attached, refreshes it too.
        if (requestCode == REQUEST_ESQUECEU_SENHA && resultCode == RESULT_OK && data != null) {
            String login = data.getStringExtra(EsqueceuSenhaActivity.LOGIN_ATUALIZADO);
            if (!Util.ehVazio(login)) {
                edtLogin.setText(login);
                if (loginSenhaFragment != null && loginSenhaFragment.isAdded()) {
                    loginSenhaFragment.atualizarView(login);
                }
            }
        }
    }

    private void mostrarHeader(int titulo) {
        incHeaderLogin.setVisibility(View.VISIBLE);
        layModalTitle.setText(titulo);
    }

    private void mostrarFragment(Fragment fragment) {
        layDigitarLogin.setVisibility(View.GONE);
        // commit schedules the replacement rather than running it at once, so the new fragment is
        // not yet attached when this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.layConteudoLogin, fragment).commit();
    }

    private void removerFragment() {
        Fragment atual = getSupportFragmentManager().findFragmentById(R.id.layConteudoLogin);
        if (atual != null) {
            getSupportFragmentManager().beginTransaction().remove(atual).commit();
        }
    }

    private void voltar() {
        // Password goes back to the login field, welcome closes the activity, and city, permission
        // or login return to welcome.
        switch (etapa) {
            case ETAPA_SENHA:
                mostrarDigitarLogin();
                break;
            case ETAPA_BOAS_VINDAS:
                finish();
                break;
            default:
                mostrarBoasVindas();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        voltar();
    }
}
