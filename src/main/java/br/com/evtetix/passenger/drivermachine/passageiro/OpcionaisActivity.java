/*
 * Edits the request's note to the driver, stored in NovaSolicitacaoSetupObj, and links to
 * FiltrosActivity, showing how many filters are active. The count is rebuilt in onResume, so it
 * reflects changes made on the filters screen when the user returns. Saving trims the note, stores
 * null when it is blank, hides the keyboard and closes with a fade.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

/**
 * Opcionais do pedido: a observação para o condutor (em NovaSolicitacaoSetupObj) e os filtros
 * (FiltrosActivity).
 */
public class OpcionaisActivity extends BaseFragmentActivity {

    private ClienteSetupObj cliSetupObj;
    private EditText edtObservacao;
    private TextView txtQtdFiltros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opcionais);
        cliSetupObj = ClienteSetupObj.carregar(this);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.opcionais);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        edtObservacao = findViewById(R.id.edtObservacao);
        edtObservacao.setText(Util.getSafeString(NovaSolicitacaoSetupObj.carregar(this).getObservacao()));

        txtQtdFiltros = findViewById(R.id.txtQtdFiltros);
        View llFiltros = findViewById(R.id.llFiltros);
        // The filters row is hidden when the client's configuration has no request filters.
        llFiltros.setVisibility(Util.ehVazio(cliSetupObj.getFiltros_solicitacao()) ? View.GONE : View.VISIBLE);
        llFiltros.setOnClickListener(v -> {
            startActivity(new Intent(this, FiltrosActivity.class));
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        });

        findViewById(R.id.btnSalvarOpcionais).setOnClickListener(v -> salvar());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume rather than once. For example, a map of {a: true, b: false, c:
        // null} gives 1, because Boolean.TRUE.equals treats null as inactive.
        int qtd = 0;
        FiltrosSolicitacaoSetupObj filtros = FiltrosSolicitacaoSetupObj.carregar(this, cliSetupObj.getFiltros_solicitacao());
        for (Boolean ativo : filtros.getFiltrosAtivos().values()) {
            if (Boolean.TRUE.equals(ativo)) qtd++;
        }
        // A zero count shows an empty badge rather than "0".
        txtQtdFiltros.setText(qtd > 0 ? String.valueOf(qtd) : "");
    }

    private void salvar() {
        // The stored object is reloaded at save time, so only the note is changed on the current
        // saved state.
        NovaSolicitacaoSetupObj nova = NovaSolicitacaoSetupObj.carregar(this);
        String observacao = edtObservacao.getText().toString().trim();
        // A trimmed note that ehVazio rejects is stored as null rather than an empty string.
        nova.setObservacao(Util.ehVazio(observacao) ? null : observacao);
        nova.salvar(this);
        Util.hideKeyboard(edtObservacao);
        finish();
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }
}
