/*
 * Lists plain strings as single-choice radio rows and keeps the chosen position itself rather than
 * in the list view. The host sets and reads the selection through setSelectedItemPosition and
 * getSelectedItemPosition. getView checks only the row at that position and styles checked rows
 * bold in the theme's primary color, unchecked ones medium in a muted color. Rows are recycled
 * through a tag-stored holder, and the last row hides its divider.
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
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.util.List;

public class BandeiraAdapter extends BaseAdapter{

    private Context mContext;
    private List<String> mItems;
    /**
     * Defaults to 0, so the first item shows checked until the host sets another position; a
     * position outside the list checks no row.
     */
    private int mSelectedItemPosition;

    public BandeiraAdapter(Context c, List<String> itens) {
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

    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final Typeface fontMedium    = Util.getCustomFontMedium(mContext);
        final int fontStyleHeavy     = Util.getCustomFontBold(mContext).getStyle();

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

        holder.mRadio.setText(getItem(position));
        holder.mRadio.setTypeface(fontMedium);
        // The check state comes from the stored position, not from the recycled view, so a reused
        // row is re-checked or unchecked on every bind.
        holder.mRadio.setChecked(mSelectedItemPosition == position);

        // Styling is applied here directly because a freshly inflated row has no listener yet when
        // setChecked runs.
        changeRadioButtonAppearance(holder.mRadio, fontMedium, fontStyleHeavy, holder.mRadio.isChecked());

        // With three items, only position 2 hides its divider.
        if (position == mItems.size() - 1) {
            holder.mDivider.setVisibility(View.GONE);
        } else {
            holder.mDivider.setVisibility(View.VISIBLE);
        }

        final ViewHolder finalHolder = holder;

        // Replaces the recycled row's listener so a tap restyles the row at once; it does not
        // update the stored position, which the host must set.
        holder.mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                changeRadioButtonAppearance(finalHolder.mRadio, fontMedium, fontStyleHeavy, checked);
            }
        });

        return convertView;
    }

    public void setSelectedItemPosition(int position) {
        mSelectedItemPosition = position;
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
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
