/*
 * Lets the passenger change their password on a form with three fields: current, new and
 * confirmation. Each field's text watcher and focus listener run a validator into its own OK flag,
 * and configurarBotao enables Save only when all three flags are true. Validators also recheck the
 * fields after them, so an edit to one field can update another field's error. Save checks all
 * three again, then sends login, FCM token and both passwords through AtualizarSenhaService. The
 * callback posted from onCreate then stores the new password locally and returns to the main
 * passenger screen.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.servico.AtualizarSenhaService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CheckApp;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;

/**
 * The three boolean flags are cached validator results for the button state and start false. Until
 * a watcher or focus change calls configurarBotao, Save keeps whatever enabled state the layout
 * gives it.
 */
public class AlterarSenhaActivity extends BaseFragmentActivity {
	private Button btnSalvar;
	private TextInputEditText edtSenhaAtual, edtNovaSenha, edtConfirmarNovaSenha;
	private TextInputLayout txtFieldSenhaAtual, txtFieldNovaSenha, txtFieldConfirmarNovaSenha;
	
	private boolean senhaAtualOK;
	private boolean senhaNovaOK;
	private boolean confirmarNovaSenhaOK;
	
	private AtualizarSenhaService service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The service is built before the layout is inflated, but its callback reads edtNovaSenha
		// only when the response arrives, by which time inicializarView has run.
		this.service = new AtualizarSenhaService(this, new ICallback() {
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				// The reply is posted through the inherited handler so that dialogs, startActivity
				// and finish run on the thread that handler serves, not on the service's calling
				// thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On success the stored password is taken from the field at reply time.
						// Only after the user dismisses the success notice does the app open
						// MainPassageiroActivity and close this screen.
						if (resposta != null && ((TratarPassageiroObj) resposta).isSuccess()) {
							ClienteSetupObj obj = ClienteSetupObj.carregar(AlterarSenhaActivity.this);
							obj.setSenha(edtNovaSenha.getText().toString());
							obj.salvar(AlterarSenhaActivity.this);
							Util.showMessageAviso(AlterarSenhaActivity.this, R.string.alteracao_sucesso, new ICallback() {
								@Override
								public void callback(String msgErro, Serializable resposta) {
									Intent it = new Intent(AlterarSenhaActivity.this, MainPassageiroActivity.class);
									startActivity(it);
									finish();
								}
							});
						}
						// This check is independent of the success branch, so a successful reply
						// that also carries a message shows both notices.
						if (!Util.ehVazio(msgErro)) {
							Util.showMessageAviso(AlterarSenhaActivity.this, msgErro);
						}
					}
				});
			}
		});
		
		setContentView(R.layout.activity_alterar_senha);
		
		inicializarView();
	}

	@Override
	public void onResume() {
		super.onResume();
        CheckApp.setRunning(true);
	}

	@Override
	public void onPause() {
		super.onPause();
        CheckApp.setRunning(false);		
	}
	
	public void inicializarView()
	{
		((TextView)findViewById(R.id.layModalTitle)).setText(R.string.dadospessoais);
		
		ImageButton voltarModalBtn = ((ImageButton) findViewById(R.id.layVoltarModalBtn));
		voltarModalBtn.setOnClickListener(v -> onBackPressed());
		
		txtFieldSenhaAtual = ((TextInputLayout) findViewById(R.id.txtFieldSenhaAtual));
		txtFieldNovaSenha = ((TextInputLayout) findViewById(R.id.txtFieldNovaSenha));
		txtFieldConfirmarNovaSenha = ((TextInputLayout) findViewById(R.id.txtFieldConfirmarNovaSenha));
		edtSenhaAtual = ((TextInputEditText) findViewById(R.id.edtSenhaAtual));
		edtNovaSenha = ((TextInputEditText) findViewById(R.id.edtNovaSenha));
		edtConfirmarNovaSenha = ((TextInputEditText) findViewById(R.id.edtConfirmarNovaSenha));
		btnSalvar = ((Button) findViewById(R.id.btnSalvar));
		
		// All three fields start empty, so every flag stays false until the user types.
		edtSenhaAtual.setText("");
		edtNovaSenha.setText("");
		edtConfirmarNovaSenha.setText("");
		
		txtFieldSenhaAtual.setEndIconVisible(true);
        txtFieldSenhaAtual.getEndIconDrawable().setTint(getResources().getColor(R.color.outlinebox_material_input_field_end_icon_color));
        txtFieldSenhaAtual.getEndIconDrawable().setAlpha(255);
		// Each keystroke revalidates this field; the validator may also refresh the new-password
		// flag.
		edtSenhaAtual.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				senhaAtualOK = validarSenhaAtual();
				configurarBotao();
			}
		});
		// Losing focus here only refreshes the button and does not revalidate. Gaining focus hides
		// the error until the next validation.
		edtSenhaAtual.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if ( !hasFocus ) {
					configurarBotao();

					Util.hideKeyboard(view);
				} else {
					txtFieldSenhaAtual.setErrorEnabled(false);
				}
			}
		});
		
		txtFieldNovaSenha.setEndIconVisible(true);
        txtFieldNovaSenha.getEndIconDrawable().setTint(getResources().getColor(R.color.outlinebox_material_input_field_end_icon_color));
        txtFieldNovaSenha.getEndIconDrawable().setAlpha(255);
		edtNovaSenha.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				senhaNovaOK = validarSenhaNova();
				configurarBotao();
			}
		});
		edtNovaSenha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if ( !hasFocus ) {
					senhaNovaOK = validarSenhaNova();
					configurarBotao();

					Util.hideKeyboard(view);
				} else {
					txtFieldNovaSenha.setErrorEnabled(false);
				}
			}
		});
		
		txtFieldConfirmarNovaSenha.setEndIconVisible(true);
        txtFieldConfirmarNovaSenha.getEndIconDrawable().setTint(getResources().getColor(R.color.outlinebox_material_input_field_end_icon_color));
	    txtFieldConfirmarNovaSenha.getEndIconDrawable().setAlpha(255);		
		edtConfirmarNovaSenha.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				confirmarNovaSenhaOK = validarConfirmarNovaSenha();
				configurarBotao();
			}
		});
		edtConfirmarNovaSenha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if ( !hasFocus ) {
					confirmarNovaSenhaOK = validarConfirmarNovaSenha();
					configurarBotao();

					Util.hideKeyboard(view);
				} else {
					txtFieldConfirmarNovaSenha.setErrorEnabled(false);
				}
			}
		});
		
		// Save revalidates every field regardless of the cached flags. Any failure shows its error
		// and disables the button until a later edit sets all flags true again.
		btnSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (validarSenhaAtual() && validarSenhaNova() && validarConfirmarNovaSenha()) {
					chamarServico();
				} else {
					btnSalvar.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * When the new password is non-empty, changing the current password rechecks it, because the
	 * new one must differ. Example: current "abc", new "abc": the new-password field shows
	 * senha_nova_igual_atual and senhaNovaOK becomes false.
	 */
	private boolean validarSenhaAtual() {
		if ( Util.ehVazio(edtSenhaAtual.getText().toString()) ) {
			txtFieldSenhaAtual.setError(getText(R.string.campo_nao_pode_ser_vazio));
			return false;
		}
		if ( !Util.ehVazio(edtNovaSenha.getText().toString()) ) {
			this.senhaNovaOK = validarSenhaNova();
		}
		
		txtFieldSenhaAtual.setErrorEnabled(false);
		
		return true;
	}
	
	/**
	 * Rules are checked in order and the first failure wins: not empty, at least 3 characters,
	 * different from the current password. Example: "ab" fails on length before any comparison. On
	 * success the confirmation is rechecked if it is non-empty, which can clear or set its
	 * mismatch error.
	 */
	private boolean validarSenhaNova() {
		String senhaNova = edtNovaSenha.getText().toString();
		
		if ( Util.ehVazio(senhaNova) ) {
			txtFieldNovaSenha.setError(getText(R.string.campo_nao_pode_ser_vazio));
			return false;
		}
		if ( senhaNova.length() < 3 ) {
			txtFieldNovaSenha.setError(getText(R.string.senha_tamanho_minimo));
			return false;
		}
		if ( senhaNova.equals(edtSenhaAtual.getText().toString()) ) {
			txtFieldNovaSenha.setError(getText(R.string.senha_nova_igual_atual));
			return false;
		}
		if ( !Util.ehVazio(edtConfirmarNovaSenha.getText().toString()) ) {
			this.confirmarNovaSenhaOK = validarConfirmarNovaSenha();
		}
		
		txtFieldNovaSenha.setErrorEnabled(false);
		
		return true;
	}
	
	/**
	 * The same emptiness and 3-character rules apply to the confirmation. The match check is
	 * skipped while the new password is empty, so "abc" with an empty new field passes here;
	 * validarSenhaNova rejects that case.
	 */
	private boolean validarConfirmarNovaSenha() {
		String confirmarNovaSenha = edtConfirmarNovaSenha.getText().toString();
		
		if ( Util.ehVazio(confirmarNovaSenha) ) {
			txtFieldConfirmarNovaSenha.setError(getText(R.string.campo_nao_pode_ser_vazio));
			return false;
		}
		if ( confirmarNovaSenha.length() < 3 ) {
			txtFieldConfirmarNovaSenha.setError(getText(R.string.senha_tamanho_minimo));
			return false;
		}
		
		String senhaNova = this.edtNovaSenha.getText().toString();
		if ( !Util.ehVazio(senhaNova) && !confirmarNovaSenha.equals(senhaNova) ) {
			txtFieldConfirmarNovaSenha.setError(getText(R.string.senhasnaoconferem));
			return false;
		}
		
		txtFieldConfirmarNovaSenha.setErrorEnabled(false);
		
		return true;
	}
	
	private void configurarBotao() {
		btnSalvar.setEnabled(senhaAtualOK && senhaNovaOK && confirmarNovaSenhaOK);
	}
	
	/**
	 * The login comes from the stored client email and user_id from the stored FCM token. The
	 * passwords are read from the fields at send time.
	 */
	protected void chamarServico() {
		Util.hideKeyboard(btnSalvar);
		
		ClienteSetupObj cliente = ClienteSetupObj.carregar(AlterarSenhaActivity.this);
		FcmConfigObj fcm = FcmConfigObj.carregar(AlterarSenhaActivity.this);
		
		TratarPassageiroObj request = new TratarPassageiroObj();
		request.setLogin(cliente.getEmail());
		request.setUser_id(fcm.getToken());
		request.setSenha_nova(edtNovaSenha.getText().toString());
		request.setSenha_atual(edtSenhaAtual.getText().toString());
		service.enviar(request);
	}
}
