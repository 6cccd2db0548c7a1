/*
 * Bottom panel for confirming the pickup address under the map pin. The host creates it with
 * newInstance, wires its three actions through setCallbacks, and pushes changes through
 * atualizarView, atualizarPontoReferencia and habilitarBotaoConfirmar. These calls may come before
 * the view exists, because they store state (enderecoAtualObj, botaoHabilitado) that onViewCreated
 * applies later. The reference text is read from the saved NovaSolicitacaoSetupObj rather than
 * passed in. Confirmar hands back whatever address is current, which can be null.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.IBasicCallback;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

/**
 * Painel de confirmação do local de embarque: mostra o endereço sob o pino do mapa, o ponto de
 * referência, "Editar" e "Confirmar".
 */
public class ConfirmarPartidaFragment extends Fragment {

    private static final String ARG_PARTIDA = "partida";

    /**
     * Address under the pin; null while locating or when no address was found.
     */
    private EnderecoObj enderecoAtualObj;
    private IBasicCallback onEditarPartida;
    private IBasicCallback onAdicionarPontoReferencia;
    private ISimpleCallback<EnderecoObj> onConfirmar;
    private TextView txtEnderecoPartida;
    private TextView txtPontoReferencia;
    private Button btnConfirmarPartida;
    /**
     * Kept so that an enable or disable request made before the view exists is applied in
     * onViewCreated.
     */
    private boolean botaoHabilitado = true;

    public static ConfirmarPartidaFragment newInstance(EnderecoObj partida) {
        ConfirmarPartidaFragment fragment = new ConfirmarPartidaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARTIDA, partida);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument only seeds the address when none is set yet, so an atualizarView call made
        // before onCreate wins.
        if (enderecoAtualObj == null && getArguments() != null) {
            enderecoAtualObj = (EnderecoObj) getArguments().getSerializable(ARG_PARTIDA);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_confirmar_partida, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtEnderecoPartida = view.findViewById(R.id.txtEnderecoPartida);
        txtPontoReferencia = view.findViewById(R.id.txtPontoReferencia);
        btnConfirmarPartida = view.findViewById(R.id.btnConfirmarPartida);
        StyleUtil.corrigirContrasteTextoButton(requireContext(), btnConfirmarPartida);

        view.findViewById(R.id.btnEditarPartida).setOnClickListener(v -> {
            if (onEditarPartida != null) onEditarPartida.callback();
        });
        txtPontoReferencia.setOnClickListener(v -> {
            if (onAdicionarPontoReferencia != null) onAdicionarPontoReferencia.callback();
        });
        btnConfirmarPartida.setOnClickListener(v -> {
            // Passes the current address, which is null while locating or when no address was
            // found.
            if (onConfirmar != null) onConfirmar.callback(enderecoAtualObj);
        });
        btnConfirmarPartida.setEnabled(botaoHabilitado);
        // A null address at this point is shown as not found rather than as locating.
        atualizarView(enderecoAtualObj, enderecoAtualObj == null);
        atualizarPontoReferencia();
    }

    public void setCallbacks(IBasicCallback onEditarPartida, IBasicCallback onAdicionarPontoReferencia, ISimpleCallback<EnderecoObj> onConfirmar) {
        this.onEditarPartida = onEditarPartida;
        this.onAdicionarPontoReferencia = onAdicionarPontoReferencia;
        this.onConfirmar = onConfirmar;
    }

    public void atualizarView(EnderecoObj endereco) {
        atualizarView(endereco, false);
    }

    /**
     * semEndereco: não foi achado endereço para a posição do pino; o painel avisa e confirmar
     * entrega null.
     */
    public void atualizarView(EnderecoObj endereco, boolean semEndereco) {
        // Stored before the view check, so updates that arrive before onViewCreated are kept.
        // Example: atualizarView(addr, true) clears the address and shows the not-found text,
        // while atualizarView(null, false) shows the locating text.
        enderecoAtualObj = semEndereco ? null : endereco;
        if (txtEnderecoPartida == null) {
            return;
        }
        if (enderecoAtualObj == null) {
            txtEnderecoPartida.setText(semEndereco ? R.string.endereco_nao_encontrado : R.string.localizando);
        } else {
            txtEnderecoPartida.setText(Util.getSafeString(enderecoAtualObj.getDisplayNameResumido()));
        }
    }

    /** Mostra o ponto de referência guardado no pedido, ou o convite para adicionar um. */
    public void atualizarPontoReferencia() {
        // Does nothing before the view exists or when detached; onViewCreated calls it again.
        if (txtPontoReferencia == null || getContext() == null) {
            return;
        }
        String referencia = NovaSolicitacaoSetupObj.carregar(getContext()).getReferenciaPartida();
        if (Util.ehVazio(referencia)) {
            txtPontoReferencia.setText(R.string.adicionar_ponto_referencia);
        } else {
            txtPontoReferencia.setText(referencia);
        }
    }

    /**
     * Remembers the state even without a view, so it survives until onViewCreated sets up the
     * button.
     */
    public void habilitarBotaoConfirmar(boolean habilitar) {
        botaoHabilitado = habilitar;
        if (btnConfirmarPartida != null) {
            btnConfirmarPartida.setEnabled(habilitar);
        }
    }

    public EnderecoObj getEnderecoAtualObj() {
        return enderecoAtualObj;
    }

    /** Tira o painel da tela. */
    public void dismiss() {
        // Fragments that are not added are ignored; commitAllowingStateLoss lets removal go ahead
        // even after the activity has saved its state.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
