/*
 * Bottom sheet that tells the passenger the fare changed after the pickup point moved, and shows
 * the new amount when one was given. It cannot be cancelled by touching outside. The system back
 * key and the header back button both go to the host activity's onBackPressed. OK runs the
 * callback given through setCallback. That callback lives only in a field and not in the
 * arguments, so after the fragment is recreated OK does nothing until setCallback is called again.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.util.IBasicCallback;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Aviso de que o valor mudou com o novo local de embarque, com o novo valor (o de newInstance).
 * "OK" aceita (callback); voltar devolve à tela, que desfaz a troca do embarque.
 */
public class ConfirmarNovoValorDialog extends BottomSheetDialogFragment {

    /**
     * Bundle key for the new fare; it is absent when newInstance got null.
     */
    private static final String ARG_NOVO_VALOR = "valorOriginal";

    private IBasicCallback onConfirmar;

    public static ConfirmarNovoValorDialog newInstance(Float novoValor) {
        ConfirmarNovoValorDialog dialog = new ConfirmarNovoValorDialog();
        Bundle args = new Bundle();
        // A null value is simply not stored, which later hides the amount line.
        if (novoValor != null) args.putFloat(ARG_NOVO_VALOR, novoValor);
        dialog.setArguments(args);
        // Só sai pelos botões ou pelo voltar da tela.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setCallback(IBasicCallback onConfirmar) {
        this.onConfirmar = onConfirmar;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back is acted on only at key-up and the event is consumed, so each press reaches the
        // activity once and the dialog's own back handling does not run.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                requireActivity().onBackPressed();
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_confirmar_novo_valor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.layModalTitle)).setText(R.string.valor_atualizado);
        view.findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> requireActivity().onBackPressed());
        TextView txtNovoValor = view.findViewById(R.id.txtNovoValor);
        // Example: a stored 25.5 is formatted by formatarMoeda with the client's currency code and
        // put into the novo_valor_corrida text.
        if (requireArguments().containsKey(ARG_NOVO_VALOR)) {
            String sigla = ClienteSetupObj.carregar(requireContext()).getSiglaMoeda();
            txtNovoValor.setText(getString(R.string.novo_valor_corrida,
                    Util.formatarMoeda((double) requireArguments().getFloat(ARG_NOVO_VALOR), sigla)));
        } else {
            txtNovoValor.setVisibility(View.GONE);
        }
        Button btnOk = view.findViewById(R.id.btnConfirmarNovoValor);
        StyleUtil.corrigirContrasteTextoButton(requireContext(), btnOk);
        btnOk.setOnClickListener(v -> {
            if (onConfirmar != null) onConfirmar.callback();
        });
    }
}
