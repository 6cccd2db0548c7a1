/*
 * Binds alterar_percurso_activity to an AlterarPercursoViewModel without observing any LiveData:
 * txtDescricao shows whatever viewmodel.getDescricao returns, and taps on layAtualizarPercurso
 * call onClickSalvar. mDirtyFlags uses bit 0x1 for a replaced view model and 0x2 for full
 * invalidation. Setters set bits and request a rebind, and executeBindings clears them and rebinds
 * the affected views. Because nothing is observed, the text only changes when setViewmodel or
 * invalidateAll runs again.
 */
package br.com.evtetix.passenger.drivermachine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.evtetix.passenger.drivermachine.R;

public class AlterarPercursoActivityBindingImpl extends AlterarPercursoActivityBinding implements br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 3 to 5 are found through these ids; slots 0 to 2 (the root, txtDescricao and
        // layAtualizarPercurso) are found through their layout tags.
        sViewsWithIds.put(R.id.incHeader, 3);
        sViewsWithIds.put(R.id.listEnderecos, 4);
        sViewsWithIds.put(R.id.txtEscolherDestino, 5);
    }
    // listeners
    private final android.view.View.OnClickListener mCallback12;

    public AlterarPercursoActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AlterarPercursoActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable slots, which is why onFieldChange never
        // reports a change.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.view.View) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        this.detalhesCorrida.setTag(null);
        this.layAtualizarPercurso.setTag(null);
        this.txtDescricao.setTag(null);
        setRootTag(root);
        // listeners
        mCallback12 = new br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 lies inside the 0x3 mask, so a full pass also rebuilds the description.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 2 is accepted; other ids return false and leave state unchanged.
        if (2 == variableId) {
            setViewmodel((br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewmodel(@Nullable br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Empty because no observable field is registered.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.text.SpannableStringBuilder viewmodelGetDescricaoTxtDescricaoJavaLangObjectNull = null;
        br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoViewModel viewmodel = mViewmodel;

        if ((dirtyFlags & 0x3L) != 0) {



                // getDescricao receives the TextView itself and its result becomes the text; with
                // a null view model the text is set to null.
                if (viewmodel != null) {
                    // read viewmodel.getDescricao(txtDescricao)
                    viewmodelGetDescricaoTxtDescricaoJavaLangObjectNull = viewmodel.getDescricao(txtDescricao);
                }
        }
        // Example: setViewmodel leaves the flags at 0x1, so 0x1 & 0x3 rebuilds the text while this
        // 0x2 test fails and the listener from the first pass is kept.
        if ((dirtyFlags & 0x2L) != 0) {

            this.layAtualizarPercurso.setOnClickListener(mCallback12);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtDescricao, viewmodelGetDescricaoTxtDescricaoJavaLangObjectNull);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;
        // viewmodel
        br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoViewModel viewmodel = mViewmodel;



        // A tap with no view model does nothing; the handler receives layAtualizarPercurso rather
        // than the view argument.
        viewmodelJavaLangObjectNull = (viewmodel) != (null);
        if (viewmodelJavaLangObjectNull) {


            viewmodel.onClickSalvar(layAtualizarPercurso);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
