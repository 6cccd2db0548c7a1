/*
 * Shows the receipt of one finished ride: request date and time, a thank-you with the client's
 * name, payment method and total. It also shows optional rows for wallet credit, discount, coupon,
 * fare breakdown and cashback. The host supplies the ride through setCorrida and the back and
 * download actions through setCallbacks; button clicks are only forwarded to those callbacks.
 * Rendering happens in atualizarView, which runs once the views are found and again on each later
 * setCorrida, so the ride may be set before or after the view exists.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.ValorDetalheAdapter;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.IBasicCallback;
import br.com.evtetix.passenger.drivermachine.util.Util;

public class VisualizacaoReciboFragment extends Fragment {

    private TextView txtDataHora;
    private TextView txtObrigado;

    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida;
    /**
     * Both callbacks may stay null; the click listeners check first, so a click with no callback
     * set does nothing.
     */
    private IBasicCallback onBackPressed;
    private IBasicCallback onClickBaixarRecibo;
    private TextView txtValorTotal;
    private TextView txtMetodoPagamento;
    private TextView txtValorDesconto;
    private TextView txtValorCupom;
    private TextView txtValorSaldo;
    private TextView txtValorSaldoLabel;
    private TextView txtValorDescontoLabel;
    private TextView txtValorCupomLabel;
    private ListView listValorDetalhes;
    /**
     * Raised only after the first render in onViewCreated; before that, setCorrida just stores the
     * ride because the TextView fields are still null.
     */
    private boolean viewCreated;
    private ConstraintLayout clGanhoCashback;
    private TextView txtCashback;
    private TextView txtValorViagem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_visualizacao_recibo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView layModalTitle = view.findViewById(R.id.layModalTitle);
        layModalTitle.setText(R.string.recibo);
        txtDataHora = view.findViewById(R.id.txtDataHora);
        txtObrigado = view.findViewById(R.id.txtObrigado);
        txtValorTotal = view.findViewById(R.id.txtValorTotal);
        txtMetodoPagamento = view.findViewById(R.id.txtMetodoPagamento);
        txtValorViagem = view.findViewById(R.id.txtValorViagem);
        txtValorSaldo = view.findViewById(R.id.txtValorSaldo);
        txtValorDesconto = view.findViewById(R.id.txtValorDesconto);
        txtValorCupom = view.findViewById(R.id.txtValorCupom);
        txtValorSaldoLabel = view.findViewById(R.id.txtValorSaldoLabel);
        txtValorDescontoLabel = view.findViewById(R.id.txtValorDescontoLabel);
        txtValorCupomLabel = view.findViewById(R.id.txtValorCupomLabel);
        clGanhoCashback = view.findViewById(R.id.clGanhoCashback);
        txtCashback = view.findViewById(R.id.txtCashback);
        listValorDetalhes = view.findViewById(R.id.listValorDetalhes);

        view.findViewById(R.id.clBaixarRecibo).setOnClickListener(v -> {
            if(onClickBaixarRecibo != null) {
                onClickBaixarRecibo.callback();
            }
        });
        view.findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> {
            if(onBackPressed != null) {
                onBackPressed.callback();
            }
        });

        // Renders any ride set before the view existed; the flag is raised afterwards so later
        // setCorrida calls render at once.
        atualizarView();
        viewCreated = true;
    }

    public void setCorrida(HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida){
        this.corrida = corrida;
        if(viewCreated) {
            atualizarView();
        }
    }

    public void setCallbacks(IBasicCallback onBackPressed, IBasicCallback onClickBaixarRecibo) {
        this.onBackPressed = onBackPressed;
        this.onClickBaixarRecibo = onClickBaixarRecibo;
    }

    private void atualizarView() {
        // Returns without drawing while detached (no context) or before a ride is set; a later
        // setCorrida draws it.
        if(getContext() == null) {
            return;
        }
        if(corrida == null) {
            return;
        }

        // Client setup is loaded again on every render, for the currency code and the client name.
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(getContext());
        String siglaMoeda = clienteSetupObj.getSiglaMoeda();

        txtDataHora.setText(
            Util.getDataDiaMesAnoHora(
                getContext(),
                Util.getDateFromString(corrida.getData_hora_solicitacao())
            )
        );
        txtObrigado.setText(getString(R.string.obrigado_por_viajar_conosco, clienteSetupObj.getNome()));

        String metodoPagamento = "";
        if(corrida.getTipo_pagamento() != null) {
            // An in-app card with both brand and last digits shows as brand, separator and digits,
            // e.g. brand "ABC" and "1234" give "ABC ···· 1234". Any other payment type, or a card
            // missing either field, uses the payment type's display name.
            if(
                TipoPagamentoEnum.CARTAO_APP.getData().equals(corrida.getTipo_pagamento())
                && corrida.getCartaoInfo() != null
                && !Util.ehVazio(corrida.getCartaoInfo().getUltimosDigitos())
                && !Util.ehVazio(corrida.getCartaoInfo().getOperadora())
            ) {

                metodoPagamento = corrida.getCartaoInfo().getOperadora() + " ···· " + corrida.getCartaoInfo().getUltimosDigitos();

            } else {

                metodoPagamento = TipoPagamentoEnum.getNomeForTipoPag(getContext(), corrida.getTipo_pagamento());
            }
        }  else {
            // A null payment type is sent to crash logging and the method text stays empty; the
            // rest of the receipt still renders.
            CrashUtil.log("OS " + corrida.getId() + "com tipo_pagamento nulo");
            CrashUtil.logException(new Exception("OS do histórico com tipo_pagamento nulo"));
        }
        txtMetodoPagamento.setText(metodoPagamento);

        String valorTotal = Util.formatarMoeda(corrida.getValor_corrida(), siglaMoeda);
        txtValorTotal.setText(valorTotal);

        String valorCarteiraCreditos = corrida.getValorCarteiraCreditos();
        // Wallet credit arrives as a String and is parsed with Double.valueOf, so a non-empty
        // value must be numeric; an empty one hides both amount and label.
        if(!Util.ehVazio(valorCarteiraCreditos)) {
            valorCarteiraCreditos = Util.formatarMoeda(Double.valueOf(valorCarteiraCreditos), siglaMoeda);
            txtValorSaldo.setText(valorCarteiraCreditos);
            txtValorSaldo.setVisibility(View.VISIBLE);
            txtValorSaldoLabel.setVisibility(View.VISIBLE);
        } else {
            txtValorSaldo.setVisibility(View.GONE);
            txtValorSaldoLabel.setVisibility(View.GONE);
        }

        // Discounts with magnitude up to 0.001 count as zero and hide the row, e.g. 0.0005 is
        // hidden while 0.01 shows as a minus sign before the formatted amount.
        if( corrida.getValor_desconto() != null
            && Math.abs(corrida.getValor_desconto()) > 0.001f
        ) {
            String descontoStr = "-" + Util.formatarMoeda(corrida.getValor_desconto(), siglaMoeda);
            txtValorDesconto.setText(descontoStr);
            txtValorDesconto.setVisibility(View.VISIBLE);
            txtValorDescontoLabel.setVisibility(View.VISIBLE);
        } else {
            txtValorDesconto.setVisibility(View.GONE);
            txtValorDescontoLabel.setVisibility(View.GONE);
        }

        // Unlike the discount, the coupon row shows for any non-null value, including zero, and is
        // always prefixed with a minus sign.
        if(corrida.getValor_cupom() != null) {
            String cupomStr = "-" + Util.formatarMoeda(corrida.getValor_cupom(), siglaMoeda);
            txtValorCupom.setText(cupomStr);
            txtValorCupom.setVisibility(View.VISIBLE);
            txtValorCupomLabel.setVisibility(View.VISIBLE);
        } else {
            txtValorCupom.setVisibility(View.GONE);
            txtValorCupomLabel.setVisibility(View.GONE);
        }

        // The breakdown list appears only for a non-null, non-empty array, rendered by
        // ValorDetalheAdapter with the same currency code.
        if(
            (corrida.getSolicitacaoValorDetalhes() != null)
            && (corrida.getSolicitacaoValorDetalhes().length > 0)
        ) {
            ValorDetalheAdapter adapter = new ValorDetalheAdapter(
                    this.getContext(),
                    siglaMoeda,
                    corrida.getSolicitacaoValorDetalhes()
            );
            listValorDetalhes.setAdapter(adapter);
            listValorDetalhes.setVisibility(View.VISIBLE);
        } else {
            listValorDetalhes.setVisibility(View.GONE);
        }

        // Cashback shows only when positive. The amount is built with String.format rather than
        // formatarMoeda: the currency code directly followed by two decimals in the default
        // locale, e.g. code "X" and 3.5 give "X3.50". That text is then placed into the wallet
        // message.
        if(corrida.getValorCashback() == null || corrida.getValorCashback() <= 0) {
            clGanhoCashback.setVisibility(View.GONE);
        } else {
            clGanhoCashback.setVisibility(View.VISIBLE);
            String sCashback = String.format("%s%.2f", clienteSetupObj.getSiglaMoeda(), corrida.getValorCashback());
            txtCashback.setText(String.format(getString(R.string.voce_ganhou_na_carteira), sCashback));
        }
    }
}
