/*
 * Shows a two-button prompt and reports the user's answer through a Boolean callback: true from
 * the allow button, false from the deny button. The host registers the callback with
 * setOnOpcaoSelecionadaCallback, and a later call replaces the earlier one because a single field
 * holds it.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;

public class PermissaoLocalizacaoFragment extends Fragment {

    /**
     * Single listener slot; while it is null, taps on either button do nothing.
     */
    private ISimpleCallback<Boolean> onOpcaoSelecionada;

    public PermissaoLocalizacaoFragment () {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permissao_localizacao, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a context, no listener is attached, so both buttons stay inert for this view.
        if (getContext() == null) return;

        Button btnPermitir = view.findViewById(R.id.btnPermitir);
        Button btnNegar = view.findViewById(R.id.btnNegar);

        // Only the allow button gets the contrast adjustment; the deny button keeps its layout
        // styling.
        StyleUtil.corrigirContrasteTextoButton(getContext(), btnPermitir);

        btnPermitir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check runs at click time, so a callback registered after the view was
                // created still receives the answer.
                if (onOpcaoSelecionada != null) onOpcaoSelecionada.callback(true);
            }
        });

        btnNegar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOpcaoSelecionada != null) onOpcaoSelecionada.callback(false);
            }
        });
    }

    public void setOnOpcaoSelecionadaCallback (ISimpleCallback<Boolean> onOpcaoSelecionada) {
        this.onOpcaoSelecionada = onOpcaoSelecionada;
    }
}
