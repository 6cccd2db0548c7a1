package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for RecyclerView adapters whose rows are data-binding layouts. Subclasses supply a layout
 * id and a bound object for each position.
 */
public abstract class BaseDataBindingAdapter
    extends RecyclerView.Adapter<BaseDataBindingViewHolder> {

    @NonNull
    @Override
    public BaseDataBindingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id from getItemViewType, so it can be inflated directly. Holders
        // are recycled only between positions that use the same layout.
        ViewDataBinding binding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.getContext()),
                viewType,
                parent,
                false
        );
        return new BaseDataBindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(BaseDataBindingViewHolder holder, int position) {
        holder.bind(getObjForPosition(position));
    }

    /**
     * The layout id of each position is used as its view type
     */
    @Override
    public int getItemViewType(int position) {
        return getLayoutIdForPosition(position);
    }

    /**
     * Layout id to inflate for the given position
     */
    protected abstract int getLayoutIdForPosition(int position);

    /**
     * Object bound to the item at the given position
     */
    protected abstract @Nullable Object getObjForPosition(int position);

}
