/*
 * Shows the account menu screen. inicializarView loads the stored client setup once, sets the
 * header and back button, and wires four rows that open the personal-data, password, terms and
 * account-deletion screens. The password row and its divider are hidden when the setup does not
 * allow password changes. The terms row asks ObterTermoAtualService for the current terms and
 * opens them on success, or shows an error modal otherwise. onResume and onPause switch the
 * CheckApp running flag on and off.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.FooterControllerActivity;
import br.com.evtetix.passenger.drivermachine.MensagemErroModalActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaActivity;
import br.com.evtetix.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CheckApp;

import java.io.Serializable;

public class MeusDadosActivity extends FooterControllerActivity {

	/**
	 * Loaded in inicializarView and read later inside the terms click handler, so the ids sent
	 * there are the ones stored when the view was built.
	 */
	private ClienteSetupObj cliObj;
	private Button btnBackHeader;
	private View layDadosPessoais;
	private View layAlterarSenha;
	private View layTermosDeUso;
	private View layDeletarConta;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.minha_conta);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CheckApp.setRunning( true );
	}
	
	@Override
	public void onPause() {
		super.onPause();
		CheckApp.setRunning( false );
	}
	
	@Override
	protected void doMainButtonPressed() {
    	Intent intent = new Intent(this, MainPassageiroActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing
		// MainPassageiroActivity, including this one, instead of stacking a new copy.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		this.startActivity(intent);
	}
	
	@Override
	public void inicializarView() {
		super.inicializarView();
		
		cliObj = ClienteSetupObj.carregar( this );
		
		TextView txtHeader = (TextView)findViewById( R.id.txtHeader );
    	txtHeader.setText( R.string.meus_dados );
    	
		btnBackHeader = (Button)findViewById( R.id.btnBackHeader );
    	btnBackHeader.setVisibility( View.VISIBLE );
    	btnBackHeader.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				onBackPressed();
			}
		} );
    	
    	layDadosPessoais = findViewById( R.id.layDadosPessoais );
    	layDadosPessoais.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				Intent it = new Intent( MeusDadosActivity.this, AlterarDadosPessoaisActivity.class );
				startActivity( it );
				overridePendingTransition( R.anim.anim_fade_in, R.anim.anim_fade_out );
			}
		} );
    	
    	layAlterarSenha = findViewById( R.id.layAlterarSenha );
    	layAlterarSenha.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				Intent it = new Intent( MeusDadosActivity.this, AlterarSenhaActivity.class );
				startActivity( it );
				overridePendingTransition( R.anim.anim_fade_in, R.anim.anim_fade_out );
			}
		} );
    	// The row and divider_one are hidden together so no orphan divider is left where the row
    	// was.
    	if ( !cliObj.getPermite_alterar_senha() ) {
    		setVisibility( false, layAlterarSenha, findViewById( R.id.divider_one ) );
    	}
    	
    	layTermosDeUso = findViewById( R.id.layTermosDeUso );
    	layTermosDeUso.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				ObterTermoAtualService service = new ObterTermoAtualService( MeusDadosActivity.this, new ICallback() {
					@Override
					public void callback(String msgErro, Serializable resposta ) {
						// A null response and a response whose isSuccess is false both end in the
						// same error modal; msgErro is not read here.
						ObterTermoAtualObj termoAtualObj = null;
						boolean ok = false;
						
						if ( resposta != null ) {
							termoAtualObj = (ObterTermoAtualObj)resposta;
							ok = termoAtualObj.isSuccess();
						}
						
						if ( ok ) {
							TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica( MeusDadosActivity.this, termoAtualObj.getResponse(), true, false, false );
							
						} else {
							MensagemErroModalActivity.irParaTela( MeusDadosActivity.this, R.string.termos_de_uso_titulo, R.string.algoDeuErrado, R.string.legal_indisponivel, false, true );
						}
					}
				} );
				
				// The request is built only after the callback is registered on the service, then
				// sent with the stored bandeira configuration id and client id.
				ObterTermoAtualObj obj = new ObterTermoAtualObj();
				obj.setBandeira_id( cliObj.getBandeiraConfiguracaoId() );
				obj.setCliente_id( cliObj.getClienteID() );
				
				service.enviar( obj );
			}
		} );
    	
    	layDeletarConta = findViewById( R.id.layDeletarConta );
    	layDeletarConta.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				Intent it = new Intent( MeusDadosActivity.this, DeletarContaActivity.class );
				startActivity( it );
				overridePendingTransition( R.anim.anim_fade_in, R.anim.anim_fade_out );
			}
		} );
    	
	}
	
	/**
	 * Sets every given view to VISIBLE or GONE; GONE also frees the view's layout space. With no
	 * views passed it does nothing.
	 */
	private void setVisibility( boolean isVisible, View... views ) {
		for ( View view : views ) {
			view.setVisibility( isVisible ? View.VISIBLE : View.GONE );
		}
	}
}
