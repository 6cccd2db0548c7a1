/*
 * Shows ride details: it binds DetalhesCorridaViewModel, lists the route through
 * DetalhesCorridaEnderecoAdapter and keeps both current while visible. Between onResume and
 * onPause it is registered with MessageController. A successful DetalhesCorridaClienteObj with a
 * response, or any PushPayloadObj, triggers updateData. updateData refreshes only while the
 * request is accepted, in progress or waiting, and otherwise closes the host activity. A
 * cancellation reported by the view model returns to MainPassageiroActivity.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.databinding.DetalhesCorridaFragmentBinding;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.MessageController;
import br.com.evtetix.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.evtetix.passenger.drivermachine.servico.LogDesenhoMarcadorService;

public class DetalhesCorridaFragment extends Fragment implements DetalhesCorridaViewModel.OnCancelarCorridaCallback, IMessageReceiver {

    private DetalhesCorridaFragmentBinding binding;
    private DetalhesCorridaViewModel mViewModel;
    SolicitacaoSetupObj solicitacaoSetupObj;

    public static DetalhesCorridaFragment newInstance() {
        return new DetalhesCorridaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.detalhes_corrida_fragment, container, false);
        // The view model is scoped to this fragment, so it is kept across the fragment's view
        // recreation.
        mViewModel = new ViewModelProvider(this).get(DetalhesCorridaViewModel.class);

        binding.setViewmodel(mViewModel);
        binding.setLifecycleOwner(this);

        mViewModel.setOnCancelarCorridaCallback(this);

        solicitacaoSetupObj = SolicitacaoSetupObj.carregar(getContext());
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        binding.listEnderecos.setLayoutManager( layoutManager );
        // The view model is loaded here before the adapter is attached, and onResume loads it
        // again through updateData.
        mViewModel.updateData( getContext() );

        DetalhesCorridaEnderecoAdapter adapter = new DetalhesCorridaEnderecoAdapter( getContext() );
        binding.listEnderecos.setAdapter( adapter );

        // onResume dereferences messageController, so it must be assigned here; onActivityCreated
        // runs before onResume.
        messageController = MessageController.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
        // Registering after the first refresh, and unregistering in onPause, means only a visible
        // fragment reacts to messages.
        messageController.addClientReceiver(this);
    }

    private void updateData() {
        // Messages can arrive off the main thread, and touching the adapter and views needs the UI
        // thread, so the call re-posts itself there and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getActivity().runOnUiThread(() -> updateData() );
            return;
        }

        // Any status other than these three means the ride is no longer shown, so the host
        // activity is closed.
        if ( StatusSolicitacaoEnum.isAceito(getContext()) || StatusSolicitacaoEnum.isEmAndamento(getContext()) || StatusSolicitacaoEnum.isEmEspera( getContext() ) ) {
            binding.listEnderecos.getAdapter().notifyDataSetChanged();
            mViewModel.updateData( getContext() );
        }
        else
            getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        messageController.removeClientReceiver(this);
    }

    @Override
    public void onCancelarCorrida() {
        Intent intent = new Intent(getContext(), MainPassageiroActivity.class );
        intent.putExtra( Intent.EXTRA_INTENT, true );
        // With CLEAR_TOP, an existing MainPassageiroActivity in the task is brought back with
        // everything above it removed, and this activity also finishes.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        getContext().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public boolean notificationCallback(Object payload) {
        // This returns true only for DetalhesCorridaClienteObj, which is logged even when
        // unsuccessful. Push payloads return false even though they trigger a refresh.
        if ( payload instanceof DetalhesCorridaClienteObj) {
            DetalhesCorridaClienteObj resposta = (DetalhesCorridaClienteObj) payload;
            if (resposta.isSuccess())
                onDetalhesCorridaUpdate(resposta);
            LogDesenhoMarcadorService.log(getContext(), resposta.getResponse(), "DetalhesFragment");
            return true;
        } else if ( payload instanceof PushPayloadObj) {
            updateData();
        }
        return false;
    }

    private MessageController messageController;

    public void onDetalhesCorridaUpdate(DetalhesCorridaClienteObj result) {
        // A successful result with a null response refreshes nothing.
        if (result.isSuccess()) {
            if ( result.getResponse() != null )
                updateData();
        }
    }

}
