/*
 * Keeps the ride details screen in step with its view model through one dirty bitmask,
 * mDirtyFlags. When one of the fourteen observed LiveData emits, it sets its own bit through
 * onFieldChange. setViewmodel sets the view-model bit 0x4000, invalidateAll resets the mask to the
 * full bit 0x8000, and each of these schedules executeBindings. That pass takes and clears the
 * mask under the lock, re-reads and re-registers only the LiveData whose own bit, the view-model
 * bit or the full bit is set, and then writes the matching views. The six click listeners are
 * attached on the full bit alone and forward through _internalCallbackOnClick to the view model
 * current at click time.
 */
package br.com.evtetix.passenger.drivermachine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.evtetix.passenger.drivermachine.R;

/**
 * Binding of detalhes_corrida_fragment. The root carries the tag
 * "layout/detalhes_corrida_fragment_0" (bindings[0]); the bound views carry binding tags:
 * txtTituloStatusCorrida "binding_1";
 * txtSubtituloStatusCorrida "binding_2";
 * imgFotoTaxista "binding_3";
 * txtNomeTaxista "binding_4";
 * txtPlacaTaxista "binding_5";
 * txtAvaliacaoTaxista "binding_6";
 * btnLigarTaxista "binding_7";
 * btnMensagens "binding_8";
 * txtNumeroSolicitacao "binding_9";
 * txtFormaPagamento "binding_10";
 * txtValorEstimado "binding_11";
 * btnAlterarPercurso "binding_12";
 * btnCompartilharLocalizacao "binding_13";
 * btnCancelarCorrida "binding_14"; the RecyclerView listEnderecos is found by its id (bindings[15]).
 * Each view-model LiveData is a local field (0..13, in the order of the onChange handlers);
 * the clicks come back with source ids 1..6.
 */
public class DetalhesCorridaFragmentBindingImpl extends DetalhesCorridaFragmentBinding implements br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener.Listener {

    /**
     * This screen uses no included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * The address list carries no binding tag because no expression binds it, so this table maps
     * its id to slot 15 for mapBindings to fill.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.listEnderecos, 15);
    }
    // views
    @NonNull
    private final android.view.View mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback1;
    /**
     * There is one listener per clickable view, with ids 1 to 6: photo, messages, call, change
     * route, share location and cancel. Each is built once and reused across passes.
     */
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback6;

