/*
 * Connects the activity_deletar_conta views to a DeletarContaViewModel: its aceite LiveData sets
 * both the checkbox state and whether btnDeletar is enabled, and toggles and clicks are routed
 * back to the view model. Setters and observers only set bits in mDirtyFlags and request a rebind:
 * 0x1 for a new aceite value, 0x2 for a replaced view model and 0x4 for full invalidation.
 * executeBindings reads and clears those bits, refreshes both views for any of them and attaches
 * the listeners only for 0x4.
 */
package br.com.evtetix.passenger.drivermachine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.evtetix.passenger.drivermachine.R;

public class ActivityDeletarContaBindingImpl extends ActivityDeletarContaBinding implements br.com.evtetix.passenger.drivermachine.generated.callback.OnCheckedChangeListener.Listener, br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 3 to 9 are found through these ids; slots 0 to 2 (the root, cvAceite and
        // btnDeletar) are found through their layout tags instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.incHeader, 3);
        sViewsWithIds.put(R.id.txtTitulo, 4);
        sViewsWithIds.put(R.id.txtDescricao, 5);
        sViewsWithIds.put(R.id.clAviso, 6);
        sViewsWithIds.put(R.id.imgAviso, 7);
        sViewsWithIds.put(R.id.txtAviso, 8);
        sViewsWithIds.put(R.id.layButton, 9);
    }
    // listeners
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback3;
    private final android.view.View.OnClickListener mCallback4;

    public ActivityDeletarContaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityDeletarContaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, used for viewmodel.aceite.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.ImageView) bindings[7]
            , (android.view.View) bindings[3]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        this.btnDeletar.setTag(null);
        this.clRoot.setTag(null);
        this.cvAceite.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new br.com.evtetix.passenger.drivermachine.generated.callback.OnCheckedChangeListener(this, 1);
        mCallback4 = new br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed: 0x4 lies inside the 0x7 mask, so a full pass redoes
                // every value binding anyway.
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
        // 2 is the id of this layout's view-model variable; any other id changes nothing and
        // returns false.
        if (2 == variableId) {
            setViewmodel((br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewmodel(@Nullable br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // The pass this schedules re-reads aceite from the new view model and moves the
        // observation over to it.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelAceite((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelAceite(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelAceite, int fieldId) {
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
            // Copying and zeroing under the lock means a change arriving mid-pass sets fresh bits
            // for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewmodelAceiteGet = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelAceite = null;
        br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel viewmodel = mViewmodel;

        if ((dirtyFlags & 0x7L) != 0) {



                if (viewmodel != null) {
                    // read viewmodel.aceite
                    viewmodelAceite = viewmodel.aceite;
                }
                // Registering slot 0 on every pass, null included, drops the previously observed
                // LiveData and observes the current one.
                updateLiveDataRegistration(0, viewmodelAceite);


                // safeUnbox turns a missing value into false: a view model whose aceite holds null
                // gives an unchecked box and a disabled button, and so does a null view model.
                if (viewmodelAceite != null) {
                    // read viewmodel.aceite.getValue()
                    viewmodelAceiteGet = ViewDataBinding.safeUnbox(viewmodelAceite.getValue());
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewmodelAceiteGet) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
        }
        // Example: after setViewmodel the flags are 0x2, so 0x2 & 0x7 refreshes both views while
        // the 0x4 test below fails and the listeners stay as attached.
        if ((dirtyFlags & 0x7L) != 0) {

            this.btnDeletar.setEnabled(viewmodelAceiteGet);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cvAceite, viewmodelAceiteGet);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.btnDeletar.setOnClickListener(mCallback4);
            // No inverse listener is given, so the binding never writes the checked state into
            // aceite; only mCallback3 reacts to a toggle.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.cvAceite, mCallback3, (androidx.databinding.InverseBindingListener)null);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        // viewmodel
        br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel viewmodel = mViewmodel;
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;



        // The new checked value is ignored; without a view model the toggle goes unreported,
        // though the box still shows it until the next pass.
        viewmodelJavaLangObjectNull = (viewmodel) != (null);
        if (viewmodelJavaLangObjectNull) {
            viewmodel.onCheckedChanged();
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;
        // viewmodel
        br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel viewmodel = mViewmodel;



        viewmodelJavaLangObjectNull = (viewmodel) != (null);
        if (viewmodelJavaLangObjectNull) {


            // Passes the bound button, not the clicked view argument.
            viewmodel.onClickDeletar(btnDeletar);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
