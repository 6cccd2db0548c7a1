/*
 * Lists category objects by name as single-choice radio rows and keeps the selected position for
 * the host, which sets and reads it. Each getView checks only the stored position, then styles the
 * row bold in the theme's primary color when checked, or medium in a muted color otherwise. A
 * listener repeats that styling when the user toggles the radio. Rows reuse a tag-stored holder,
 * and the last row hides its divider.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.util.List;

public class CategoriaAdapter extends BaseAdapter {

    private Context mContext;
    private List<CategoriaObj> mItems;
    /**
     * Starts at 0, so the first category shows checked unless the host sets another position.
     */
    private int mSelectedItemPosition;

    public CategoriaAdapter(Context c, List<CategoriaObj> itens) {
        mContext = c;
        mItems = itens;
    }

    public int getCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public CategoriaObj getItem(int position) {
        return mItems.get(position);
    }

    public void setSelectedItemPosition(int position) {
        mSelectedItemPosition = position;
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Fonts are resolved once per getView and captured by the listener below, so each toggle
        // reuses them.
        final Typeface fontMedium    = Util.getCustomFontMedium(mContext);
        final int fontStyleHeavy     = Util.getCustomFontBold(mContext).getStyle();

        CategoriaObj categoriaObj    = getItem(position);
        // getItem uses List.get, so the position must lie within the list and the element must be
        // non-null, since getNome is called on it.
        String nomeCategoria         = categoriaObj.getNome();

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_dialog_single_choice, parent, false);

            holder = new ViewHolder();
            holder.mRadio = (RadioButton) convertView.findViewById(R.id.radioButton);
            holder.mDivider = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }


        // The plain typeface is set first and is replaced by the bold style below when the row is
        // checked.
        holder.mRadio.setTypeface(fontMedium);
        holder.mRadio.setText(nomeCategoria);
        holder.mRadio.setChecked(mSelectedItemPosition == position);

        // Applied directly because the listener for a freshly inflated row is attached only
        // afterwards.
        changeRadioButtonAppearance(holder.mRadio, fontMedium, fontStyleHeavy, holder.mRadio.isChecked());

        if (position == mItems.size() - 1) {
            holder.mDivider.setVisibility(View.GONE);
        } else {
            holder.mDivider.setVisibility(View.VISIBLE);
        }

        final ViewHolder finalHolder = holder;

        // The listener only restyles; a tap does not change the stored selection, so the host must
        // call setSelectedItemPosition.
        holder.mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                changeRadioButtonAppearance(finalHolder.mRadio, fontMedium, fontStyleHeavy, checked);
            }
        });

        return convertView;
    }

    private void changeRadioButtonAppearance(RadioButton radioButton, Typeface font, int styleHeavy, boolean checked) {
        if (checked) {
            radioButton.setTypeface(font, styleHeavy);
            radioButton.setTextColor(StyleUtil.getThemeColorPrimary(mContext));
        } else {
            radioButton.setTypeface(font);
            radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_three));
        }
    }

    private class ViewHolder {
        private RadioButton mRadio;
        private View mDivider;
    }

}
