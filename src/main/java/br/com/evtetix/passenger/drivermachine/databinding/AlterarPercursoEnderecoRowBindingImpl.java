/*
 * Keeps one dirty bitmask, mDirtyFlags, as the state all its methods share. Emissions of the
 * model's endereco, dragMode and podeEditar LiveData set bits through onFieldChange, setModel sets
 * the model bit, and invalidateAll resets the mask to the full bit. Each of these schedules
 * executeBindings, which takes and clears the mask under the lock, reads only the groups whose
 * bits are set, moves its LiveData observers to the current model and then writes the views.
 * Clicks on txtEndereco and imgAcaoItem return through _internalCallbackOnClick and reach the
 * model current at click time.
 */
package br.com.evtetix.passenger.drivermachine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of one alterar_percurso_endereco_row. Views: the root carries the tag
 * "layout/alterar_percurso_endereco_row_0" (bindings[0]); ImageView imgItem "binding_1"
 * (src = model.getImgItem); TextView txtEndereco "binding_2" (text = model.endereco, click ->
 * model.onClickEndereco); ImageView imgAcaoItem "binding_3" (src = model.getImgAcaoItem,
 * visibility = model.getExibirAcaoItem, click -> model.onClickAcao); ImageView imgMoverItem
 * "binding_4" (visibility = model.getExibirMoverItem; the drag handle of the adapter).
 * Observed: model.endereco (0), model.dragMode (1), model.podeEditar (2).
 */
