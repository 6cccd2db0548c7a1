/*
 * Binds the shared route list to rows and carries out drag reordering on it. Each bind creates a
 * fresh AlterarPercursoEnderecoViewModel with the row's index and the current list size. All rows
 * share one dragMode LiveData, which this adapter switches as drags begin and end. Pressing a
 * row's move handle asks the listener to start a drag; the touch callback then calls onItemMove,
 * and onTouchReleased rebinds every row once the drag ends.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import br.com.evtetix.passenger.drivermachine.ItemTouchHelperAdapter;
import br.com.evtetix.passenger.drivermachine.OnStartDragListener;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.SimpleItemTouchHelperCallback;
import br.com.evtetix.passenger.drivermachine.databinding.AlterarPercursoEnderecoRowBinding;
import br.com.evtetix.passenger.drivermachine.obj.telas.SolicitacaoEnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.BaseDataBindingAdapter;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.BaseDataBindingViewHolder;

import java.util.Collections;
import java.util.LinkedList;

public class AlterarPercursoEnderecoAdapter extends BaseDataBindingAdapter implements ItemTouchHelperAdapter, SimpleItemTouchHelperCallback.OnTouchCallback {

    private LifecycleOwner owner;
    private final OnStartDragListener onStartDraglistener;

    private LinkedList<SolicitacaoEnderecoObj> enderecos;

    private AlterarPercursoEnderecoViewModel.OnClickAlterarEnderecoHandler onClickAlterarEnderecoHandler;

    /**
     * Shared by every row view model; while true, the rows hide their action buttons.
     */
    MutableLiveData<Boolean> dragMode;

    public AlterarPercursoEnderecoAdapter(LifecycleOwner owner,
                                          LinkedList<SolicitacaoEnderecoObj> enderecos,
                                          AlterarPercursoEnderecoViewModel.OnClickAlterarEnderecoHandler onClickAlterarEnderecoHandler,
                                          OnStartDragListener onStartDraglistener) {
        this.owner = owner;
        this.enderecos = enderecos;
        this.onClickAlterarEnderecoHandler = onClickAlterarEnderecoHandler;
        this.onStartDraglistener = onStartDraglistener;
        dragMode = new MutableLiveData<>(false);
    }

    @Override
    protected Object getObjForPosition(int position) {
        if (this.enderecos == null || position >= this.enderecos.size()) return null;
        return new AlterarPercursoEnderecoViewModel(this.enderecos.get(position), position, this.enderecos.size(), dragMode, this.onClickAlterarEnderecoHandler);
    }

    @Override
    public void onBindViewHolder(BaseDataBindingViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (this.owner != null)
            holder.binding.setLifecycleOwner(this.owner);
        AlterarPercursoEnderecoRowBinding binding = (AlterarPercursoEnderecoRowBinding) holder.binding;
        binding.imgMoverItem.setOnTouchListener((v, event) -> {
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                onStartDraglistener.onStartDrag(holder);
            }
            // Returning false leaves the touch event unconsumed.
            return false;
        });
    }

    @Override
    protected int getLayoutIdForPosition(int position) {
        if (this.enderecos == null || position >= this.enderecos.size())
            return 0;
        return R.layout.alterar_percurso_endereco_row;
    }

    @Override
    public int getItemCount() {
        if (this.enderecos != null){
            return this.enderecos.size();
        }
        return 0;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A move onto a locked row is refused, which keeps the departure at index 0 and locked
        // stops where they are.
        if (!this.enderecos.get(toPosition).isEditavel()) return;
        // Adjacent swaps shift the rows in between. Example: moving 1 to 3 swaps (1,2) then (2,3),
        // so the dragged row ends at 3 and the old rows 2 and 3 each move up by one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.enderecos, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.enderecos, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        this.enderecos.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onTouchReleased(int actionState) {
        // When actionState is 1, drag mode ends 300 ms later on the main thread and every row is
        // rebound, so indexes and first/last flags match the new order. Any other state turns drag
        // mode on.
        if (actionState == 1) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                dragMode.postValue(false);
                notifyDataSetChanged();
            }, 300);
        } else {
            dragMode.postValue(true);
        }
    }
}
