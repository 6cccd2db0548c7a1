/*
 * Declares typed handles for the views of activity_deletar_conta_resposta and a
 * DeletarContaRespostaViewModel slot, plus static factories that inflate that layout or wrap an
 * existing view of it. All factories funnel into ViewDataBinding.inflateInternal or bind with that
 * layout id. The abstract setViewmodel is supplied by the subclass that pushes the view model's
 * data into these views.
 */
package br.com.evtetix.passenger.drivermachine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaRespostaViewModel;

public abstract class ActivityDeletarContaRespostaBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected DeletarContaRespostaViewModel mViewmodel;

  // bindings
  @NonNull
  public final Button btnEntendi;

  @NonNull
  public final ImageView imgDelecao;

  @NonNull
  public final View incHeader;

  @NonNull
  public final LinearLayout layButton;

  @NonNull
  public final TextView txtDescricao;

  @NonNull
  public final TextView txtTitulo;

  /**
   * The root layout is not among these handles, so callers reach it through getRoot.
   */
  protected ActivityDeletarContaRespostaBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnEntendi, ImageView imgDelecao, View incHeader,
      LinearLayout layButton, TextView txtDescricao, TextView txtTitulo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnEntendi = btnEntendi;
    this.imgDelecao = imgDelecao;
    this.incHeader = incHeader;
    this.layButton = layButton;
    this.txtDescricao = txtDescricao;
    this.txtTitulo = txtTitulo;
  }

  public abstract void setViewmodel(@Nullable DeletarContaRespostaViewModel viewmodel);

  @Nullable
  public DeletarContaRespostaViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static ActivityDeletarContaRespostaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component; the deprecated overload takes an explicit
    // component instead.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeletarContaRespostaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDeletarContaRespostaBinding>inflateInternal(inflater, R.layout.activity_deletar_conta_resposta, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeletarContaRespostaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeletarContaRespostaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the inflated root detached for the caller to
    // place.
    return ViewDataBinding.<ActivityDeletarContaRespostaBinding>inflateInternal(inflater, R.layout.activity_deletar_conta_resposta, null, false, component);
  }

  @NonNull
  public static ActivityDeletarContaRespostaBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeletarContaRespostaBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from activity_deletar_conta_resposta.
    return (ActivityDeletarContaRespostaBinding)bind(component, view, R.layout.activity_deletar_conta_resposta);
  }
}
