/*
 * Reuses the MinhasAvaliacoesDetalheActivity screen to show one favorite driver. setExternalData
 * stores the driver entry that was passed in. inicializarView hides the trip-specific views and
 * shows the call button unless the driver is busy. The header shows at most the driver's first two
 * names, and getSolicitacaoId reports the entry's id. inicializarView, mostrarHeader and
 * getSolicitacaoId all dereference taxista, so setExternalData has to run before them.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.ListaTaxistasFavoritosObj;

import java.io.Serializable;

public class MeusTaxistasFavoritosDetalhesActivity extends MinhasAvaliacoesDetalheActivity {

	private ListaTaxistasFavoritosObj.TaxistaFavoritoJson taxista;
	private View layDadosPagamento;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void inicializarView() {
		super.inicializarView();
		
		// The call button is hidden only for the OCUPADO status, and INVISIBLE keeps its space.
		// equals is called on the constant, so a null status still shows the button.
		if ( StatusTaxiEnum.OCUPADO.getData().equals( this.taxista.getTaxista().getStatus_taxi() ) ) {
			btnChamar.setVisibility( View.INVISIBLE );
			
		} else {
			btnChamar.setVisibility( View.VISIBLE );
		}
		
		findViewById( R.id.txtLabelMensagem ).setVisibility( View.GONE );
		findViewById( R.id.txtMensagem ).setVisibility( View.GONE );
		findViewById( R.id.layAvaliacao ).setVisibility( View.GONE );
		
		TextView txtLabelPercorrido = (TextView)findViewById( R.id.txtLabelPercorrido );
		txtLabelPercorrido.setVisibility( View.GONE );
		
		TextView txtLabelTempo = (TextView)findViewById( R.id.txtLabelTempo );
		txtLabelTempo.setVisibility( View.GONE );
		
		txtTempo.setVisibility( View.GONE );
		txtPercorrido.setVisibility( View.GONE );
		
		// The map fragment's root view is hidden, since no route is shown for a favorite driver.
		mapViewFragment.getView().setVisibility( View.GONE );
		
		findViewById( R.id.laySaida ).setVisibility( View.GONE );
		findViewById( R.id.layNumOS ).setVisibility( View.GONE );
		
		this.layDadosPagamento = findViewById( R.id.layDadosPagamento );
		this.layDadosPagamento.setVisibility( View.GONE );
	}

	@Override
	protected void setExternalData( Serializable obj ) {
		this.taxista = (ListaTaxistasFavoritosObj.TaxistaFavoritoJson)obj;
	}

	@Override
	protected void mostrarHeader( TextView txtHeader ) {
		// The name is split on single spaces and rebuilt with a leading space. For example, "Ana
		// Maria Souza" becomes " Ana Maria" because the loop stops after index 1, and a single
		// name "Ana" becomes " Ana".
		String nomeTaxista = this.taxista.getTaxista().getNome();
		String[] nomes = nomeTaxista.split( " " );
		
		nomeTaxista = "";
		
		// Only the first two names are shown
		for ( int i = 0 ; i < nomes.length ; i++ ) {
			nomeTaxista += " " + nomes[i];
			if ( i == 1 ) {
				break;
			}
		}
		
		txtHeader.setText( nomeTaxista );
	}

	@Override
	protected String getSolicitacaoId() {
		// The favorite entry's own id is returned as the solicitation id.
		return this.taxista.getId();
	}
	
	@Override
	protected boolean isMeusTaxistas() {
		return true;
	}
}
