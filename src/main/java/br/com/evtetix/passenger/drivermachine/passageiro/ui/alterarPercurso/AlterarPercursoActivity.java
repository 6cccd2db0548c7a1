/*
 * Lets a passenger reorder, add, replace or delete the stops of a ride in progress, then submit
 * the new route. onCreate loads the saved request and builds one list: departure, then stops, then
 * destination. That same LinkedList is handed to the adapter, so removals and additions here and
 * drag reorders in the adapter all edit one shared list. Row buttons call onClickAcaoEndereco and
 * onClickEndereco, which open the address search screen, and its results come back through
 * onActivityResult. Saving asks for confirmation, sends the middle entries as stops and the last
 * entry as destination, then refreshes the ride details before closing.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.OnStartDragListener;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.SimpleItemTouchHelperCallback;
import br.com.evtetix.passenger.drivermachine.databinding.AlterarPercursoActivityBinding;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.GCM.MessageController;
import br.com.evtetix.passenger.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.evtetix.passenger.drivermachine.obj.GCM.Polling.ServiceExecutor;
import br.com.evtetix.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.AlterarTrajetoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.SolicitacaoEnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.BuscarEnderecoActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel.OnClickAlterarEnderecoHandler;
import br.com.evtetix.passenger.drivermachine.servico.AlterarTrajetoService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.util.LinkedList;

public class AlterarPercursoActivity extends BaseFragmentActivity implements
        AlterarPercursoEnderecoViewModel.OnClickAlterarEnderecoHandler,
        AlterarPercursoViewModel.OnClickAlterarPercursoHandler,
        OnStartDragListener {

    private AlterarPercursoActivityBinding binding = null;
    /**
     * Ordered route shown on screen: index 0 is the departure, the last entry is the destination,
     * and every entry between them is a stop. The adapter holds the same list by reference and
     * reorders it in place while dragging.
     */
    private LinkedList<SolicitacaoEnderecoObj> enderecos;
    private SolicitacaoSetupObj solObj;
    /**
     * These request codes tell onActivityResult whether the returned address is appended as a new
     * entry or replaces an existing one.
     */
    public static int ADICIONAR_ENDERECO_REQUEST_CODE = 1508;
    public static int ALTERAR_ENDERECO_REQUEST_CODE = 2508;

    /**
     * Created at the end of onCreate; onStartDrag uses it to start a drag from a row's handle.
     */
    private ItemTouchHelper touchHelper;

    /**
     * Created on the first save and reused on later saves, keeping the same callback.
     */
    private AlterarTrajetoService alterarTrajetoService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = DataBindingUtil.setContentView(this, R.layout.alterar_percurso_activity);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.alterar_percurso_header);

        ((Button) findViewById(R.id.btnBackHeader)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        AlterarPercursoViewModel viewModel = new ViewModelProvider(this).get(AlterarPercursoViewModel.class);

        viewModel.setOnClickAlterarPercursoHandler(this);
        binding.setViewmodel(viewModel);
        binding.setLifecycleOwner(this);

        solObj = SolicitacaoSetupObj.carregar(this);

        enderecos = new LinkedList<>();

        // The departure is built as not editable, so the adapter refuses any drag onto index 0.
        SolicitacaoEnderecoObj enderecoPartida = new SolicitacaoEnderecoObj(solObj.getEndereco_partida(), false);
        enderecos.add(enderecoPartida);

        if (solObj.getSolicitacaoParadas() != null){
            for (SolicitacaoParadaObj parada : solObj.getSolicitacaoParadas()){
                // A stop whose status is "S", in any case, is locked; every other stop can be
                // moved or edited.
                SolicitacaoEnderecoObj enderecoParada = new SolicitacaoEnderecoObj(parada.getEnderecoParadaObj(), !"S".equalsIgnoreCase(parada.getStatus_parada()));
                enderecos.add(enderecoParada);
            }
        }

        // The destination is added only when present and valid, so without one the list ends with
        // a stop or holds just the departure.
        if (solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().isValid()){
            SolicitacaoEnderecoObj enderecoDestino = new SolicitacaoEnderecoObj(solObj.getEndereco_desejado(), true);
            enderecos.add(enderecoDestino);
        }

        // The activity serves as both the click handler and the drag starter for every row.
        AlterarPercursoEnderecoAdapter enderecoAdapter = new AlterarPercursoEnderecoAdapter(this, enderecos, this, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        binding.listEnderecos.setLayoutManager(layoutManager);
        binding.listEnderecos.setAdapter(enderecoAdapter);

        final SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(enderecoAdapter);
        // Swipe and long-press drag are off, so a row moves only when its handle is pressed, which
        // goes through onStartDrag.
        callback.setAllowSwipe(false);
        callback.setAllowLongPressDrag(false);
        callback.setOnTouchCallback(enderecoAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(binding.listEnderecos);
    }

    @Override
    public void onClickEndereco(EnderecoObj enderecoObj) {
        // The current address goes along as an extra; onActivityResult later matches the returned
        // address to its row by internal_id.
        Intent intent = new Intent(this, BuscarEnderecoActivity.class);
        intent.putExtra(BuscarEnderecoActivity.EXTRA_ENDERECO_SERIALIZED, enderecoObj);
        intent.putExtra("EXTRA_FROM_ALTERAR_PERCURSO_ACTIVITY", true);


        startActivityForResult(intent, ALTERAR_ENDERECO_REQUEST_CODE);
    }

    @Override
    public void onClickAcaoEndereco(EnderecoObj enderecoObj, int acao, int position) {
        if (acao == OnClickAlterarEnderecoHandler.ACTION_ADD) {
            Intent intent = new Intent(this, BuscarEnderecoActivity.class);
            intent.putExtra("EXTRA_FROM_ALTERAR_PERCURSO_ACTIVITY", true);

            startActivityForResult(intent, ADICIONAR_ENDERECO_REQUEST_CODE);
        } else if (acao == OnClickAlterarEnderecoHandler.ACTION_DELETE) {
            // position is the index captured when the row was bound; a value outside the list is
            // ignored.
            if (position < 0 || position >= enderecos.size()) {
                return;
            }

            enderecos.remove(position);

            if (binding.listEnderecos.getAdapter() != null) {
                binding.listEnderecos.getAdapter().notifyItemRemoved(position);

                // Rows after the removed one move up by one. Their view models hold index,
                // first/last flags and total count from bind time, so they are rebound, together
                // with the row before, which may now be the last one.
                for (int i = Math.max(position - 1, 0); i < enderecos.size(); i++){
                    binding.listEnderecos.getAdapter().notifyItemChanged(i);
                }

                binding.listEnderecos.getAdapter().notifyItemRangeChanged(position, enderecos.size() - position);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (enderecos == null) { // não pode caber aqui mas...
            CrashUtil.logException(new Exception("Tentando alterar percurso sem endereços válidos"));
            finish();
        }

        // With no returned data the list is left unchanged.
        if (data == null) {
            return;
        }

        if (requestCode == ADICIONAR_ENDERECO_REQUEST_CODE && resultCode == RESULT_OK) {
            if (!data.hasExtra(BuscarEnderecoActivity.EXTRA_ENDERECO_SERIALIZED)) {
                return;
            }

            EnderecoObj enderecoSelecionado = (EnderecoObj) data.getSerializableExtra(BuscarEnderecoActivity.EXTRA_ENDERECO_SERIALIZED);

            // A new address is always appended and becomes the destination. Example: with 3 rows
            // it lands at index 3, and row 2 is rebound because it is no longer the last one,
            // which changes its icon and action button.
            enderecos.addLast(new SolicitacaoEnderecoObj(enderecoSelecionado, true));
            if (binding.listEnderecos.getAdapter() != null) {
                binding.listEnderecos.getAdapter().notifyItemInserted(enderecos.size() - 1);
                binding.listEnderecos.getAdapter().notifyItemChanged(enderecos.size() - 2);
            }
        } else if (requestCode == ALTERAR_ENDERECO_REQUEST_CODE && resultCode == RESULT_OK) {
            if (!data.hasExtra(BuscarEnderecoActivity.EXTRA_ENDERECO_SERIALIZED)) {
                return;
            }

            EnderecoObj enderecoSelecionado = (EnderecoObj) data.getSerializableExtra(BuscarEnderecoActivity.EXTRA_ENDERECO_SERIALIZED);

            // Rows are matched by internal_id using ==. The first match is replaced at the same
            // index by an editable entry and the method returns. If no row matches, nothing
            // changes.
            for (int i = 0; i < enderecos.size(); i++){
                if (enderecos.get(i).getInternal_id() == enderecoSelecionado.getInternal_id()){

                    enderecos.remove(i);
                    enderecos.add(i, new SolicitacaoEnderecoObj(enderecoSelecionado, true));

                    if (binding.listEnderecos.getAdapter() != null) {
                        binding.listEnderecos.getAdapter().notifyItemChanged(i);
                    }

                    return;
                }
            }
        }
    }

    @Override
    public void onClickSalvar() {
        if (alterarTrajetoService == null){
            // On success the ride details are refreshed. On failure a non-empty server error
            // message replaces the default one, a warning is shown, and closing it brings the main
            // passenger screen forward.
            alterarTrajetoService = new AlterarTrajetoService(this, (ICallback) (message, result) -> {
                if (result instanceof DefaultObj){
                    DefaultObj defobj = (DefaultObj) result;
                    if (defobj.isSuccess()){
                        voltarAtualizandoDetalhesCorrida();
                        return;
                    }
                    else {
                        String sMessage = defobj.getErrorMessage();
                        if (!Util.ehVazio(sMessage)){
                            message = sMessage;
                        }
                    }
                }

                Util.showMessageAviso(AlterarPercursoActivity.this, message, (message1, result1) -> recontextualizarApp());
            });
        }

        alterarTrajetoService.setShowError(false);

        // The request is built and sent only inside this dialog's callback, from the list as it
        // stands at that moment.
        Util.showMessageAviso(this, getString(R.string.alterar_percurso_aviso_popup), true, (message, result) -> {
            AlterarTrajetoObj obj = new AlterarTrajetoObj();

            obj.setSolicitacaoId(solObj.getSolicitacaoID());
            obj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
            obj.setUser_id(FcmConfigObj.carregar(this).getToken());

            EnderecoObj[] adicionais = null;

            if (this.enderecos.size() >= 2) {
                // Example: with 4 entries, tamanho is 2, entries 1 and 2 go as stops and entry 3
                // as destination. With 2 entries the stop array is empty; with 1 entry it stays
                // null.
                int tamanho = this.enderecos.size() - 2; // primeira pesquisa não conta (partida) e última é destino

                adicionais = new EnderecoObj[tamanho];

                for (int i = 0; i < tamanho; i++){
                    adicionais[i] = enderecos.get(i + 1);
                }
            }

            obj.setEnderecoParadas(adicionais);
            obj.setEnderecoDesejado(this.enderecos.getLast());

            alterarTrajetoService.enviar(obj);
        }, null);
    }

    /**
     * Runs the ride-details service once after a successful route change. The activity finishes
     * only when that call succeeds with a non-null response. Any other result logs the message and
     * an exception and brings the main passenger screen forward. If the factory returns no
     * service, nothing happens and the activity stays open.
     */
    private void voltarAtualizandoDetalhesCorrida() {
        ServiceExecutor detalhesCorridaService = FactoryPollingService.getInstance().getService(this);

        if (detalhesCorridaService != null){
            detalhesCorridaService.executeWithCallback((message, result) -> {
                if (result instanceof DetalhesCorridaClienteObj){
                    DetalhesCorridaClienteObj detalhesObj = (DetalhesCorridaClienteObj) result;
                    if (detalhesObj.isSuccess() && detalhesObj.getResponse() != null){
                        AlterarPercursoActivity.this.finish();
                        return;
                    }
                    else {
                        String sMessage = detalhesObj.getErrorMessage();
                        if (!Util.ehVazio(sMessage)){
                            message = sMessage;
                        }
                    }
                }

                CrashUtil.log(message);
                CrashUtil.logException(new Exception("Erro ao obter detalhes da corrida após alteração de trajeto"));

                recontextualizarApp();
            });
        }
    }

    public void recontextualizarApp(){
        MessageController.getInstance(this).bringMainPassageiroActivityToFront();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        if (touchHelper != null) {
            touchHelper.startDrag(viewHolder);
        }
    }
}
