/*
 * Feeds the ride-details list with route addresses from a SolicitacaoSetupObj loaded once at
 * construction. Position 0 is the departure, then each stop, then the desired destination when it
 * is present and valid. Each position becomes a DetalhesCorridaEnderecoViewModel carrying the
 * short address text and first/last flags.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.BaseDataBindingAdapter;

public class DetalhesCorridaEnderecoAdapter extends BaseDataBindingAdapter {
    SolicitacaoSetupObj solObj;

    public DetalhesCorridaEnderecoAdapter( Context context ) {
        // The count and the items both come from this single instance, so notifyDataSetChanged
        // re-reads this same object.
        solObj = SolicitacaoSetupObj.carregar( context );
    }

    @Override
    protected Object getObjForPosition(int position) {
        int itemCount = getItemCount();
        // Example: two stops and a valid destination give a count of 4, mapping 0 to the
        // departure, 1 and 2 to stops[0] and stops[1], and 3 to the destination. Without a valid
        // destination the count is 3, and position 2 maps to stops[1] flagged as last.
        if ( itemCount > 0 && position < itemCount ) {
            EnderecoObj enderecoObj =
                    ( position == 0 ) ? solObj.getEndereco_partida() : ( position == (itemCount-1) && solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().isValid() ) ?
                    solObj.getEndereco_desejado() : solObj.getSolicitacaoParadas()[ position-1 ].getEnderecoParadaObj();
            return new DetalhesCorridaEnderecoViewModel( enderecoObj.recuperarEnderecoPequenoParaVisualizar(), position == 0, position == ( itemCount-1 ) );
        } else {
            return null;
        }
    }

    @Override
    protected int getLayoutIdForPosition(int position) {
        final int itemCount = getItemCount();
        // Positions outside the list get layout id 0.
        return ( itemCount > 0 && position < itemCount ) ? R.layout.detalhes_corrida_endereco_row : 0;
    }

    @Override
    public int getItemCount() {
        // The constant 1 counts the departure, so the count is at least 1 even with no stops and
        // no destination.
        return ( solObj.getSolicitacaoParadas() != null ?  solObj.getSolicitacaoParadas().length : 0 ) + 1
                + ( solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().isValid() ? 1 : 0 );
    }
}
