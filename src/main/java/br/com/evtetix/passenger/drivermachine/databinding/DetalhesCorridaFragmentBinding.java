/*
 * Holds the fifteen views of the ride details screen as final fields and the screen's view model
 * as a bindable variable. It leaves setViewmodel and all rebinding to the subclass. The status
 * texts, driver photo, name, plate and rating, request number, payment method, estimated value,
 * action buttons and address list are each exposed for direct access. Every inflate and bind
 * factory targets the detalhes_corrida_fragment layout and fills in DataBindingUtil's default
 * component when none is given. getViewmodel returns the last view model set, or null before any.
 */
package br.com.evtetix.passenger.drivermachine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaViewModel;

/**
 * Typed holder for the views of the detalhes_corrida_fragment layout (ride details: status, driver,
 * ride data, addresses and actions). The bound view model may be null.
 */
public abstract class DetalhesCorridaFragmentBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected DetalhesCorridaViewModel mViewmodel;

  // bindings
  @NonNull
  public final View btnAlterarPercurso;

  @NonNull
  public final View btnCancelarCorrida;

  @NonNull
  public final View btnCompartilharLocalizacao;

  @NonNull
  public final View btnLigarTaxista;

  /**
   * Unlike the four button fields typed as plain View, this button is a TextView because its label
   * is bound as text.
   */
  @NonNull
  public final TextView btnMensagens;

  @NonNull
  public final ImageView imgFotoTaxista;

  /**
   * No binding expression touches the address list; the subclass finds it by its id, and it is
   * only exposed here.
   */
  @NonNull
  public final RecyclerView listEnderecos;

  @NonNull
  public final TextView txtAvaliacaoTaxista;

  @NonNull
  public final TextView txtFormaPagamento;

  @NonNull
  public final TextView txtNomeTaxista;

  @NonNull
  public final TextView txtNumeroSolicitacao;

  @NonNull
  public final TextView txtPlacaTaxista;

  @NonNull
  public final TextView txtSubtituloStatusCorrida;

  @NonNull
  public final TextView txtTituloStatusCorrida;

  @NonNull
  public final TextView txtValorEstimado;

  /**
   * The views arrive already looked up and cast by the subclass, in name order. _localFieldCount
   * is fourteen there, one for each observed LiveData.
   */
  protected DetalhesCorridaFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View btnAlterarPercurso, View btnCancelarCorrida, View btnCompartilharLocalizacao, View
      btnLigarTaxista, TextView btnMensagens, ImageView imgFotoTaxista, RecyclerView listEnderecos,
      TextView txtAvaliacaoTaxista, TextView txtFormaPagamento, TextView txtNomeTaxista, TextView
      txtNumeroSolicitacao, TextView txtPlacaTaxista, TextView txtSubtituloStatusCorrida, TextView
      txtTituloStatusCorrida, TextView txtValorEstimado) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAlterarPercurso = btnAlterarPercurso;
    this.btnCancelarCorrida = btnCancelarCorrida;
    this.btnCompartilharLocalizacao = btnCompartilharLocalizacao;
    this.btnLigarTaxista = btnLigarTaxista;
    this.btnMensagens = btnMensagens;
    this.imgFotoTaxista = imgFotoTaxista;
    this.listEnderecos = listEnderecos;
    this.txtAvaliacaoTaxista = txtAvaliacaoTaxista;
    this.txtFormaPagamento = txtFormaPagamento;
    this.txtNomeTaxista = txtNomeTaxista;
    this.txtNumeroSolicitacao = txtNumeroSolicitacao;
    this.txtPlacaTaxista = txtPlacaTaxista;
    this.txtSubtituloStatusCorrida = txtSubtituloStatusCorrida;
    this.txtTituloStatusCorrida = txtTituloStatusCorrida;
    this.txtValorEstimado = txtValorEstimado;
  }

  /**
   * Implementations store the view model and schedule a rebind; null is accepted.
   */
  public abstract void setViewmodel(@Nullable DetalhesCorridaViewModel viewmodel);

  @Nullable
  public DetalhesCorridaViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the screen is not added to
   * it.
   */
  @NonNull
  public static DetalhesCorridaFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DetalhesCorridaFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DetalhesCorridaFragmentBinding>inflateInternal(inflater, R.layout.detalhes_corrida_fragment, root, attachToRoot, component);
  }

  /**
   * Without a parent, the root's layout parameters are not resolved against one.
   */
  @NonNull
  public static DetalhesCorridaFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DetalhesCorridaFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DetalhesCorridaFragmentBinding>inflateInternal(inflater, R.layout.detalhes_corrida_fragment, null, false, component);
  }

  /**
   * The view must be a root inflated from this layout, because the base bind's result is cast to
   * this type.
   */
  @NonNull
  public static DetalhesCorridaFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DetalhesCorridaFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (DetalhesCorridaFragmentBinding)bind(component, view, R.layout.detalhes_corrida_fragment);
  }
}