    /**
     * Sixteen slots: the root at 0, the fourteen tagged views at 1 to 14, and listEnderecos at 15
     * through the id table.
     */
    public DetalhesCorridaFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private DetalhesCorridaFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Fourteen local fields, one per observed LiveData. The slots are passed in the
        // superclass's name order, so btnAlterarPercurso comes from slot 12 and txtValorEstimado
        // from slot 11.
        super(bindingComponent, root, 14
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[11]
            );
        // The binding tags are cleared once mapped; listEnderecos is skipped because it carries
        // none. setRootTag records this binding on the root for later lookup.
        this.btnAlterarPercurso.setTag(null);
        this.btnCancelarCorrida.setTag(null);
        this.btnCompartilharLocalizacao.setTag(null);
        this.btnLigarTaxista.setTag(null);
        this.btnMensagens.setTag(null);
        this.imgFotoTaxista.setTag(null);
        this.mboundView0 = (android.view.View) bindings[0];
        this.mboundView0.setTag(null);
        this.txtAvaliacaoTaxista.setTag(null);
        this.txtFormaPagamento.setTag(null);
        this.txtNomeTaxista.setTag(null);
        this.txtNumeroSolicitacao.setTag(null);
        this.txtPlacaTaxista.setTag(null);
        this.txtSubtituloStatusCorrida.setTag(null);
        this.txtTituloStatusCorrida.setTag(null);
        this.txtValorEstimado.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener(this, 1);
        mCallback2 = new br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener(this, 2);
        mCallback3 = new br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener(this, 3);
        mCallback4 = new br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener(this, 4);
        mCallback5 = new br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener(this, 5);
        mCallback6 = new br.com.evtetix.passenger.drivermachine.generated.callback.OnClickListener(this, 6);
        // Starting from the full bit makes the first pass bind every view and attach all six
        // listeners.
        invalidateAll();
    }

    /**
     * Assigns the full bit alone; every group test in executeBindings includes 0x8000.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1..0x2000: the 14 observed LiveData, 0x4000: view model replaced, 0x8000: full invalidate
                mDirtyFlags = 0x8000L;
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
     * Here the view model is variable id 2. Any other id returns false and leaves the binding
     * unchanged, and a value of the wrong type makes the cast throw ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setViewmodel((br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is written before the bit is set, so the scheduled pass reads the new view model.
     * The 0x4000 bit makes all fourteen groups re-read their values and move their observers to
     * it.
     */
    public void setViewmodel(@Nullable br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        // Id 2 matches setVariable, so listeners of this binding are told that the view model
        // changed.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * localFieldId n is the slot passed to updateLiveDataRegistration and sets bit 1 << n; for
     * example, case 10, trajetoAlterado, sets 1 << 10 = 0x400. A true return makes the base class
     * request a rebind, and unknown slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelTituloStatusCorrida((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewmodelSubtituloStatusCorrida((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewmodelFotoTaxista((androidx.lifecycle.LiveData<android.graphics.drawable.Drawable>) object, fieldId);
            case 3 :
                return onChangeViewmodelNomeTaxista((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewmodelPlacaTaxista((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewmodelAvaliacaoTaxista((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewmodelTituloBotaoMensagens((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewmodelNumeroSolicitacao((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewmodelFormaPagamento((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewmodelValorEstimado((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeViewmodelTrajetoAlterado((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 11 :
                return onChangeViewmodelPermiteAlterarPercurso((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 12 :
                return onChangeViewmodelPermiteCompartilharLocalizacao((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 13 :
                return onChangeViewmodelSolicitacaoEmAndamento((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Every handler below follows this one: only fieldId 0, a change of the whole value, sets its
     * bit, and any other fieldId returns false.
     */
    private boolean onChangeViewmodelTituloStatusCorrida(androidx.lifecycle.LiveData<java.lang.String> ViewmodelTituloStatusCorrida, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelSubtituloStatusCorrida(androidx.lifecycle.LiveData<java.lang.String> ViewmodelSubtituloStatusCorrida, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelFotoTaxista(androidx.lifecycle.LiveData<android.graphics.drawable.Drawable> ViewmodelFotoTaxista, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelNomeTaxista(androidx.lifecycle.LiveData<java.lang.String> ViewmodelNomeTaxista, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPlacaTaxista(androidx.lifecycle.LiveData<java.lang.String> ViewmodelPlacaTaxista, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelAvaliacaoTaxista(androidx.lifecycle.LiveData<java.lang.String> ViewmodelAvaliacaoTaxista, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTituloBotaoMensagens(androidx.lifecycle.LiveData<java.lang.String> ViewmodelTituloBotaoMensagens, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelNumeroSolicitacao(androidx.lifecycle.LiveData<java.lang.String> ViewmodelNumeroSolicitacao, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelFormaPagamento(androidx.lifecycle.LiveData<java.lang.String> ViewmodelFormaPagamento, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelValorEstimado(androidx.lifecycle.LiveData<java.lang.String> ViewmodelValorEstimado, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x400 drives only the strike-through call on txtValorEstimado, not its text.
     */
    private boolean onChangeViewmodelTrajetoAlterado(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelTrajetoAlterado, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPermiteAlterarPercurso(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelPermiteAlterarPercurso, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPermiteCompartilharLocalizacao(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelPermiteCompartilharLocalizacao, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2000 is the highest LiveData bit; just above it sit the view-model bit 0x4000 and the
     * full bit 0x8000.
     */
    private boolean onChangeViewmodelSolicitacaoEmAndamento(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelSolicitacaoEmAndamento, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Each of the fourteen groups runs when its own bit, 0x4000 or 0x8000 is set. For example,
     * after the first pass an emission of placaTaxista sets 0x10; 0x10 & 0xc010 is non-zero while
     * 0x10 & 0xc008 is zero, so only txtPlacaTaxista is read and written.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the mask under the lock the setters use means a change that arrives
        // during the pass sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The view model is read once into a local, so every group of this pass uses the same
        // instance even if mViewmodel is replaced meanwhile.
        br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel viewmodel = mViewmodel;
        // Every LiveData reference and value starts null, and the later setText and
        // setImageDrawable calls receive null when the view model or the value is missing.
        androidx.lifecycle.LiveData<java.lang.String> viewmodelTituloStatusCorrida = null;
        java.lang.String viewmodelTituloStatusCorridaGet = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelSubtituloStatusCorrida = null;
        java.lang.String viewmodelSubtituloStatusCorridaGet = null;
        androidx.lifecycle.LiveData<android.graphics.drawable.Drawable> viewmodelFotoTaxista = null;
        android.graphics.drawable.Drawable viewmodelFotoTaxistaGet = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelNomeTaxista = null;
        java.lang.String viewmodelNomeTaxistaGet = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelPlacaTaxista = null;
        java.lang.String viewmodelPlacaTaxistaGet = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelAvaliacaoTaxista = null;
        java.lang.String viewmodelAvaliacaoTaxistaGet = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelTituloBotaoMensagens = null;
        java.lang.String viewmodelTituloBotaoMensagensGet = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelNumeroSolicitacao = null;
        java.lang.String viewmodelNumeroSolicitacaoGet = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelFormaPagamento = null;
        java.lang.String viewmodelFormaPagamentoGet = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelValorEstimado = null;
        java.lang.String viewmodelValorEstimadoGet = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelTrajetoAlterado = null;
        // The boolean results start false, which is also what a null view model or a null LiveData
        // value produces.
        boolean viewmodelTrajetoAlteradoGet = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelPermiteAlterarPercurso = null;
        boolean viewmodelPermiteAlterarPercursoGet = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelPermiteCompartilharLocalizacao = null;
        boolean viewmodelPermiteCompartilharLocalizacaoGet = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelSolicitacaoEmAndamento = null;
        boolean viewmodelSolicitacaoEmAndamentoGet = false;

        // 0xffff is every bit, so an empty mask skips all reads.
        if ((dirtyFlags & 0xffffL) != 0) {

            // 0xc001 is 0x8000 full plus 0x4000 view model plus 0x1 tituloStatusCorrida; the other
            // groups follow the same pattern with their own bit.
            if ((dirtyFlags & 0xc001L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.tituloStatusCorrida
                        viewmodelTituloStatusCorrida = viewmodel.tituloStatusCorrida;
                    }
                    // Points observer slot 0 at the current view model's LiveData, or removes it
                    // when the view model is null, so a replaced view model no longer triggers
                    // passes.
                    updateLiveDataRegistration(0, viewmodelTituloStatusCorrida);


                    // getValue returns null before the LiveData holds a value, and the title then
                    // gets null text.
                    if (viewmodelTituloStatusCorrida != null) {
                        // read viewmodel.tituloStatusCorrida.getValue()
                        viewmodelTituloStatusCorridaGet = viewmodelTituloStatusCorrida.getValue();
                    }
            }

            if ((dirtyFlags & 0xc002L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.subtituloStatusCorrida
                        viewmodelSubtituloStatusCorrida = viewmodel.subtituloStatusCorrida;
                    }
                    updateLiveDataRegistration(1, viewmodelSubtituloStatusCorrida);


                    if (viewmodelSubtituloStatusCorrida != null) {
                        // read viewmodel.subtituloStatusCorrida.getValue()
                        viewmodelSubtituloStatusCorridaGet = viewmodelSubtituloStatusCorrida.getValue();
                    }
            }

            if ((dirtyFlags & 0xc004L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.fotoTaxista
                        viewmodelFotoTaxista = viewmodel.fotoTaxista;
                    }
                    updateLiveDataRegistration(2, viewmodelFotoTaxista);


                    // The photo arrives as a Drawable and is set directly on imgFotoTaxista.
                    if (viewmodelFotoTaxista != null) {
                        // read viewmodel.fotoTaxista.getValue()
                        viewmodelFotoTaxistaGet = viewmodelFotoTaxista.getValue();
                    }
            }

            if ((dirtyFlags & 0xc008L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.nomeTaxista
                        viewmodelNomeTaxista = viewmodel.nomeTaxista;
                    }
                    updateLiveDataRegistration(3, viewmodelNomeTaxista);


                    if (viewmodelNomeTaxista != null) {
                        // read viewmodel.nomeTaxista.getValue()
                        viewmodelNomeTaxistaGet = viewmodelNomeTaxista.getValue();
                    }
            }

            if ((dirtyFlags & 0xc010L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.placaTaxista
                        viewmodelPlacaTaxista = viewmodel.placaTaxista;
                    }
                    updateLiveDataRegistration(4, viewmodelPlacaTaxista);


                    if (viewmodelPlacaTaxista != null) {
                        // read viewmodel.placaTaxista.getValue()
                        viewmodelPlacaTaxistaGet = viewmodelPlacaTaxista.getValue();
                    }
            }

            if ((dirtyFlags & 0xc020L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.avaliacaoTaxista
                        viewmodelAvaliacaoTaxista = viewmodel.avaliacaoTaxista;
                    }
                    updateLiveDataRegistration(5, viewmodelAvaliacaoTaxista);


                    if (viewmodelAvaliacaoTaxista != null) {
                        // read viewmodel.avaliacaoTaxista.getValue()
                        viewmodelAvaliacaoTaxistaGet = viewmodelAvaliacaoTaxista.getValue();
                    }
            }

            if ((dirtyFlags & 0xc040L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.tituloBotaoMensagens
                        viewmodelTituloBotaoMensagens = viewmodel.tituloBotaoMensagens;
                    }
                    updateLiveDataRegistration(6, viewmodelTituloBotaoMensagens);


                    if (viewmodelTituloBotaoMensagens != null) {
                        // read viewmodel.tituloBotaoMensagens.getValue()
                        viewmodelTituloBotaoMensagensGet = viewmodelTituloBotaoMensagens.getValue();
                    }
            }

            if ((dirtyFlags & 0xc080L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.numeroSolicitacao
                        viewmodelNumeroSolicitacao = viewmodel.numeroSolicitacao;
                    }
                    updateLiveDataRegistration(7, viewmodelNumeroSolicitacao);


                    if (viewmodelNumeroSolicitacao != null) {
                        // read viewmodel.numeroSolicitacao.getValue()
                        viewmodelNumeroSolicitacaoGet = viewmodelNumeroSolicitacao.getValue();
                    }
            }

            if ((dirtyFlags & 0xc100L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.formaPagamento
                        viewmodelFormaPagamento = viewmodel.formaPagamento;
                    }
                    updateLiveDataRegistration(8, viewmodelFormaPagamento);


                    if (viewmodelFormaPagamento != null) {
                        // read viewmodel.formaPagamento.getValue()
                        viewmodelFormaPagamentoGet = viewmodelFormaPagamento.getValue();
                    }
            }

            if ((dirtyFlags & 0xc200L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.valorEstimado
                        viewmodelValorEstimado = viewmodel.valorEstimado;
                    }
                    updateLiveDataRegistration(9, viewmodelValorEstimado);


                    if (viewmodelValorEstimado != null) {
                        // read viewmodel.valorEstimado.getValue()
                        viewmodelValorEstimadoGet = viewmodelValorEstimado.getValue();
                    }
            }

            // trajetoAlterado, observed in slot 10, feeds no visibility, only the strike-through
            // call.
            if ((dirtyFlags & 0xc400L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.trajetoAlterado
                        viewmodelTrajetoAlterado = viewmodel.trajetoAlterado;
                    }
                    updateLiveDataRegistration(10, viewmodelTrajetoAlterado);


                    // safeUnbox turns a null Boolean into false, so an unset trajetoAlterado
                    // counts as false.
                    if (viewmodelTrajetoAlterado != null) {
                        // read viewmodel.trajetoAlterado.getValue()
                        viewmodelTrajetoAlteradoGet = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelTrajetoAlterado.getValue());
                    }
            }

            // The three visibility flags in slots 11 to 13 unbox the same way as trajetoAlterado.
            if ((dirtyFlags & 0xc800L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.permiteAlterarPercurso
                        viewmodelPermiteAlterarPercurso = viewmodel.permiteAlterarPercurso;
                    }
                    updateLiveDataRegistration(11, viewmodelPermiteAlterarPercurso);


                    if (viewmodelPermiteAlterarPercurso != null) {
                        // read viewmodel.permiteAlterarPercurso.getValue()
                        viewmodelPermiteAlterarPercursoGet = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelPermiteAlterarPercurso.getValue());
                    }
            }

            // 0xd000 follows the same pattern as the other groups: 0x8000 plus 0x4000 plus 0x1000
            // for permiteCompartilharLocalizacao.
            if ((dirtyFlags & 0xd000L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.permiteCompartilharLocalizacao
                        viewmodelPermiteCompartilharLocalizacao = viewmodel.permiteCompartilharLocalizacao;
                    }
                    updateLiveDataRegistration(12, viewmodelPermiteCompartilharLocalizacao);


                    if (viewmodelPermiteCompartilharLocalizacao != null) {
                        // read viewmodel.permiteCompartilharLocalizacao.getValue()
                        viewmodelPermiteCompartilharLocalizacaoGet = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelPermiteCompartilharLocalizacao.getValue());
                    }
            }

            // 0xe000 is 0x8000 plus 0x4000 plus 0x2000 for solicitacaoEmAndamento.
            if ((dirtyFlags & 0xe000L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.solicitacaoEmAndamento
                        viewmodelSolicitacaoEmAndamento = viewmodel.solicitacaoEmAndamento;
                    }
                    updateLiveDataRegistration(13, viewmodelSolicitacaoEmAndamento);


                    if (viewmodelSolicitacaoEmAndamento != null) {
                        // read viewmodel.solicitacaoEmAndamento.getValue()
                        viewmodelSolicitacaoEmAndamentoGet = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelSolicitacaoEmAndamento.getValue());
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xc001L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtTituloStatusCorrida, viewmodelTituloStatusCorridaGet);
        }
        if ((dirtyFlags & 0xc002L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtSubtituloStatusCorrida, viewmodelSubtituloStatusCorridaGet);
        }
        // A null Drawable clears the photo.
        if ((dirtyFlags & 0xc004L) != 0) {
            // api target 1

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgFotoTaxista, viewmodelFotoTaxistaGet);
        }
        if ((dirtyFlags & 0xc008L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtNomeTaxista, viewmodelNomeTaxistaGet);
        }
        if ((dirtyFlags & 0xc010L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtPlacaTaxista, viewmodelPlacaTaxistaGet);
        }
        if ((dirtyFlags & 0xc020L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtAvaliacaoTaxista, viewmodelAvaliacaoTaxistaGet);
        }
        // The messages button shows tituloBotaoMensagens as its label.
        if ((dirtyFlags & 0xc040L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnMensagens, viewmodelTituloBotaoMensagensGet);
        }
        if ((dirtyFlags & 0xc080L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtNumeroSolicitacao, viewmodelNumeroSolicitacaoGet);
        }
        if ((dirtyFlags & 0xc100L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtFormaPagamento, viewmodelFormaPagamentoGet);
        }
        if ((dirtyFlags & 0xc200L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtValorEstimado, viewmodelValorEstimadoGet);
        }
        // Runs after the text of txtValorEstimado is set in the same pass. It passes
        // trajetoAlterado, false when unset, to the static DetalhesCorridaViewModel.strikeThrough.
        if ((dirtyFlags & 0xc400L) != 0) {
            // api target 1

            br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel.strikeThrough(this.txtValorEstimado, viewmodelTrajetoAlteradoGet);
        }
        // When the value is false or unset the button is GONE, so it takes no space.
        if ((dirtyFlags & 0xc800L) != 0) {
            // api target 1

            this.btnAlterarPercurso.setVisibility(viewmodelPermiteAlterarPercursoGet ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        if ((dirtyFlags & 0xd000L) != 0) {
            // api target 1

            this.btnCompartilharLocalizacao.setVisibility(viewmodelPermiteCompartilharLocalizacaoGet ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        // The test is inverted: the cancel button is hidden while solicitacaoEmAndamento is true,
        // and shown when it is false or unset or the view model is null.
        if ((dirtyFlags & 0xe000L) != 0) {
            // api target 1

            this.btnCancelarCorrida.setVisibility(viewmodelSolicitacaoEmAndamentoGet ? android.view.View.GONE : android.view.View.VISIBLE);
        }
        // Listeners are attached only with the full bit. A new view model needs no reattachment
        // because the callback reads mViewmodel at click time.
        if ((dirtyFlags & 0x8000L) != 0) {
            // api target 1

            this.imgFotoTaxista.setOnClickListener(mCallback1);
            this.btnMensagens.setOnClickListener(mCallback2);
            // btnLigarTaxista gets a listener but, unlike three of the other buttons, no bound
            // visibility.
            this.btnLigarTaxista.setOnClickListener(mCallback3);
            this.btnAlterarPercurso.setOnClickListener(mCallback4);
            this.btnCompartilharLocalizacao.setOnClickListener(mCallback5);
            this.btnCancelarCorrida.setOnClickListener(mCallback6);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewmodel
        br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel viewmodel = mViewmodel;
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;



        // Checked once for all six sources; with no view model, every click is dropped.
        viewmodelJavaLangObjectNull = (viewmodel) != (null);
        if (!viewmodelJavaLangObjectNull) {
            return;
        }
        // Source ids match the constructor's listeners: 1 the photo calls onClickVerFoto, 2
        // onClickMensagens, 3 onClickLigar, 4 onClickAlterarPercurso, 5
        // onClickCompartilharLocalizacao and 6 onClickCancelar. Any other id does nothing.
        switch(sourceId) {
            case 1: {
                // Each handler receives the view that was clicked.
                viewmodel.onClickVerFoto(callbackArg_0);
                break;
            }
            case 2: {
                viewmodel.onClickMensagens(callbackArg_0);
                break;
            }
            case 3: {
                viewmodel.onClickLigar(callbackArg_0);
                break;
            }
            case 4: {
                viewmodel.onClickAlterarPercurso(callbackArg_0);
                break;
            }
            case 5: {
                viewmodel.onClickCompartilharLocalizacao(callbackArg_0);
                break;
            }
            case 6: {
                viewmodel.onClickCancelar(callbackArg_0);
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
