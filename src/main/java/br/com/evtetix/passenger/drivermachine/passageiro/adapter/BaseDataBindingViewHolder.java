/*
 * Holds a data binding for one RecyclerView row, pushes each bound object into the layout and
 * remembers that object when it is a ViewModel.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

public class BaseDataBindingViewHolder extends RecyclerView.ViewHolder {

    public final ViewDataBinding binding;
    private ViewModel model;

    public BaseDataBindingViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(Object obj) {
        // 1 is the id of the layout variable that receives the object
        binding.setVariable(1, obj);
        binding.executePendingBindings();

        // A non-ViewModel object leaves the previously stored model in place rather than clearing
        // it.
        if( obj instanceof ViewModel ) {

            model = (ViewModel) obj;
        }
    }

    public ViewModel getModel() {
        return model;
    }

    public void setModel(ViewModel model) {
        this.model = model;
    }
}
