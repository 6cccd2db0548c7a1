/*
 * Backs an autocomplete dropdown with place suggestions kept in its own list rather than in the
 * ArrayAdapter's storage. updateAutocompleteResults asks PlacesAutocompleteRequest for suggestions
 * and swaps the list in through a Handler. showData toggles whether any rows are reported at all.
 * getView renders each suggestion as a street line and a complement line. PlaceAutocomplete
 * carries one result and derives its display text and nickname.
 */
package br.com.calnovan.google;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> {

	private Context mContext;
	private AutocompleteFilter mPlaceFilter;
	private LatLngBounds mBounds;
	/**
	 * Stays null until the first response arrives; getItem and getView index it directly, so they
	 * rely on getCount having reported a nonzero size.
	 */
	private ArrayList<PlaceAutocomplete> mResultList;
	private LayoutInflater inflater;
	/**
	 * While false, getCount reports no rows and updateAutocompleteResults sends no query.
	 */
	private boolean visible = false;

	public PlaceAutocompleteAdapter(Context context, int resource, int textViewResourceId, LatLngBounds bounds, AutocompleteFilter filter) {
		super(context, resource, textViewResourceId);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBounds = bounds;
		mContext = context;
		mPlaceFilter = filter;
	}

	public void setBounds(LatLngBounds bounds) {
		mBounds = bounds;
	}

	@Override
	public int getCount() {
		return mResultList != null && visible ? mResultList.size() : 0;
	}

	@Override
	public PlaceAutocomplete getItem(int position) {
		return mResultList.get(position);
	}

	@Override
	public long getItemId(int position){
		String placeId = mResultList.get(position).placeId.toString();
		int toReturn = 0;
		try {
			// Only a purely numeric place id gives a nonzero item id; any other text lands in the
			// catch and yields 0.
			toReturn = Integer.valueOf(placeId);
		} catch (Exception e) {		}
		return toReturn;
	}

	public void updateAutocompleteResults(CharSequence query, int radius) {
		if (!visible)
			return;
		PlacesAutocompleteRequest.getInstance(mContext).getAutocomplete(mContext, query, radius, new PlacesAutocompleteRequest.ICallbackPlaces() {
			@Override
			public void callback(final ArrayList<PlaceAutocomplete> listaEnderecos) {
				// The Handler is bound to the looper of the thread that runs the callback, so the
				// list swap and notifyDataSetChanged run as a later message on that thread.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						mResultList = listaEnderecos;
						notifyDataSetChanged();
					}
				});
			}
		});
	}

	public void showData(boolean b) {
		visible = b;
		// Notifying makes the view re-read getCount, so hiding empties the dropdown at once and
		// showing brings back the last results.
		notifyDataSetChanged();
	}

	static class ViewHolder{
		TextView txtComplemento;
		TextView txtLogradouro;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		super.getView(position, convertView, parent);

		//create a new view of my layout and inflate it in the row
		if( convertView == null ) {
			convertView = inflater.inflate(R.layout.endereco_autocomplete_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txtLogradouro = (TextView) convertView.findViewById(R.id.txtAutocompleteLogradouro);
			viewHolder.txtComplemento = (TextView) convertView.findViewById(R.id.txtComplementoEndereco);
			// The holder stored in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PlaceAutocomplete place = mResultList.get(position);
		if(Util.ehVazio(place.main_text) || Util.ehVazio(place.secondary_text)){
			try {
				// Splits at every comma or hyphen and keeps the first two parts, so "Rua A, 100 -
				// Centro" shows "Rua A" and "100".
				String[] split = place.description.toString().split("(,|-){1}");
				viewHolder.txtLogradouro.setText(split[0].trim());
				viewHolder.txtComplemento.setText(split[1].trim());
			} catch (Exception ignored) {
				// A description with no comma or hyphen has no second part, so the index error
				// lands here and the whole description goes on the first line.
				viewHolder.txtLogradouro.setText(place.description.toString());
				viewHolder.txtComplemento.setText("");
			}
		} else {
			viewHolder.txtLogradouro.setText(place.main_text);
			viewHolder.txtComplemento.setText(place.secondary_text);
		}

		return convertView;
	}

	/**
	 * Holder for Places Geo Data Autocomplete API results.
	 */
	public static class PlaceAutocomplete {

		public CharSequence placeId;
		public CharSequence description;
		public CharSequence[] types;
		public String secondary_text;
		private String main_text;
		public static String[] PLACES_STREET_LEVEL_TYPES = {
				"administrative_area_level_1",
				"administrative_area_level_2",
				"administrative_area_level_3",
				"administrative_area_level_4",
				"administrative_area_level_5",
				"colloquial_area",
				"country",
				"route",
				"street_address",
				"street_number",
				"sublocality",
				"sublocality_level_4",
				"sublocality_level_5",
				"sublocality_level_3",
				"sublocality_level_2",
				"sublocality_level_1",
				"premise"
		};

		PlaceAutocomplete(CharSequence placeId, CharSequence description, CharSequence[] types, String main_text, String secondary_text) {
			this.placeId = placeId;
			this.description = description;
			this.types = types;
			this.main_text = main_text;
			this.secondary_text = secondary_text;
		}

		public String getMainText(){
			if(main_text != null && !Util.ehVazio(main_text.toString()))
				return main_text.toString();
			// Without main text, the description up to its first comma or hyphen is used instead.
			return description.toString().split(",|-")[0];
		}
		public String getApelido() {
			// Any one type listed in PLACES_STREET_LEVEL_TYPES yields null; only a result with
			// none of them gets its main text as a nickname.
			for(CharSequence type: types){
				if(ArrayUtils.contains(PlaceAutocomplete.PLACES_STREET_LEVEL_TYPES, type.toString())){
					return null;
				}
			}
			return getMainText();
		}

		@Override
		public String toString() {
			// The full description is the item's text form, as used wherever the adapter converts
			// an item to a string.
			return description.toString();
		}
	}

}