public class AlterarPercursoEnderecoRowBindingImpl extends AlterarPercursoEnderecoRowBinding implements br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Both tables are null: the layout has no included layouts and no view that is found by id
     * alone, so every bound view is found by its binding tag.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.view.View mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;

    /**
     * mapBindings walks the inflated tree and fills five slots: slot 0 is the root, and slots 1 to
     * 4 are the views tagged binding_1 to binding_4.
     */
    public AlterarPercursoEnderecoRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AlterarPercursoEnderecoRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are three observed local fields, ids 0 to 2. The slots are reordered because the
        // superclass takes its views in name order, so imgAcaoItem comes from slot 3 and imgItem
        // from slot 1.
        super(bindingComponent, root, 3
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // The binding tags are cleared once mapping is done, and setRootTag records this binding
        // on the root so that a later bind of the same view can find it.
        this.imgAcaoItem.setTag(null);
        this.imgItem.setTag(null);
        this.imgMoverItem.setTag(null);
        this.mboundView0 = (android.view.View) bindings[0];
        this.mboundView0.setTag(null);
        this.txtEndereco.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener(this, 1);
        // Source id 1 is the address text and id 2 the action icon; _internalCallbackOnClick
        // switches on these ids.
        mCallback2 = new br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener(this, 2);
        // Starts with the full bit set, so the first executeBindings reads every value and
        // attaches both click listeners.
        invalidateAll();
    }

    /**
     * Assigns the mask instead of OR-ing into it. 0x10 alone is enough because every group test in
     * executeBindings includes it.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 endereco, 0x2 dragMode, 0x4 podeEditar, 0x8 model replaced, 0x10 full invalidate
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Returns true while any bit is set, until executeBindings takes the mask.
     */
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
     * Only variable id 1 maps to the model. Any other id returns false and changes nothing, and a
     * value of the wrong type makes the cast throw ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setModel((br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is written before the bit is set, so the scheduled pass already reads the new
     * model. The old model's LiveData stay observed until executeBindings moves the registrations.
     */
    public void setModel(@Nullable br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // Id 1 is the same variable id that setVariable accepts, so listeners of this binding
        // learn that the model changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot passed to updateLiveDataRegistration: 0 is endereco, 1 is dragMode
     * and 2 is podeEditar. A true return makes the base class request a rebind, and unknown slots
     * return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModelEndereco((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeModelDragMode((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeModelPodeEditar((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change of the whole value, marks the field dirty. This handler and the two
     * below differ only in the bit they set.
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
    private boolean onChangeModelDragMode(androidx.lifecycle.LiveData<java.lang.Boolean> ModelDragMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPodeEditar(androidx.lifecycle.LiveData<java.lang.Boolean> ModelPodeEditar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs the pass the dirty bits ask for. Each value group is recomputed when its own bit, the
     * model bit 0x8 or the full bit 0x10 is set.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is taken and cleared under the same lock the setters use. A change that arrives
        // during the pass then sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel model = mModel;
        androidx.lifecycle.LiveData<java.lang.String> modelEndereco = null;
        java.lang.String modelEnderecoGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> modelDragMode = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> modelPodeEditar = null;
        android.graphics.drawable.Drawable modelGetImgItemImgItem = null;
        android.graphics.drawable.Drawable modelGetImgAcaoItemImgAcaoItem = null;
        // Zero is View.VISIBLE, so with a null model both icons stay visible while their drawables
        // are null.
        int modelGetExibirAcaoItemImgAcaoItem = 0;
        int modelGetExibirMoverItemImgMoverItem = 0;

        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is 0x1 endereco plus 0x8 model plus 0x10 full. For example, a new address
            // emission gives a mask of 0x1; 0x1 & 0x19 is non-zero while 0x1 & 0x1e and 0x1 & 0x18
            // are zero, so only the text is refreshed.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (model != null) {
                        // read model.endereco
                        modelEndereco = model.endereco;
                    }
                    // Points observer slot 0 at the current model's LiveData, or removes it when
                    // the model is null, so emissions from a replaced model no longer reach this
                    // row.
                    updateLiveDataRegistration(0, modelEndereco);


                    if (modelEndereco != null) {
                        // read model.endereco.getValue()
                        modelEnderecoGetValue = modelEndereco.getValue();
                    }
            }
            // 0x1e covers dragMode, podeEditar, model and full. The values of dragMode and
            // podeEditar are never read in this method; their emissions only make the three
            // getters run again, each given its own view.
            if ((dirtyFlags & 0x1eL) != 0) {

                    if (model != null) {
                        // read model.dragMode
                        modelDragMode = model.dragMode;
                        // read model.podeEditar
                        modelPodeEditar = model.podeEditar;
                    }
                    updateLiveDataRegistration(1, modelDragMode);
                    updateLiveDataRegistration(2, modelPodeEditar);


                    if (model != null) {
                        // read model.getExibirAcaoItem(imgAcaoItem)
                        modelGetExibirAcaoItemImgAcaoItem = model.getExibirAcaoItem(imgAcaoItem);
                        // read model.getImgAcaoItem(imgAcaoItem)
                        modelGetImgAcaoItemImgAcaoItem = model.getImgAcaoItem(imgAcaoItem);
                        // read model.getExibirMoverItem(imgMoverItem)
                        modelGetExibirMoverItemImgMoverItem = model.getExibirMoverItem(imgMoverItem);
                    }
            }
            // 0x18 is model plus full only, so no LiveData emission refreshes the leading icon.
            if ((dirtyFlags & 0x18L) != 0) {

                    if (model != null) {
                        // read model.getImgItem(imgItem)
                        modelGetImgItemImgItem = model.getImgItem(imgItem);
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x1eL) != 0) {
            // api target 1

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgAcaoItem, modelGetImgAcaoItemImgAcaoItem);
            // The getters' ints go straight to setVisibility, so they must be View visibility
            // constants.
            this.imgAcaoItem.setVisibility(modelGetExibirAcaoItemImgAcaoItem);
            this.imgMoverItem.setVisibility(modelGetExibirMoverItemImgMoverItem);
        }
        // Listeners are attached only on the full bit. A new model needs no reattachment because
        // the callbacks read mModel when a view is clicked.
        if ((dirtyFlags & 0x10L) != 0) {
            // api target 1

            this.imgAcaoItem.setOnClickListener(mCallback2);
            this.txtEndereco.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // api target 1

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgItem, modelGetImgItemImgItem);
        }
        // A null address value, or a null model, gives the TextView null text.
        if ((dirtyFlags & 0x19L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtEndereco, modelEnderecoGetValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to each OnClickListener in the constructor; ids other than 1
        // and 2 do nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // model
                br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel model = mModel;
                // model != null
                boolean modelJavaLangObjectNull = false;



                // With no model set, the click is dropped.
                modelJavaLangObjectNull = (model) != (null);
                if (modelJavaLangObjectNull) {



                    model.onClickEndereco(callbackArg_0);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // model
                br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel model = mModel;
                // model != null
                boolean modelJavaLangObjectNull = false;



                modelJavaLangObjectNull = (model) != (null);
                if (modelJavaLangObjectNull) {



                    model.onClickAcao(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
