/*
 * Holds typed handles for the views of alterar_percurso_activity, including the RecyclerView
 * listEnderecos, together with an AlterarPercursoViewModel slot and static factories that inflate
 * the layout or wrap an existing view of it. Each factory ends in ViewDataBinding.inflateInternal
 * or bind with that layout id. The subclass supplies setViewmodel and decides which views the view
 * model drives.
 */
package br.com.evtetix.passenger.drivermachine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoViewModel;

public abstract class AlterarPercursoActivityBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected AlterarPercursoViewModel mViewmodel;

  // bindings
  @NonNull
  public final ConstraintLayout detalhesCorrida;

  @NonNull
  public final View incHeader;

  @NonNull
  public final RelativeLayout layAtualizarPercurso;

  @NonNull
  public final RecyclerView listEnderecos;

  @NonNull
  public final TextView txtDescricao;

  @NonNull
  public final AppCompatTextView txtEscolherDestino;

  /**
   * The subclass passes the root ConstraintLayout as detalhesCorrida; listEnderecos is exposed
   * here but is not touched by the subclass's binding pass.
   */
  protected AlterarPercursoActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout detalhesCorrida, View incHeader,
      RelativeLayout layAtualizarPercurso, RecyclerView listEnderecos, TextView txtDescricao,
      AppCompatTextView txtEscolherDestino) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detalhesCorrida = detalhesCorrida;
    this.incHeader = incHeader;
    this.layAtualizarPercurso = layAtualizarPercurso;
    this.listEnderecos = listEnderecos;
    this.txtDescricao = txtDescricao;
    this.txtEscolherDestino = txtEscolherDestino;
  }

  public abstract void setViewmodel(@Nullable AlterarPercursoViewModel viewmodel);

  @Nullable
  public AlterarPercursoViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static AlterarPercursoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Default-component overload; attachToRoot true adds the inflated tree to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AlterarPercursoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AlterarPercursoActivityBinding>inflateInternal(inflater, R.layout.alterar_percurso_activity, root, attachToRoot, component);
  }

  @NonNull
  public static AlterarPercursoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AlterarPercursoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root stays detached until the caller adds it.
    return ViewDataBinding.<AlterarPercursoActivityBinding>inflateInternal(inflater, R.layout.alterar_percurso_activity, null, false, component);
  }

  @NonNull
  public static AlterarPercursoActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AlterarPercursoActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from alterar_percurso_activity.
    return (AlterarPercursoActivityBinding)bind(component, view, R.layout.alterar_percurso_activity);
  }
}
