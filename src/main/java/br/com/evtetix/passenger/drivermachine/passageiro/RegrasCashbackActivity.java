/*
 * Displays the cashback rules for the pending request: the amount or percentage, an optional cap,
 * the payment types that earn cashback and a notice about the credit wallet. onCreate binds the
 * views and loads ClienteSetupObj and NovaSolicitacaoSetupObj once. popularInformacoes renders
 * from those two objects in onCreate and again in each onResume, so returning to the screen
 * redraws the views from the objects loaded at creation.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;

import java.text.DecimalFormat;
import java.util.Locale;

public class RegrasCashbackActivity extends BaseFragmentActivity {

    private LinearLayout layValorMaxCashback;
    private TextView txtValorMaxCashback;
    private TextView txtValorCashback;
    private TextView txtMetodosPagamento;
    private ConstraintLayout clAvisoCashbackCarteiraCreditos;

    /**
     * Loaded once in onCreate; onResume re-renders from these same instances without reloading
     * them.
     */
    private ClienteSetupObj clienteSetupObj;
    private NovaSolicitacaoSetupObj novaObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ManagerUtil.setStatusBarTransparente(this, false);
        setContentView(R.layout.activity_regras_cashback);

        TextView txtTitulo = findViewById(R.id.layModalTitle);
        txtTitulo.setText(R.string.cashback);

        layValorMaxCashback = findViewById(R.id.layValorMaxCashback);
        txtValorMaxCashback = findViewById(R.id.txtValorMaxCashback);
        txtValorCashback = findViewById(R.id.txtValorCashback);
        txtMetodosPagamento = findViewById(R.id.txtMetodosPagamento);
        clAvisoCashbackCarteiraCreditos = findViewById(R.id.clAvisoCashbackCarteiraCreditos);

        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        clienteSetupObj = ClienteSetupObj.carregar(this);
        novaObj = NovaSolicitacaoSetupObj.carregar(this);
        popularInformacoes();

    }

    @Override
    protected void onResume() {
        super.onResume();

        popularInformacoes();
    }

    private void popularInformacoes () {
        EstimativasCategoriasObj.Cashback cashback = novaObj.getCashback();
        // Without cashback data the method stops here, so the payment types and the wallet notice
        // are not filled in either.
        if (cashback == null) return;

        // A fixed value wins over a percentage, and the cap row is hidden. The value gets two
        // decimals in the device locale, so 5 with currency "R$" shows "R$ 5.00", or "R$ 5,00"
        // where the locale uses a comma. With neither value nor percentage, the amount text and
        // the cap row keep their layout state.
        if (cashback.getValorCashback() != null) {
            txtValorCashback.setText(String.format(Locale.getDefault(), "%s %.2f", clienteSetupObj.getSiglaMoeda(), cashback.getValorCashback()));
            layValorMaxCashback.setVisibility(View.GONE);
        }
        else if (cashback.getPercentualCashback() != null) {
            // The "#.##" pattern drops trailing zeros and keeps up to two decimals, so 10.0 gives
            // "10%", 12.5 gives "12.5%" and 7.456 gives "7.46%". The separator follows the default
            // locale.
            String percentualCashback = new DecimalFormat("#.##").format(cashback.getPercentualCashback()) + "%";
            txtValorCashback.setText(percentualCashback);

            // The cap applies only to a percentage; without one, the max row is hidden.
            if (cashback.getValorMaximo() != null) {
                layValorMaxCashback.setVisibility(View.VISIBLE);
                txtValorMaxCashback.setText(String.format(Locale.getDefault(), "%s %.2f", clienteSetupObj.getSiglaMoeda(), cashback.getValorMaximo()));
            }
            else {
                layValorMaxCashback.setVisibility(View.GONE);
            }
        }

        // Joins the names of cashback-eligible payment types with ", ", for example "A, B". When
        // none qualify, metodos stays null and the text view keeps its layout text.
        StringBuilder metodos = null;
        for (TipoPagamentoObj tipoPagamentoObj : clienteSetupObj.getTiposPagamento()) {
            if (!tipoPagamentoObj.isPermitirCashback()) continue;

            if (metodos == null)
                metodos = new StringBuilder(tipoPagamentoObj.getNome());
            else {
                metodos.append(", ");
                metodos.append(tipoPagamentoObj.getNome());
            }
        }
        if (metodos != null)
            txtMetodosPagamento.setText(metodos.toString());

        // The wallet notice follows the client setting, independent of whether cashback data
        // exists beyond the early return.
        clAvisoCashbackCarteiraCreditos.setVisibility(clienteSetupObj.isPermitirCarteiraCreditos() ? View.VISIBLE : View.GONE);
    }
}
