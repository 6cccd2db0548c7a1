package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

/**
 * Antes de avaliar uma corrida paga com e-ticket: mostra o número da corrida para o passageiro
 * autorizar o pagamento com o condutor. "Continuar" volta à avaliação.
 */
public class AutorizacaoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autorizacao);

        String solicitacaoId = SolicitacaoSetupObj.carregar(this).getSolicitacaoID();
        TextView txtNumero = findViewById(R.id.txtAutorizacaoNumero);
        txtNumero.setText(getString(R.string.autorizacao_numero_corrida, solicitacaoId == null ? "-" : solicitacaoId));

        findViewById(R.id.btnAutorizacaoContinuar).setOnClickListener(v -> finish());
    }
}
