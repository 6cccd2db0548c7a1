/*
 * Holds the icon and address text of one ride-detail address row as final fields and the row model
 * as a bindable variable. It leaves setModel and all rebinding to the subclass. Every inflate and
 * bind factory targets the detalhes_corrida_endereco_row layout and fills in DataBindingUtil's
 * default component where none is given. getModel returns the last model set, or null before any.
 */
package br.com.evtetix.passenger.drivermachine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel;

/**
 * Typed holder for the views of the detalhes_corrida_endereco_row layout (one address of the ride:
 * icon and text). The bound row model may be null.
 */
public abstract class DetalhesCorridaEnderecoRowBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected DetalhesCorridaEnderecoViewModel mModel;

  // bindings
  @NonNull
  public final ImageView imgItem;

  @NonNull
  public final TextView txtEndereco;

  /**
   * The two views arrive already looked up and cast by the subclass. _localFieldCount is the
   * observed-field count, which is one in DetalhesCorridaEnderecoRowBindingImpl.
   */
  protected DetalhesCorridaEnderecoRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgItem, TextView txtEndereco) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgItem = imgItem;
    this.txtEndereco = txtEndereco;
  }

  /**
   * Implementations store the model and schedule a rebind. Null is accepted and yields null text
   * and a null icon on the next pass.
   */
  public abstract void setModel(@Nullable DetalhesCorridaEnderecoViewModel model);

  @Nullable
  public DetalhesCorridaEnderecoViewModel getModel() {
    return mModel;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the row is not added to it.
   */
  @NonNull
  public static DetalhesCorridaEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DetalhesCorridaEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DetalhesCorridaEnderecoRowBinding>inflateInternal(inflater, R.layout.detalhes_corrida_endereco_row, root, attachToRoot, component);
  }

  /**
   * With no parent the row is not attached, and its root layout parameters are not resolved
   * against a parent.
   */
  @NonNull
  public static DetalhesCorridaEnderecoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DetalhesCorridaEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DetalhesCorridaEnderecoRowBinding>inflateInternal(inflater, R.layout.detalhes_corrida_endereco_row, null, false, component);
  }

  /**
   * The view must be a root inflated from this layout, because the base bind's result is cast to
   * this type.
   */
  @NonNull
  public static DetalhesCorridaEnderecoRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DetalhesCorridaEnderecoRowBinding bind(@NonNull View view, @Nullable Object component) {
    return (DetalhesCorridaEnderecoRowBinding)bind(component, view, R.layout.detalhes_corrida_endereco_row);
  }
}
