/*
 * Presents one route row: its short address text, whether it is first or last, and whether it can
 * be edited, all fixed when the adapter creates it at bind time. The data-binding getters derive
 * icons and visibilities from those values, the shared dragMode flag and the client setup. The
 * click methods forward the row's address and its bind-time index to the activity.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.SolicitacaoEnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;

public class AlterarPercursoEnderecoViewModel extends ViewModel {

    private final MutableLiveData<String> _endereco = new MutableLiveData<>();
    public LiveData<String> endereco = this._endereco;

    private final MutableLiveData<Boolean> _primeiro = new MutableLiveData<>();
    public LiveData<Boolean> primeiro = this._primeiro;

    private final MutableLiveData<Boolean> _ultimo = new MutableLiveData<>();
    public LiveData<Boolean> ultimo = this._ultimo;

    private final MutableLiveData<Boolean> _podeEditar = new MutableLiveData<>();
    public LiveData<Boolean> podeEditar = this._podeEditar;

    private final MutableLiveData<Integer> _leftContentVisibility = new MutableLiveData<>(View.VISIBLE);
    public LiveData<Integer> leftContentVisibility;

    /**
     * Index and total count as of bind time; after the list changes they are stale until the row
     * is rebound.
     */
    private int index;
    private int qtd_total;

    private SolicitacaoEnderecoObj enderecoObj;
    private OnClickAlterarEnderecoHandler onClickAlterarEnderecoHandler;
    public LiveData<Boolean> dragMode;

    public AlterarPercursoEnderecoViewModel(SolicitacaoEnderecoObj enderecoObj, int index, int qtd_total, MutableLiveData<Boolean> dragModeMutable, OnClickAlterarEnderecoHandler onClickAlterarEnderecoHandler) {
        this.enderecoObj = enderecoObj;
        this.onClickAlterarEnderecoHandler = onClickAlterarEnderecoHandler;
        this.index = index;
        this.qtd_total = qtd_total;
        this._endereco.setValue(enderecoObj.recuperarEnderecoPequenoParaVisualizar());
        // Example: in a 3-row list, index 0 is first and index 2 is last; a single row is both.
        this._primeiro.setValue(index == 0);
        this._ultimo.setValue(index == qtd_total - 1);
        this._podeEditar.setValue(enderecoObj.isEditavel());
        this.dragMode = dragModeMutable;
    }

    public Drawable getImgItem(View view) {
        Context context = view.getContext();
        // First is checked before last, so a single-row list shows the departure icon.
        if (Boolean.TRUE == this.primeiro.getValue()) {
            return ContextCompat.getDrawable(context, R.drawable.ic_detalhes_corrida_partida);
        } else if (Boolean.TRUE == this.ultimo.getValue()) {
            Drawable drw = ContextCompat.getDrawable(context, R.drawable.ic_detalhes_corrida_destino);
            DrawableCompat.setTint(drw, StyleUtil.getThemeColorPrimary(context));
            return drw;
        } else {
            return ContextCompat.getDrawable(context, R.drawable.ic_detalhes_corrida_parada);
        }
    }

    public int getExibirAcaoItem(View view){
        // Without multidestination permission the button is removed from the layout. Otherwise
        // INVISIBLE keeps its space while it is hidden on locked rows or during a drag.
        if (!ClienteSetupObj.carregar(view.getContext()).getPermitirMultidestinos()){
            return View.GONE;
        }

        return (this.podeEditar.getValue() && !this.dragMode.getValue()) ? View.VISIBLE : View.INVISIBLE;
    }

    public Drawable getImgAcaoItem(View view) {
        Context context = view.getContext();
        if (isAcaoAdicionar()) {
            return ContextCompat.getDrawable(context, R.drawable.ic_plus);
        } else {
            return ContextCompat.getDrawable(context, R.drawable.ic_trash);
        }
    }

    public int getExibirMoverItem(View view) {
        // With exactly two rows the handle is removed from the layout; otherwise it is hidden on
        // locked rows but keeps its space.
        if (this.qtd_total == 2) return View.GONE;
        return (this.podeEditar.getValue()) ? View.VISIBLE : View.INVISIBLE;
    }

    public void onClickAcao(View view) {
        if (this.onClickAlterarEnderecoHandler != null) {
            // The index is the bind-time position, which the activity uses to delete the row.
            this.onClickAlterarEnderecoHandler.onClickAcaoEndereco(enderecoObj, isAcaoAdicionar() ? OnClickAlterarEnderecoHandler.ACTION_ADD : OnClickAlterarEnderecoHandler.ACTION_DELETE, this.index);
        }
    }

    public void onClickEndereco(View view) {
        if (this.onClickAlterarEnderecoHandler != null) {
            this.onClickAlterarEnderecoHandler.onClickEndereco(enderecoObj);
        }
    }

    private boolean isAcaoAdicionar(){
        // Only the last row offers add, and only while the row count is at most
        // ChamarTaxiActivity.QUANTIDADE_MAXIMA_DESTINOS; every other row offers delete.
        return Boolean.TRUE == this.ultimo.getValue() && this.qtd_total <= ChamarTaxiActivity.QUANTIDADE_MAXIMA_DESTINOS;
    }

    public interface OnClickAlterarEnderecoHandler {
        /**
         * Passed as acao to onClickAcaoEndereco to tell adding from deleting.
         */
        int ACTION_ADD = 1;
        int ACTION_DELETE = -1;

        void onClickAcaoEndereco(EnderecoObj obj, int acao, int position);

        void onClickEndereco(EnderecoObj obj);
    }
}
