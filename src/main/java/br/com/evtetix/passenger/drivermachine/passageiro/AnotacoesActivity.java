/*
 * Edits one free-text note held in AvaliacaoSetupObj. onCreate loads the note into the text box,
 * and the header's back button trims, saves and closes. The system back key bypasses that button
 * and saves nothing. Once, on the first global layout pass, the content area is resized to the
 * display size minus the nav bar.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.util.CheckApp;

public class AnotacoesActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener{
	private EditText edtAnotacoes;
	private AvaliacaoSetupObj avaliacaoObj;
	private RelativeLayout relativeLayout;
	private View imgNavBar;
	private boolean layoutAjustado;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.anotacoes);
		this.avaliacaoObj = AvaliacaoSetupObj.carregar(AnotacoesActivity.this);
		this.inicializaView();
		edtAnotacoes.setText(avaliacaoObj.getAnotacao());
	}
	@Override
	public void onResume()
	{
		super.onResume();
		
        CheckApp.setRunning(true);
	}
	@Override
	public void onPause()
	{
		super.onPause();
        CheckApp.setRunning(false);		
	}	
	private void inicializaView() {
		this.edtAnotacoes = ( (EditText) findViewById(R.id.edtAnotacoes) );
		
		Button btnVoltar = ( (Button) findViewById(R.id.btnBackHeader) );
		btnVoltar.setText(R.string.voltar);
		btnVoltar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Leading and trailing whitespace is dropped before saving, so a note of only
				// spaces is stored as an empty string.
				avaliacaoObj.setAnotacao( edtAnotacoes.getText().toString().trim() );
				avaliacaoObj.salvar(AnotacoesActivity.this);
				finish();
			}
		});
		
		imgNavBar = (View) findViewById(R.id.imgNavbar);
		
		Button btnSalvarFora = ( (Button) findViewById(R.id.btnContinueHeader) );
		// The header's continue button is hidden; saving happens only through btnVoltar.
		btnSalvarFora.setVisibility(View.GONE);
		
		relativeLayout = ((RelativeLayout) findViewById(R.id.relativeLayout));
        ViewTreeObserver viewTreeObserver = relativeLayout.getViewTreeObserver();
        // The listener is added but never removed, so layoutAjustado is what limits the resize to
        // one run.
        viewTreeObserver.addOnGlobalLayoutListener(this);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		// Without this guard the setLayoutParams below would start another layout pass and call
		// this method again and again.
		if ( layoutAjustado ) return;
        
        Display display = getWindowManager().getDefaultDisplay(); 
        int height = display.getHeight();
        
        int margem = 10;
        
        // Height is in pixels: the display height minus the nav bar's measured height minus a
        // 10-pixel margin. Example: 1920 − 150 − 10 = 1760. The width is the full display width.
        height -= imgNavBar.getHeight();
        height -= margem;
        
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams( display.getWidth(), height );
        relativeLayout.setLayoutParams(layoutParam);
        
        layoutAjustado = true;
	}


}
