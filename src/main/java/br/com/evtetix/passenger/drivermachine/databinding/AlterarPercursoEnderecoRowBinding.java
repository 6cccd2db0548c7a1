/*
 * Holds the four views of one editable address row as final fields and the row model as a bindable
 * variable, and leaves setModel and all rebinding to the subclass. Every inflate and bind factory
 * targets the alterar_percurso_endereco_row layout. The overloads without a component pass
 * DataBindingUtil's default component on, and the deprecated ones hand theirs to ViewDataBinding's
 * inflateInternal or bind. A caller inflates or binds a row, then sets a model; getModel returns
 * the last model set, or null before any.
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
import br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel;

/**
 * Typed holder for the views of the alterar_percurso_endereco_row layout (one editable address:
 * icon, text, add/remove action and drag handle). The bound row model may be null.
 */
public abstract class AlterarPercursoEnderecoRowBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected AlterarPercursoEnderecoViewModel mModel;

  // bindings
  @NonNull
  public final ImageView imgAcaoItem;

  @NonNull
  public final ImageView imgItem;

  @NonNull
  public final ImageView imgMoverItem;

  @NonNull
  public final TextView txtEndereco;

  /**
   * The views arrive already looked up and cast by the subclass. _localFieldCount is the number of
   * observed fields that subclass tracks, three in AlterarPercursoEnderecoRowBindingImpl.
   */
  protected AlterarPercursoEnderecoRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgAcaoItem, ImageView imgItem, ImageView imgMoverItem, TextView txtEndereco) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgAcaoItem = imgAcaoItem;
    this.imgItem = imgItem;
    this.imgMoverItem = imgMoverItem;
    this.txtEndereco = txtEndereco;
  }

  /**
   * Implementations store the model and schedule a rebind. Null is accepted and gives null text
   * and null drawables on the next pass.
   */
  public abstract void setModel(@Nullable AlterarPercursoEnderecoViewModel model);

  @Nullable
  public AlterarPercursoEnderecoViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static AlterarPercursoEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AlterarPercursoEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AlterarPercursoEnderecoRowBinding>inflateInternal(inflater, R.layout.alterar_percurso_endereco_row, root, attachToRoot, component);
  }

  /**
   * With no parent the row is never attached, and the layout parameters of its root are not
   * resolved against any parent.
   */
  @NonNull
  public static AlterarPercursoEnderecoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AlterarPercursoEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AlterarPercursoEnderecoRowBinding>inflateInternal(inflater, R.layout.alterar_percurso_endereco_row, null, false, component);
  }

  /**
   * The view must be a root inflated from this layout, because the result of the base bind is cast
   * to this type.
   */
  @NonNull
  public static AlterarPercursoEnderecoRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AlterarPercursoEnderecoRowBinding bind(@NonNull View view, @Nullable Object component) {
    return (AlterarPercursoEnderecoRowBinding)bind(component, view, R.layout.alterar_percurso_endereco_row);
  }
}
