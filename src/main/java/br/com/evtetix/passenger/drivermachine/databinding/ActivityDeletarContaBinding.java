/*
 * Declares typed handles for the views of activity_deletar_conta and a DeletarContaViewModel slot,
 * plus static factories that inflate that layout or wrap a view already inflated from it. Every
 * factory ends in ViewDataBinding.inflateInternal or bind with R.layout.activity_deletar_conta, so
 * the object handed back is a subclass instance that implements the abstract setViewmodel. Callers
 * set the view model after creation, and the subclass decides how its data reaches these views.
 */
package br.com.evtetix.passenger.drivermachine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaViewModel;

public abstract class ActivityDeletarContaBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected DeletarContaViewModel mViewmodel;

  // bindings
  @NonNull
  public final Button btnDeletar;

  @NonNull
  public final ConstraintLayout clAviso;

  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final CheckBox cvAceite;

  @NonNull
  public final ImageView imgAviso;

  @NonNull
  public final View incHeader;

  @NonNull
  public final LinearLayout layButton;

  @NonNull
  public final TextView txtAviso;

  @NonNull
  public final TextView txtDescricao;

  @NonNull
  public final TextView txtTitulo;

  /**
   * Receives views the subclass has already located and cast; _localFieldCount is the number of
   * observable slots the base class tracks for this binding.
   */
  protected ActivityDeletarContaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDeletar, ConstraintLayout clAviso, ConstraintLayout clRoot, CheckBox cvAceite,
      ImageView imgAviso, View incHeader, LinearLayout layButton, TextView txtAviso,
      TextView txtDescricao, TextView txtTitulo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDeletar = btnDeletar;
    this.clAviso = clAviso;
    this.clRoot = clRoot;
    this.cvAceite = cvAceite;
    this.imgAviso = imgAviso;
    this.incHeader = incHeader;
    this.layButton = layButton;
    this.txtAviso = txtAviso;
    this.txtDescricao = txtDescricao;
    this.txtTitulo = txtTitulo;
  }

  public abstract void setViewmodel(@Nullable DeletarContaViewModel viewmodel);

  @Nullable
  public DeletarContaViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static ActivityDeletarContaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the library's default binding component; passing attachToRoot true adds the inflated
    // tree to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeletarContaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDeletarContaBinding>inflateInternal(inflater, R.layout.activity_deletar_conta, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeletarContaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeletarContaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the parent's layout parameters are not applied, and the caller must attach
    // the returned root view itself.
    return ViewDataBinding.<ActivityDeletarContaBinding>inflateInternal(inflater, R.layout.activity_deletar_conta, null, false, component);
  }

  @NonNull
  public static ActivityDeletarContaBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeletarContaBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_deletar_conta.
    return (ActivityDeletarContaBinding)bind(component, view, R.layout.activity_deletar_conta);
  }
}
