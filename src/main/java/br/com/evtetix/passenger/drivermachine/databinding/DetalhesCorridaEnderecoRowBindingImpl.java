/*
 * Binds one ride address row through a dirty bitmask. Emissions of the model's endereco LiveData
 * set one bit via onFieldChange, setModel sets another, and invalidateAll resets the mask to a
 * third. Each of these schedules executeBindings, which takes and clears the mask under the lock
 * and re-registers the observer on the current model's endereco. It then writes the text and, only
 * when the model bit or the full bit is set, the icon. The row has no click handling.
 */
package br.com.evtetix.passenger.drivermachine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of one detalhes_corrida_endereco_row. Views: the root carries the tag
 * "layout/detalhes_corrida_endereco_row_0" (bindings[0]); the icon ImageView imgItem carries
 * "binding_1" (src = model.getImgItem(imgItem)); the TextView txtEndereco carries "binding_2"
 * (text = model.endereco, observed).
 */
public class DetalhesCorridaEnderecoRowBindingImpl extends DetalhesCorridaEnderecoRowBinding  {

    /**
     * Both tables are null: there are no included layouts and no views found by id alone, so the
     * root and both bound views are found through their tags.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.view.View mboundView0;

    /**
     * mapBindings fills three slots: 0 is the root, 1 is imgItem and 2 is txtEndereco.
     */
    public DetalhesCorridaEnderecoRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private DetalhesCorridaEnderecoRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field: model.endereco, local field 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // The tags are cleared after mapping, and setRootTag records this binding on the root for
        // later lookup.
        this.imgItem.setTag(null);
        this.mboundView0 = (android.view.View) bindings[0];
        this.mboundView0.setTag(null);
        this.txtEndereco.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Assigns the full bit alone; both group tests in executeBindings include 0x4.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 endereco changed, 0x2 model replaced, 0x4 full invalidate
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

    /**
     * Only variable id 1 is the model. Other ids return false and change nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setModel((br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is stored before the bit is set, so the scheduled pass reads the new model.
     */
    public void setModel(@Nullable br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Slot 0 is endereco, the only observed field. A true return makes the base class request a
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModelEndereco((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change of the whole value, marks the address dirty.
     */
    private boolean onChangeModelEndereco(androidx.lifecycle.LiveData<java.lang.String> ModelEndereco, int fieldId) {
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
        // Clearing the mask under the same lock as the setters keeps changes that arrive during
        // the pass for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel model = mModel;
        androidx.lifecycle.LiveData<java.lang.String> modelEndereco = null;
        java.lang.String modelEnderecoGetValue = null;
        android.graphics.drawable.Drawable modelGetImgItemImgItem = null;

        if ((dirtyFlags & 0x7L) != 0) {


            // 0x7 is every bit, so any change, including a new address emission, re-reads and
            // re-registers endereco.
            if ((dirtyFlags & 0x7L) != 0) {

                    if (model != null) {
                        // read model.endereco
                        modelEndereco = model.endereco;
                    }
                    // Moves observer slot 0 to the current model's endereco, or drops it when the
                    // model is null.
                    updateLiveDataRegistration(0, modelEndereco);


                    if (modelEndereco != null) {
                        // read model.endereco.getValue()
                        modelEnderecoGetValue = modelEndereco.getValue();
                    }
            }
            // 0x6 is model plus full, so an address emission (0x1) leaves the icon untouched.
            if ((dirtyFlags & 0x6L) != 0) {

                    if (model != null) {
                        // read model.getImgItem(imgItem)
                        modelGetImgItemImgItem = model.getImgItem(imgItem);
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            // api target 1

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgItem, modelGetImgItemImgItem);
        }
        // A null model or a null value gives null text.
        if ((dirtyFlags & 0x7L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtEndereco, modelEnderecoGetValue);
        }
    }
    // Listener Stub Implementations
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
