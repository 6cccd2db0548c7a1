/*
 * Fills the activity_deletar_conta_resposta views from a DeletarContaRespostaViewModel:
 * txtDescricao gets the string resource email_enviado_para formatted with the current value of the
 * email LiveData, and taps on btnEntendi go to onClickEntendi. Changes only set bits in
 * mDirtyFlags (0x1 for a new email value, 0x2 for a replaced view model and 0x4 for full
 * invalidation) and then request a rebind. executeBindings reads and clears the bits, rebuilds the
 * text for any of them and attaches the click listener only for 0x4.
 */
package br.com.evtetix.passenger.drivermachine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.evtetix.passenger.drivermachine.R;

public class ActivityDeletarContaRespostaBindingImpl extends ActivityDeletarContaRespostaBinding implements br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 3 to 6 are found through these ids; slots 0 to 2 (the root, txtDescricao and
        // btnEntendi) are found through their layout tags.
        sViewsWithIds.put(R.id.incHeader, 3);
        sViewsWithIds.put(R.id.imgDelecao, 4);
        sViewsWithIds.put(R.id.txtTitulo, 5);
        sViewsWithIds.put(R.id.layButton, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback5;

    public ActivityDeletarContaRespostaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityDeletarContaRespostaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.view.View) bindings[3]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            );
        this.btnEntendi.setTag(null);
        // The root is kept here because the parent class has no field for it; its tag is cleared
        // like those of the other tagged views.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtDescricao.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 lies inside the 0x7 mask, so a full pass also rebuilds the description
                // text.
                mDirtyFlags = 0x4L;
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
        // Only variable id 2, the view model, is accepted; any other id returns false and changes
        // nothing.
        if (2 == variableId) {
            setViewmodel((br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaRespostaViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewmodel(@Nullable br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaRespostaViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // The rebind this schedules re-reads email from the new view model and moves the LiveData
        // observation to it.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelEmail((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelEmail(androidx.lifecycle.LiveData<java.lang.String> ViewmodelEmail, int fieldId) {
        // LiveData changes are reported with field id 0; returning true makes the base class
        // schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock lets a change during the pass set new bits for a later pass
            // instead of being lost.
            mDirtyFlags = 0;
        }
        java.lang.String viewmodelEmailJavaLangObjectText = null;
        java.lang.String viewmodelEmailJavaLangStringR0StringEmailEnviadoPara = null;
        br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaRespostaViewModel viewmodel = mViewmodel;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelEmail = null;
        android.content.res.Resources txtDescricaoAndroidResources = null;

        if ((dirtyFlags & 0x7L) != 0) {



                if (viewmodel != null) {
                    // read viewmodel.email
                    viewmodelEmail = viewmodel.email;
                }
                // Registering on every pass, null included, stops observing the old view model's
                // email and watches the current one.
                updateLiveDataRegistration(0, viewmodelEmail);


                if (viewmodelEmail != null) {
                    // read viewmodel.email.getValue()
                    viewmodelEmailJavaLangObjectText = viewmodelEmail.getValue();
                }


                // The resource is formatted even when the view model or its email is null, so the
                // text is rebuilt for each of the three bits.
                txtDescricaoAndroidResources = txtDescricao.getResources();
                viewmodelEmailJavaLangStringR0StringEmailEnviadoPara = txtDescricaoAndroidResources.getString(R.string.email_enviado_para, viewmodelEmailJavaLangObjectText);
        }
        // Example: after setViewmodel the flags are 0x2, so the text is rebound while this 0x4
        // test fails and the listener set in the first pass stays.
        if ((dirtyFlags & 0x4L) != 0) {

            this.btnEntendi.setOnClickListener(mCallback5);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtDescricao, viewmodelEmailJavaLangStringR0StringEmailEnviadoPara);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;
        // viewmodel
        br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaRespostaViewModel viewmodel = mViewmodel;



        // With no view model the tap is ignored; the clicked view argument is not used.
        viewmodelJavaLangObjectNull = (viewmodel) != (null);
        if (viewmodelJavaLangObjectNull) {


            viewmodel.onClickEntendi();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
