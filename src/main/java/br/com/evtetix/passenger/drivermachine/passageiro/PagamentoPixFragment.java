/*
 * Shows the PIX code and value, read once from the stored SolicitacaoSetupObj when the view is
 * created, plus a copy button. The status field alone drives which panels are visible; setStatus
 * stores it, redraws, and reports the host's cancel-button visibility. Inside the fragment only
 * statuses 0 and 1 are set, so the host reaches the confirmation panel by calling
 * setStatus(STATUS_CANCELAR). Both callbacks are optional and null-checked, and must be passed
 * through setCallbacks after newInstance.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.util.IBasicCallback;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.Util;

/**
 * Pagamento PIX enquanto a corrida aguarda pagamento: valor e código "copia e cola" da corrida,
 * botão de copiar. Status: 0 = código exibido, 1 = código copiado, 2 = confirmar o cancelamento
 * (sim chama onCancelar). onVisibilidadeBotaoCancelar recebe View.VISIBLE só no status 0.
 */
public class PagamentoPixFragment extends Fragment {

    public static final int STATUS_CODIGO = 0;
    public static final int STATUS_COPIADO = 1;
    public static final int STATUS_CANCELAR = 2;

    /**
     * Held only in fields, not in arguments, so a recreated fragment has no callbacks until
     * setCallbacks is called again.
     */
    private IBasicCallback onCancelar;
    private ISimpleCallback<Integer> onVisibilidadeBotaoCancelar;
    /**
     * onCreateView applies whatever status is current, so a status set before the view exists
     * still shows once it is inflated.
     */
    private int status = STATUS_CODIGO;

    private View layPixCodigo;
    private View layPixCancelar;
    private TextView txtPixCopiado;

    public static PagamentoPixFragment newInstance() {
        return new PagamentoPixFragment();
    }

    public void setCallbacks(IBasicCallback onCancelar, ISimpleCallback<Integer> onVisibilidadeBotaoCancelar) {
        this.onCancelar = onCancelar;
        this.onVisibilidadeBotaoCancelar = onVisibilidadeBotaoCancelar;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pagamento_pix, container, false);

        layPixCodigo = view.findViewById(R.id.layPixCodigo);
        layPixCancelar = view.findViewById(R.id.layPixCancelar);
        txtPixCopiado = view.findViewById(R.id.txtPixCopiado);
        TextView txtPixValor = view.findViewById(R.id.txtPixValor);
        final TextView txtPixCodigo = view.findViewById(R.id.txtPixCodigo);

        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(requireContext());
        // Missing request data is tolerated: a null code leaves the text empty and a null value
        // hides the value view.
        String codigo = solObj.getSolicitacao() != null ? solObj.getSolicitacao().getCodigoPixCopiaCola() : null;
        Float valor = solObj.getSolicitacao() != null ? solObj.getSolicitacao().getValorPix() : null;
        txtPixCodigo.setText(codigo);
        if (valor != null) {
            txtPixValor.setText(Util.formatarMoeda(valor.doubleValue(), ClienteSetupObj.carregar(requireContext()).getSiglaMoeda()));
        } else {
            txtPixValor.setVisibility(View.GONE);
        }

        view.findViewById(R.id.btnPixCopiar).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copies the text currently shown, labelled "PIX"; with no clipboard service the
                // copy is skipped but the status still becomes copied.
                clipboard.setPrimaryClip(ClipData.newPlainText("PIX", txtPixCodigo.getText()));
            }
            setStatus(STATUS_COPIADO);
        });
        view.findViewById(R.id.btnPixCancelarSim).setOnClickListener(v -> {
            if (onCancelar != null) {
                onCancelar.callback();
            }
        });
        // "No" returns to the code panel, and setStatus makes the host's cancel button visible
        // again.
        view.findViewById(R.id.btnPixCancelarNao).setOnClickListener(v -> setStatus(STATUS_CODIGO));

        atualizarView(view);
        return view;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Safe before or after the view exists, because atualizarView ignores a null view while the
     * callback still fires. Example: setStatus(2) hides the code panel, shows the confirmation
     * panel and sends View.GONE to the host.
     */
    public void setStatus(int status) {
        this.status = status;
        atualizarView(getView());
        if (onVisibilidadeBotaoCancelar != null) {
            onVisibilidadeBotaoCancelar.callback(status == STATUS_CODIGO ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The argument is used only as a null check; the panels come from the fields set by the last
     * onCreateView.
     */
    private void atualizarView(View view) {
        if (view == null) {
            return;
        }
        layPixCodigo.setVisibility(status == STATUS_CANCELAR ? View.GONE : View.VISIBLE);
        // In status 1 the copied notice shows together with the code panel, which stays visible in
        // every status except 2.
        txtPixCopiado.setVisibility(status == STATUS_COPIADO ? View.VISIBLE : View.GONE);
        layPixCancelar.setVisibility(status == STATUS_CANCELAR ? View.VISIBLE : View.GONE);
    }
}
