/*
 * Shows each request filter as a checkbox row and keeps every row's checked state in a Boolean
 * array parallel to the filter array. The array is seeded from the saved filter setup, keyed by
 * each filter's string identifier. Tapping a row flips its array entry and its checkbox; the
 * checkbox listener only restyles the label, bold in the theme primary color when checked and
 * regular in a secondary color otherwise. Callers read the choices through getCheckArray,
 * index-aligned with the filters given to the constructor.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

public class FiltrosAdapter extends BaseAdapter {

	private EstimativasCategoriasObj.FiltroSolicitacao[] lista;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Index i holds the state of lista[i]; the constructor fills it, and after that onClickView is
	 * the only writer.
	 */
	private Boolean[] checkArray;
    FiltrosSolicitacaoSetupObj filtrosSetup;
	
	public FiltrosAdapter(Context context, EstimativasCategoriasObj.FiltroSolicitacao[] filtros) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lista = filtros;

		checkArray = new Boolean[ lista.length ];

		// The setup is loaded from the same filters array, then each entry is read back by that
		// filter's string identifier, so checkArray follows lista's order.
		filtrosSetup = FiltrosSolicitacaoSetupObj.carregar(context, filtros);
		for (int i = 0; i < filtros.length; i++) {
			String stringIdentifier = filtros[ i ].getStringIdentifier();
			checkArray[ i ] = filtrosSetup.getValue(stringIdentifier);
		}
	}
	
	@Override
	public int getCount() {
		return lista.length;
	}

	@Override
	public Object getItem( int posicao ) {
		return lista[ posicao ];
	}
	
	@Override
	public long getItemId( int posicao ) {
		return posicao;
	}
		
	/**
	 * Rows are recycled through the holder kept as the view tag. Styling is applied here for the
	 * bound state and again in the checkbox listener when the state changes.
	 */
	@Override
	public View getView( final int posicao, View convertView, ViewGroup parent ) {
		
		FiltrosViewHolder holder;
		EstimativasCategoriasObj.FiltroSolicitacao obj;

		obj = lista[posicao];

		String label = obj.getLabel();

		final int font_bold_style = Util.getCustomFontNextHeavy(context).getStyle();
		final Typeface customFont = Util.getCustomFontMedium(context);
		
		if ( convertView == null ) {
			convertView = mInflater.inflate( R.layout.filtros_row, parent, false );
			
			holder = new FiltrosViewHolder();
			holder.checkFiltro = convertView.findViewById( R.id.checkFiltro );
			holder.divider = convertView.findViewById( R.id.divider );
			
			convertView.setTag( holder );
		} else {
			holder = (FiltrosViewHolder) convertView.getTag();
		}

		// setChecked runs while the listener from an earlier bind is still attached; that listener
		// styles this same holder, and the explicit styling just below gives the same result.
		holder.checkFiltro.setChecked( checkArray[ posicao ] );
		holder.checkFiltro.setText( Util.getSafeString(label) );
		if ( checkArray[ posicao ] )
		{
			holder.checkFiltro.setTypeface( customFont, font_bold_style );
			holder.checkFiltro.setTextColor( StyleUtil.getThemeColorPrimary(context) );
		}
		else
		{
			holder.checkFiltro.setTypeface( customFont );
			holder.checkFiltro.setTextColor( ContextCompat.getColor(context, R.color.font_color_three) );
		}
		// With three filters, position 2 equals 3 - 1, so only the last row hides its divider.
		holder.divider.setVisibility( posicao == lista.length - 1 ? View.GONE : View.VISIBLE );

		final FiltrosViewHolder finalHolder = holder;
		holder.checkFiltro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				if (checked)
				{
					finalHolder.checkFiltro.setTypeface( customFont, font_bold_style );
					finalHolder.checkFiltro.setTextColor( StyleUtil.getThemeColorPrimary(context) );
				}
				else
				{
					finalHolder.checkFiltro.setTypeface( customFont );
					finalHolder.checkFiltro.setTextColor( ContextCompat.getColor(context, R.color.font_color_three) );
				}
			}
		});
		
		// Only a click on the whole row updates checkArray; the row's tag carries the holder that
		// onClickView reads.
		convertView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View view ) {
				onClickView( view, posicao );
			}
		} );
		
		return convertView;
	}
	
	private void onClickView( View widget, int posicao )
	{
		FiltrosViewHolder holder = (FiltrosViewHolder) widget.getTag();
		// Flips from the checkbox's current state: checked gives false, unchecked gives true. The
		// setChecked that follows then fires the restyling listener.
		checkArray[ posicao ] = holder.checkFiltro.isChecked() ? false : true;
		holder.checkFiltro.setChecked( checkArray[ posicao ] );
	}

	/**
	 * Returns the adapter's own array, so later taps stay visible through the same reference.
	 */
	public Boolean[] getCheckArray() {
		return checkArray;
	}
	
	private static class FiltrosViewHolder 
	{
		private CheckBox checkFiltro;
		private View divider;
	}
}
