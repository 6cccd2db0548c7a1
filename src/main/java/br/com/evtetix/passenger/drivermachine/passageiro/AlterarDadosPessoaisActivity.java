/*
 * Shows the stored client's name, e-mail and phone, and lets the CPF and gender be edited and
 * saved. onCreate loads ClienteSetupObj once into clienteObj and fills the fields. The gender
 * lives in the genero field: the bottom sheet changes it and exibirGenero redraws its label.
 * salvar strips the CPF to digits, checks it and sends an "update" request. Only after a
 * successful reply does it write CPF and gender into clienteObj and persist it, so a failed send
 * leaves the stored profile unchanged.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import br.com.calnovan.PhoneTextWatcher;
import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.SexoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.servico.AtualizarDadosPessoaisService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

/**
 * Personal data: name, e-mail and phone are shown; CPF and gender can be changed and are sent
 * through AtualizarDadosPessoaisService (op "update").
 */
public class AlterarDadosPessoaisActivity extends BaseFragmentActivity {

    /**
     * Loaded once in onCreate. salvar reads the e-mail from it and, on success, writes the new CPF
     * and gender into this same instance before persisting it.
     */
    private ClienteSetupObj clienteObj;
    private EditText edtCpf;
    private TextView txtGenero;
    /**
     * Current gender choice, starting from the stored value; it can differ from what is saved
     * until the update succeeds.
     */
    private String genero;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alterar_dados_pessoais);

        ManagerUtil.setStatusBarTransparente(this, false);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.dadospessoais);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(view -> onBackPressed());

        clienteObj = ClienteSetupObj.carregar(this);
        genero = clienteObj.getGenero();

        ((EditText) findViewById(R.id.edtNome)).setText(clienteObj.getNome());
        ((EditText) findViewById(R.id.edtEmail)).setText(clienteObj.getEmail());
        EditText edtTelefone = findViewById(R.id.edtTelefone);
        Typeface fonte = Util.getCustomFontMedium(this);
        // The watcher is attached before setText, so the stored phone also passes through it when
        // the field is filled.
        edtTelefone.addTextChangedListener(new PhoneTextWatcher(edtTelefone, fonte, fonte));
        edtTelefone.setText(clienteObj.getTelefone());

        edtCpf = findViewById(R.id.edtCpf);
        edtCpf.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit hands the change range and the field itself to
                // Util.formatarEditTextCpf.
                Util.formatarEditTextCpf(s, start, before, count, edtCpf, AlterarDadosPessoaisActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Set after the watcher is added, so the stored CPF also goes through the CPF listener.
        edtCpf.setText(clienteObj.getCpf());

        txtGenero = findViewById(R.id.txtGenero);
        txtGenero.setOnClickListener(v -> escolherGenero());
        exibirGenero();

        findViewById(R.id.btnSalvar).setOnClickListener(v -> salvar());
    }

    private void exibirGenero() {
        String nome = SexoEnum.getNome(this, genero);
        // When getNome finds no name for genero, the prompt string is shown instead.
        txtGenero.setText(nome == null ? getString(R.string.dados_pessoais_escolher_genero) : nome);
    }

    private void escolherGenero() {
        SelecaoGeneroBottomSheet dialog = SelecaoGeneroBottomSheet.newInstance(
                getString(R.string.bottom_sheet_genero_titulo),
                getString(R.string.bottom_sheet_genero_descricao),
                true, genero);
        // Only the first callback is given; the second is null. The choice changes genero here
        // only and is not saved until salvar succeeds.
        dialog.setCallbacks(escolhido -> {
            genero = escolhido;
            exibirGenero();
        }, null);
        dialog.show(getSupportFragmentManager(), "dialogGenero");
    }

    private void salvar() {
        // Keeps digits only, so a masked value like 123.456.789-09 becomes 12345678909 before
        // validation and sending.
        final String cpf = edtCpf.getText().toString().replaceAll("\\D", "");
        // An empty CPF skips validation and is sent and stored as null.
        if (!cpf.isEmpty() && !Util.validarCpf(this, cpf)) {
            Util.showMessageAviso(this, R.string.cpfinvalido);
            return;
        }

        AtualizarDadosPessoaisService service = new AtualizarDadosPessoaisService(this, new ICallback<TratarPassageiroObj>() {
            @Override
            public void callback(String erro, TratarPassageiroObj resposta) {
                // An error text, a null reply or an unsuccessful reply leaves clienteObj
                // untouched, and this callback shows no message for those cases.
                if (Util.ehVazio(erro) && resposta != null && resposta.isSuccess()) {
                    clienteObj.setCpf(cpf.isEmpty() ? null : cpf);
                    clienteObj.setGenero(genero);
                    clienteObj.salvar(AlterarDadosPessoaisActivity.this);
                    // The activity finishes only when the confirmation message's callback runs.
                    Util.showMessageAviso(AlterarDadosPessoaisActivity.this, R.string.cadastro_atualizado, (e, o) -> finish());
                }
            }
        });

        TratarPassageiroObj obj = new TratarPassageiroObj();
        // The request identifies the client by the FCM token, with the stored e-mail as login.
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        obj.setLogin(clienteObj.getEmail());
        obj.setCpf(cpf.isEmpty() ? null : cpf);
        obj.setGenero(genero);
        obj.setOp("update");

        // false means the request was not sent, and the internetNOK warning is shown.
        if (!service.enviar(obj)) {
            Util.showMessageAviso(this, R.string.internetNOK);
        }
    }
}
