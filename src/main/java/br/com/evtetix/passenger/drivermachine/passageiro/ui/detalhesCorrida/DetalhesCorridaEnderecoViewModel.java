/*
 * Holds one row of the address list: its address text and whether it is the route's first or last
 * row, exposed as LiveData for data binding. getImgItem picks the row icon from those two flags.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;

public class DetalhesCorridaEnderecoViewModel extends ViewModel {

    private MutableLiveData<String> _endereco = new MutableLiveData<>();
    public LiveData<String> endereco = _endereco;
    
    private MutableLiveData<Boolean> _primeiro = new MutableLiveData<>();
    public LiveData<Boolean> primeiro = _primeiro;

    private MutableLiveData<Boolean> _ultimo = new MutableLiveData<>();
    public LiveData<Boolean> ultimo = _ultimo;

    public DetalhesCorridaEnderecoViewModel( String endereco, boolean primeiro, boolean ultimo ) {
        _endereco.setValue(endereco);
        _primeiro.setValue(primeiro);
        _ultimo.setValue(ultimo);
    }

    public Drawable getImgItem(View view) {
        Context context = view.getContext();
        // The reference comparison works because autoboxing a boolean yields the cached
        // Boolean.TRUE. The first flag is checked first, so a single-row list, flagged both first
        // and last, shows the departure icon.
        if ( Boolean.TRUE == primeiro.getValue() )
            return ContextCompat.getDrawable( context, R.drawable.ic_detalhes_corrida_partida );
        else if ( Boolean.TRUE == ultimo.getValue() ) {
            // Only the destination icon is tinted, with the theme's primary color.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_detalhes_corrida_destino);
            DrawableCompat.setTint(drawable, StyleUtil.getThemeColorPrimary(context));
            return drawable;
        }
        // Rows that are neither first nor last are intermediate stops.
        return ContextCompat.getDrawable( context, R.drawable.ic_detalhes_corrida_parada );
    }

}
