/*
 * Discount step of the order. It lists one radio option for each discount estimate the selected
 * category offers for the chosen payment type, and preselects the saved one. On confirm it writes
 * the pick to FormaPagamentoSetupObj and calls the host back. The currency code, status-bar inset,
 * original estimate and pending amount arrive as arguments. The category and payment type are
 * reloaded from the saved setups on each atualizarView, which the host can call again after they
 * change.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.util.IBasicCallback;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

/**
 * Etapa de desconto: as opções de desconto da categoria para a forma de pagamento escolhida; a
 * escolhida vai para FormaPagamentoSetupObj.setDesconto.
 */
public class DescontoFragment extends Fragment {

    private static final String ARG_SIGLA = "siglaMoeda";
    private static final String ARG_INSET = "insetStatusBar";
    private static final String ARG_ORIGINAL = "estimativaOriginal";
    private static final String ARG_PENDENTE = "valorPendente";

    private IBasicCallback onFechar;
    private IBasicCallback onConfirmar;
    private RadioGroup rgDescontos;
    private TextView txtValorOriginal;
    private TextView txtValorPendenteDesconto;
    /**
     * The options now shown; each radio's tag is its index in this array, which confirmar uses to
     * map the checked radio back to an option.
     */
    private CategoriaObj.EstimativaPagamento[] opcoes;

    public static DescontoFragment newInstance(String siglaMoeda, int insetStatusBar, Float estimativaOriginal, Float valorPendente) {
        DescontoFragment fragment = new DescontoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SIGLA, siglaMoeda);
        args.putInt(ARG_INSET, insetStatusBar);
        // Null amounts are left out of the bundle; atualizarView then skips the original line and
        // treats the pending amount as 0.
        if (estimativaOriginal != null) args.putFloat(ARG_ORIGINAL, estimativaOriginal);
        if (valorPendente != null) args.putFloat(ARG_PENDENTE, valorPendente);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallbacks(IBasicCallback onFechar, IBasicCallback onConfirmar) {
        this.onFechar = onFechar;
        this.onConfirmar = onConfirmar;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_desconto, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host's status-bar inset is added to the layout's own top padding.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + requireArguments().getInt(ARG_INSET),
                view.getPaddingRight(), view.getPaddingBottom());
        ((TextView) view.findViewById(R.id.layModalTitle)).setText(R.string.escolha_desconto);
        view.findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> {
            if (onFechar != null) onFechar.callback();
        });
        rgDescontos = view.findViewById(R.id.rgDescontos);
        txtValorOriginal = view.findViewById(R.id.txtValorOriginal);
        txtValorPendenteDesconto = view.findViewById(R.id.txtValorPendenteDesconto);
        Button btnConfirmar = view.findViewById(R.id.btnConfirmarDesconto);
        StyleUtil.corrigirContrasteTextoButton(requireContext(), btnConfirmar);
        btnConfirmar.setOnClickListener(v -> confirmar());
        atualizarView();
    }

    /** Relê a categoria e a forma de pagamento do pedido e refaz as opções. */
    public void atualizarView() {
        // Returns before onViewCreated or when detached; onViewCreated calls it again.
        if (rgDescontos == null || getContext() == null) {
            return;
        }
        String sigla = requireArguments().getString(ARG_SIGLA);
        if (requireArguments().containsKey(ARG_ORIGINAL)) {
            txtValorOriginal.setText(getString(R.string.valor_sem_desconto, Util.formatarMoeda((double) requireArguments().getFloat(ARG_ORIGINAL), sigla)));
        }
        // A missing pending amount reads as 0, which hides its line.
        float pendente = requireArguments().getFloat(ARG_PENDENTE, 0f);
        txtValorPendenteDesconto.setVisibility(pendente > 0 ? View.VISIBLE : View.GONE);
        txtValorPendenteDesconto.setText(getString(R.string.valor_pendente_incluso_desconto, Util.formatarMoeda((double) pendente, sigla)));

        FormaPagamentoSetupObj pagSetupObj = FormaPagamentoSetupObj.carregar(getContext());
        CategoriaObj categoria = NovaSolicitacaoSetupObj.carregar(getContext()).getCategoriaObj();
        rgDescontos.removeAllViews();
        // No options when the draft has no category or no payment type is chosen; the group then
        // stays empty.
        opcoes = categoria == null || pagSetupObj.getTipoPagamento() == null ? null
                : categoria.getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo());
        for (int i = 0; opcoes != null && i < opcoes.length; i++) {
            CategoriaObj.EstimativaPagamento opcao = opcoes[i];
            RadioButton radio = new RadioButton(getContext());
            radio.setId(View.generateViewId());
            radio.setTag(i);
            // A null discount percentage counts as 0, both in the label and when matching the
            // saved choice.
            Float perc = opcao.getPercDesconto() == null ? 0f : opcao.getPercDesconto();
            radio.setText(getString(R.string.opcao_desconto, Util.getNumberFormattedValue(perc, 2, true),
                    Util.formatarMoeda(opcao.getValorEstimativa() == null ? null : (double) opcao.getValorEstimativa(), sigla)));
            rgDescontos.addView(radio);
            // Preselects by equal percentage; the radio is already in the group, so if two options
            // share a percentage the later check wins.
            if (pagSetupObj.getDesconto() != null && perc.equals(pagSetupObj.getDesconto().getPercDesconto())) {
                radio.setChecked(true);
            }
        }
        // Falls back to the first option when nothing saved matched, so whenever options exist one
        // is checked.
        if (rgDescontos.getCheckedRadioButtonId() == View.NO_ID && rgDescontos.getChildCount() > 0) {
            ((RadioButton) rgDescontos.getChildAt(0)).setChecked(true);
        }
    }

    private void confirmar() {
        // With no radios no view is found, and the saved discount is cleared to null.
        View escolhido = rgDescontos.findViewById(rgDescontos.getCheckedRadioButtonId());
        FormaPagamentoSetupObj pagSetupObj = FormaPagamentoSetupObj.carregar(requireContext());
        pagSetupObj.setDesconto(escolhido == null || opcoes == null ? null : opcoes[(Integer) escolhido.getTag()]);
        pagSetupObj.salvar(requireContext());
        if (onConfirmar != null) onConfirmar.callback();
    }
}
