/*
 * Lists cancellation reasons from an array as single-choice rows, each with a title text and a
 * radio button. The host sets the checked row with setSelectedItemPosition, and getView checks
 * only that row. A checked-change listener turns the title bold in the theme's primary color, or
 * back to medium in a muted color. Rows reuse a tag-stored holder, and the last row hides its
 * divider.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

public class CancelamentoAdapter extends BaseAdapter {

    private MotivoCancelamentoObj.MotivoCancelamento[] mCancelamentos;
    private Context mContext;
    /**
     * -1 means no reason is selected, so no row is checked until the host sets a position.
     */
    private int mSelectedItemPosition = -1;

    public CancelamentoAdapter(Context context, MotivoCancelamentoObj.MotivoCancelamento[] cancelamentos) {
        mContext = context;
        mCancelamentos = cancelamentos;
    }

    @Override
    public int getCount() {
        return mCancelamentos.length;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, e.g. the fourth row has id 3.
        return position;
    }

    @Override
    public MotivoCancelamentoObj.MotivoCancelamento getItem(int position) {
        return mCancelamentos[position];
    }

    public void setSelectedItemPosition(int position) {
        mSelectedItemPosition = position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final MotivoCancelamentoObj.MotivoCancelamento item = getItem(position);

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_item_single_choice, parent, false);
            holder.mTxtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mRadio = (RadioButton) convertView.findViewById(R.id.radioTipoCancelamento);
            holder.mDivider = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry in the array skips setting the title text.
        if (item != null) {
            holder.mTxtTitle.setText(item.getMotivo());
        }

        // For an array of four, only position 3 hides its divider.
        if (position == mCancelamentos.length - 1) {
            holder.mDivider.setVisibility(View.GONE);
        } else {
            holder.mDivider.setVisibility(View.VISIBLE);
        }

        // This runs before the new listener is attached, so on a recycled row the previous
        // listener, which styles this same holder, reacts to the change.
        holder.mRadio.setChecked(mSelectedItemPosition == position);

        final ViewHolder finalHolder = holder;

        holder.mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Fonts are looked up on every check change rather than once per getView.
                if (checked) {
                    finalHolder.mTxtTitle.setTypeface(Util.getCustomFontMedium(mContext), Util.getCustomFontBold(mContext).getStyle());
                    finalHolder.mTxtTitle.setTextColor(StyleUtil.getThemeColorPrimary(mContext));
                } else {
                    finalHolder.mTxtTitle.setTypeface(Util.getCustomFontMedium(mContext));
                    finalHolder.mTxtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_three));
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView mTxtTitle;
        private RadioButton mRadio;
        private View mDivider;
    }

}
